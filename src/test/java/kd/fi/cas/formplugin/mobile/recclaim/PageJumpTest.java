/* Tabs and buttons land on the right pages; entry rows travel to their sub-pages and back; search modes and the app permission parameter. */
package kd.fi.cas.formplugin.mobile.recclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;

/**
 * Opens each mobile page through console commands and checks where it lands, the rows and labels
 * it shows, and what its entry sub-pages write back to the store.
 */
class PageJumpTest extends ConsoleTestBase {

    @Test
    void mainPageTabsOpenTheirLists() {
        // The main page opens straight into the notice list, and N-004 is left out of it.
        run("open cas_recclaim_m");
        assertEquals("cas_claimanno_moblist", form());
        assertEquals(Arrays.asList("N-007", "N-006", "N-005", "N-003", "N-002", "N-001"), rows("billno"));
        // back returns to the main page, whose other tabs open the claim bills in progress and
        // those done.
        run("back", "tab tabdoing");
        assertEquals(Arrays.asList("RL-006", "RL-003"), rows("billno"));
        run("back", "tab tabdone");
        assertEquals(Arrays.asList("RL-001"), rows("billno"));
    }

    @Test
    void myClaimsTabsAndCachedPages() {
        // pagetype=2 opens my claims on the rejected tab.
        run("open cas_mine_claim pagetype=2");
        assertEquals(Arrays.asList("RL-005", "RL-002"), rows("billno"), "RL-005 came back from the workflow");
        // Kept to check later that reopening this tab reuses the page rather than building a new
        // one.
        String rejectedPage = page().getPageId();
        run("back", "tab tabrough");
        assertEquals(Arrays.asList("RL-004"), rows("billno"));
        run("back", "tab tabconfirmed");
        assertEquals(Arrays.asList("RL-001"), rows("billno"));
        run("back", "tab tabrejected");
        // Same page id: the tab's page is cached and shown again.
        assertEquals(rejectedPage, page().getPageId());
    }

    @Test
    void statusPickerNarrowsTheNoticeList() {
        run("open cas_claimanno_moblist listType=all", "click flex_status_selected");
        assertEquals(Boolean.TRUE, value("status_5"));
        // Unchecking status_0 and status_1 and pressing OK leaves four statuses in the label,
        // joined by full-width semicolons, and only N-004 in the list.
        run("set status_0 false", "set status_1 false", "click btn_ok");
        assertEquals("已认领；已确认；申诉中；变更中", state("label_status"));
        assertEquals(Arrays.asList("N-004"), rows("billno"));
        // Picker changes count only on OK: unchecking status_5 and then closing prints no error
        // and leaves the label as it was.
        String out = run("click flex_status_selected", "set status_5 false", "close");
        assertFalse(out.contains("error:"), out);
        assertEquals("已认领；已确认；申诉中；变更中", state("label_status"));
    }

    @Test
    void claimRowEditedOnItsPageGoesBackToTheBill() {
        // Row 0 of claim bill 230 opens on its entry page with that row's 400.
        run("open cas_claimbill_m pkId=230", "row 0");
        assertEquals("cas_claimbill_entry_m", form());
        assertEquals(0, new BigDecimal("400").compareTo((BigDecimal) value("e_receivableamt")));
        // btn_save hands the edited row back to the bill page, and op save then stores the bill.
        run("set e_receivableamt 450", "click btn_save", "op save");
        assertEquals("cas_claimbill_m", form());
        // The saved 450 is read back from the store's row through e_actamt.
        DynamicObject row = record("cas_claimbill", 230).getDynamicObjectCollection("entryentity").get(0);
        assertEquals(0, new BigDecimal("450").compareTo(row.getBigDecimal("e_actamt")));
    }

    @Test
    void auditDetailShowsTotalsAndJumps() {
        // Audit detail of bill 200: one row, 300 out of 800.
        run("open cas_claim_auditdetail_m pkId=200");
        assertEquals("共1条", state("labelap2"));
        assertEquals("¥300.00", state("labelap51"));
        assertEquals("¥300.00 / ¥800.00", state("labelap61"));
        // 300 / 800 is 37.5%, and the bar shows 37, so the percentage is cut to a whole number,
        // not rounded up.
        assertEquals("bar 37 \"37%\"", state("progressbarap"));
        run("row 0");
        assertEquals("cas_claimbill_entry_m", form());
        assertEquals(0, new BigDecimal("2").compareTo((BigDecimal) value("e_fee")));
        // labelap4 opens the notice of the bill, N-003.
        run("close", "click labelap4");
        assertEquals("N-003", value("billno"));
        // With claimno changed to N-999 and saved straight to the store, the detail page of bill
        // 230 must still open without an error and show its 400.
        DynamicObject bill = record("cas_claimbill", 230);
        bill.set("claimno", "N-999");
        host.store().save(bill);
        String out = run("open cas_claim_auditdetail_m pkId=230");
        assertFalse(out.contains("error:"), out);
        assertEquals("¥400.00", state("labelap51"));
    }

    @Test
    void noticeDetailShowsItsRow() {
        // Row 0 of notice record 10 opens the notice detail page with that row's core bill number
        // and currency pk 1.
        run("open cas_claimannounce_m pkId=10", "row 0");
        assertEquals("cas_claimanno_detail_m", form());
        assertEquals("SC-001", value("e_corebillno"));
        assertEquals(1L, ((DynamicObject) value("currency")).getPkValue());
    }

    @Test
    void pagesOpenedFromTheRpcAppSkipThePermissionCheck() {
        // With appId RPC or Rpc the page is told to skip the app permission check by form number,
        // so the match ignores case; another app id such as cas leaves the parameter unset, null
        // rather than "false".
        run("open cas_claimbill_m pkId=230 appId=RPC");
        assertEquals("false", page().getFormShowParameter().getCustomParam("isNeedCheckPermAppIdsByFormNum"));
        run("close", "open cas_claimbill_moblist appId=Rpc");
        assertEquals("false", page().getFormShowParameter().getCustomParam("isNeedCheckPermAppIdsByFormNum"));
        run("close", "open cas_claimannounce_m pkId=10 appId=cas");
        assertNull(page().getFormShowParameter().getCustomParam("isNeedCheckPermAppIdsByFormNum"));
    }

    @Test
    void toolbarSearchModeSwapsThePanels() {
        // Search mode shows the search panels and hides the menu panels; cancelsearch hides the
        // search panels again.
        run("open cas_claimanno_moblist listType=undo_page", "click btn_search");
        FormView list = page();
        assertTrue(list.isVisible("flex_panel_search") && list.isVisible("flexpanelap10"));
        assertFalse(list.isVisible("flex_panel_menu") || list.isVisible("flexpanelap8"));
        run("cancelsearch");
        assertFalse(list.isVisible("flex_panel_search") || list.isVisible("flexpanelap10"));
    }

    @Test
    void myClaimsCancelSearchHidesThePanel() {
        // On my claims, searching RL shows flexpanel and cancelsearch hides it.
        run("open cas_mine_claim", "search RL");
        assertTrue(page().isVisible("flexpanel"));
        run("cancelsearch");
        assertFalse(page().isVisible("flexpanel"));
    }
}
