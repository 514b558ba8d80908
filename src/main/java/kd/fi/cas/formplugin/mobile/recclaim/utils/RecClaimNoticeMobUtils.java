/*
 * Shared steps of the notice and claim-centre pages: the filter of a notice list (a notice tab's
 * own notices, or the notices of the user's organisations, narrowed by the page's chosen claim
 * statuses), the count of each tab, the latest undo notice the user has seen (kept in
 * cas_claim_subscriptcache for the home page badge), refreshing the pages that show counts, the
 * claim-centre tabs (unconfirm_page: claimed, in appeal or being changed; confirmed_page:
 * confirmed; any other: all, unless the page chose statuses) and the claim bills that the
 * workflow sent back (a draft with an auditor: someone in the workflow acted on it and returned
 * it; no workflow engine is asked).
 */
package kd.fi.cas.formplugin.mobile.recclaim.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.container.TabPage;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.RecClaimMobListFilterProvider;
import kd.fi.cas.formplugin.mobile.recclaim.constant.SubscriptEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.BillStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimStatusEnum;

public class RecClaimNoticeMobUtils {
    private static final List<String> NOTICE_TABS = Arrays.asList("undo_page", "pending_page", "ignore_page");
    /** 列表页面缓存的认领状态过滤 */
    private static final String STATUS_FILTER_CACHE = "pageCache_announceStatusFilter";

    public static boolean isFromNoticeTabPage(IFormView view) {
        return NOTICE_TABS.contains(view.getFormShowParameter().getCustomParam("listType"));
    }

    public static QFilter getQFilter(IFormView view, String tabKey) {
        return getQFilter(view, tabKey, false);
    }

    @SuppressWarnings("unchecked")
    public static QFilter getQFilter(IFormView view, String tabKey, boolean withStatusFilter) {
        QFilter filter;
        if (NOTICE_TABS.contains(tabKey)) {
            Set<Long> commonIds = (Set<Long>) RecClaimMobListFilterProvider.getClaimNoticeCommonFilter(true).getValue();
            filter = new QFilter("id", QCP.in, getTabFilterValue(RecClaimMobListFilterProvider.getClaimNoticeTabFilter(tabKey), commonIds));
        } else {
            filter = RecClaimMobListFilterProvider.getClaimAnnounceFilter(false);
        }
        String statuses = view.getPageCache().get(STATUS_FILTER_CACHE);
        if (withStatusFilter && StringUtils.isNotEmpty(statuses)) {
            filter.and("claimstatus", QCP.in, statuses.split(","));
        }
        return filter;
    }

    /** The ids among commonIds that pass the tab filter. */
    public static Set<Long> getTabFilterValue(QFilter tabFilter, Set<Long> commonIds) {
        Set<Long> ids = new HashSet<>();
        if (commonIds != null && !commonIds.isEmpty()) {
            QueryServiceHelper.query("cas_claimannounce", "id", new QFilter[]{new QFilter("id", QCP.in, commonIds), tabFilter})
                    .forEach(row -> ids.add(row.getLong("id")));
        }
        return ids;
    }

    public static List<DynamicObject> distinctByPrimaryKey(DynamicObjectCollection rows) {
        Set<Object> seen = new HashSet<>();
        List<DynamicObject> distinct = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (seen.add(row.getPkValue())) {
                distinct.add(row);
            }
        }
        return distinct;
    }

    public static void saveLastestClaimRecord(IFormView view) {
        saveLastestClaimRecord();
    }

    /**
     * Records the highest claim-type row id among the user's undo notices (rows of claim type 1
     * count only when they name this user) as the latest undo notice seen.
     */
    @SuppressWarnings("unchecked")
    public static void saveLastestClaimRecord() {
        long userId = Long.parseLong(RequestContext.get().getUserId());
        Set<Long> commonIds = (Set<Long>) RecClaimMobListFilterProvider.getClaimNoticeCommonFilter(true).getValue();
        Set<Long> undoIds = getTabFilterValue(RecClaimMobListFilterProvider.getClaimNoticeTabFilter("undo_page"), commonIds);
        long latest = QueryServiceHelper.query("cas_claimannounce", "entryentity1.id,entryentity1.claimtype,entryentity1.claimtypeid",
                        new QFilter("id", QCP.in, undoIds).toArray()).stream()
                .filter(row -> row.getLong("entryentity1.claimtype") != 1 || row.getLong("entryentity1.claimtypeid") == userId)
                .mapToLong(row -> row.getLong("entryentity1.id")).max().orElse(0L);
        if (latest == 0L) {
            return;
        }
        DeleteServiceHelper.delete("cas_claim_subscriptcache", new QFilter[]{new QFilter("userid", QCP.equals, userId)
                .and("type", QCP.equals, SubscriptEnum.UNDO_NOTICE.getCode())});
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("cas_claim_subscriptcache");
        record.set("userid", userId);
        record.set("type", SubscriptEnum.UNDO_NOTICE.getCode());
        record.set("lastestid", latest);
        SaveServiceHelper.save(new DynamicObject[]{record});
    }

    /** Refreshes the nearest page above this one whose form is tag. */
    public static void refreshTargetParentPage(IFormView view, String tag) {
        for (IFormView parent = view.getParentView(); parent != null; parent = parent.getParentView()) {
            if (tag.equals(parent.getFormShowParameter().getFormId())) {
                parent.invokeOperation("refresh");
                view.sendFormAction(parent);
                return;
            }
        }
    }

    /** Relabels the given tabs of the parent page, when it is the form tag, with their notice counts. */
    @SuppressWarnings("unchecked")
    public static void refreshTab(IFormView view, String tag, List<String> tabKeys) {
        IFormView parent = view.getParentView();
        if (parent == null || !tag.equals(parent.getFormShowParameter().getFormId())) {
            return;
        }
        Set<Long> commonIds = (Set<Long>) RecClaimMobListFilterProvider.getClaimNoticeCommonFilter(true).getValue();
        for (String tabKey : tabKeys) {
            TabPage tabPage = parent.getControl(tabKey);
            if (tabPage != null) {
                int count = getTabFilterValue(RecClaimMobListFilterProvider.getClaimNoticeTabFilter(tabKey), commonIds).size();
                tabPage.setText(new LocaleString(getTabDescByTabKey(tabKey) + "(" + (count >= 100 ? "99+" : count) + ")"));
            }
        }
        view.sendFormAction(parent);
    }

    public static String getTabDescByTabKey(String tabKey) {
        switch (tabKey) {
            case "undo_page":
                return ResManager.loadKDString("未处理", "RecClaimNoticeMobUtils_0", "fi-cas-mobile");
            case "pending_page":
                return ResManager.loadKDString("稍后处理", "RecClaimNoticeMobUtils_1", "fi-cas-mobile");
            case "ignore_page":
                return ResManager.loadKDString("我已忽略", "RecClaimNoticeMobUtils_2", "fi-cas-mobile");
            default:
                return "";
        }
    }

    public static QFilter getClaimCenterQFilter(IFormView view, String tabKey) {
        String statuses = view.getPageCache().get(STATUS_FILTER_CACHE);
        List<String> codes;
        if (statuses != null) {
            codes = Arrays.asList(statuses.split(","));
        } else if ("unconfirm_page".equals(tabKey)) {
            codes = Arrays.asList(ClaimStatusEnum.CLAIMED.getValue(), ClaimStatusEnum.APPEAL.getValue(), ClaimStatusEnum.CHANGE.getValue());
        } else if ("confirmed_page".equals(tabKey)) {
            codes = Arrays.asList(ClaimStatusEnum.SURE.getValue());
        } else {
            codes = Arrays.stream(ClaimStatusEnum.values()).map(ClaimStatusEnum::getValue).collect(Collectors.toList());
        }
        QFilter filter = new QFilter("claimstatus", QCP.in, codes);
        HasPermOrgResult permResult = PermissionServiceHelper.getAllPermOrgs(Long.parseLong(RequestContext.get().getUserId()),
                "cas", "cas_claimcenterbill", "47150e89000000ac");
        if (!permResult.hasAllOrgPerm()) {
            filter.and("org", QCP.in, permResult.getHasPermOrgs());
        }
        return filter;
    }

    public static Set<Long> getBillRejectedInWf(Set<Long> billIds) {
        Set<Long> rejected = new HashSet<>();
        if (billIds != null && !billIds.isEmpty()) {
            QueryServiceHelper.query("cas_claimbill", "id", new QFilter[]{new QFilter("id", QCP.in, billIds),
                    new QFilter("billstatus", QCP.equals, BillStatusEnum.SAVE.getValue()), new QFilter("auditor", QCP.not_equals, 0L)})
                    .forEach(row -> rejected.add(row.getLong("id")));
        }
        return rejected;
    }
}
