/*
 * Where each tap of the claim pages leads. Tab lists open into their tab page (the tab key is the
 * container) with the list type (listType) or the filters of the tab; the page id of a tab list
 * opened by mainPageToBillList is kept in the opener's page cache under its form id plus the tab
 * key, so the my-claims page can refresh it instead of opening it again. Pickers and sub-pages
 * open floating and answer through the close callbacks the callers handle.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.orm.query.QFilter;

public class RecClaimPageJumpHandler {
    private static final String NOTICE_LIST = "cas_claimanno_moblist";
    private static final String BILL_LIST = "cas_claimbill_moblist";
    private static final String CENTER_LIST = "cas_claimcenter_moblist";
    private static final String NOTICE_BILL = "cas_claimannounce_m";
    private static final String CLAIM_BILL = "cas_claimbill_m";

    /**
     * An explicit tab key wins. Otherwise the method uses the tab currently selected in tabap, or
     * returns null when the page has no such control.
     */
    private static String tabOrSelected(AbstractFormPlugin plugin, String tabKey) {
        if (tabKey != null) {
            return tabKey;
        }
        Tab tab = plugin.getControl("tabap");
        return tab == null ? null : tab.getCurrentTab();
    }

    /** The tab page a list opens into becomes the selected one. */
    private static void activeTab(AbstractFormPlugin plugin, String tabKey) {
        Tab tab = plugin.getControl("tabap");
        if (tab != null) {
            tab.activeTab(tabKey);
        }
    }

    /**
     * Every jump below ends here: it sets the target form and how that form opens, then shows it
     * from the plugin's view.
     */
    private static void show(AbstractFormPlugin plugin, FormShowParameter parameter, String formId, ShowType showType) {
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        plugin.getView().showForm(parameter);
    }

    /**
     * A mobile list whose listType parameter tells the list plugin which set of records to show.
     */
    private static ListShowParameter list(String listType) {
        ListShowParameter parameter = new MobileListShowParameter();
        parameter.setCustomParam("listType", listType);
        return parameter;
    }

    public static void mainPageToBillList(AbstractFormPlugin plugin, String tabKey) {
        tabKey = tabOrSelected(plugin, tabKey);
        ListShowParameter parameter = new MobileListShowParameter();
        String formId = BILL_LIST;
        // Keeps only bills whose multireceivingtype is not true. It is used for the doing and done
        // tabs.
        QFilter singleClaim = new QFilter("multireceivingtype", "!=", true);
        // A null key is mapped to the empty string because a switch on a null String throws
        // NullPointerException. The empty string falls to default, which opens nothing.
        switch (tabKey == null ? "" : tabKey) {
            case RecClaimMainPagePlugin.TAB_ANNOUNCE:
                formId = NOTICE_LIST;
                break;
            case RecClaimMainPagePlugin.TAB_DOING:
                parameter.getListFilterParameter().setFilter(RecClaimMobListFilterProvider.getClaimBillDoingFilter());
                parameter.getListFilterParameter().setFilter(singleClaim);
                break;
            case RecClaimMainPagePlugin.TAB_DONE:
                parameter.getListFilterParameter().setFilter(RecClaimMobListFilterProvider.getClaimBillDoneFilter());
                parameter.getListFilterParameter().setFilter(singleClaim);
                break;
            case RecClaimMinePagePlugin.TAB_ROUGH:
            case RecClaimMinePagePlugin.TAB_ONGOING:
            case RecClaimMinePagePlugin.TAB_REJECTED:
            case RecClaimMinePagePlugin.TAB_CONFIRMED:
                // The four my-claims tabs take their filter from getClaimBillTabFilter, which
                // branches on the same tab key.
                parameter.getListFilterParameter().setFilter(RecClaimMobListFilterProvider.getClaimBillTabFilter(tabKey));
                break;
            default:
                // For an unknown tab, nothing is shown, no tab is activated and no page id is
                // cached.
                return;
        }
        // The list opens inside the container whose key equals the tab key, so the tab keys must
        // match the container keys.
        parameter.getOpenStyle().setTargetKey(tabKey);
        activeTab(plugin, tabKey);
        show(plugin, parameter, formId, ShowType.InContainer);
        // The page id is cached under the opener's form id followed by the tab key. For example,
        // opener form "f" and tab "tabongoing" give the key "ftabongoing". Opening the same tab
        // again overwrites the entry.
        plugin.getPageCache().put(plugin.getView().getFormShowParameter().getFormId() + tabKey, parameter.getPageId());
    }

    public static void noticeTabPageShowList(AbstractFormPlugin plugin, String tabKey) {
        tabKey = tabOrSelected(plugin, tabKey);
        // The tab key also becomes listType, so the notice list plugin chooses its notices from
        // the tab.
        ListShowParameter parameter = list(tabKey);
        parameter.getOpenStyle().setTargetKey(tabKey);
        activeTab(plugin, tabKey);
        show(plugin, parameter, NOTICE_LIST, ShowType.InContainer);
    }

    public static void claimBillToClaimEntry(AbstractFormPlugin plugin, int rowIndex) {
        BillShowParameter parameter = new BillShowParameter();
        // The sub-page's MobileEntryUtil reads this index to load that row of the claim bill and
        // write it back on return.
        parameter.setCustomParam("entryeditindex", rowIndex);
        show(plugin, parameter, "cas_claimbill_entry_m", ShowType.Floating);
    }

    public static void claimBillToAnnounceBill(AbstractFormPlugin plugin, Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setPkId(pk);
        // The notice opens read-only.
        parameter.setStatus(OperationStatus.VIEW);
        show(plugin, parameter, NOTICE_BILL, ShowType.Floating);
    }

    public static void JumpToNoticeCenterTabPage(AbstractFormPlugin plugin, String tabKey) {
        show(plugin, list(tabKey), CENTER_LIST, ShowType.MainNewTabPage);
    }

    public static void JumpToNoticeCenterAllPage(AbstractFormPlugin plugin) {
        show(plugin, list(RecClaimCenterMobListPlugin.ALL), CENTER_LIST, ShowType.MainNewTabPage);
    }

    public static void JumpToNoticeTabPage(AbstractFormPlugin plugin, String tabKey) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("listType", tabKey);
        // The form id is the NOTICE_TAB_PAGE_TAG constant, and the tab goes in listType.
        show(plugin, parameter, RecClaimAnnounceMobListPlugin.NOTICE_TAB_PAGE_TAG, ShowType.MainNewTabPage);
    }

    public static void JumpToBillTabPage(AbstractFormPlugin plugin, String tabKey) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("tabKey", tabKey);
        // The form id is the CACHE_PAGEID_PRE constant of the my-claims page, and the tab to
        // select goes in tabKey.
        show(plugin, parameter, RecClaimMinePagePlugin.CACHE_PAGEID_PRE, ShowType.MainNewTabPage);
    }

    public static void JumpToNoticeAllPage(AbstractFormPlugin plugin) {
        show(plugin, list(RecClaimAnnounceMobListPlugin.ALL), NOTICE_LIST, ShowType.MainNewTabPage);
    }

    /** The picker returns the chosen statuses as a List of {code, name} to closedCallBack. */
    public static void showAnnounceListStatusFilterPage(AbstractFormPlugin plugin, String curFilterStr) {
        FormShowParameter parameter = new FormShowParameter();
        // The current selection as comma-separated codes; the picker ticks the matching boxes from
        // it.
        parameter.setCustomParam("status", curFilterStr);
        // The callback's action id equals the picker's form id, so the caller's closedCallBack
        // must match on that string.
        parameter.setCloseCallBack(new CloseCallBack(plugin, "cas_claim_m_status_select"));
        show(plugin, parameter, "cas_claim_m_status_select", ShowType.Floating);
    }

    public static void showClaimBillForm(AbstractFormPlugin plugin, Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setPkId(pk);
        show(plugin, parameter, CLAIM_BILL, ShowType.MainNewTabPage);
    }

    /** The cancel-merge page returns "success" to closedCallBack once the merge is undone. */
    public static void showAnnounceCancelMergeListPage(AbstractFormPlugin plugin, Map<String, Object> dataMap, Object unClaimAmount) {
        FormShowParameter parameter = new FormShowParameter();
        // Each dataMap entry becomes a custom parameter. The cancel-merge page reads pk from them,
        // so dataMap must hold the merged notice's key.
        dataMap.forEach(parameter::setCustomParam);
        // Set after dataMap, so this value replaces any unclaimamount entry that dataMap carried.
        parameter.setCustomParam("unclaimamount", unClaimAmount);
        parameter.setCloseCallBack(new CloseCallBack(plugin, "cancelMerge"));
        show(plugin, parameter, "cas_claim_m_cancelmerge", ShowType.Floating);
    }

    public static void showAnnounceBillAfterMerge(AbstractFormPlugin plugin, Long pkId, String generateNumber) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setPkId(pkId);
        parameter.setStatus(OperationStatus.VIEW);
        // The new bill number becomes the caption of the tab.
        parameter.setCaption(generateNumber);
        show(plugin, parameter, NOTICE_BILL, ShowType.MainNewTabPage);
    }
}
