/*
 * Drives the mobile receipt-claim main page: it labels three tabs with current record counts and
 * hands list display to RecClaimPageJumpHandler. Counts are recomputed after data binding and
 * again on every tab switch, each from a fresh query whose DataSet is closed by
 * try-with-resources. On first load, the tabKey custom parameter set by the opener is forwarded to
 * the jump handler. On tab switches, the handler is called with a null key.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.EventObject;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.common.MbClaimIgnorePermFormPlugin;

public class RecClaimMainPagePlugin extends MbClaimIgnorePermFormPlugin implements TabSelectListener {
	public static final String TAB_ANNOUNCE = "tabannounce";// 认领通知tab的key
	public static final String TAB_DOING = "tabdoing"; // 处理中tab的key:
	public static final String TAB_DONE = "tabdone";// 已完成tab的key
	private static final String ALGO = "kd.fi.cas.formplugin.mobile.recclaim.RecClaimMainPagePlugin";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The tab container is looked up by key. If the form has no tabap control, no listener is
        // registered and tab switches are not handled here.
        Tab tab = this.getControl("tabap");
        if(tab != null) {
            tab.addTabSelectListener(this);
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // Counts are requeried on every switch, so each label shows the state at the time of the
        // click. The handler always receives a null key from this path.
        setTabBillCount();
        showList(null);
    }

    private void showList(String tabKey) {
        RecClaimPageJumpHandler.mainPageToBillList(this, tabKey);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setTabBillCount();
        // 加载form之后，直接弹出传入的tabKey对应的表单：
        FormShowParameter parameter = getView().getFormShowParameter();
        // May be null when the opener set no tabKey; the value goes to the jump handler unchanged.
        String tabKey = (String) parameter.getCustomParam("tabKey");// 取出传入的tabKey
        showList(tabKey);
    }

    private void setTabBillCount() {
        /*认领通知*/
        try (DataSet announceSet = QueryServiceHelper.queryDataSet(ALGO, "cas_claimannounce","id", new QFilter[] {RecClaimMobListFilterProvider.getClaimAnnounceFilter(false)}, null)) {
            // The count becomes the number in the label, and 100 or more is shown as 99+. For
            // example, 42 gives 认领通知(42) and 130 gives 认领通知(99+).
            int announceCount = announceSet.count("id",false);
            // Assumes a TabPage with this key exists on the form; if it is missing, setText would
            // throw.
            TabPage announceTabPage = getControl(TAB_ANNOUNCE);
            LocaleString announceText = new LocaleString(String.format(ResManager.loadKDString("认领通知(%s)", "RecClaimMainPagePlugin_0",
                    "fi-cas-mobile"), announceCount >= 100 ? "99+" : announceCount));
            announceTabPage.setText(announceText);
        }

        // 使用通用方法获取处理中：
        QFilter multiIsFalseFilter = new QFilter("multireceivingtype", "!=", true);// 非批量认领单据
        // The processing count covers claim bills that match both the provider's doing filter and
        // the non-batch filter.
        try (DataSet doingSet = QueryServiceHelper.queryDataSet(ALGO, "cas_claimbill","id", new QFilter[] {RecClaimMobListFilterProvider.getClaimBillDoingFilter(),multiIsFalseFilter}, null)) {
            int doingCount = doingSet.count("id",false);
            TabPage doingTabPage = getControl(TAB_DOING);
            LocaleString doingText = new LocaleString(String.format(ResManager.loadKDString("处理中(%s)", "RecClaimMainPagePlugin_1",
                    "fi-cas-mobile"), doingCount >= 100 ? "99+" : doingCount));
            doingTabPage.setText(doingText);
        }
        // 使用通用方法获取已完成：
        try (DataSet doneSet = QueryServiceHelper.queryDataSet(ALGO, "cas_claimbill",
        		"id", new QFilter[] {RecClaimMobListFilterProvider.getClaimBillDoneFilter(),multiIsFalseFilter}, null)) {
            // Same 99+ cap as above, applied to the done count.
            int doneCount = doneSet.count("id",false);
            TabPage doneTabPage = getControl(TAB_DONE);
            LocaleString doneText = new LocaleString(String.format(ResManager.loadKDString("已完成(%s)",
                    "RecClaimMainPagePlugin_2", "fi-cas-mobile"), doneCount >= 100 ? "99+" : doneCount));
            doneTabPage.setText(doneText);
        }
    }
}
