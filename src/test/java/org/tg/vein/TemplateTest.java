package org.tg.vein;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.tg.vein.SDPVD310API.SD_API_E_ERROR.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The template and matching calls in their sdptr_t forms, against the new build. */
class TemplateTest extends ReaderFixture {
    final int[] score = new int[1];
    final Handle userId = new Handle();

    @BeforeEach
    void openReader() {
        open(dir.resolve("palm.raw"));
    }

    /** The feature extracted from palm seed, or the template registered from it, in memory of the test's own. */
    Handle capture(int seed, boolean register) {
        palm("palm.raw", seed);
        Handle image = new Handle(), out = new Handle();
        expect(SD_API_E_ERR_NOERROR, register ? api.SD_API_Register(image.ref, out.ref, 0, null, 1000)
                : api.SD_API_ExtractFeature(image.ref, out.ref, 0, null, 1000));
        return new Handle(out.bytes());
    }

    String identify(int seed, int lrHand) {
        expect(SD_API_E_ERR_NOERROR, api.SD_API_Match1VNEx(capture(seed, false).ref, lrHand, null, score, userId.ref));
        userId.read();
        return userId.pvBuffer.getString(0);
    }

    @Test
    void keptTemplatesIdentifyTheirUser() {
        expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(capture(1, true).ref, 0, "alice", FEATURE));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(capture(2, true).ref, 0, "bob", FEATURE));
        assertEquals("bob", identify(2, 0));
        assertEquals(100, score[0]);
        expect(SD_API_E_ERR_VERIFY_FAILED, api.SD_API_Match1VNEx(capture(3, false).ref, 0, null, score, userId.ref));
        assertTrue(score[0] < 80, "score " + score[0]);
        expect(SD_API_E_ERR_VERIFY_FAILED, api.SD_API_Match1VNEx(capture(1, false).ref, 1, null, score, userId.ref));
        assertEquals(0, score[0]);
        expect(SD_API_E_ERR_PARAMS_ERR, api.SD_API_Match1VNEx(capture(1, false).ref, 2, null, score, userId.ref));
    }

    @Test
    void addKeepsOneTemplateAUserAndHandWhileUpdateReplacesIt() {
        Handle alice = capture(1, true), bob = capture(2, true);
        expect(SD_API_E_ERR_PARAMS_ERR, api.SD_API_AddTmpl(alice.ref, 0, "", FEATURE));
        expect(SD_API_E_ERR_PARAMS_ERR, api.SD_API_AddTmpl(alice.ref, 0, "a".repeat(32), FEATURE));
        expect(SD_API_E_ERR_PARAMS_ERR, api.SD_API_AddTmpl(alice.ref, 2, "alice", FEATURE));
        expect(SD_API_E_ERR_TMPL_INVALID, api.SD_API_AddTmpl(alice.ref, 0, "alice", FEATURE - 1));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(alice.ref, 0, "a".repeat(31), FEATURE));
        expect(SD_API_E_ERR_ADDTETEMPLATE_FAILED, api.SD_API_AddTmpl(bob.ref, 0, "a".repeat(31), FEATURE));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_UpdTmpl(bob.ref, 0, "a".repeat(31), FEATURE));
        assertEquals("a".repeat(31), identify(2, 0));
        expect(SD_API_E_ERR_VERIFY_FAILED, api.SD_API_Match1VNEx(capture(1, false).ref, 0, null, score, userId.ref));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_UpdTmpl(alice.ref, 1, "alice", FEATURE));

        for (int i = 2; i < 1000; i++) expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(bob.ref, 1, "user" + i, FEATURE));
        expect(SD_API_E_ERR_ADDTETEMPLATE_FAILED, api.SD_API_UpdTmpl(bob.ref, 0, "bob", FEATURE));
    }

    @Test
    void deleteRemovesByUserAndHand() {
        Handle template = capture(1, true);
        expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(template.ref, 0, "alice", FEATURE));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(template.ref, 1, "alice", FEATURE));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(template.ref, 0, "bob", FEATURE));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_DelTmpls("alice", 0));
        expect(SD_API_E_ERR_DELTEMPLATE_FAILED, api.SD_API_DelTmpls("alice", 0));
        expect(SD_API_E_ERR_ADDTETEMPLATE_FAILED, api.SD_API_AddTmpl(template.ref, 0, "bob", FEATURE));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_DelTmpls("", SDPVD310API.SD_API_E_PALM.SD_API_E_PALM_BUTT.value()));
        expect(SD_API_E_ERR_DELTEMPLATE_FAILED, api.SD_API_DelTmpls(null, 2));
        expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(template.ref, 0, "alice", FEATURE));
    }

    @Test
    void uninitForgetsTemplates() {
        Handle template = capture(1, true);
        expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(template.ref, 0, "alice", FEATURE));
        api.SD_API_Uninit();
        expect(SD_API_E_ERR_NO_PROCESS_API, api.SD_API_Match1VNEx(template.ref, 0, null, score, userId.ref));
        expect(SD_API_E_ERR_NO_PROCESS_API, api.SD_API_Match1VN(template.ref, template.ref, 1, score, userId.ref));
        expect(SD_API_E_ERR_NO_PROCESS_API, api.SD_API_DelTmpls(null, 2));
        init();
        expect(SD_API_E_ERR_NOERROR, api.SD_API_AddTmpl(template.ref, 0, "alice", FEATURE));
    }

    @Test
    void match1VNGivesTheIndexInTheCallersTable() {
        byte[] table = new byte[2 * FEATURE];
        System.arraycopy(capture(2, true).bytes(), 0, table, 0, FEATURE);
        System.arraycopy(capture(1, true).bytes(), 0, table, FEATURE, FEATURE);
        Handle tmpls = new Handle(table);
        expect(SD_API_E_ERR_NOERROR, api.SD_API_Match1VN(capture(1, false).ref, tmpls.ref, 2, score, userId.ref));
        userId.read();
        assertEquals("1", userId.pvBuffer.getString(0));
        assertEquals(100, score[0]);
        expect(SD_API_E_ERR_VERIFY_FAILED, api.SD_API_Match1VN(capture(3, false).ref, tmpls.ref, 2, score, userId.ref));
        expect(SD_API_E_ERR_PARAMS_ERR, api.SD_API_Match1VN(capture(1, false).ref, tmpls.ref, 3, score, userId.ref));
    }
}
