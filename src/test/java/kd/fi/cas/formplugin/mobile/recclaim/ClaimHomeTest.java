/* Counts and badges of the home pages and the notice tabs (the filter provider and notice utils). */
package kd.fi.cas.formplugin.mobile.recclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;

class ClaimHomeTest extends ConsoleTestBase {

    @Test
    void claimHomeCountsAndClearsTheNewNoticeBadge() {
        run("open cas_index_m");
        FormView index = page();
        // All six home labels are compared as one list, so a failure shows every count at once.
        assertEquals(Arrays.asList("4", "1", "1", "2", "2", "1"), Arrays.asList(state("label_undo_num"), state("label_pending_num"),
                state("label_tmp_num"), state("label_doing_num"), state("labelap101"), state("labelap121")));
        assertTrue(index.isVisible("flexpanelap4"));
        assertTrue(index.isVisible("flexpanelap41"));

        // Opening the notice list from the home page must hide the new-notice badge panel
        // flexpanelap4 while the home page stays underneath with flexpanelap41 still shown.
        run("click flexpanelap10");
        assertEquals("cas_claimanno_moblist", form());
        assertFalse(index.isVisible("flexpanelap4"), "the undo tab records the newest notice seen");
        assertTrue(index.isVisible("flexpanelap41"));
    }

    @Test
    void mainPageTabCountsFollowTheData() {
        run("open cas_recclaim_m", "back");
        assertEquals("认领通知(7)", state("tabannounce"));
        assertEquals("处理中(2)", state("tabdoing"));
        assertEquals("已完成(1)", state("tabdone"));

        // Moving bill 220 to status C with claim status 3 shifts it from in progress to done, so
        // the counts go from 2 and 1 to 1 and 2.
        DynamicObject bill = record("cas_claimbill", 220);
        bill.set("billstatus", "C");
        bill.set("claimstatus", "3");
        host.store().save(bill);
        DynamicObject notice = record("cas_claimannounce", 70);
        // Resetting the id to 0 and giving a new billno makes the save add a further notice, which
        // raises the notice count from 7 to 8.
        notice.set("id", 0L);
        notice.set("billno", "N-010");
        host.store().save(notice);
        // Switching tab and going back makes the main page relabel its tabs from the changed data.
        run("tab tabdoing", "back");
        assertEquals("认领通知(8)", state("tabannounce"));
        assertEquals("处理中(1)", state("tabdoing"));
        assertEquals("已完成(2)", state("tabdone"));
    }

    @Test
    void noticeTabsShowTheUsersOwnNotices() {
        run("open cas_claimnotice_m listType=undo_page");
        // Rows are compared in list order, so the list's sort is part of what is checked.
        assertEquals(Arrays.asList("N-007", "N-006", "N-002", "N-001"), rows("billno"),
                "N-005 is assigned to another user, N-008 is in an organisation without permission");
        run("back");
        // Labels follow refreshTab's form of tab text plus the count in brackets; a count of 100
        // or more would show as 99+.
        assertEquals("未处理(4)", state("undo_page"));
        assertEquals("稍后处理(1)", state("pending_page"));
        assertEquals("我已忽略(1)", state("ignore_page"));
        run("tab pending_page");
        assertEquals(Arrays.asList("N-003"), rows("billno"));
        run("back", "tab ignore_page");
        assertEquals(Arrays.asList("N-004"), rows("billno"));
    }

    @Test
    void claimCentreHomeSummarisesTheLastMonth() {
        // A confirmdate of now puts bills 300 and 340 inside the one-month window that the summary
        // reads.
        for (long id : new long[]{300, 340}) {
            DynamicObject bill = record("cas_claimcenterbill", id);
            bill.set("confirmdate", new Date());
            host.store().save(bill);
        }
        run("open cas_claimcenter_index_m");
        assertEquals("2", state("label_unconfirmed_value"));
        assertEquals("2", state("label_confirmed_value"));
        // Any of the four pictures is accepted, so the test does not depend on which one the page
        // picks.
        assertTrue(state("img_work_results").matches("/images/mobile/claim/claim_index_[1-4].png"));
        // The text may give either the count 2 or the amount 1400.00; the actual text is the
        // failure message.
        assertTrue(state("label_work_results_msg").matches("近一个月.*(2|¥1400.00).*"), state("label_work_results_msg"));

        run("click panel_unconfirmed");
        assertEquals(Arrays.asList("N-002", "N-004"), rows("billno"));
        // Ticking status_3 widens the unconfirmed list from two to four notices, and the label
        // joins the chosen statuses with full-width semicolons.
        run("click flex_status_selected", "set status_3 true", "click btn_ok");
        assertEquals("已认领；已确认；申诉中；变更中", state("label_status"));
        assertEquals(Arrays.asList("N-009", "N-002", "N-004", "N-003"), rows("billno"));
    }

    @Test
    void claimCentreListNarrowsByStatusAndSearch() {
        run("open cas_claimcenter_index_m", "click panel_workbench_more");
        assertEquals(5, page().getRows().size());
        // Unticking four of the six statuses leaves two, which shrinks the list from five rows to
        // N-009 and N-003.
        run("click flex_status_selected", "set status_0 false", "set status_2 false", "set status_4 false",
                "set status_5 false", "click btn_ok");
        assertEquals("部分认领；已确认", state("label_status"));
        assertEquals(Arrays.asList("N-009", "N-003"), rows("billno"));
        // Closing the picker without confirming must raise no error and keep the earlier
        // selection, so the rows stay the same.
        String out = run("click flex_status_selected", "set status_1 false", "close");
        assertFalse(out.contains("error:"), out);
        assertEquals(Arrays.asList("N-009", "N-003"), rows("billno"));
        run("search N-009");
        assertEquals(Arrays.asList("N-009"), rows("billno"));
        // A search with no match empties the list and shows the no-result text.
        run("search ZZZ");
        assertEquals("搜索不到结果", state("labelap_search"));
        assertEquals(0, page().getRows().size());
    }
}
