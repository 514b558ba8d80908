/*
 * Drives a mobile list of claim notices (cas_claimannounce) shown either as a standalone list or
 * inside the undo, pending and ignore tabs of a parent page. The listType custom parameter picks
 * the page type, the status choices, the filter added in setFilter and the empty-list tip. A
 * nested data provider marks each fetched row with its page type and with flags for the current
 * user's submitted or audited claim bills. Buttons and a custom menu toggle a merge mode, merge or
 * un-merge notices through service helpers, and recategorize notices by rewriting
 * cas_claim_category rows in a new transaction. The page cache carries state between events
 * (merge, search and filter flags, the status filter, ids captured on open), and every refresh
 * ends by recounting rows into the parent tab caption.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.MobileSearchCancelListener;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.MobileSearch;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.common.MbClaimIgnorePermListPlugin;
import kd.fi.cas.formplugin.mobile.recclaim.constant.ClaimCategoryEnum;
import kd.fi.cas.formplugin.mobile.recclaim.constant.SubscriptEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.BillStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimTypeEnum;
import kd.fi.cas.formplugin.mobile.recclaim.helper.CasServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.helper.RecClaimHelper;
import kd.fi.cas.formplugin.mobile.recclaim.result.InvokeResult;
import kd.fi.cas.formplugin.mobile.recclaim.temp.TempPush;
import kd.fi.cas.formplugin.mobile.recclaim.utils.CastUtils;
import kd.fi.cas.formplugin.mobile.recclaim.utils.RecClaimNoticeMobUtils;

/**
 * 企业认领单通知列表的移动端list页面
 */
public class RecClaimAnnounceMobListPlugin extends MbClaimIgnorePermListPlugin implements RowClickEventListener, MobileSearchCancelListener {
    /**
     * Algorithm key passed to queryDataSet when reading the user's latest-seen undo notice id in
     * whetherHasNewNoticeInUndo.
     */
    private static final String ALGO = "kd.fi.cas.formplugin.mobile.recclaim.RecClaimAnnounceMobListPlugin";
    /**
     * Page-cache key whose presence means merge mode is on: rows are multi-selected instead of
     * opened, and the card selector is shown.
     */
    public static final String PAGE_CACHE_MERGING = "pageCache_merging";
    /**
     * Page-cache key read to decide whether panel flexpanelap10 or flexpanelap8 is shown after a
     * merge and when data returns.
     */
    public static final String PAGE_CACHE_SEARCHING = "pageCache_searching";
    /**
     * Page-cache key holding the comma-joined status codes chosen in setStatusFilter, handed to
     * the status picker as its current value.
     */
    public static final String PAGE_CACHE_ANNOUNCE_STATUS_FILTER = "pageCache_announceStatusFilter";
    /**
     * Matches the six statuses offered in the "all" list; when the chosen filter has this many
     * entries the label shows the all-status text instead of joined names.
     */
    private static final int TOTAL_FILTER_STATUS_COUNT = 6;
    public static final String LIST_TYPE = "listType";
    public static final String ALL = "all";
    /**
     * Tab keys of the parent notice page, filled in the static block and passed to refreshTab
     * after each data bind.
     */
    protected static final List<String> noticeTabList = new ArrayList<>();
    public static final String INDEX_PAGE_TAG = "cas_index_m";
    public static final String NOTICE_TAB_PAGE_TAG = "cas_claimnotice_m";
    public static final String NOTICE_LIST_PAGE_TAG = "cas_claimanno_moblist";
    private static final String NOTICE_LIST_TAG = "flexpanelapoperator";
    private static final String EMPTY_LIST_PICTURE_TAG = "flexpanelap9";
    /**
     * Flag set to "true" on search text change and to "false" on search cancel; it enables the
     * search filter in ignore-all and picks the no-result image for an empty list.
     */
    private static final String DO_SEARCH_TAG = "DO_SEARCH";
    /**
     * One-shot flag set when the status picker returns; afterBindData consumes it so a filter-only
     * rebind skips refreshing the parent pages.
     */
    private static final String DO_FILTER_TAG = "DO_FILTER";
    /**
     * Written by the data provider as "true" or "false" after every fetch so other code can tell
     * whether the last page was empty.
     */
    public static final String IS_EMPTY_LIST = "IS_EMPTY_LIST";
    //暂存需忽略的通知ID集合
    private static final String NO_DO_IDS = "nodoIds";

    /**
     * Rebuilds the id list from the comma-joined string written by setIgnoreNoticeIds, e.g.
     * "12,15" gives [12, 15]; returns null when nothing was cached.
     */
    private List<Long> getIgnoreNoticeIds() {
        String nodoIds = getPageCache().get(NO_DO_IDS);
        if (nodoIds == null) {
            return null;
        } else {
            // The cached string is never empty, because setIgnoreNoticeIds skips empty lists, so
            // every split element parses as a long.
            String[] split = nodoIds.split(",");
            return Arrays.stream(split).map(Long::parseLong).collect(Collectors.toList());
        }
    }

    /**
     * Stores the ids as one comma-joined string in the page cache, e.g. [12, 15] becomes "12,15".
     */
    private void setIgnoreNoticeIds(List<Long> ignoreNoticeIds) {
        // A null or empty list writes nothing, so any earlier cached value stays in place.
        if (ignoreNoticeIds == null || ignoreNoticeIds.isEmpty()) {
            return;
        }
        String collect = ignoreNoticeIds.stream().map(aLong -> aLong + "").collect(Collectors.joining(","));
        getPageCache().put(NO_DO_IDS, collect);
    }


    static {
        noticeTabList.add("undo_page");
        noticeTabList.add("pending_page");
        noticeTabList.add("ignore_page");
    }


    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void setView(IFormView formView) {
        super.setView(formView);
    }

    @Override
    // 根据页签设置界面头的页面类型与可选的状态筛选
    public void afterCreateNewData(EventObject e) {

        // Each entry is a pair {status code, display name}; setStatusFilter caches the codes and
        // shows the names.
        List<String[]> statusInfos = new ArrayList<>();
        // tabKey may be null; the switches use getListType instead, which turns null into "" so a
        // Java string switch does not throw.
        String tabKey = (String) getView().getFormShowParameter().getCustomParam(LIST_TYPE);
        if (RecClaimNoticeMobUtils.isFromNoticeTabPage(getView())) {
            // Tab pages map undo, pending and ignore to page types 6, 7 and 8; the data provider
            // sets the same values on each row.
            switch (getListType()) {
                case "undo_page":
                    getModel().setValue("pagetype", "6");
                    // Only the undo tab records the latest claim record on open.
                    RecClaimNoticeMobUtils.saveLastestClaimRecord(getView());
                    break;
                case "pending_page":
                    getModel().setValue("pagetype", "7");
                    break;
                case "ignore_page":
                    getModel().setValue("pagetype", "8");
                    break;

            }
            // Notice tabs offer three statuses, so the label lists their names rather than the
            // all-status text.
            statusInfos.add(new String[]{"0", ResManager.loadKDString("待认领", "RecClaimAnnounceMobListPlugin_4", "fi-cas-mobile")});
            statusInfos.add(new String[]{"1", ResManager.loadKDString("部分认领", "RecClaimAnnounceMobListPlugin_5", "fi-cas-mobile")});
            statusInfos.add(new String[]{"2", ResManager.loadKDString("已认领", "RecClaimAnnounceMobListPlugin_10", "fi-cas-mobile")});
        } else if (StringUtils.equals(RecClaimAnnounceMobListPlugin.ALL, tabKey)) {
            // The "all" list offers the full six statuses, which equals TOTAL_FILTER_STATUS_COUNT,
            // so the label shows the all-status text.
            getModel().setValue("pagetype", "1");
            statusInfos.add(new String[]{"0", ResManager.loadKDString("待认领", "RecClaimAnnounceMobListPlugin_4", "fi-cas-mobile")});
            statusInfos.add(new String[]{"1", ResManager.loadKDString("部分认领", "RecClaimAnnounceMobListPlugin_5", "fi-cas-mobile")});
            statusInfos.add(new String[]{"2", ResManager.loadKDString("已认领", "RecClaimAnnounceMobListPlugin_10", "fi-cas-mobile")});
            statusInfos.add(new String[]{"3", ResManager.loadKDString("已确认", "RecClaimAnnounceMobListPlugin_11", "fi-cas-mobile")});
            statusInfos.add(new String[]{"4", ResManager.loadKDString("申诉中", "RecClaimAnnounceMobListPlugin_12", "fi-cas-mobile")});
            statusInfos.add(new String[]{"5", ResManager.loadKDString("变更中", "RecClaimAnnounceMobListPlugin_13", "fi-cas-mobile")});

        } else {
            // Any other list type gets page type 1 and only two statuses.
            getModel().setValue("pagetype", "1");
            statusInfos.add(new String[]{"0", ResManager.loadKDString("待认领", "RecClaimAnnounceMobListPlugin_4", "fi-cas-mobile")});
            statusInfos.add(new String[]{"1", ResManager.loadKDString("部分认领", "RecClaimAnnounceMobListPlugin_5", "fi-cas-mobile")});
        }
        setStatusFilter(statusInfos);

        // For undo and pending tabs the matching ids are captured once on open, so a later
        // ignore-all acts on the rows the user saw even if new notices arrive.
        if (Arrays.asList("undo_page", "pending_page").contains(tabKey)) {
            //待办/未处理时此时数据为动态变化的数据，为避免数据变化，
            // 记录当前页面需忽略的通知数据id
            QFilter filter = RecClaimNoticeMobUtils.getQFilter(getView(), tabKey, true);
            // When the filter reduces to a single condition on id, its value set already holds the
            // ids and no query is needed.
            QFilter[] qFilters = filter.recombine();
            List<Long> ids;
            if (1 == qFilters.length && "id".equals(qFilters[0].getProperty())) {
                Set<Long> comFilterVal = (Set<Long>) qFilters[0].getValue();
                ids = new ArrayList<>(comFilterVal);
            } else {
                // Otherwise the ids are queried; rows are first deduplicated by primary key
                // because the query can return one notice more than once.
                DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("cas_claimannounce", "id", new QFilter[]{filter});
                ids = RecClaimNoticeMobUtils.distinctByPrimaryKey(dynamicObjects).stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
            }
            // An empty result caches nothing, and doIgnoreAllNotices then re-queries by the tab
            // filter.
            setIgnoreNoticeIds(ids);
        }

        //设置不能多选
        setIsMultiSelect(false);
        //设置不同tab下的自定义按钮动作

        switch (getListType()) {
            case "undo_page":
                // The more-menu custom control receives a numeric type per tab (5 undo, 1 pending,
                // 6 ignore); other list types leave it unset.
                setCustomCtrlProp("custom_control_menu_more", "type", 5);
                break;
            case "pending_page":
                setCustomCtrlProp("custom_control_menu_more", "type", 1);
                break;
            case "ignore_page":
                setCustomCtrlProp("custom_control_menu_more", "type", 6);
                break;
        }
    }


    // 通过代码注册需要的事件
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers click handling for every button key that click() dispatches on, plus a few
        // keys with no branch there.
        addClickListeners("cancelmerge", "btn_combined", "btn_combined2", "btn_combined_cancel", "btn_combined_submit"
                , "btn_exec_cancelmerge", "flex_status_selected", "btn_combined_select_all", "btn_search", "btn_ignor_all");
        ((MobileSearch) getControl("mobilesearchap")).addMobileSearchCancelListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Publishes this page id in the parent page cache under the tab tag plus list type, e.g.
        // "cas_claimnotice_m" + "undo_page".
        IFormView parentView = getView().getParentView();
        if (parentView != null) {
            parentView.getPageCache().put(NOTICE_TAB_PAGE_TAG + getListType(), getView().getPageId());
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Hides the card selector on every bind unless merge mode is active.
        determineWhetherHideCardSelector();
        // 刷新当前页面所属页签的父页面和相关的带数字的tabpage页签
        if (getPageCache().get(DO_FILTER_TAG) == null) {
            // A normal bind refreshes the index page and the counted notice tabs; a rebind caused
            // only by the status picker skips both and clears the flag.
            RecClaimNoticeMobUtils.refreshTargetParentPage(getView(), INDEX_PAGE_TAG);
            RecClaimNoticeMobUtils.refreshTab(getView(), NOTICE_TAB_PAGE_TAG, noticeTabList);
        } else {
            //若是页面上点击了筛选
            getPageCache().remove(DO_FILTER_TAG);
        }
    }

    /**
     * 只有当通知合并时才会显示布局控件CardSelector
     */
    private void determineWhetherHideCardSelector() {
        // The card selector stays visible only while PAGE_CACHE_MERGING is set.
        if (getPageCache().get(PAGE_CACHE_MERGING) == null) {
            getView().setVisible(false, "cardselectorap");
        }
    }

    // 参数为true时表示点击了合并按钮时才会显示控件CardSelector
    private void setCardSelectorVisible(boolean visible) {
        // Shows the card selector and hides the claim, cancel-merge, button bar and more-menu
        // controls, or the reverse, so both groups are never shown together.
        getView().setVisible(visible, "cardselectorap");
        setVisible(!visible, "claim", "cancelmerge", "buttonap", "btn_menu_more");
    }

    /**
     * Hides or shows a control by updating its client metadata, sending "63" for visible and "0"
     * for hidden.
     */
    private void setVisible(boolean visible, String key) {
        Map<String, Object> config = new HashMap<>();
        String vi = visible ? "63" : "0";
        config.put("vi", vi);
        config.put("id", key);
        getView().updateControlMetadata(key, config);
    }

    private void setVisible(boolean visible, String... keys) {
        for (String key : keys) {
            setVisible(visible, key);
        }
    }


    @Override
    public void listRowClick(ListRowClickEvent evt) {
        // The parent handles the click first; in merge mode the navigation is cancelled
        // afterwards.
        super.listRowClick(evt);
        //如果当前操作是合并通知的话，就不会跳转到详情页，而是选中行
        if (getPageCache().get(PAGE_CACHE_MERGING) != null) {
            // Cancelling keeps the tap as a row selection; the label then shows the new selection
            // count.
            evt.setCancel(true);
            //显示已选行数
            int size = ((IListView) getView()).getSelectedRows().size();
            ((Label) getView().getControl("label_combined_sel_count")).setText(String.valueOf(size));
        }
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if (source instanceof Control) {
            Control control = (Control) source;
            String key = control.getKey();
            // Two merge buttons enter merge mode: card selector shown, merging flag cached, and
            // list switched to multi-select.
            if ("btn_combined".equals(key) || "btn_combined2".equals(key)) {
                //通知合并
                setCardSelectorVisible(true);
                getPageCache().put(PAGE_CACHE_MERGING, "true");
                setIsMultiSelect(true);
            } else if ("btn_combined_cancel".equals(key)) {
                //取消通知合并操作
                setCardSelectorVisible(false);
                getPageCache().remove(PAGE_CACHE_MERGING);
                setIsMultiSelect(false);
            } else if ("btn_combined_submit".equals(key)) {
                //确定通知合并操作
                doMerge();
            } else if ("cancelmerge".equals(key)) {
                // An empty map makes doCancelMerge use the focused row instead of a billno target.
                doCancelMerge(new HashMap<>());
            } else if ("flex_status_selected".equals(key)) {
                // The current status codes are passed so the picker can preselect them; its result
                // comes back in closedCallBack under "cas_claim_m_status_select".
                String curFilterStr = getPageCache().get(PAGE_CACHE_ANNOUNCE_STATUS_FILTER);
                RecClaimPageJumpHandler.showAnnounceListStatusFilterPage(this, curFilterStr);
            } else if ("btn_combined_select_all".equals(key)) {
                //全选按钮不做处理
            } else if (StringUtils.equals("btn_ignor_all", key)) {
                //tip:确定忽略当前列表所有通知吗？
                getView().showConfirm(ResManager.loadKDString("确定忽略当前列表所有通知吗？", "RecClaimAnnounceMobListPlugin_15", "fi-cas-mobile"),
                        MessageBoxOptions.OKCancel, new ConfirmCallBackListener("ignoreAllNotices", this));
            }
        }
    }

    /**
     * Collects the notices of the current list, narrowed by any active search, and marks them all
     * as ignored for the current user.
     */
    private void doIgnoreAllNotices() {
        List<Long> ignoreNoticeIds = getIgnoreNoticeIds();
        QFilter searchFilter = null;
        String searchStr = ((MobileSearch) getView().getControl("mobilesearchap")).getText();
        String doSearch = getPageCache().get(DO_SEARCH_TAG);
        // The search text is applied only while the search flag is "true", mirroring a search over
        // billno, oppunit and description with a contains match.
        if (StringUtils.isNotEmpty(searchStr) && "true".equals(doSearch)) {
            searchFilter = new QFilter("billno", QCP.like, "%" + searchStr + "%")
                    .or("oppunit", QCP.like, "%" + searchStr + "%")
                    .or("description", QCP.like, "%" + searchStr + "%");
        }

        List<Object> ids;
        // Without ids captured on open, the ids are re-queried with the tab filter plus the search
        // filter and deduplicated by primary key.
        if (CollectionUtils.isEmpty(ignoreNoticeIds)) {
            //当缓存丢失时要根据条件重新查询
            QFilter filter = RecClaimNoticeMobUtils.getQFilter(getView(), (String) getView().getFormShowParameter().getCustomParam(LIST_TYPE));
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("cas_claimannounce", "id", new QFilter[]{filter, searchFilter});
            ids = RecClaimNoticeMobUtils.distinctByPrimaryKey(dynamicObjects).stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        } else {
            // With captured ids, only those ids still matching the search filter are kept, so
            // notices that arrived after opening are not ignored.
            ids = QueryServiceHelper.queryPrimaryKeys("cas_claimannounce", new QFilter[]{
                    new QFilter("id", QCP.in, ignoreNoticeIds), searchFilter}, null, -1);
        }

        // With no matching ids nothing is written, the cached ids stay, and no refresh happens.
        if (!CollectionUtils.isEmpty(ids)) {
            Long[] ignoreNoticeArray = new Long[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                // queryPrimaryKeys and the re-query both yield Long values here, so the cast holds
                // for either branch.
                ignoreNoticeArray[i] = ((Long) ids.get(i));
            }
            ignoreNotices((String) getView().getFormShowParameter().getCustomParam(LIST_TYPE), ignoreNoticeArray);
            // The captured ids are dropped once used, so a later ignore-all falls back to
            // re-querying.
            getPageCache().remove(NO_DO_IDS);
            refresh();
        }
    }

    /**
     * Builds one IGNORE_BILL category row per notice for the current user, then replaces the
     * user's existing category rows for those notices.
     */
    private void ignoreNotices(String listType, Long[] ids) {
        DynamicObject[] dynamicObjects = new DynamicObject[ids.length];
        for (int i = 0; i < ids.length; i++) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("cas_claim_category");
            dynamicObject.set("userid", Long.valueOf(RequestContext.get().getUserId()));
            dynamicObject.set("noticeid", ids[i]);
            dynamicObject.set("type", ClaimCategoryEnum.IGNORE_BILL.getCode());
            dynamicObjects[i] = dynamicObject;
        }
        // 开启新事务
        try (TXHandle tx = TX.requiresNew()) {
            // 删除当前用户下这些通知单的分类记录
            DeleteServiceHelper.delete("cas_claim_category"
                    , new QFilter[]{new QFilter("userid", QCP.equals, Long.valueOf(RequestContext.get().getUserId()))
                            .and("noticeid", QCP.in, ids)});
            // Because every category row of this user for these notices was deleted first, a
            // notice that was pending ends up only ignored.
            SaveServiceHelper.save(dynamicObjects);

        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Claim and appeal checks run here; both cancel the standard operation and push a claim
        // bill themselves.
        FormOperate operate = (FormOperate) args.getSource();
        String operateName = operate.getOperateKey();

        if ("claim".equals(operateName)) {
            beforeDoClaim(args);
        } else if ("appeal".equals(operateName)) {
            beforeDoAppeal(args);
        }
        // 清除列表选中行
        IListView view = (IListView) getView();
        // Selection is cleared only after the checks, which read the focused row and selected
        // rows.
        view.clearSelection();

    }


    /**
     * 申诉通知单前校验,并拉起单据创建界面
     *
     * @param args
     * @return 通过校验返回true,否则返回false
     */
    private boolean beforeDoAppeal(BeforeDoOperationEventArgs args) {
        IListView view = (IListView) getView();
        // The focused row's primary key identifies the notice being appealed.
        Object announceBillPk = view.getFocusRowPkId();
        // First check: when it fails, a tip is shown only if the result carries a "showMessge"
        // entry, and the operation is cancelled either way.
        InvokeResult result = RecClaimHelper.mobileBeforeAppeal(announceBillPk);
        if (!result.isSuccess()) {
            if (result.get("showMessge") != null) {
                getView().showTipNotification(result.getMsg());
            }
            args.setCancel(true);
            return false;
        }

        // 判断该收款合同是否需要跳到已有收款认领申请单
        InvokeResult ret = CasServiceHelper.beforeAppeal(announceBillPk);
        if (!ret.isSuccess()) {
            // A "recentDateId" in the result opens that existing claim bill instead of creating a
            // new one, and the message is shown as a tip.
            if (ret.get("recentDateId") != null) {
                RecClaimPageJumpHandler.showClaimBillForm(this, ret.get("recentDateId"));
                view.showTipNotification(ret.getMsg());
                args.setCancel(true);
            } else {
                getView().showTipNotification(ret.getMsg());
                args.setCancel(true);
            }
            return false;
        }

        // 组装下推参数,使页面直接跳转到新增认领单页面
        args.setCancel(true);
        ListSelectedRowCollection selectedRows = view.getSelectedRows();

        //开启一个临时缓存用来存放选中行的信息,然后立马进行下推
        new TempPush().pushClaimBill(this, selectedRows, args);

        return true;
    }

    /**
     * 认领通知单前校验,并拉起单据创建界面
     *
     * @param args
     * @return 通过校验返回true,否则返回false
     */
    private boolean beforeDoClaim(BeforeDoOperationEventArgs args) {
        IListView view = (IListView) getView();
        // Same flow as beforeDoAppeal but without the mobileBeforeAppeal check.
        Object announceBillPk = view.getFocusRowPkId();
        // 判断该收款合同是否需要跳到已有收款认领申请单
        InvokeResult ret = CasServiceHelper.beforeClaim(announceBillPk);
        if (!ret.isSuccess()) {
            // A "recentDateId" result opens the existing claim bill and cancels the operation.
            if (ret.get("recentDateId") != null) {
                RecClaimPageJumpHandler.showClaimBillForm(this, ret.get("recentDateId"));
                view.showTipNotification(ret.getMsg());
                args.setCancel(true);
            } else {
                getView().showTipNotification(ret.getMsg());
                args.setCancel(true);
            }
            return false;

        }

        // 组装下推参数,使页面直接跳转到新增认领单页面
        args.setCancel(true);
        ListSelectedRowCollection selectedRows = view.getSelectedRows();

        //开启一个临时缓存用来存放选中行的信息,然后立马进行下推
        new TempPush().pushClaimBill(this, selectedRows, args);

        return true;
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        // The status picker returns {code, name} pairs; the one-shot filter flag is set before
        // refresh so afterBindData skips refreshing the parent pages. A picker closed without
        // confirming returns nothing and changes nothing.
        if ("cas_claim_m_status_select".equals(actionId) && evt.getReturnData() != null) {
            getPageCache().put(DO_FILTER_TAG, "true");
            List<String[]> returnData = CastUtils.cast(evt.getReturnData());
            setStatusFilter(returnData);
            refresh();
        } else if ("cancelMerge".equals(actionId)) {
            Object returnData = evt.getReturnData();
            // The cancel-merge page signals success with the string "success"; any other return
            // leaves the list unchanged.
            if ("success".equals(returnData)) {
                refresh();
                getView().showSuccessNotification(ResManager.loadKDString("取消合并成功。", "RecClaimAnnounceMobListPlugin_16", "fi-cas-mobile", new Object[0]));
            }
        }
    }


    /**
     * Caches the chosen codes and shows their names, e.g. {0, pending claim} and {1, partly
     * claimed} cache "0,1" and show both names joined with a full-width semicolon.
     */
    private void setStatusFilter(List<String[]> statusInfos) {
        String statusCacheStr = statusInfos.stream().map(v -> v[0]).collect(Collectors.joining(","));
        // Exactly six entries show the all-status text instead of the joined names.
        String statusAliasStr = statusInfos.size() == TOTAL_FILTER_STATUS_COUNT ? ResManager.loadKDString("全部状态", "RecClaimAnnounceMobListPlugin_14", "fi-cas-mobile", new Object[0]) : statusInfos.stream().map(v -> v[1]).collect(Collectors.joining("；"));

        ((Label) getControl("label_status")).setText(statusAliasStr);
        getPageCache().put(PAGE_CACHE_ANNOUNCE_STATUS_FILTER, statusCacheStr);
    }

    /**
     * Resolves the target notice, asks the service whether it can be un-merged, and on success
     * opens the cancel-merge page.
     */
    private void doCancelMerge(Map<String, Object> data) {
        Object primaryKeyValue;
        // An empty map means a button click: the focused row is used. A menu event instead carries
        // the notice billno under "targetId".
        if (CollectionUtils.isEmpty(data)) {
            //未传入目标单据时取列表当前焦点行
            IListView listview = (IListView) getView();
            primaryKeyValue = listview.getFocusRowPkId();
        } else {
            DynamicObject claim = QueryServiceHelper.queryOne("cas_claimannounce", "id",
                    new QFilter[]{new QFilter("billno", QCP.equals, data.get("targetId").toString())});
            primaryKeyValue = claim.getLong("id");
        }

        // On failure only a tip is shown; the page opened on success later reports back through
        // closedCallBack as "cancelMerge".
        InvokeResult ret = CasServiceHelper.beforeCancelMerge(primaryKeyValue);
        if (!ret.isSuccess()) {
            getView().showTipNotification(ret.getMsg());
        } else {
            // 获取已合并的通知单据信息传递到下一页
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("pk", primaryKeyValue);
            dataMap.put(LIST_TYPE, getView().getFormShowParameter().getCustomParam(LIST_TYPE));
            Object claimCenterBillObject = ret.get("claimCenterBill");
            // The service result is expected to carry a "claimCenterBill" map whose
            // "unclaimamount" goes to the next page.
            Object unClaimAmount = ((Map) claimCenterBillObject).get("unclaimamount");
            RecClaimPageJumpHandler.showAnnounceCancelMergeListPage(this, dataMap, unClaimAmount);
        }
    }

    private void doMerge() {
        // The first attempt passes true; if the service asks for confirmation, confirmCallBack
        // retries with false.
        mergeClaimAnnounceBill(true);
    }

    private void mergeClaimAnnounceBill(boolean isNotConfirm) {
        IListView listview = (IListView) getView();
        ListSelectedRowCollection recClaimBillCollection = listview.getSelectedRows();
        //判断当前选中的行是否大于1
        if (recClaimBillCollection.size() <= 1) {
            //tip:选中1张以上的通知单才能进行合并。
            getView().showErrorNotification(ResManager.loadKDString("选中1张以上的通知单才能进行合并。", "RecClaimAnnounceMobListPlugin_6", "fi-cas-mobile"));
            ((Label) getView().getControl("label_combined_sel_count")).setText("0");
            listview.clearSelection();
            return;
        }
        // Whether the undo tab had unseen notices is recorded before merging, because afterMerge
        // reads it after the list has changed.
        getPageCache().put("hasNewNotice", whetherHasNewNoticeInUndo().toString());
        Object[] ids = new Object[recClaimBillCollection.size()];
        int count = 0;
        for (ListSelectedRow listSelectedRow : recClaimBillCollection) {
            // The selected primary keys are collected in selection order.
            ids[count++] = listSelectedRow.getPrimaryKeyValue();
        }
        InvokeResult ret = CasServiceHelper.mergeClaimAnnounceBill(ids, isNotConfirm);
        if (!ret.isSuccess()) {
            // A "needUserConfirm" entry opens an OK/Cancel dialog with callback "comfirmdate"; any
            // other failure resets the selection.
            if (ret.get("needUserConfirm") != null) {
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("comfirmdate", this);
                getView().showConfirm(ret.getMsg(), MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
            } else {
                getView().showErrorNotification(ret.getMsg());
                ((Label) getView().getControl("label_combined_sel_count")).setText("0");
                listview.clearSelection();
            }
        } else {
            // On success the service returns the merged bill's number and id, which afterMerge
            // uses to open it.
            String generateNumber = (String) ret.get("generateNumber");
            Long pkId = (Long) ret.get("pkId");
            afterMerge(generateNumber, pkId);

            //移除多选参数
            getPageCache().remove(PAGE_CACHE_MERGING);
            setCardSelectorVisible(false);
            setIsMultiSelect(false);

            // The search panel is restored while searching; otherwise panel flexpanelap8 is shown.
            if (getPageCache().get(PAGE_CACHE_SEARCHING) != null) {
                getView().setVisible(true, "flexpanelap10");
            } else {
                getView().setVisible(true, "flexpanelap8");
            }

            // The merge toolbar is hidden and the merge button shown again, ending merge mode in
            // the layout.
            getView().setVisible(false, "flex_combined_operation");
            getView().setVisible(true, "btn_combined");
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // OK on an OK/Cancel dialog is reported as MessageBoxResult.Yes; Cancel does nothing for
        // either callback.
        if (messageBoxClosedEvent.getCallBackId().equals("comfirmdate") && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            mergeClaimAnnounceBill(false);
        } else if (messageBoxClosedEvent.getCallBackId().equals("ignoreAllNotices") && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            doIgnoreAllNotices();
            // The success tip is shown even when doIgnoreAllNotices found no ids to ignore.
            getView().showSuccessNotification(ResManager.loadKDString("当前列表中的所有通知已被忽略。", "RecClaimAnnounceMobListPlugin_17", "fi-cas-mobile", new Object[0]));
        }
    }

    private void afterMerge(String generateNumber, Long pkId) {

        // On the undo tab, the latest claim record is saved only if no unseen notices existed
        // before merging.
        if ("undo_page".equals(getView().getFormShowParameter().getCustomParam(LIST_TYPE))) {
            if (StringUtils.equals("false", getPageCache().get("hasNewNotice"))) {
                RecClaimNoticeMobUtils.saveLastestClaimRecord();
            }
        }
        // The refresh runs before the merged bill opens, so the list already shows the merged
        // result.
        refresh();
        RecClaimPageJumpHandler.showAnnounceBillAfterMerge(this, pkId, generateNumber);
    }

    /**
     * Returns true only on the undo tab and only when the highest entry id among current undo
     * notices exceeds the user's cached latest id.
     */
    private Boolean whetherHasNewNoticeInUndo() {
        if (!"undo_page".equals(getView().getFormShowParameter().getCustomParam(LIST_TYPE))) {
            return false;
        }

        // The common filter's value is read as a set of ids and intersected with the undo tab
        // filter into a plain id filter.
        QFilter commonFilter = RecClaimMobListFilterProvider.getClaimNoticeCommonFilter(true);
        QFilter undoFilter = RecClaimMobListFilterProvider.getClaimNoticeTabFilter("undo_page");
        Set<Long> commonFilterValue = (Set<Long>) commonFilter.getValue();

        Set<Long> undoIds = RecClaimNoticeMobUtils.getTabFilterValue(undoFilter, commonFilterValue);
        undoFilter = new QFilter("id", QCP.in, undoIds);

        // Entry rows are fetched so getMaxNoticeId can see each entry's claim type and the id it
        // is assigned to.
        DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query("cas_claimannounce",
                "id,entryentity1.id,entryentity1.claimtype,entryentity1.claimtypeid",
                new QFilter[]{undoFilter});

        // No undo notices means nothing can be new.
        if (dynamicObjectCollection.isEmpty()) {
            return false;
        }
        List<DynamicObject> distinctedByIdDynamicObjectCollection = RecClaimNoticeMobUtils.distinctByPrimaryKey(
                dynamicObjectCollection);
        Long current = getMaxNoticeId(distinctedByIdDynamicObjectCollection);
        Long old = 0L;

        // Only the newest cache row of type UNDO_NOTICE for this user is read; with no row, old
        // stays 0.
        try (DataSet typeIds = QueryServiceHelper.queryDataSet(ALGO, "cas_claim_subscriptcache", "lastestid", new QFilter[]{new QFilter("userid", QCP.equals, Long.valueOf(RequestContext.get().getUserId())).and("type", QCP.equals, SubscriptEnum.UNDO_NOTICE.getCode())}, "id desc", 1)) {

            for (Row row : typeIds) {
                old = row.getLong("lastestid");
            }
        }
        // Example: current 120 and old 100 gives true; current 100 and old 100, or no eligible
        // entries (current 0), gives false.
        if (current.compareTo(old) <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns the highest entry id, skipping entries of claim type 1 assigned to another user; an
     * empty result gives 0.
     */
    private Long getMaxNoticeId(List<DynamicObject> claimAnnounceLst) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject dynamicObject : claimAnnounceLst) {
            long claimtype = dynamicObject.getLong("entryentity1.claimtype");
            if (claimtype == 1) {
                // Claim type 1 entries count only when their claimtypeid equals the current user
                // id; other claim types always count.
                if (dynamicObject.getLong("entryentity1.claimtypeid") != Long.parseLong(RequestContext.get().getUserId())) {
                    continue;
                }
            }
            ids.add(dynamicObject.getLong("entryentity1.id"));
        }
        return ids.stream().mapToLong(Long::valueOf).max().orElse(0);
    }

    //刷新列表页面
    private void refresh() {
        IFormView view = this.getView();
        // Running the refresh operation ends in afterDoOperation, which recounts rows into the
        // parent tab caption.
        view.invokeOperation("refresh");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only the refresh operation updates the parent tab count.
        if ("refresh".equals(args.getOperateKey())) {
            setParentTabBillCount();
        }
    }

    @Override
    public void mobileSearchTextChange(MobileSearchTextChangeEvent args) {
        // Typing marks the search as active so the search filter and the no-result image apply.
        getPageCache().put(RecClaimAnnounceMobListPlugin.DO_SEARCH_TAG, "true");
    }

    @Override
    public void cancel() {
        // Dismissing the search box turns the search flag off.
        getPageCache().put(RecClaimAnnounceMobListPlugin.DO_SEARCH_TAG, "false");
    }

    @Override
    public void afterPushDownRefresh(AfterMobileListPushDownRefreshEvent evt) {
        super.afterPushDownRefresh(evt);
        // A pull-down refresh also recounts the parent tab caption.
        setParentTabBillCount();
    }

    /**
     * Counts this list's distinct notices and writes the count into the parent tab caption; only
     * two parent page types are handled.
     */
    private void setParentTabBillCount() {
        //判断来源于父页面如果是，更新父页面的tabpage上的带数字显示；如果不是，就直接返回
        IFormView parentView = getView().getParentView();
        if (parentView == null) {
            return;
        }
        //获取查询记录总数
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("cas_claimannounce", "id", new QFilter[]{RecClaimNoticeMobUtils.getQFilter(getView(), (String) getView().getFormShowParameter().getCustomParam(LIST_TYPE))});

        String tabKey;
        String tabDesc;
        switch (parentView.getEntityId()) {
            // Inside the claim page the count goes onto the fixed "tabannounce" tab.
            case "cas_recclaim_m":
                tabKey = "tabannounce";
                tabDesc = ResManager.loadKDString("认领通知", "RecClaimAnnounceMobListPlugin_3", "fi-cas-mobile");
                updateParentTabPage(parentView, tabKey, tabDesc
                        , RecClaimNoticeMobUtils.distinctByPrimaryKey(dynamicObjects).size());
                break;
            // Inside the notice tab page the tab key is this page's list type, and its caption
            // comes from getTabDescByTabKey.
            case NOTICE_TAB_PAGE_TAG:
                tabKey = (String) getView().getFormShowParameter().getCustomParam(LIST_TYPE);
                tabDesc = RecClaimNoticeMobUtils.getTabDescByTabKey(tabKey);
                updateParentTabPage(parentView, tabKey, tabDesc,
                        RecClaimNoticeMobUtils.distinctByPrimaryKey(dynamicObjects).size());
                break;

            default:
                break;
        }

    }

    /**
     * Sets the caption to the description plus the count in parentheses, then pushes the updated
     * parent view to the client; a missing tab control is skipped.
     */
    private void updateParentTabPage(IFormView parentView, String tabKey, String tabDesc, Integer dataCount) {
        TabPage tabPage = parentView.getControl(tabKey);
        if (tabPage != null) {
            // Counts of 100 or more show as "99+"; e.g. 42 shows "(42)", 99 shows "(99)" and 150
            // shows "(99+)".
            LocaleString lString = new LocaleString(tabDesc + "(" + (dataCount >= 100 ? "99+" : dataCount) + ")");
            tabPage.setText(lString);
            getView().getParentView().updateView(tabKey);
            getView().sendFormAction(getView().getParentView());
        }
    }


    @Override
    public void setFilter(SetFilterEvent e) {
        // The tab-specific filter is appended to the list's existing filters.
        super.setFilter(e);
        //加入统一的过滤条件
        QFilter filter = RecClaimNoticeMobUtils.getQFilter(getView(), this.getListType(), true);
        e.getQFilters().add(filter);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Replacing the provider lets getData adjust each fetched page before it is shown.
        super.beforeCreateListDataProvider(args);
        // 使用自定义数据提供者，在取到数据后补充页面类型与当前用户的认领标记
        args.setListDataProvider(new GetListDataProvider(this));
    }

    /**
     * List provider that toggles the empty-list layout, sets each row's page type and marks rows
     * the current user has claimed or appealed.
     */
    static class GetListDataProvider extends ListDataProvider {
        private final String pageType;
        private final AbstractMobListPlugin plugin;

        public GetListDataProvider(AbstractMobListPlugin plugin) {
            this.plugin = plugin;
            // The list type is read once at creation; a missing value becomes "0", which sets no
            // page type on rows and gives the default empty tip.
            String pageType = (String) plugin.getView().getFormShowParameter().getCustomParam(LIST_TYPE);
            if (StringUtils.isEmpty(pageType)) {
                this.pageType = "0";
            } else {
                this.pageType = pageType;
            }
        }

        @Override
        public DynamicObjectCollection getData(int start, int count) {
            // The parent provider fetches the page first; everything below only adjusts layout and
            // row values.
            DynamicObjectCollection rows = super.getData(start, count);
            //  如果为空则显示空列表缺省页
            if (CollectionUtils.isEmpty(rows)) {
                // An empty page swaps in the empty-list picture and hides the list, ignore-all,
                // merge and search panel controls.
                showEmptyDataPage(plugin);
                plugin.getPageCache().put(IS_EMPTY_LIST, "true");
                return rows;
            }
            plugin.getPageCache().put(IS_EMPTY_LIST, "false");
            // 恢复列表展示与相关按钮等
            plugin.getView().setVisible(true, NOTICE_LIST_TAG);
            plugin.getView().setVisible(false, EMPTY_LIST_PICTURE_TAG);
            plugin.getView().setVisible(true, "btn_ignor_all", "btn_combined");
            // The search panel is shown again only when searching and not in merge mode.
            if (plugin.getPageCache().get(PAGE_CACHE_SEARCHING) != null) {
                if (plugin.getPageCache().get(PAGE_CACHE_MERGING) == null) {
                    plugin.getView().setVisible(true, "flexpanelap10");
                }
            }
            Long userId = Long.valueOf(RequestContext.get().getUserId());
            ArrayList<String> ids = new ArrayList<>(rows.size());
            for(DynamicObject row: rows){
                ids.add(row.getString("billno"));
            }
            // Claim bills are matched by billno, limited to ones the current user created, in
            // submit or audit status and of the four listed claim types.
            QFilter claimno = new QFilter("claimno", QCP.in, ids.toArray());
            QFilter creator = new QFilter("creator", "=", userId);
            QFilter billStatus = new QFilter("billStatus", QCP.in, new String[]{BillStatusEnum.SUBMIT.getValue(), BillStatusEnum.AUDIT.getValue()});
            QFilter qFilter = new QFilter("claimtype", QCP.in, new String[]{ClaimTypeEnum.CLAIM.getValue(), ClaimTypeEnum.CHANGE.getValue(), ClaimTypeEnum.ADJUST.getValue(), ClaimTypeEnum.APPEAL.getValue()});
            DynamicObjectCollection claimBills = QueryServiceHelper.query("cas_claimbill", "id,claimno,claimtype",
                    new QFilter[]{claimno, creator, billStatus, qFilter});
            // Rows for "0" or other list types keep their page type unchanged.
            for (DynamicObject row : rows) {
                // 每个tab页的pagetype根据各自情况设置
                switch (pageType) {
                    case "undo_page":
                        row.set("pagetype", "6");
                        break;
                    case "pending_page":
                        row.set("pagetype", "7");
                        break;
                    case "ignore_page":
                        row.set("pagetype", "8");
                        break;
                }
                String billno = row.getString("billno");
                for(DynamicObject claimBill : claimBills){
                    String claimNo = claimBill.getString("claimno");
                    // Each matching claim bill sets one flag: appeal type sets "appealme", any
                    // other listed type sets "claimme".
                    if(billno.equals(claimNo)){
                        String claimtype = (String) claimBill.get("claimtype");
                        String claimname = ClaimTypeEnum.APPEAL.getValue().equals(claimtype) ? "appealme" : "claimme";
                        row.set(claimname, true);
                    }
                }
            }

            DynamicObjectType entityType = rows.getDynamicObjectType();
            // A registtime property is added to the row type and filled from tradetime for every
            // row on this page.
            entityType.addProperty(new DynamicSimpleProperty("registtime", Date.class, null));
            for (DynamicObject row : rows) {
                row.set("registtime", row.getDate("tradetime"));
            }
            return rows;
        }

        private void showEmptyDataPage(AbstractMobListPlugin plugin) {
            // Either the search flag or the filter flag set to "true" shows the no-result image
            // and text instead of the tab's no-data tip.
            String doSearch = plugin.getPageCache().get(DO_SEARCH_TAG);
            String doFilter = plugin.getPageCache().get(DO_FILTER_TAG);
            Image image = plugin.getView().getControl("imageap_search");
            Label label = plugin.getView().getControl("labelap_search");

            if (!"true".equals(doSearch) && !"true".equals(doFilter)) {
                image.setUrl("/images/mobile/emotion/cwy_zwsj_512_320.png");
                label.setText(getNoDataTip(pageType));
            } else {
                //设置搜索框为无数据图片
                image.setUrl("/images/mobile/emotion/skrl_ssbd_224_128.png");
                label.setText(ResManager.loadKDString("搜索不到结果", "RecClaimAnnounceMobListPlugin_18", "fi-cas-mobile"));
            }
            plugin.getView().setVisible(false, NOTICE_LIST_TAG);
            plugin.getView().setVisible(true, EMPTY_LIST_PICTURE_TAG);
            plugin.getView().setVisible(false, "btn_ignor_all", "btn_combined", "flexpanelap10");
        }

        /**
         * Picks the empty tip by list type: one each for undo, pending and ignore, and a generic
         * no-data text for any other value.
         */
        private String getNoDataTip(String pageType) {
            String tip;
            if ("undo_page".equals(pageType)) {
                //tip：您没有未处理的数据，如有新数据，系统会给您发送通知，请留意
                tip = ResManager.loadKDString("您没有未处理的数据，如有新数据，系统会给您发送通知，请留意", "RecClaimAnnounceMobListPlugin_23", "fi-cas-mobile",
                        new Object[0]);
            } else if ("pending_page".equals(pageType)) {
                //tip：您没有稍后处理的数据，可将暂不处理的数据移至此处。
                tip = ResManager.loadKDString("您没有稍后处理的数据，可将暂不处理的数据移至此处。", "RecClaimAnnounceMobListPlugin_24", "fi-cas-mobile",
                        new Object[0]);
            } else if ("ignore_page".equals(pageType)) {
                //tip：您没有忽略过任何数据，可将不关注的数据移至此处。
                tip = ResManager.loadKDString("您没有忽略过任何数据，可将不关注的数据移至此处。", "RecClaimAnnounceMobListPlugin_25", "fi-cas-mobile",
                        new Object[0]);
            } else {
                tip = ResManager.loadKDString("暂无数据", "RecClaimAnnounceMobListPlugin_19", "fi-cas-mobile", new Object[0]);
            }
            return tip;
        }
    }


    private String getListType() {
        // Returns "" instead of null so the string switches on the list type do not throw.
        return getView().getFormShowParameter().getCustomParam(LIST_TYPE) == null ? "" : (String) getView().getFormShowParameter().getCustomParam(LIST_TYPE);
    }

    /**
     * Switches the list between single and multi-select by updating its client metadata.
     */
    private void setIsMultiSelect(boolean isMulti) {
        Map<String, Object> map = new HashMap<>();
        map.put("ismul", isMulti);
        map.put("type", "advgrid");
        this.getView().updateControlMetadata("billlistap", map);
    }

    /**
     * Merges the given properties into the control's current client state and sends the whole map,
     * so properties not given are kept.
     */
    private void setCustomCtrlProp(String controlId, Map<String, Object> data) {
        CustomControl node = getView().getControl(controlId);
        IClientViewProxy proxy = node.getView().getService(IClientViewProxy.class);
        Map<String, Object> viewData = (Map<String, Object>) proxy.getViewState(node.getKey());
        // With no existing state a new map is used, so only the given properties are sent.
        if (viewData == null) {
            viewData = new HashMap<>();
        }
        viewData.putAll(data);
        node.setData(viewData);
    }

    /**
     * Wraps a single property into a map for the merging overload, e.g. "type" set to 5 on the
     * undo tab.
     */
    private void setCustomCtrlProp(String controlId, String prop, Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put(prop, value);
        setCustomCtrlProp(controlId, data);
    }

    /**
     * Handles clicks from the more-menu control; its JSON arguments carry the menu item as
     * "nodeKey" and the notice billno as "targetId".
     */
    public void customEvent(CustomEventArgs e) {
        String key = e.getKey();
        String eventName = e.getEventName();
        if ("custom_control_menu_more".equals(key) && "click".equals(eventName)) {
            Map<String, Object> data = SerializationUtils.fromJsonString(e.getEventArgs(), Map.class);
            switch (data.get("nodeKey").toString()) {
                case "menu_item_ignore":
                    //执行忽略操作
                    ignoreClickEvent(data);
                    //提示：忽略成功。
                    getView().showSuccessNotification(ResManager.loadKDString("忽略成功。", "RecClaimAnnounceMobListPlugin_20", "fi-cas-mobile", new Object[0]));
                    break;
                case "menu_item_cancel_ignore":
                    //执行取消忽略操作
                    cancelIgnoreClickEvent(data);
                    //提示：取消忽略成功
                    getView().showSuccessNotification(ResManager.loadKDString("取消忽略成功。", "RecClaimAnnounceMobListPlugin_21", "fi-cas-mobile", new Object[0]));
                    break;
                case "menu_item_hold_on":
                    //执行稍后处理操作
                    handOutClickEvent(data);
                    //tip:已转至稍后处理列表。
                    getView().showSuccessNotification(ResManager.loadKDString("已转至稍后处理列表。", "RecClaimAnnounceMobListPlugin_22", "fi-cas-mobile", new Object[0]));
                    break;
                case "menu_item_cancel_merge":
                    // The full data map is passed so doCancelMerge looks the notice up by billno
                    // instead of using the focused row.
                    doCancelMerge(data);
                    break;
                default:
                    break;
            }
            ((BillList) getView().getControl("billlistap")).clearSelection();
        }
    }

    /**
     * Moves one notice, found by billno, to the pending category for the current user and
     * refreshes.
     */
    private void handOutClickEvent(Map<String, Object> data) {
        DynamicObject claim = QueryServiceHelper.queryOne("cas_claimannounce", "id", new QFilter[]{new QFilter("billno", QCP.equals, data.get("targetId").toString())});
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("cas_claim_category");
        dynamicObject.set("userid", Long.valueOf(RequestContext.get().getUserId()));
        dynamicObject.set("noticeid", claim.getString("id"));
        dynamicObject.set("type", ClaimCategoryEnum.PENDING_NOTICE.getCode());
        // As in ignoreNotices, existing category rows for this user and notice are deleted in the
        // same new transaction, so the pending row replaces them.
        try (TXHandle tx = TX.requiresNew()) {
            // 删除当前用户下该通知单的分类记录
            DeleteServiceHelper.delete("cas_claim_category"
                    , new QFilter[]{new QFilter("userid", QCP.equals, dynamicObject.get("userid"))
                            .and("noticeid", QCP.equals, dynamicObject.get("noticeid"))});
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        }
        refresh();
    }

    /**
     * Deletes only this user's IGNORE_BILL row for the notice, leaving any other category rows in
     * place, then refreshes.
     */
    private void cancelIgnoreClickEvent(Map<String, Object> data) {
        DynamicObject claim = QueryServiceHelper.queryOne("cas_claimannounce", "id", new QFilter[]{new QFilter("billno", QCP.equals, data.get("targetId").toString())});
        DeleteServiceHelper.delete("cas_claim_category", new QFilter[]{new QFilter("userid", QCP.equals, Long.valueOf(RequestContext.get().getUserId())).and("noticeid", QCP.equals, claim.getLong("id")).and("type", QCP.equals, ClaimCategoryEnum.IGNORE_BILL.getCode())});
        refresh();
    }

    /**
     * Looks up the notice by billno and ignores it through ignoreNotices, which replaces any
     * existing category row.
     */
    private void ignoreClickEvent(Map<String, Object> data) {
        DynamicObject claim = QueryServiceHelper.queryOne("cas_claimannounce", "id", new QFilter[]{new QFilter("billno", QCP.equals, data.get("targetId").toString())});
        ignoreNotices((String) getView().getFormShowParameter().getCustomParam(LIST_TYPE), new Long[]{claim.getLong("id")});
        refresh();
    }
}
