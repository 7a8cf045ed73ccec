package org.tg.vein;

import com.sun.jna.Native;

/**
 * A caller of the binding in its byte[] forms (the stand-in's old build): registers the palm on
 * the first file as user-1, then identifies the palm on the second file.
 */
public class Example {
    static final SDPVD310API api = SDPVD310API.instanceDll;
    static final int LEFT = SDPVD310API.SD_API_E_PALM.SD_API_E_PALM_L_LEFT.value();
    // Held in fields: the library may call them for as long as it is initialized.
    static final SDPVD310API.CommCallBack comm = line -> System.out.println("[comm] " + line);
    static final SDPVD310API.RegisterCallback registering =
            (processid, pos, pFeature, szFeatLen, pCallbackCtx) -> System.out.println("register " + pos + ": " + message(processid));

    static String message(int code) {
        return SDPVD310API.ErrMsg[code == 0 ? 0 : code - 0x08000000];
    }

    static void check(int code) {
        if (code != 0) throw new IllegalStateException(message(code));
    }

    public static void main(String[] args) {
        if (args.length != 2) throw new IllegalArgumentException("usage: Example FIRST_PALM_FILE SECOND_PALM_FILE");
        check(api.SD_API_Init(comm, ".", 1, 0));
        int[] imageSize = new int[1], featureSize = new int[1], tmplSize = new int[1], scoreSize = new int[1];
        api.SD_API_GetBufferSize(imageSize, featureSize, tmplSize, scoreSize);
        byte[] handle = new byte[4], image = new byte[imageSize[0]], feature = new byte[featureSize[0]], template = new byte[tmplSize[0]];
        byte[] userId = new byte[SDPVD310API.SD_D_MAX_USERID_LENGTH];
        int[] score = new int[scoreSize[0]];

        check(api.SD_API_OpenDev(Native.toByteArray(args[0]), handle));
        check(api.SD_API_SetDevLedRGB(SDPVD310API.SD_API_E_LEDCOLOR.DEV_E_LED_GREEN.ordinal(), 0));
        check(api.SD_API_Register(image, template, LEFT, registering, 5000));
        check(api.SD_API_AddTmpl(template, LEFT, "user-1", tmplSize[0]));
        check(api.SD_API_CloseDev());

        check(api.SD_API_OpenDev(Native.toByteArray(args[1]), handle));
        check(api.SD_API_ExtractFeature(image, feature, LEFT, null, 5000));
        int code = api.SD_API_Match1VNEx(feature, LEFT, null, score, userId);
        if (code == 0) System.out.println("identified " + Native.toString(userId) + ", score " + score[0]);
        else System.out.println(message(code) + ", score " + score[0]);
        check(api.SD_API_CloseDev());
        api.SD_API_Uninit();
    }
}
