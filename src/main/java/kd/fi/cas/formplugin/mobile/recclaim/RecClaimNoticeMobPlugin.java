/*
 * Backs the mobile claim-notice page, whose three tabs split notices into unhandled, handled later
 * and ignored. After binding and on each tab switch, it relabels the tabs with counts and then
 * shows the chosen list. A list page already recorded in the page cache is refreshed; otherwise
 * RecClaimPageJumpHandler opens one. Each count is the size of the set that RecClaimNoticeMobUtils
 * derives from a tab's filter and a default common filter value, which is kept in the page cache
 * as JSON.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.EventObject;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.orm.query.QFilter;
import kd.fi.cas.formplugin.mobile.recclaim.common.MbClaimIgnorePermFormPlugin;
import kd.fi.cas.formplugin.mobile.recclaim.utils.RecClaimNoticeMobUtils;

/*
    收款认领移动端 —— 认领通知列表
    用于展示，未处理、稍后处理和我已忽略
 */
public class RecClaimNoticeMobPlugin extends MbClaimIgnorePermFormPlugin implements TabSelectListener {
    /*未处理*/
    public static final String UNDO_TAB = "undo_page";
    /*稍后处理*/
    public static final String PENDING_TAB = "pending_page";
    /*我已忽略*/
    public static final String IGNORE_TAB = "ignore_page";

    /**
     * Page-cache key prefix. The prefix plus a tab key, e.g. cas_claimnotice_mundo_page, maps to
     * the page id of a list already open for that tab.
     */
    public final static String CACHE_PAGEID_PRE = "cas_claimnotice_m";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = this.getControl("tabap");
        if (tab != null) {
            tab.addTabSelectListener(this);
        }
    }

    /*加载form之后，取出传入的tabKey，然后转到相应的list页面*/
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setTabBillCount();

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The opener passes the tab key under listType, not tabKey. A null value is concatenated
        // into the cache key as the text null.
        String tabKey = (String) formShowParameter.getCustomParam("listType");// 取出传入的tabKey
        showList(tabKey);
    }

    /*当列表切换tab的时候，获取点击的tab的key，然后转到对应的列表*/
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // Counts are refreshed before the list is shown, so the labels are requeried on every
        // switch.
        setTabBillCount();
        showList(tabSelectEvent.getTabKey());
    }

    private void showList(String tabKey) {
        // pageId有值，则刷新缓存的页面，没有则跳转到通知单列表
        String pageId = this.getPageCache().get(CACHE_PAGEID_PRE+tabKey);
        if(pageId != null){
            IFormView targetView = this.getView().getView(pageId);// 刷新缓存的页面
            // Every cached tab page is refreshed here, whatever its key.
            targetView.invokeOperation("refresh");
            this.getView().sendFormAction(targetView);// 发送请求
        }else{
            RecClaimPageJumpHandler.noticeTabPageShowList(this, tabKey);
        }
    }

    /**
     * 初始化每个tab下单据的数量，显示为: Tab名字(数量)
     */
    private void setTabBillCount() {
        // 取缓存的公共过滤条件的值，没有才重新获取
        String defComFilterValStr = getPageCache().get("defaultCommonFilterValue");
        // A missing or empty cache entry gives null, which triggers the reload below in the same
        // way as an empty set.
        Set<Long> defComFilterVal = StringUtils.isEmpty(defComFilterValStr) ? null : SerializationUtils.fromJsonString(defComFilterValStr, Set.class);
        if( defComFilterVal == null || defComFilterVal.isEmpty()){
            // 加载默认的公共过滤条件
            QFilter commonFilter = RecClaimMobListFilterProvider.getClaimNoticeCommonFilter(true);
            // The cast requires the provider's filter value to be a Set. An empty result is still
            // cached, but because an empty set fails the check above, it is recomputed on the next
            // call.
            defComFilterVal = (Set)commonFilter.getValue();
            getPageCache().put("defaultCommonFilterValue", SerializationUtils.toJsonString(defComFilterVal));
        }

        // Each template has one %s slot, which setTabText fills with the count.
        String undoTextTemp = ResManager.loadKDString("未处理(%s)", "RecClaimNoticeMobPlugin_0", "fi-cas-mobile");
        setTabText(UNDO_TAB, undoTextTemp, defComFilterVal);

        String pendingTextTemp = ResManager.loadKDString("稍后处理(%s)", "RecClaimNoticeMobPlugin_1", "fi-cas-mobile");
        setTabText(PENDING_TAB, pendingTextTemp, defComFilterVal);

        String ignoreTextTemp = ResManager.loadKDString("我已忽略(%s)", "RecClaimNoticeMobPlugin_2", "fi-cas-mobile");
        setTabText(IGNORE_TAB, ignoreTextTemp, defComFilterVal);
    }

    private void setTabText(String tabKey, String tabTextTemp, Set<Long> defaultCommonFilterValue) {
        QFilter tabFilter = RecClaimMobListFilterProvider.getClaimNoticeTabFilter(tabKey);
        // The count is the size of the collection returned for this tab's filter combined with the
        // common values. For example, 7 entries give 未处理(7) and 150 give 未处理(99+).
        int tabCount = RecClaimNoticeMobUtils.getTabFilterValue(tabFilter, defaultCommonFilterValue).size();
        // 取到对应的 TabPage
        TabPage tabPage = this.getControl(tabKey);

        // 更新带有数量的tab名字
        LocaleString undoLocaleString = new LocaleString(String.format(tabTextTemp, tabCount >= 100 ? "99+" : tabCount));
        tabPage.setText(undoLocaleString);
    }
}
