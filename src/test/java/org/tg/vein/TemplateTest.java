/*
 * Tests the template store and matching through Handle arguments. capture rewrites palm.raw with a
 * seed and returns a copied feature or fused template. AddTmpl, UpdTmpl and DelTmpls keep
 * templates keyed by user id and hand, and Match1VNEx searches that store, while Match1VN searches
 * a table the caller passes. The fields score and userId are overwritten by every match and read
 * right after it.
 */
package org.tg.vein;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.tg.vein.SDPVD310API.SD_API_E_ERROR.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The template and matching calls in their sdptr_t forms, against the new build. */
class TemplateTest extends ReaderFixture {
    /**
     * Single-element score output, reused by each match.
     */
    final int[] score = new int[1];
    /**
     * Output Handle that receives the matched user id, or the table index, as a C string.
     */
    final Handle userId = new Handle();

    @BeforeEach
    void openReader() {
        // Opens the device before palm.raw exists; each capture writes the file first.
        open(dir.resolve("palm.raw"));
    }

    /** The feature extracted from palm seed, or the template registered from it, in memory of the test's own. */
    Handle capture(int seed, boolean register) {
        palm("palm.raw", seed);
        Handle image = new Handle(), out = new Handle();
        expect(SD_API_E_ERR_NOERROR, register ? api.SD_API_Register(image, out, 0, null, 1000)
                : api.SD_API_ExtractFeature(image, out, 0, null, 1000));
        // Wraps the output bytes as an input Handle with Len set, ready to pass to the template
        // and match calls.
        return new Handle(out.bytes());
    }

    String identify(int seed, int lrHand) {
        expect(SD_API_E_ERR_NOERROR, api.SD_API_Match1VNEx(capture(seed, false), lrHand, null, score, userId));
        // Reads the id up to its terminating zero byte.
        return userId.pvBuffer.getString(0);
    }

    @Test
    void keptTemplatesIdentifyTheirUser() {
        expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(capture(1, true), 0, "alice", FEATURE));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(capture(2, true), 0, "bob", FEATURE));
        // Seed 2 matches the template registered from seed 2, at full score.
        assertEquals("bob", identify(2, 0));
        assertEquals(100, score[0]);
        // An unseen palm fails, and its best score must stay below 80.
        expect(SD_API_E_ERR_VERIFY_FAILED, api.SD_API_Match1VNEx(capture(3, false), 0, null, score, userId));
        assertTrue(score[0] < 80, "score " + score[0]);
        // No templates are stored for hand 1, so the score is 0. Hand 2 is rejected outright.
        expect(SD_API_E_ERR_VERIFY_FAILED, api.SD_API_Match1VNEx(capture(1, false), 1, null, score, userId));
        assertEquals(0, score[0]);
        expect(SD_API_E_ERR_PARAMS_ERR, api.SD_API_Match1VNEx(capture(1, false), 2, null, score, userId));
    }

    @Test
    void addKeepsOneTemplateAUserAndHandWhileUpdateReplacesIt() {
        Handle alice = capture(1, true), bob = capture(2, true);
        // Ids must be 1 to 31 characters long: empty and 32 characters are rejected, and 31 is
        // accepted below.
        expect(SD_API_E_ERR_PARAMS_ERR, api.SD_API_AddTmpl(alice, 0, "", FEATURE));
        expect(SD_API_E_ERR_PARAMS_ERR, api.SD_API_AddTmpl(alice, 0, "a".repeat(32), FEATURE));
        expect(SD_API_E_ERR_PARAMS_ERR, api.SD_API_AddTmpl(alice, 2, "alice", FEATURE));
        // A length of 255 bytes is an invalid template.
        expect(SD_API_E_ERR_TMPL_INVALID, api.SD_API_AddTmpl(alice, 0, "alice", FEATURE - 1));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(alice, 0, "a".repeat(31), FEATURE));
        // Adding again for the same user and hand fails even with a different template, while
        // Update replaces it.
        expect(SD_API_E_ERR_ADDTETEMPLATE_FAILED, api.SD_API_AddTmpl(bob, 0, "a".repeat(31), FEATURE));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_UpdTmpl(bob, 0, "a".repeat(31), FEATURE));
        assertEquals("a".repeat(31), identify(2, 0));
        // After the replacement, seed 1 no longer matches anyone on hand 0.
        expect(SD_API_E_ERR_VERIFY_FAILED, api.SD_API_Match1VNEx(capture(1, false), 0, null, score, userId));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_UpdTmpl(alice, 1, "alice", FEATURE));

        // Brings the store to 1000 templates (1 on hand 0 and 1 + 998 on hand 1), after which an
        // Update that has to add a new user fails.
        for (int i = 2; i < 1000; i++) expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(bob, 1, "user" + i, FEATURE));
        expect(SD_API_E_ERR_ADDTETEMPLATE_FAILED, api.SD_API_UpdTmpl(bob, 0, "bob", FEATURE));
    }

    @Test
    void deleteRemovesByUserAndHand() {
        Handle template = capture(1, true);
        expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(template, 0, "alice", FEATURE));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(template, 1, "alice", FEATURE));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(template, 0, "bob", FEATURE));
        // Deletes only this user's hand-0 template, so a second delete finds nothing.
        expect(SD_API_E_ERR_NOERROR, api.SD_API_DelTmpls("alice", 0));
        expect(SD_API_E_ERR_DELTEMPLATE_FAILED, api.SD_API_DelTmpls("alice", 0));
        // The other user's hand-0 template is still kept.
        expect(SD_API_E_ERR_ADDTETEMPLATE_FAILED, api.SD_API_AddTmpl(template, 0, "bob", FEATURE));
        // An empty id with the BUTT hand value clears every template. With nothing left, the next
        // delete fails.
        expect(SD_API_E_ERR_NOERROR, api.SD_API_DelTmpls("", SDPVD310API.SD_API_E_PALM.SD_API_E_PALM_BUTT.value()));
        expect(SD_API_E_ERR_DELTEMPLATE_FAILED, api.SD_API_DelTmpls(null, 2));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(template, 0, "alice", FEATURE));
    }

    @Test
    void uninitForgetsTemplates() {
        Handle template = capture(1, true);
        expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(template, 0, "alice", FEATURE));
        api.SD_API_Uninit();
        // After Uninit, every template and match call needs Init again.
        expect(SD_API_E_ERR_NO_PROCESS_API, api.SD_API_Match1VNEx(template, 0, null, score, userId));
        expect(SD_API_E_ERR_NO_PROCESS_API, api.SD_API_Match1VN(template, template, 1, score, userId));
        expect(SD_API_E_ERR_NO_PROCESS_API, api.SD_API_DelTmpls(null, 2));
        init();
        // The add succeeds because re-initializing starts with an empty store.
        expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(template, 0, "alice", FEATURE));
    }

    @Test
    void match1VNGivesTheIndexInTheCallersTable() {
        byte[] table = new byte[2 * FEATURE];
        // Slot 0 holds seed 2 and slot 1 holds seed 1, so the seed 1 feature is expected at index
        // 1.
        System.arraycopy(capture(2, true).bytes(), 0, table, 0, FEATURE);
        System.arraycopy(capture(1, true).bytes(), 0, table, FEATURE, FEATURE);
        Handle tmpls = new Handle(table);
        expect(SD_API_E_ERR_NOERROR, api.SD_API_Match1VN(capture(1, false), tmpls, 2, score, userId));
        assertEquals("1", userId.pvBuffer.getString(0));
        assertEquals(100, score[0]);
        expect(SD_API_E_ERR_VERIFY_FAILED, api.SD_API_Match1VN(capture(3, false), tmpls, 2, score, userId));
        // A count of 3 exceeds the 512-byte table's two slots.
        expect(SD_API_E_ERR_PARAMS_ERR, api.SD_API_Match1VN(capture(1, false), tmpls, 3, score, userId));
    }
}
