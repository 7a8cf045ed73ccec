/*
 * Tests the byte[] overloads of the calls that have two forms. Here the caller allocates every
 * output array at the fixed sizes and passes explicit lengths where the signature takes one. One
 * device is opened on a seeded palm file, and templates go through the same Add, Update and Match
 * calls as the Handle forms.
 */
package org.tg.vein;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.tg.vein.SDPVD310API.SD_API_E_ERROR.*;

import com.sun.jna.Native;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

/** The byte[] forms of the calls declared twice, against the old build. */
class OldFormsTest extends ReaderFixture {
    /**
     * Caller-owned buffers at the sizes GetBufferSize reports, which the library writes into.
     */
    final byte[] image = new byte[IMAGE], feature = new byte[FEATURE], template = new byte[FEATURE];

    @Test
    void capturesFillTheCallersArrays() throws Exception {
        byte[] handle = open(palm("a.raw", 1));
        // A length one byte short of the image size is rejected.
        expect(SD_API_E_ERR_PARAMS_ERR, api.SD_API_GetImage(image, IMAGE - 1));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_GetImage_Ex(handle, image, IMAGE));
        // A full-size file is copied into the image unchanged.
        assertArrayEquals(Files.readAllBytes(dir.resolve("a.raw")), image);
        byte[] fromImage = new byte[FEATURE], extracted = new byte[IMAGE];
        expect(SD_API_E_ERR_NOERROR, api.SD_API_GetFeatureFromImage_Ex(handle, image, fromImage));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_ExtractFeature_Ex(handle, extracted, feature, 1, null, 1000));
        // Extraction also returns the image it read, and its feature matches the one computed from
        // the image.
        assertArrayEquals(image, extracted);
        assertArrayEquals(fromImage, feature);
        // The file does not change between captures, so fusing three identical features gives the
        // same bytes again.
        expect(SD_API_E_ERR_NOERROR, api.SD_API_Register_Ex(handle, extracted, template, 0, null, 1000));
        assertArrayEquals(fromImage, template);
    }

    @Test
    void samePalmIsIdentifiedAndAnotherRejected() {
        open(palm("a.raw", 1));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_Register(image, template, 0, null, 1000));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(template, 0, "alice", FEATURE));
        // Update also stores a template for a hand that has none yet.
        expect(SD_API_E_ERR_NOERROR, api.SD_API_UpdTmpl(template, 1, "alice", FEATURE));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_ExtractFeature(image, feature, 0, null, 1000));
        int[] score = new int[1];
        byte[] userId = new byte[SDPVD310API.SD_D_MAX_USERID_LENGTH];
        expect(SD_API_E_ERR_NOERROR, api.SD_API_Match1VNEx(feature, 0, null, score, userId));
        assertEquals("alice", Native.toString(userId));
        // An identical feature scores 100.
        assertEquals(100, score[0]);

        // Two-slot table: slot 0 stays zero-filled and the template goes in slot 1.
        byte[] table = new byte[2 * FEATURE];
        System.arraycopy(template, 0, table, FEATURE, FEATURE);
        expect(SD_API_E_ERR_NOERROR, api.SD_API_Match1VN(feature, table, 2, score, userId));
        // The match returns the slot index as a string instead of a user id.
        assertEquals("1", Native.toString(userId));
        // A table count of 0 is rejected.
        expect(SD_API_E_ERR_PARAMS_ERR, api.SD_API_Match1VN(feature, table, 0, score, userId));

        palm("a.raw", 2);
        expect(SD_API_E_ERR_NOERROR, api.SD_API_ExtractFeature(image, feature, 0, null, 1000));
        // A different palm fails against both the stored templates and the table.
        expect(SD_API_E_ERR_VERIFY_FAILED, api.SD_API_Match1VNEx(feature, 0, null, score, userId));
        expect(SD_API_E_ERR_VERIFY_FAILED, api.SD_API_Match1VN(feature, table, 2, score, userId));
    }
}
