package org.tg.vein;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/**
 * Every native function returns an error code from SD_API_E_ERROR, except those declared void. JNA
 * passes byte[] and int[] arguments as native memory and copies them back after the call. The
 * sdptr_t overloads take handles whose buffers, per their notes, are owned and freed by the
 * library.
 */
public interface SDPVD310API extends Library {
    /**
     * Messages are indexed by the low bits of an error code, so code minus 0x08000000 gives the
     * index. For example, SD_API_E_ERR_TIMEOUT 0x0800000F gives index 15, "超时", and the last code
     * 0x08000026 gives index 38. Index 0 stands for no error. A code outside 0 and 0x08000001 to
     * 0x08000026 is out of range, so check it before indexing. A new error code needs its message
     * appended at the matching position.
     */
    String ErrMsg[] = { "0", "许可证无效", "没有通信库", "没有算法库", "未知错误", "参数错误", "内存不足",
            "设备未连接", "设备不支持该功能", "特征提取失败", "特征融合失败", "验证失败", "删除模板失败", "更新模板失败",
            "添加模板失败", "超时", "取消采集", "设备正忙,请取消当前提取特征/注册任务!", "请将手掌放到设备中心15cm-30cm左右的距离处!",
            "注册中,请勿拿开手掌", "未检测到手掌", "没有活体库", "手掌位置放置未居中", "手掌位置放置太低",
            "手掌位置放置太高", "手指未自然张开", "图像质量差", "特征相似度太高", "特征相似度太低",
            "通信失败", "模板无效", "手掌未放置稳定", "没有算法ai库", "算法ai初始化失败", "图像过曝",
            "图像太暗", "没有深度算法库", "深度算法初始化失败" ,"许可证未找到"};

    /**
     * This is larger than the 31-byte user ID limit given in the AddTmpl and UpdTmpl notes. A
     * buffer of this many bytes can hold the longest ID with its terminating zero. Like every
     * interface field, it is implicitly static and final.
     */
    public final int SD_D_MAX_USERID_LENGTH = 33;//最大用户长度

    /**
     * Native.load runs when this interface is first initialized. JNA maps the name to
     * SDPVD310API.dll on Windows or libSDPVD310API.so on Linux. If the library is missing,
     * initialization throws UnsatisfiedLinkError and later uses of the interface fail as well.
     */
    public static SDPVD310API instanceDll = Native.load("SDPVD310API", SDPVD310API.class);

    //打印
    interface CommCallBack extends Callback {
        void methodWithCallback(String s);
    }

    /**
     * The old SD_API_ExtractFeature overloads keep this callback globally, per their notes. JNA
     * can free a callback whose Java object has been garbage collected, so hold a strong reference
     * for as long as the library may call it, not just during the call.
     */
    interface ExtractFeatureCallback extends Callback {
        /**
         * pImage is native memory of szImgLen bytes, read with getByteArray(0, szImgLen). No
         * length comes with pFeature, so size a read from the feature buffer length given by
         * SD_API_GetBufferSize.
         */
        void methodWithCallback(int processid,Pointer pImage,int szImgLen,Pointer pFeature);
    }

    /**
     * The old SD_API_Register overloads keep this callback globally, so it must stay strongly
     * reachable after the call returns. The same JNA lifetime rule applies as for
     * ExtractFeatureCallback.
     */
    interface RegisterCallback extends Callback {
        /**
         * pos is passed through from the library unchanged. szFeatLen is the byte count to read
         * from pFeature, which the Register notes call a string length. pCallbackCtx is opaque and
         * only handed back.
         */
        void methodWithCallback(int processid,int pos,Pointer pFeature,int szFeatLen,Pointer pCallbackCtx);
    }

    /**
     * The handle of the new interfaces. JNA writes its fields before a call and reads them back
     * after it; a feature or user ID handle uses only Len and pvBuffer.
     */
    @Structure.FieldOrder({"Len", "iWidth", "iHeight", "pvBuffer"})
    class sdptr_t extends Structure {
        public int Len;
        public int iWidth;
        public int iHeight;
        public Pointer pvBuffer;
    }


    //----------------------------------设备操作-----------------------------------------

    //函    数    名：SD_API_GetBufferSize
    //功 能 说 明：获取图像、特征、模板、比对分数所需要的buffer大小
    //参    数    说 明：
    //      int *iImageBuffSize	   图像buffer长度
    //      int *iFeatureBufSize   特征buffer长度
    //      int *iTmplBufferSize   模板buffer长度
    //      int *iScoreBufferSize  比对分数buffer长度（单位为：sizeof(int)）
    void SD_API_GetBufferSize(int[] iImageBuffSize, int[] iFeatureBufSize, int[] iTmplBufferSize, int[] iScoreBufferSize);

    /**
     * Native calls return a plain int, and this enum has no lookup from int. Compare results
     * against getValue(), for example SD_API_E_ERR_NOERROR.getValue() == 0 for success.
     */
    public enum SD_API_E_ERROR {
        /**
         * Codes are consecutive from 0x08000001, which keeps them aligned with the ErrMsg indexes.
         */
        SD_API_E_ERR_NOERROR(0x00000000), SD_API_E_ERR_INVALID_LICENSE(0x08000001), SD_API_E_ERR_NO_COM_API(
                0x08000002), SD_API_E_ERR_NO_PROCESS_API(0x08000003), SD_API_E_ERR_OTHERS(0x08000004), SD_API_E_ERR_PARAMS_ERR(
                0x08000005), SD_API_E_ERR_MEMORY_INSUFFICIENT(0x08000006), SD_API_E_ERR_DEV_NOT_CONNECT(
                0x08000007), SD_API_E_ERR_DEV_UNSUPPORT(0x08000008), SD_API_E_ERR_EXTRACT_FAILED(
                0x08000009), SD_API_E_ERR_GETTMPL_FAILED(0x0800000A), SD_API_E_ERR_VERIFY_FAILED(
                0x0800000B), SD_API_E_ERR_DELTEMPLATE_FAILED(0x0800000C), SD_API_E_ERR_UPDATETEMPLATE_FAILED(
                0x0800000D), SD_API_E_ERR_ADDTETEMPLATE_FAILED(0x0800000E), SD_API_E_ERR_TIMEOUT(
                0x0800000F), SD_API_E_ERR_CANCEL(0x08000010), SD_API_E_ERR_DEVBUSY(
                0x08000011), SD_API_E_ERR_PUTPALM(0x08000012), SD_API_E_ERR_AGAINPUTPALM(0x08000013), SD_API_E_ERR_POSITION_NOT_FOUND(0x08000014),

        /**
         * These codes continue the same sequence, 0x15 through 0x26, matching ErrMsg indexes 21
         * through 38.
         */
        SD_API_E_ERR_NO_LIVE_API(0x08000015), SD_API_E_ERR_PALM_POSITION_NOT_CENTRE(0x08000016), SD_API_E_ERR_PALM_POSITION_TOO_LOW(0x08000017), SD_API_E_ERR_PALM_POSITION_TOO_HIGHT(0x08000018)
        , SD_API_E_ERR_FINGERS_TOO_CLOSE(0x08000019), SD_API_E_ERR_IMAGE_QUALITY_POOR(0x0800001A), SD_API_E_ERR_FEATURE_TOO_SIMILAR(0x0800001B), SD_API_E_ERR_FEATURE_TOO_DISSIMILAR(0x0800001C)
        , SD_API_E_ERR_COMMUNICATION_FAILED(0x0800001D), SD_API_E_ERR_TMPL_INVALID(0x0800001E), SD_API_E_ERR_POSITION_INSTABILITY(0x0800001F), SD_API_E_ERR_NO_PROCESS_AI(0x08000020)
        , SD_API_E_ERR_NO_PROCESS_AI_FAILED(0x08000021), SD_API_E_ERR_GRAY_TOO_HIGH(0x08000022), SD_API_E_ERR_GRAY_TOO_LOW(0x08000023), SD_API_E_ERR_NO_DEPTHPROCESS_API(0x08000024)
        , SD_API_E_ERR_DEPTHPROCESS_INIT_FAILED(0x08000025), SD_API_E_ERR_LICENSE_NOT_FOUND(0x08000026)
        ;

        /**
         * This field is assigned only in the constructor, so each constant keeps the code it was
         * declared with.
         */
        private int value = 0;

        private SD_API_E_ERROR(int value) {
            this.value = value;
        }

        /**
         * Use this to compare with the int returned by any SD_API_ function.
         */
        public int getValue() {
            return this.value;
        }
    };

    //左右手标志
    public enum SD_API_E_PALM {
        /**
         * Pass value() as the lrHand int. SD_API_E_PALM_BUTT, 2, is accepted by SD_API_DelTmpls
         * and means delete both hands.
         */
        SD_API_E_PALM_L_LEFT(0), SD_API_E_PALM_L_RIGHT(1), SD_API_E_PALM_BUTT(2);

        /**
         * Set only by the constructor. It is the int the native side expects for lrHand.
         */
        private int value = 0;

        private SD_API_E_PALM(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    };

    //自动更新开关
    public enum SD_API_E_AUTOUPD {
        /**
         * value is private with no accessor. ordinal() returns the same number because the
         * constants are declared in order from 0.
         */
        SD_API_E_AUTOUPD_OFF(0), SD_API_E_AUTOUPD_ON(1);

        private int value = 0;

        private SD_API_E_AUTOUPD(int value) {
            this.value = value;
        }
    };

    //日志开关
    public enum SD_API_E_LOG {
        /**
         * value is private with no accessor. ordinal() equals it here, 0 for off and 1 for on.
         */
        SD_API_E_LOG_OFF(0), SD_API_E_LOG_ON(1);

        private int value = 0;

        private SD_API_E_LOG(int value) {
            this.value = value;
        }
    };

    //指示灯颜色
    public enum SD_API_E_LEDCOLOR {
        /**
         * These numbers match the iIndex argument of SD_API_SetDevLedRGB: 0 off, 1 red, 2 green, 3
         * blue. value cannot be read from outside, but ordinal() returns the same number because
         * the declaration order follows the values.
         */
        LED_NULL(0), DEV_E_LED_RED(1), DEV_E_LED_GREEN(2), DEV_E_LED_BLUE(3);

        private int value = 0;

        private SD_API_E_LEDCOLOR(int value) {
            this.value = value;
        }
    };

    //函    数    名：SD_API_Init
    //功 能 说 明：初始化通信所用的库，同时加载算法库，加载前要确保算法库路径存在，以及文件完整
    //参    数    说 明：
    //      COMMCALLBACK cbCommCallBack			通信打印回调函数，不需要可以设为NULL
    //      const char *szAlgAppDataPath	   	算法读写配置文件的路径
    //      iFlag：                             通信模式：1:UDisk, 2:WinUSB, 3:UartCOM, 4:网口
    //      iReserved：                         保留数据
    //返回值说明：错误码
    int SD_API_Init(CommCallBack cbCommCallBack, String szAlgAppDataPath, int iFlag, int iReserved);

    //函    数    名：SD_API_Uninit
    //功 能 说 明：去初始化所有所用库
    //参    数    说 明：无
    //返回值说明：老版本接口，没有做任务处理，为了兼容之前代码保留
    void SD_API_Uninit();

    //函    数    名：SD_API_OpenDev
    //功 能 说 明：连接指定设备，获取设备句柄
    //参    数    说 明：
    //      unsigned char *szDevInfo           输入   设备参数，可为NULL，NULL表示默认参数
    //      unsigned char *cDevHandle          输出   设备句柄，可在多设备连接时使用
    //返回值说明：错误码
    int SD_API_OpenDev(byte[] szDevInfo, byte[] cDevHandle);

    //函    数    名：SD_API_CloseDev
    //功 能 说 明：断开指定设备
    //参    数    说 明：无
    //返回值说明：错误码
    //老版本接口，只能关闭一个设备，防止多设备或异常退出导致设备无法关闭释放问题, 统一保存一个handle值进行操作。
    int SD_API_CloseDev();

    //函    数    名：SD_API_GetDevStatus
    //功 能 说 明：获取设备状态
    //参    数    说 明：无
    //返回值说明：错误码
    int SD_API_GetDevStatus();

    //函    数    名：SD_API_SetDevLedRGB
    //功 能 说 明：设备指示灯颜色设定
    //参    数    说 明：
    //          iIndex 0关灯，1红灯，2绿灯，3蓝灯
    //          iFlashMode 0灯常亮，1闪烁
    //返回值说明：错误码
    int SD_API_SetDevLedRGB(int iIndex, int iFlashMode);

    //函    数    名：SD_API_GetImage
    //功 能 说 明：
    //      获取图像数据，图像数据的大小由设备大小决定
    //参    数    说 明：
    //      unsigned char *cImage   输出 返回采集的图像数据
    //      int iImageSize          输入 图像数据的长度
    //返回值说明：错误码
    //老版本接口
    int SD_API_GetImage(byte[] cImage, int iImageSize);

    //新接口（可兼容老版本）
    //函    数    名：SD_API_GetImage
    //功 能 说 明：
    //	    获取图像数据，图像数据的大小由设备大小决定
    //参    数    说 明：
    //      sdptr_t *sdImage	输出 返回图像参数，回调提供 Len、Width、Height、pvBuffer、计算所得
    //			sdptr_t结构体：
    //			int		Len;			输出		图像长度
    //			int		iWidth;			输出		图像宽度
    //			int		iHeight;		输出		图像高度
    //			void*	pvBuffer;		输出		图像数据(内存释放由SDK负责，AP只需转换为数据即可)
    //返回值说明：错误码
    int SD_API_GetImage(sdptr_t hImage);

    //函    数    名：SD_API_GetFeatureFromImage
    //功 能 说 明：
    //      从指定的图像数据进行特征提取
    //参    数    说 明：
    //      unsigned char *cImage   从一开图获取的图像数据
    //      unsigned char *cFeature 从图像数据中提取出的特征数据
    //返回值说明：错误码
    int SD_API_GetFeatureFromImage(byte[] cImage, byte[] cFeature);

    //函    数    名：SD_API_GetFeatureFromImage
    //功 能 说 明：
    //      从指定的图像数据进行特征提取
    //参    数    说 明：
    //      sdptr_t *hImage      图像，回调提供句柄
    //			sdptr_t结构体：
    //			int		Len;			输出		图像长度
    //			int		iWidth;			输出		图像宽度
    //			int		iHeight;		输出		图像高度
    //			void*	pvBuffer;		输出		图像数据(内存释放由SDK负责)
    //      sdptr_t *hFeature    从图像数据中提取出的特征
    //			sdptr_t结构体：
    //			int		Len;			输出		特征长度
    //			void*	pvBuffer;		输出		特征数据(内存释放由SDK负责)
    //返回值说明：错误码
    int SD_API_GetFeatureFromImage(sdptr_t hImage, sdptr_t hFeature);

    //函    数    名：SD_API_ExtractFeature
    //功 能 说 明：提取手掌特征（采图 + 特征提取）
    //参    数    说 明：
    //      unsigned char *cImage   图像数据
    //      unsigned char *cFeature 特征数据
    //      SDPALM lrHand			左右手标志
    //      ExtrFeatCallBack		提取特征回调函数(全局)  cbExtractFeatureCallBackcbProgress
    //      iExtrFeatuTimeout		提取特征超时时间
    //返回值说明：错误码
    //老版本接口
    int SD_API_ExtractFeature(byte[] cImage, byte[] cFeature, int lrHand, ExtractFeatureCallback ExtrFeatCallBack, int iExtrFeatuTimeout);

    //新接口（可兼容老版本）
    //函    数    名：SD_API_ExtractFeature
    //功 能 说 明：提取手掌特征（采图 + 特征提取）
    //参    数    说 明：
    //      sdptr_t *hImage         输出 返回图像参数，回调提供句柄，处理完需要释放内存
    //			sdptr_t结构体：
    //			int		Len;			输出		图像长度
    //			int		iWidth;			输出		图像宽度
    //			int		iHeight;		输出		图像高度
    //			void*	pvBuffer;		输出		图像数据(内存释放由SDK负责)
    //      sdptr_t *hFeature       输出 返回特征参数，回调提供句柄，处理完需要释放内存
    //			sdptr_t结构体：
    //			int		Len;			输出		特征长度
    //			void*	pvBuffer;		输出		特征数据(内存释放由SDK负责)
    //      SDPALM lrHand           输入 手掌
    //      ExtrFeatCallBack        输入  回调函数位指针，只对本次提取特征
    //      iExtrFeatuTimeout       输入 超时时间
    //返回值说明：错误码
    int SD_API_ExtractFeature(sdptr_t hImage, sdptr_t hFeature, int lrHand, ExtractFeatureCallback ExtrFeatCallBack, int iExtrFeatuTimeout);

    //函    数    名：SD_API_Register
    //功 能 说 明：提取手掌特征和融合模板（采图 + 特征提取 + 融合模板）
    //参    数    说 明：
    //      unsigned char *cImage   图像数据
    //      unsigned char *cFeature 融合生成的模板数据
    //      SDPALM lrHand			左右手标志
    //      RegisterCallBack		注册特征回调函数(全局)  iFeatureLen为字符串长度
    //      iExtrFeatuTimeout		注册特征超时时间
    //返回值说明：错误码
    //老版本接口
    int SD_API_Register(byte[] cImage, byte[] cFeature, int lrHand, RegisterCallback RegisterCallBack, int iExtrFeatuTimeout);


    //函    数    名：SD_API_Register
    //功 能 说 明：提取手掌特征和融合模板（采图 + 特征提取 + 融合模板）
    //参    数    说 明：
    //      sdptr_t *hImage         输出 返回图像参数，回调提供句柄，处理完需要释放内存
    //			sdptr_t结构体：
    //			int		Len;			输出		图像长度
    //			int		iWidth;			输出		图像宽度
    //			int		iHeight;		输出		图像高度
    //			void*	pvBuffer;		输出		图像数据(内存释放由SDK负责)
    //      sdptr_t *hFeature		输出 返回特征参数，回调提供句柄，处理完需要释放内存
    //			sdptr_t结构体：
    //			int		Len;			输出		特征长度
    //			void*	pvBuffer;		输出		特征数据(内存释放由SDK负责)
    //      SDPALM lrHand			输入 手掌
    //      RegisterCallBack        输入 回调函数位指针，只对本次注册
    //      iExtrFeatuTimeout		输入 注册超时时间
    //返回值说明：错误码
    int SD_API_Register(sdptr_t hImage, sdptr_t hFeature, int lrHand, RegisterCallback RegisterCallBack, int iExtrFeatuTimeout);

    //函    数    名：SD_API_Cancel
    //功 能 说 明：取消提取特征和注册
    //参    数    说 明：无
    void SD_API_Cancel();

    //函    数    名：SD_API_Match1VN
    //功 能 说 明：1:N的特征比对
    //参    数    说 明：
    //	const unsigned char *cVerifyFeat		输入   需要进行比对的手掌特征
    //	const unsigned char *cTmpls				输入   手掌映射表
    //	const int iTmplCount					输入   用户手掌特征个数
    //	int *iMatchedScores						返回   映射表中命中的单个手掌特征分值
    //	unsigned char *bUserId                  返回   映射表中命中的用户ID索引
    int SD_API_Match1VN(byte[] cVerifyFeat, byte[] cTmpls, int iTmplCount, int[] iMatchedScores, byte[] bUserId);

    //新接口（可兼容老版本）
    //函    数    名：SD_API_Match1VN
    //功 能 说 明：1:N的特征比对
    //参    数    说 明：
    //	sdptr_t *cVerifyFeat	需要进行比对的手掌特征
    //			sdptr_t结构体：
    //			int		Len;			输入		特征长度
    //			void*	pvBuffer;		输入		特征数据
    //	sdptr_t *cTmpls			手掌映射表
    //			sdptr_t结构体：
    //			int		Len;			输入		手掌映射表长度
    //			void*	pvBuffer;		输入		手掌映射表数据
    //	const int iTmplCount	用户手掌特征个数
    //	int *iMatchedScores		返回   映射表中命中的单个手掌特征分值
    //	sdptr_t *UesrId         返回   映射表中命中的用户ID索引
    //			sdptr_t结构体：
    //			int		Len;			输出		ID长度
    //			void*	pvBuffer;		输出		ID数据
    //返回值说明：错误码
    int SD_API_Match1VN(sdptr_t cVerifyFeat, sdptr_t cTmpls, int iTmplCount, int[] iMatchedScores, sdptr_t UesrId);


    //---------------------------多设备相关接口------------------------------

    //函    数    名：SD_API_OpenDev_Ex
    //功 能 说 明：连接指定设备，获取设备句柄
    //参    数    说 明：
    //      unsigned char *szDevInfo           输入   设备参数，可为NULL，NULL表示默认参数
    //      unsigned char *szDevHandle         输出   设备句柄，可在多设备连接时使用
    //返回值说明：错误码
    int SD_API_OpenDev_Ex(byte[] szDevInfo, byte[] cDevHandle);

    //函    数    名：SD_API_CloseDev_Ex
    //功 能 说 明：断开指定设备
    //参    数    说 明：
    //      unsigned char *szDevHandle         输入   设备句柄，可在多设备连接时使用
    //返回值说明：错误码
    int SD_API_CloseDev_Ex(byte[] cDevHandle);

    //函    数    名：SD_API_GetDevStatus_Ex
    //功 能 说 明：获取设备状态
    //参    数    说 明：
    //      unsigned char *szDevHandle         输入   设备句柄，可在多设备连接时使用
    //返回值说明：错误码
    int SD_API_GetDevStatus_Ex(byte[] cDevHandle);

    //函    数    名：SD_API_SetDevLedRGB_Ex
    //功 能 说 明：设备指示灯颜色设定
    //参    数    说 明：
    //          unsigned char *szDevHandle         输入   设备句柄，可在多设备连接时使用
    //          iIndex 0关灯，1红灯，2绿灯，3蓝灯
    //          iFlashMode 0灯常亮，1闪烁
    //返回值说明：错误码
    int SD_API_SetDevLedRGB_Ex(byte[] cDevHandle, int iColorType, int iMode);

    //函    数    名：SD_API_GetImage_Ex
    //功 能 说 明：获取图像数据
    //参    数    说 明：
    //      unsigned char *szDevHandle         输入   设备句柄，可在多设备连接时使用
    //      unsigned char *cImage   输出 返回采集的图像数据
    //      int iImageSize          输入 图像数据的长度
    //返回值说明：错误码
    //老版本接口
    int SD_API_GetImage_Ex(byte[] cDevHandle, byte[] cImage, int iImageSize);

    //新接口（可兼容老版本）
    //函    数    名：SD_API_GetImage_Ex
    //功 能 说 明：
    //	    获取图像数据，图像数据的大小由设备大小决定
    //参    数    说 明：
    //      unsigned char *szDevHandle		输入   设备句柄，可在多设备连接时使用
    //      sdptr_t *sdImage	输出 返回图像参数，回调提供 Len、Width、Height、pvBuffer、计算所得
    //			sdptr_t结构体：
    //			int		Len;			输出		图像长度
    //			int		iWidth;			输出		图像宽度
    //			int		iHeight;		输出		图像高度
    //			void*	pvBuffer;		输出		图像数据(内存释放由SDK负责)
    //返回值说明：错误码
    int SD_API_GetImage_Ex(byte[] cDevHandle, sdptr_t hImage);

    //函    数    名：SD_API_GetFeatureFromImage_Ex
    //功 能 说 明：
    //      从指定的图像数据进行特征提取
    //参    数    说 明：
    //      unsigned char *szDevHandle         输入   设备句柄，可在多设备连接时使用
    //      unsigned char *cImage   从一开图获取的图像数据
    //      unsigned char *cFeature 从图像数据中提取出的特征数据
    //返回值说明：错误码
    //老版本接口
    int SD_API_GetFeatureFromImage_Ex(byte[] cDevHandle, byte[] cImage, byte[] cFeature);

    //新接口（可兼容老版本）
    //函    数    名：SD_API_GetFeatureFromImage_Ex
    //功 能 说 明：
    //      从指定的图像数据进行特征提取
    //参    数    说 明：
    //      unsigned char *szDevHandle   输入   设备句柄，可在多设备连接时使用
    //      sdptr_t *hImage      图像，回调提供句柄
    //			sdptr_t结构体：
    //			int		Len;			输出		图像长度
    //			int		iWidth;			输出		图像宽度
    //			int		iHeight;		输出		图像高度
    //			void*	pvBuffer;		输出		图像数据(内存释放由SDK负责)
    //      sdptr_t *hFeature    从图像数据中提取出的特征
    //			sdptr_t结构体：
    //			int		Len;			输出		特征长度
    //			void*	pvBuffer;		输出		特征数据(内存释放由SDK负责)
    //返回值说明：错误码
    int SD_API_GetFeatureFromImage_Ex(byte[] cDevHandle, sdptr_t hImage, sdptr_t hFeature);

    //函    数    名：SD_API_ExtractFeature_Ex
    //功 能 说 明：提取手掌特征（采图 + 特征提取）
    //参    数    说 明：
    //      unsigned char *szDevHandle         输入   设备句柄，可在多设备连接时使用
    //      unsigned char *cImage   图像数据
    //      unsigned char *cFeature 特征数据
    //      SDPALM lrHand			左右手标志
    //      ExtrFeatCallBack		提取特征回调函数(全局)
    //      iExtrFeatuTimeout		提取特征超时时间
    //返回值说明：错误码
    //老版本接口
    int SD_API_ExtractFeature_Ex(byte[] cDevHandle, byte[] cImage, byte[] cFeature, int lrHand, ExtractFeatureCallback ExtrFeatCallBack, int iExtrFeatuTimeout);

    //新接口（可兼容老版本）
    //函    数    名：SD_API_ExtractFeature_Ex
    //功 能 说 明：提取手掌特征（采图 + 特征提取）
    //参    数    说 明：
    //      unsigned char *szDevHandle			输入   设备句柄，可在多设备连接时使用
    //      sdptr_t *hImage     输出 返回图像参数，回调提供句柄，处理完需要释放内存
    //			sdptr_t结构体：
    //			int		Len;			输出		图像长度
    //			int		iWidth;			输出		图像宽度
    //			int		iHeight;		输出		图像高度
    //			void*	pvBuffer;		输出		图像数据(内存释放由SDK负责)
    //      sdptr_t *hFeature   输出 返回特征参数，回调提供句柄，处理完需要释放内存
    //			sdptr_t结构体：
    //			int		Len;			输出		特征长度
    //			void*	pvBuffer;		输出		特征数据(内存释放由SDK负责)
    //      SDPALM lrHand			输入 手掌
    //      ExtrFeatCallBack		输入 回调函数位指针，只对本次提取特征
    //      iExtrFeatuTimeout		输入 超时时间
    //返回值说明：错误码
    int SD_API_ExtractFeature_Ex(byte[] cDevHandle, sdptr_t hImage, sdptr_t hFeature, int lrHand, ExtractFeatureCallback ExtrFeatCallBack, int iExtrFeatuTimeout);

    //函    数    名：SD_API_Register_Ex
    //功 能 说 明：提取手掌特征和融合模板（采图 + 特征提取 + 融合模板）
    //参    数    说 明：
    //      unsigned char *szDevHandle         输入   设备句柄，可在多设备连接时使用
    //      unsigned char *cImage   图像数据
    //      unsigned char *cFeature 融合生成的模板数据
    //      SDPALM lrHand			左右手标志
    //      RegisterCallBack		注册特征回调函数(全局)  iFeatureLen为字符串长度
    //      iExtrFeatuTimeout		注册特征超时时间
    //返回值说明：错误码
    //老版本接口
    int SD_API_Register_Ex(byte[] cDevHandle, byte[] cImage, byte[] cFeature, int lrHand, RegisterCallback RegisterCallBack, int iExtrFeatuTimeout);


    //函    数    名：SD_API_Register_Ex
    //功 能 说 明：提取手掌特征和融合模板（采图 + 特征提取 + 融合模板）
    //参    数    说 明：  unsigned char *szDevHandle			输入   设备句柄，可在多设备连接时使用
    //      sdptr_t *hImage         输出 返回图像参数，回调提供句柄，处理完需要释放内存
    //			sdptr_t结构体：
    //			int		Len;			输出		图像长度
    //			int		iWidth;			输出		图像宽度
    //			int		iHeight;		输出		图像高度
    //			void*	pvBuffer;		输出		图像数据(内存释放由SDK负责)
    //      sdptr_t *hFeature		输出 返回特征参数，回调提供句柄，处理完需要释放内存
    //			sdptr_t结构体：
    //			int		Len;			输出		特征长度
    //			void*	pvBuffer;		输出		特征数据(内存释放由SDK负责)
    //      SDPALM lrHand			输入 手掌
    //      RegisterCallBack        输入 回调函数位指针，只对本次注册
    //      iExtrFeatuTimeout		输入 注册超时时间
    //返回值说明：错误码

    int SD_API_Register_Ex(byte[] cDevHandle, sdptr_t hImage, sdptr_t hFeature, int lrHand, RegisterCallback RegisterCallBack, int iExtrFeatuTimeout);

    //函    数    名：SD_API_Cancel_Ex
    //功 能 说 明：取消提取特征和注册
    //参    数    说 明：unsigned char *szDevHandle		输入   设备句柄，可在多设备连接时使用
    void SD_API_Cancel_Ex(byte[] cDevHandle);

    //----------------------------注册相关接口-----------------------------------------------

    //函    数    名：SD_API_AddTmpl
    //功 能 说 明：新增手掌的特征
    //参    数    说 明：
    //	const unsigned char *cFeature  输入   手掌的特征数据
    //	SDPALM lrHand                  输入   左右手信息
    //	const char *szUserId           输入   手掌对应的用户ID，最大31字节(可兼容之前的16字节)
    //	const int iFeatureLen          输入   cFeature数据的长度
    //返回值说明：错误码
    int SD_API_AddTmpl(byte[] cFeature,  int lrHand,  String szUserId,  int iFeatureLen);

    //新接口（可兼容老版本）
    //函    数    名：SD_API_AddTmpl
    //功 能 说 明：新增手掌的特征
    //参    数    说 明：
    //	sdptr_t *cFeature  输入   手掌的特征数据
    //	SDPALM lrHand      输入   左右手信息
    //	const char *szUserId           输入   手掌对应的用户ID，最大31字节(可兼容之前的16字节)
    //	const int iFeatureLen          输入   cFeature数据的长度
    //返回值说明：错误码
    int SD_API_AddTmpl(sdptr_t cFeature,  int lrHand,  String szUserId,  int iFeatureLen);

    //函    数    名：SD_API_UpdTmpl
    //功 能 说 明：新增（更新）手掌的特征
    //参    数    说 明：
    //	const unsigned char *cFeature  输入   手掌的特征数据
    //	SDPALM lrHand                  输入   左右手信息
    //	const char *szUserId           输入   手掌对应的用户ID，最大31字节(可兼容之前的16字节)
    //	const int iFeatureLen          输入   cFeature数据的长度
    //返回值说明：错误码
    int SD_API_UpdTmpl(byte[] cFeature,  int lrHand,  String szUserId,  int iFeatureLen);

    //新接口（可兼容老版本）
    //函    数    名：SD_API_UpdTmpl
    //功 能 说 明：新增（更新）手掌的特征
    //参    数    说 明：
    //	sdptr_t *cFeature  输入   手掌的特征数据
    //	SDPALM lrHand      输入   左右手信息
    //	const char *szUserId           输入   手掌对应的用户ID，最大31字节(可兼容之前的16字节)
    //	const int iFeatureLen          输入   cFeature数据的长度
    //返回值说明：错误码
    int SD_API_UpdTmpl(sdptr_t cFeature,  int lrHand,  String szUserId,  int iFeatureLen);

    //函    数    名：SD_API_DelTmpls
    //功 能 说 明：删除已注册信息
    //参    数    说 明：
    //	const char *szUserId           输入   指定用户ID，若为NULL或者长度为0则忽略此参数
    //	const SDPALM lrHand            输入  指定左右手信息，SD_API_E_PALM_BUTT表示左右手都删除
    //返回值说明：错误码
    int SD_API_DelTmpls(String szUserId, int lrHand);

    //函    数    名：SD_API_Match1VNEx
    //功 能 说 明：1:N的特征比对
    //参    数    说 明：
    //	const unsigned char *cVerifyFeat                                        输入                                       需要进行比对的手掌特征
    //	const SDPALM lrHand											输入										左右手
    //	const unsigned char *cTmpls											输入                                       手掌映射表
    //	int *iMatchedScores													返回									映射表中命中的单个手掌特征分值
    //	unsigned char *bUserId												返回								   映射表中命中的用户ID索引
    int SD_API_Match1VNEx(byte[] cVerifyFeat,  int lrHand,  byte[] cTmpls,  int[] iMatchedScores, byte[] bUserId);

    //新接口（可兼容老版本）
    //函    数    名：SD_API_Match1VNEx
    //功 能 说 明：1:N的特征比对
    //参    数    说 明：
    //	sdptr_t *cVerifyFeat	需要进行比对的手掌特征
    //			sdptr_t结构体：
    //			int		Len;			输入		特征长度
    //			void*	pvBuffer;		输入		特征数据
    //	const SDPALM lrHand										输入										左右手
    //	sdptr_t *cTmpls			手掌映射表
    //			sdptr_t结构体：
    //			int		Len;			输入		手掌映射表长度
    //			void*	pvBuffer;		输入		手掌映射表数据
    //	int *iMatchedScores															返回									映射表中命中的单个手掌特征分值
    //	sdptr_t *UesrId                                                         返回								   映射表中命中的用户ID索引
    //			sdptr_t结构体：
    //			int		Len;			输出		ID长度
    //			void*	pvBuffer;		输出		ID数据
    //返回值说明：错误码
    int SD_API_Match1VNEx(sdptr_t cVerifyFeat,  int lrHand,  sdptr_t cTmpls,  int[] iMatchedScores, sdptr_t UesrId);


}
