/*
 * Tests the library lifecycle outside capture: the error-code message table, buffer sizes, Init's
 * argument checks, opening and closing devices by handle, the open-device limit and LED settings.
 * Each test starts from the fixture's Init and an empty log, and several call Uninit first to
 * check behaviour without it.
 */
package org.tg.vein;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.tg.vein.SDPVD310API.SD_API_E_ERROR.*;

import org.junit.jupiter.api.Test;

class DeviceTest extends ReaderFixture {

    @Test
    void everyErrorCodeHasItsMessage() {
        // ErrMsg has one entry per error constant. Its index is the value minus 0x08000000, or 0
        // for success, and the loop checks that this equals the constant's ordinal.
        assertEquals(SDPVD310API.SD_API_E_ERROR.values().length, SDPVD310API.ErrMsg.length);
        for (SDPVD310API.SD_API_E_ERROR e : SDPVD310API.SD_API_E_ERROR.values()) {
            int index = e.getValue() == 0 ? 0 : e.getValue() - 0x08000000;
            assertEquals(e.ordinal(), index, e.name());
        }
        // Spot-checks two entries of the table, indexed the same way.
        assertEquals("超时", SDPVD310API.ErrMsg[SD_API_E_ERR_TIMEOUT.getValue() - 0x08000000]);
        assertEquals("许可证未找到", SDPVD310API.ErrMsg[SD_API_E_ERR_LICENSE_NOT_FOUND.getValue() - 0x08000000]);
    }

    @Test
    void bufferSizesAreKnownBeforeInit() {
        api.SD_API_Uninit();
        int[] image = new int[1], feature = new int[1], template = new int[1], score = new int[1];
        // Sizes are reported even after Uninit: image 16384, feature and template 256, and score
        // 1.
        api.SD_API_GetBufferSize(image, feature, template, score);
        assertArrayEquals(new int[] {IMAGE, FEATURE, FEATURE, 1}, new int[] {image[0], feature[0], template[0], score[0]});
    }

    @Test
    void initNeedsAnAlgorithmFolderAndACommMode() {
        api.SD_API_Uninit();
        // Without Init, device calls fail with the comm error and template calls with the process
        // error.
        expect(SD_API_E_ERR_NO_COM_API, api.SD_API_OpenDev_Ex(null, new byte[4]));
        expect(SD_API_E_ERR_NO_PROCESS_API, api.SD_API_AddTmpl(new byte[FEATURE], 0, "u", FEATURE));
        // Init fails when the algorithm folder does not exist.
        expect(SD_API_E_ERR_NO_PROCESS_API, api.SD_API_Init(null, dir.resolve("missing").toString(), 1, 0));
        // Comm mode 5 is out of range, while 4 is accepted.
        expect(SD_API_E_ERR_PARAMS_ERR, api.SD_API_Init(null, dir.toString(), 5, 0));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_Init(null, dir.toString(), 4, 0));
    }

    @Test
    void uninitClosesDevices() {
        byte[] handle = open(palm("a.raw", 1));
        api.SD_API_Uninit();
        init();
        // Re-initializing does not bring back devices that Uninit closed.
        expect(SD_API_E_ERR_DEV_NOT_CONNECT, api.SD_API_GetDevStatus_Ex(handle));
    }

    @Test
    void devicesAreOpenedAndClosedByHandle() {
        // The second device opens even though its file does not exist yet.
        byte[] first = open(palm("a.raw", 1)), second = open(dir.resolve("b.raw"));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_GetDevStatus_Ex(first));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_CloseDev_Ex(first));
        expect(SD_API_E_ERR_DEV_NOT_CONNECT, api.SD_API_GetDevStatus_Ex(first));
        // A closed handle is unknown to every later call, including a second close.
        expect(SD_API_E_ERR_DEV_NOT_CONNECT, api.SD_API_CloseDev_Ex(first));
        expect(SD_API_E_ERR_DEV_NOT_CONNECT, api.SD_API_SetDevLedRGB_Ex(first, 1, 0));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_GetDevStatus_Ex(second));
        assertTrue(lines.get(0).contains("OpenDev") && lines.get(0).contains("a.raw"), lines.get(0));
        assertTrue(lines.get(2).contains("CloseDev"), lines.get(2));
    }

    @Test
    void atMostFourDevicesAreOpen() {
        for (int i = 0; i < 3; i++) open(dir.resolve(i + ".raw"));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_OpenDev_Ex(null, new byte[4]));
        assertTrue(lines.get(3).contains(dir.resolve("palm.raw").toString()), lines.get(3));
        // A fifth device is refused.
        expect(SD_API_E_ERR_DEV_NOT_CONNECT, api.SD_API_OpenDev_Ex(null, new byte[4]));
        // Closing without _Ex closes the last opened device and frees a slot for the next open.
        expect(SD_API_E_ERR_NOERROR, api.SD_API_CloseDev());
        expect(SD_API_E_ERR_DEV_NOT_CONNECT, api.SD_API_GetDevStatus());
        expect(SD_API_E_ERR_NOERROR, api.SD_API_OpenDev_Ex(null, new byte[4]));
    }

    @Test
    void ledTakesAColourAndAMode() {
        open(dir.resolve("a.raw"));
        // Colour 2 is logged as green and mode 1 as flashing. Colour 4 and mode 2 are out of
        // range.
        expect(SD_API_E_ERR_NOERROR, api.SD_API_SetDevLedRGB(2, 1));
        assertTrue(lines.get(1).contains("green") && lines.get(1).contains("flashing"), lines.get(1));
        expect(SD_API_E_ERR_PARAMS_ERR, api.SD_API_SetDevLedRGB(4, 0));
        expect(SD_API_E_ERR_PARAMS_ERR, api.SD_API_SetDevLedRGB(0, 2));
    }
}
