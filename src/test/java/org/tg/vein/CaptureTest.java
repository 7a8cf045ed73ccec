/*
 * Tests the capture calls that return their data through Handle objects, each against a device
 * that the fixture opens on a sensor file in the temporary folder. The test writes or rewrites
 * that file with palm, and the device reads its current content at capture time, so a file written
 * after OpenDev is still seen. Calls without _Ex act on the device opened last. The comm callback
 * appends each log line to lines in order, and index 0 is always the OpenDev line.
 */
package org.tg.vein;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.tg.vein.SDPVD310API.SD_API_E_ERROR.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The capture calls in their sdptr_t forms, against the new build. */
class CaptureTest extends ReaderFixture {
    /**
     * Shared output Handles that each capture call fills with a buffer and its Len. The tests read
     * them back with bytes().
     */
    final Handle image = new Handle(), feature = new Handle();

    @Test
    void getImageReadsTheSensorFileOver() throws Exception {
        Path sensor = dir.resolve("a.raw");
        byte[] handle = open(sensor);
        // The sensor file does not exist yet, so the capture fails with a position error rather
        // than timing out.
        expect(SD_API_E_ERR_POSITION_NOT_FOUND, api.SD_API_GetImage_Ex(handle, image));
        Files.write(sensor, new byte[] {1, 2, 3});
        expect(SD_API_E_ERR_NOERROR, api.SD_API_GetImage(image));
        byte[] bytes = image.bytes();
        assertEquals(List.of(IMAGE, 128, 128), List.of(bytes.length, image.iWidth, image.iHeight));
        // The 3-byte file is repeated to fill the 16384-byte image, so byte i holds i % 3 + 1. For
        // i = 16383 that gives 0 + 1 = 1.
        assertEquals(16383 % 3 + 1, bytes[16383]);
        assertTrue(lines.get(1).startsWith("GetImage"), lines.get(1));
    }

    @Test
    void featureOfAnImageIsTheFeatureOfItsExtraction() {
        byte[] handle = open(palm("a.raw", 1));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_GetImage_Ex(handle, image));
        byte[] pixels = image.bytes();
        expect(SD_API_E_ERR_NOERROR, api.SD_API_GetFeatureFromImage_Ex(handle, new Handle(pixels), feature));
        byte[] fromImage = feature.bytes();
        int sum = 0;
        // Sums the 8×8 block at rows and columns 8 to 15 of the 128-wide image; & 0xff reads each
        // byte as unsigned.
        for (int y = 8; y < 16; y++) for (int x = 8; x < 16; x++) sum += pixels[y * 128 + x] & 0xff;
        // Feature byte 17 is expected to be that block's integer mean over 64 pixels.
        assertEquals(sum / 64, fromImage[17] & 0xff);

        // Extracting from the same unchanged file must give the same feature as the image path.
        expect(SD_API_E_ERR_NOERROR, api.SD_API_ExtractFeature_Ex(handle, image, feature, 0, null, 1000));
        assertArrayEquals(fromImage, feature.bytes());
        // Rewriting the file with seed 2 changes what the next capture reads.
        palm("a.raw", 2);
        expect(SD_API_E_ERR_NOERROR, api.SD_API_ExtractFeature(image, feature, 1, null, 1000));
        assertFalse(Arrays.equals(fromImage, feature.bytes()));

        // A 100-byte image is not the 16384 bytes the call requires.
        expect(SD_API_E_ERR_PARAMS_ERR, api.SD_API_GetFeatureFromImage(new Handle(new byte[100]), feature));
        // Only hand values 0 and 1 are accepted.
        expect(SD_API_E_ERR_PARAMS_ERR, api.SD_API_ExtractFeature(image, feature, 2, null, 1000));
    }

    @Test
    void extractionWaitsForAPalmUntilTheTimeout() throws Exception {
        byte[] handle = open(dir.resolve("a.raw"));
        List<Integer> calls = new ArrayList<>();
        // The first callback, carrying the put-palm code, writes the file so the waiting capture
        // can find it. The call with code 0 then carries the full image.
        SDPVD310API.ExtractFeatureCallback palmArrives = (processid, pImage, szImgLen, pFeature) -> {
            calls.add(processid);
            if (processid == SD_API_E_ERR_PUTPALM.getValue()) palm("a.raw", 1);
            else assertEquals(IMAGE, pImage.getByteArray(0, szImgLen).length);
        };
        expect(SD_API_E_ERR_NOERROR, api.SD_API_ExtractFeature_Ex(handle, image, feature, 0, palmArrives, 2000));
        assertEquals(List.of(SD_API_E_ERR_PUTPALM.getValue(), 0), calls);
        assertEquals(FEATURE, feature.bytes().length);

        Files.delete(dir.resolve("a.raw"));
        calls.clear();
        long start = System.nanoTime();
        SDPVD310API.ExtractFeatureCallback noPalm = (processid, pImage, szImgLen, pFeature) -> calls.add(processid);
        // With no file, the capture keeps waiting, asks for a palm once, and gives up only after
        // the 200 ms timeout.
        expect(SD_API_E_ERR_TIMEOUT, api.SD_API_ExtractFeature_Ex(handle, image, feature, 0, noPalm, 200));
        assertTrue(System.nanoTime() - start >= 200_000_000L);
        assertEquals(List.of(SD_API_E_ERR_PUTPALM.getValue()), calls);
    }

    @Test
    void registerFusesThreeCaptures() {
        byte[] handle = open(palm("a.raw", 1));
        List<String> calls = new ArrayList<>();
        List<byte[]> features = new ArrayList<>();
        // Each callback writes seed pos + 1, so the three captures read different palms.
        SDPVD310API.RegisterCallback nextPalm = (processid, pos, pFeature, szFeatLen, pCallbackCtx) -> {
            calls.add(Integer.toHexString(processid) + " " + pos + " " + szFeatLen + " " + pCallbackCtx);
            features.add(pFeature.getByteArray(0, szFeatLen));
            palm("a.raw", pos + 1);
        };
        Handle template = new Handle();
        expect(SD_API_E_ERR_NOERROR, api.SD_API_Register_Ex(handle, image, template, 1, nextPalm, 1000));
        // The callback runs once per position 1 to 3, each time with code 0x8000013, a 256-byte
        // feature and a null context.
        assertEquals(List.of("8000013 1 256 null", "8000013 2 256 null", "8000013 3 256 null"), calls);
        byte[] fused = template.bytes();
        // Each template byte is the integer mean of the three captured features at that index.
        for (int i = 0; i < FEATURE; i++) {
            int sum = 0;
            for (byte[] f : features) sum += f[i] & 0xff;
            assertEquals(sum / 3, fused[i] & 0xff);
        }
        assertTrue(lines.get(1).contains("Register"), lines.get(1));
    }

    /**
     * The timeout bounds the busy-wait loop below in case the device never reports busy.
     */
    @Test
    @Timeout(10)
    void cancelStopsACaptureFromItsCallbackOrAnotherThread() throws Exception {
        byte[] handle = open(palm("a.raw", 1));
        List<Integer> positions = new ArrayList<>();
        // Calling cancel from inside the callback ends registration after the first position.
        SDPVD310API.RegisterCallback cancelling = (processid, pos, pFeature, szFeatLen, pCallbackCtx) -> {
            positions.add(pos);
            api.SD_API_Cancel();
        };
        expect(SD_API_E_ERR_CANCEL, api.SD_API_Register(image, feature, 0, cancelling, 1000));
        assertEquals(List.of(1), positions);

        Files.delete(dir.resolve("a.raw"));
        // With the file deleted, this capture waits up to 10 s on another thread. The loop polls
        // until the device reports busy, so the cancel below lands mid-capture.
        var capture = CompletableFuture.supplyAsync(() -> api.SD_API_ExtractFeature_Ex(handle, image, feature, 0, null, 10000));
        while (api.SD_API_GetDevStatus_Ex(handle) != SD_API_E_ERR_DEVBUSY.getValue()) Thread.sleep(5);
        // A second capture on the busy device is refused at once.
        expect(SD_API_E_ERR_DEVBUSY, api.SD_API_Register_Ex(handle, new Handle(), new Handle(), 0, null, 100));
        api.SD_API_Cancel_Ex(handle);
        expect(SD_API_E_ERR_CANCEL, capture.get());
        // Once cancelled, the device is idle again.
        expect(SD_API_E_ERR_NOERROR, api.SD_API_GetDevStatus());
    }
}
