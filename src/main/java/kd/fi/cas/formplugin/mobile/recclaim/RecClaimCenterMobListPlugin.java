/*
 * Drives one tab of the mobile claim center list. The tab kind comes from the listType custom
 * parameter, which picks a default set of claim status codes when the form data is created. The
 * chosen codes go into the page cache as a comma-separated string, and their labels go into
 * label_status. A status picker page can replace them, after which the list refreshes. Search text
 * changes and search cancel flip a DO_SEARCH cache flag. The nested data provider reads that flag
 * to choose the empty-list image and message, or shows the list and adds a registtime value copied
 * from tradetime.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.MobileSearchCancelListener;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.MobileSearch;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.fi.cas.formplugin.mobile.recclaim.common.MbClaimIgnorePermListPlugin;
import kd.fi.cas.formplugin.mobile.recclaim.utils.CastUtils;
import kd.fi.cas.formplugin.mobile.recclaim.utils.RecClaimNoticeMobUtils;

/**
 * 认领管理中心
 */
public class RecClaimCenterMobListPlugin extends MbClaimIgnorePermListPlugin implements MobileSearchCancelListener {

    /**
     * 页面缓存 认领通知状态过滤缓存
     */
    public static final String PAGE_CACHE_ANNOUNCE_STATUS_FILTER = "pageCache_announceStatusFilter";
    /**
     * 总状态数量
     */
    private static final int TOTAL_FILTER_STATUS_COUNT = 6;

    /**
     * 全部
     */
    public static final String ALL = "all";
    /**
     * 列表标签
     */
    private static final String NOTICE_LIST_TAG = "flexpanelapoperator";
    /**
     * 空数据图片标签
     */
    private static final String EMPTY_LIST_PICTURE_TAG = "flexpanelap9";
    /**
     * 搜索标签
     */
    private static final String DO_SEARCH_TAG = "DO_SEARCH";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
    }

    /**
     * Registers the click on the status selector panel and makes this plugin the cancel listener
     * of the mobile search box, so cancel() below is called when the user cancels a search.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"flex_status_selected"});
        ((MobileSearch) this.getControl("mobilesearchap")).addMobileSearchCancelListener(this);
    }

    /**
     * Records this tab's page id in the parent view's page cache under a key ending in the list
     * type, for example cas_claimcenter_tab_munconfirm_page, so the parent can reach this tab's
     * view. Without a parent view nothing is stored.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            parentView.getPageCache().put("cas_claimcenter_tab_m" + getListType(), getView().getPageId());
        }

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The defaults are set here, once the new data exists, because they write the pagetype
        // field on the model as well as the status label and cache.
        setDefaultStatusFilterByListType();
    }

    /**
     * Chooses the pagetype model value and the default status list from the list type; each entry
     * pairs a status code with its localized label. An empty or unknown list type falls to the
     * default branch, which shares pagetype 5 with the all tab but offers only codes 2, 5 and 4.
     */
    private void setDefaultStatusFilterByListType() {
        List<String[]> statusInfos = new ArrayList<>();
        switch (getListType()) {
            case "unconfirm_page":
                this.getModel().setValue("pagetype", "9");
                statusInfos.add(new String[]{"2", ResManager.loadKDString("已认领", "RecClaimCenterMobListPlugin_0", "fi-cas-mobile", new Object[0])});
                statusInfos.add(new String[]{"4", ResManager.loadKDString("申诉中", "RecClaimCenterMobListPlugin_2", "fi-cas-mobile", new Object[0])});
                statusInfos.add(new String[]{"5", ResManager.loadKDString("变更中", "RecClaimCenterMobListPlugin_1", "fi-cas-mobile", new Object[0])});
                break;
            case "confirmed_page":
                this.getModel().setValue("pagetype", "10");
                statusInfos.add(new String[]{"3", ResManager.loadKDString("已确认", "RecClaimCenterMobListPlugin_3", "fi-cas-mobile", new Object[0])});
                break;
            // The all tab offers all six codes, so setStatusFilter shows the single all-statuses
            // text instead of joining six labels.
            case ALL:
                this.getModel().setValue("pagetype", "5");
                statusInfos.add(new String[]{"0", ResManager.loadKDString("待认领", "RecClaimCenterMobListPlugin_4", "fi-cas-mobile", new Object[0])});
                statusInfos.add(new String[]{"1", ResManager.loadKDString("部分认领", "RecClaimCenterMobListPlugin_5", "fi-cas-mobile", new Object[0])});
                statusInfos.add(new String[]{"2", ResManager.loadKDString("已认领", "RecClaimCenterMobListPlugin_0", "fi-cas-mobile", new Object[0])});
                statusInfos.add(new String[]{"3", ResManager.loadKDString("已确认", "RecClaimCenterMobListPlugin_3", "fi-cas-mobile", new Object[0])});
                statusInfos.add(new String[]{"4", ResManager.loadKDString("申诉中", "RecClaimCenterMobListPlugin_2", "fi-cas-mobile", new Object[0])});
                statusInfos.add(new String[]{"5", ResManager.loadKDString("变更中", "RecClaimCenterMobListPlugin_1", "fi-cas-mobile", new Object[0])});
                break;
            default:
                this.getModel().setValue("pagetype", "5");
                statusInfos.add(new String[]{"2", ResManager.loadKDString("已认领", "RecClaimCenterMobListPlugin_0", "fi-cas-mobile", new Object[0])});
                statusInfos.add(new String[]{"5", ResManager.loadKDString("变更中", "RecClaimCenterMobListPlugin_1", "fi-cas-mobile", new Object[0])});
                statusInfos.add(new String[]{"4", ResManager.loadKDString("申诉中", "RecClaimCenterMobListPlugin_2", "fi-cas-mobile", new Object[0])});
        }

        this.setStatusFilter(statusInfos);
    }

    /**
     * Stores the codes joined by commas in the page cache and shows the labels joined by a
     * full-width semicolon; when exactly TOTAL_FILTER_STATUS_COUNT entries are given, the
     * all-statuses text is shown instead. Each array must hold the code at index 0 and the label
     * at index 1. Example: entries for codes 2, 4 and 5 store "2,4,5" and show three labels.
     */
    private void setStatusFilter(List<String[]> statusInfos) {
        String statusCacheStr = statusInfos.stream().map((v) -> v[0]).collect(Collectors.joining(","));
        String statusAliasStr = statusInfos.size() == TOTAL_FILTER_STATUS_COUNT ? ResManager.loadKDString("全部状态",
                "RecClaimCenterMobListPlugin_6", "fi-cas-mobile", new Object[0]) : statusInfos.stream().map((v) -> v[1]).collect(Collectors.joining("；"));
        ((Label) this.getControl("label_status")).setText(statusAliasStr);
        this.getPageCache().put(PAGE_CACHE_ANNOUNCE_STATUS_FILTER, statusCacheStr);
    }

    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if (source instanceof Control) {
            Control control = (Control) source;
            String key = control.getKey();
            // Opens the status picker with the currently cached comma-separated codes.
            if ("flex_status_selected".equals(key)) {
                String curFilterStr = this.getPageCache().get(PAGE_CACHE_ANNOUNCE_STATUS_FILTER);
                RecClaimPageJumpHandler.showAnnounceListStatusFilterPage(this, curFilterStr);
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        // Refreshes only after a successful cancelnotice so the changed notice is reloaded; other
        // operations and failed ones leave the list as it is.
        if ("cancelnotice".equals(operateKey) && result.isSuccess()) {
            this.getView().invokeOperation("refresh");
        }

    }

    @Override
    public void mobileSearchTextChange(MobileSearchTextChangeEvent args) {
        // Any change to the search text marks the list as searched, so an empty result shows the
        // search-miss picture rather than the no-data one.
        this.getPageCache().put(DO_SEARCH_TAG, "true");
    }

    /**
     * Called by the search box on cancel, as registered in registerListener; resetting the flag
     * makes empty lists show the no-data picture again.
     */
    public void cancel() {
        this.getPageCache().put(DO_SEARCH_TAG, "false");
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // Adds the claim center filter built for this view and list type on top of whatever
        // filters the base class set.
        QFilter filter = RecClaimNoticeMobUtils.getClaimCenterQFilter(this.getView(), this.getListType());
        e.getQFilters().add(filter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        // On return from the status picker, the returned list must have the same code and label
        // shape that setStatusFilter expects. The flag is set so an empty refreshed list reads as
        // an empty search, and the refresh reloads rows under the new codes. A picker closed
        // without confirming returns nothing and changes nothing.
        if ("cas_claim_m_status_select".equals(actionId) && evt.getReturnData() != null) {
            this.getPageCache().put(DO_SEARCH_TAG, "true");
            List<String[]> returnData = CastUtils.cast(evt.getReturnData());
            this.setStatusFilter(returnData);
            this.getView().invokeOperation("refresh");
        }

    }

    private String getListType() {
        // Returns an empty string when listType was not passed, so the switch in
        // setDefaultStatusFilterByListType never gets null, which would throw.
        return this.getView().getFormShowParameter().getCustomParam("listType") == null ? "" : (String) this.getView().getFormShowParameter().getCustomParam("listType");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Replaces the default data provider so each page of rows can switch between the list
        // panel and the empty panel.
        args.setListDataProvider(new ClaimCenterListDataProvider(this));
    }

    static class ClaimCenterListDataProvider extends ListDataProvider {
        /**
         * The owning plugin, kept so that row loading can reach its view and page cache.
         */
        private final AbstractMobListPlugin plugin;

        ClaimCenterListDataProvider(AbstractMobListPlugin formPlugin) {
            this.plugin = formPlugin;
        }

        /**
         * Fetches rows through the base provider, then either shows the empty panel or shows the
         * list and gives every row a registtime value copied from its tradetime.
         */
        public DynamicObjectCollection getData(int start, int limit) {
            DynamicObjectCollection rows = super.getData(start, limit);
            if (CollectionUtils.isEmpty(rows)) {
                showEmptyDataPage(this.plugin);
            } else {
                this.plugin.getView().setVisible(Boolean.TRUE, new String[]{NOTICE_LIST_TAG});
                this.plugin.getView().setVisible(Boolean.FALSE, new String[]{EMPTY_LIST_PICTURE_TAG});
                // The property is added to the collection's shared row type before the loop, since
                // row.set on registtime needs it to exist; its default is null.
                rows.getDynamicObjectType().addProperty(new DynamicSimpleProperty("registtime", Date.class, null));
                Iterator<DynamicObject> rowsIter =  rows.iterator();
                while (rowsIter.hasNext()){
                    DynamicObject row = rowsIter.next();
                    row.set("registtime", row.getDate("tradetime"));
                }
            }

            return rows;
        }

        /**
         * Reads the DO_SEARCH_TAG flag. Only the value true picks the
         * search-miss picture and text; false or an absent value picks the no-data pair. Either
         * way the list panel is hidden and the empty picture panel is shown.
         */
        private static void showEmptyDataPage(AbstractMobListPlugin plugin) {
            String doSearch = plugin.getPageCache().get(DO_SEARCH_TAG);
            Image image = plugin.getView().getControl("imageap_search");
            Label label = plugin.getView().getControl("labelap_search");
            if ("true".equals(doSearch)) {
                image.setUrl("/images/mobile/emotion/skrl_ssbd_224_128.png");
                label.setText(ResManager.loadKDString("搜索不到结果", "RecClaimCenterMobListPlugin_7", "fi-cas-mobile", new Object[0]));
            } else {
                image.setUrl("/images/mobile/emotion/cwy_zwsj_512_320.png");
                label.setText(ResManager.loadKDString("暂无数据", "RecClaimCenterMobListPlugin_8", "fi-cas-mobile", new Object[0]));
            }

            plugin.getView().setVisible(Boolean.FALSE, new String[]{NOTICE_LIST_TAG});
            plugin.getView().setVisible(Boolean.TRUE, new String[]{EMPTY_LIST_PICTURE_TAG});
        }
    }
}
