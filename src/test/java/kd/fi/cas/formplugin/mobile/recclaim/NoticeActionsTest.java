/* Claim, appeal, merge, cancel merge and the ignore / hold moves of the notice list. */
package kd.fi.cas.formplugin.mobile.recclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Drives the pages through ConsoleTestBase's run, which takes console commands and returns the
 * text they print, so each action is checked both by what it prints and by the form, rows and
 * stored records it leaves behind.
 */
class NoticeActionsTest extends ConsoleTestBase {
    /**
     * The first %s is the row menu item key and the second the bill number of the notice it acts
     * on; String.format(MENU, "menu_item_ignore", "N-007") fires the ignore item for N-007.
     */
    private static final String MENU = "custom custom_control_menu_more {\"nodeKey\":\"%s\",\"targetId\":\"%s\"}";

    @Test
    void claimOpensANewDraftOrTheOpenBill() {
        // Claiming N-002, which has no claim bill yet, opens a new draft in status A whose first
        // entry row carries the notice's 500 and settle org 100.
        run("open cas_claimanno_moblist listType=undo_page", "select 2", "op claim");
        assertEquals("cas_claimbill_m", form());
        assertEquals("N-002", value("claimno"));
        assertEquals("A", value("billstatus"));
        DynamicObject row = page().getModel().getEntryEntity("entryentity").get(0);
        // compareTo rather than equals, so 500 and 500.00 count as the same amount.
        assertEquals(0, new BigDecimal("500").compareTo(row.getBigDecimal("e_receivableamt")));
        assertEquals(100L, row.getDynamicObject("e_settleorg").getPkValue());

        // This notice already has an unfinished claim bill, so claim opens that bill, pk 230, and
        // prints a tip instead of making a second draft.
        String out = run("close", "select 3", "op claim");
        assertEquals(230L, page().getModel().getDataEntity().getPkValue());
        assertTrue(out.contains("tip: 您已有该通知未完成的认领单"), out);
    }

    @Test
    void claimAndAppealFollowTheClaimedAmount() {
        // Appeal needs a claimed notice: on an unclaimed one it only prints a tip and the list
        // stays open.
        String out = run("open cas_claimanno_moblist listType=undo_page", "select 2", "op appeal");
        assertTrue(out.contains("tip: 该通知尚未被认领"), out);
        assertEquals("cas_claimanno_moblist", form());

        // The all list also shows claimed notices; on N-004 claim is refused, while appeal opens a
        // claim bill of claimtype 3 for it.
        run("close", "open cas_claimanno_moblist listType=all", "select 3");
        out = run("op claim");
        assertTrue(out.contains("不能认领"), out);
        run("op appeal");
        assertEquals("cas_claimbill_m", form());
        assertEquals("3", value("claimtype"));
        assertEquals("N-004", value("claimno"));
    }

    @Test
    void mergeAndCancelMerge() {
        // Merge takes more than one notice: with one row picked it prints the error and nothing
        // opens.
        String out = run("open cas_claimanno_moblist listType=undo_page", "click btn_combined", "row 0", "click btn_combined_submit");
        assertTrue(out.contains("error: 选中1张以上的通知单才能进行合并。"), out);
        // Notices of different organisation or currency are refused outright.
        out = run("row 0", "row 1", "click btn_combined_submit");
        assertTrue(out.contains("只有同一组织、币种"), out);

        // A different trade date only asks for confirmation; after yes the merged notice opens
        // with 1500 unclaimed, the 1000 of N-001 plus the 500 of N-002, and source record 10
        // points to it through mergebillid.
        out = run("row 2", "row 3", "click btn_combined_submit");
        assertTrue(out.contains("confirm: 所选通知的交易日期不同"), out);
        run("yes");
        assertEquals("cas_claimannounce_m", form());
        Object mergedId = page().getModel().getDataEntity().getPkValue();
        assertEquals(0, new BigDecimal("1500").compareTo((BigDecimal) value("unclaimamount")));
        assertEquals(mergedId, record("cas_claimannounce", 10).get("mergebillid"));
        String number = (String) value("billno");

        run("close");
        // The merged notice is listed first and its two sources drop out of the list.
        assertEquals(Arrays.asList(number, "N-007", "N-006"), rows("billno"));
        // Cancel merge first shows what it will undo, the sources with their amounts and the
        // total; only btn_confirm acts.
        run(String.format(MENU, "menu_item_cancel_merge", number));
        assertEquals("N-001 1000; N-002 500", state("label_sources"));
        assertEquals("¥1500.00", state("label_unclaimamount"));
        out = run("click btn_confirm");
        assertTrue(out.contains("success: 取消合并成功。"), out);
        // After the confirm both sources are back in the list and the merged record is gone from
        // the store.
        assertEquals(Arrays.asList("N-007", "N-006", "N-002", "N-001"), rows("billno"));
        assertNull(record("cas_claimannounce", (Long) mergedId));

        // On a notice not made by merging, cancel merge only prints a tip.
        out = run(String.format(MENU, "menu_item_cancel_merge", "N-007"));
        assertTrue(out.contains("tip: 该通知不是合并生成的"), out);
    }

    @Test
    void ignoreHoldAndIgnoreAllMoveNoticesBetweenTabs() {
        // Ignoring N-007 and holding N-006 take both off the unprocessed list, and back on the
        // main page the tab title counts the two left.
        run("open cas_claimnotice_m listType=undo_page", String.format(MENU, "menu_item_ignore", "N-007"),
                String.format(MENU, "menu_item_hold_on", "N-006"));
        assertEquals(Arrays.asList("N-002", "N-001"), rows("billno"));
        run("back");
        assertEquals("未处理(2)", state("undo_page"));

        // The held N-006 joins the pending tab; ignore all, after its yes, empties that tab.
        run("tab pending_page");
        assertEquals(Arrays.asList("N-006", "N-003"), rows("billno"));
        String out = run("click btn_ignor_all", "yes");
        assertTrue(out.contains("success: 当前列表中的所有通知已被忽略。"), out);
        assertEquals(0, page().getRows().size());

        run("back", "tab ignore_page");
        // The ignore tab then holds N-007 from the menu and N-006 and N-003 from ignore all,
        // beside N-004; cancel ignore sends N-007 back to the unprocessed list.
        assertEquals(Arrays.asList("N-007", "N-006", "N-004", "N-003"), rows("billno"));
        run(String.format(MENU, "menu_item_cancel_ignore", "N-007"), "back", "tab undo_page");
        assertEquals(Arrays.asList("N-007", "N-002", "N-001"), rows("billno"));
    }
}
