package org.tg.vein;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** What the tests share: the stand-in initialized on a temporary folder, palm files and sdptr_t handles. */
abstract class ReaderFixture {
    static final SDPVD310API api = SDPVD310API.instanceDll;
    static final int IMAGE = 16384, FEATURE = 256;

    @TempDir
    Path dir;
    final List<String> lines = new CopyOnWriteArrayList<>();
    final SDPVD310API.CommCallBack comm = lines::add;

    @BeforeEach
    void init() {
        expect(SDPVD310API.SD_API_E_ERROR.SD_API_E_ERR_NOERROR, api.SD_API_Init(comm, dir.toString(), 2, 0));
    }

    @AfterEach
    void uninit() {
        api.SD_API_Uninit();
    }

    static void expect(SDPVD310API.SD_API_E_ERROR expected, int actual) {
        assertEquals(expected.getValue(), actual, () -> expected + " expected, got 0x" + Integer.toHexString(actual));
    }

    /** Writes a palm file of 16384 bytes, different for each seed. */
    Path palm(String name, int seed) {
        byte[] image = new byte[IMAGE];
        new Random(seed).nextBytes(image);
        try {
            return Files.write(dir.resolve(name), image);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Opens a device on the sensor file with SD_API_OpenDev, so that calls without _Ex use it too. */
    byte[] open(Path sensor) {
        byte[] handle = new byte[4];
        expect(SDPVD310API.SD_API_E_ERROR.SD_API_E_ERR_NOERROR, api.SD_API_OpenDev(Native.toByteArray(sensor.toString()), handle));
        return handle;
    }

    /** An sdptr_t handle, holding the data of an input or giving the bytes of an output. */
    static class Handle extends SDPVD310API.sdptr_t {
        Handle() {
        }

        Handle(byte[] data) {
            Len = data.length;
            pvBuffer = new Memory(data.length);
            pvBuffer.write(0, data, 0, data.length);
        }

        byte[] bytes() {
            return pvBuffer.getByteArray(0, Len);
        }
    }
}
