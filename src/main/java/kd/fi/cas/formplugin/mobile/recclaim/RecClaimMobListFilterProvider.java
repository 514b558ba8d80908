/*
 * Filters of the claim lists for the current user. Notices: audited, not merged into another
 * notice, in an organisation the user may work in; "mine" keeps those whose claim-type rows
 * (entryentity1) are open to everyone (claimtype other than 1) or name this user (claimtype 1,
 * claimtypeid the user id). The common notice filter is the same set resolved into "id in ids".
 * A notice tab is decided by the user's cas_claim_category rows: ignored notices form the ignore
 * tab, held ones (not also ignored) the pending tab, and notices without a row the undo tab.
 * Claim bills are the user's (creator or auditor): doing is submitted, or audited but not yet
 * confirmed (claimstatus 3); done is audited and confirmed; a draft (saved, no reject reason) that
 * the workflow sent back counts as rejected, as does any bill with a reject reason.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.constant.ClaimCategoryEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.BillStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.utils.RecClaimNoticeMobUtils;

public class RecClaimMobListFilterProvider {
    /** 认领通知查看权限项 */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    private static Long userId() {
        return Long.valueOf(RequestContext.get().getUserId());
    }

    public static QFilter getClaimAnnounceFilter(boolean onlyMine) {
        QFilter filter = new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue())
                .and("mergebillid", QCP.equals, 0L);
        HasPermOrgResult permResult = PermissionServiceHelper.getAllPermOrgs(userId(), "cas", "cas_claimannounce", VIEW_PERM_ITEM);
        if (!permResult.hasAllOrgPerm()) {
            filter.and("org", QCP.in, permResult.getHasPermOrgs());
        }
        if (onlyMine) {
            filter.and(new QFilter("entryentity1.claimtype", QCP.not_equals, 1)
                    .or("entryentity1.claimtypeid", QCP.equals, userId()));
        }
        return filter;
    }

    public static QFilter getClaimNoticeCommonFilter(boolean onlyMine) {
        Set<Long> ids = new HashSet<>();
        QueryServiceHelper.query("cas_claimannounce", "id", getClaimAnnounceFilter(onlyMine).toArray())
                .forEach(row -> ids.add(row.getLong("id")));
        return new QFilter("id", QCP.in, ids);
    }

    public static QFilter getClaimNoticeTabFilter(String tabKey) {
        Set<Long> ignored = new HashSet<>();
        Set<Long> held = new HashSet<>();
        QueryServiceHelper.query("cas_claim_category", "noticeid,type",
                new QFilter("userid", QCP.equals, userId()).toArray()).forEach(row -> {
            if (ClaimCategoryEnum.IGNORE_BILL.getCode().toString().equals(row.getString("type"))) {
                ignored.add(row.getLong("noticeid"));
            } else {
                held.add(row.getLong("noticeid"));
            }
        });
        switch (tabKey) {
            case "ignore_page":
                return new QFilter("id", QCP.in, ignored);
            case "pending_page":
                held.removeAll(ignored);
                return new QFilter("id", QCP.in, held);
            default:
                ignored.addAll(held);
                return new QFilter("id", QCP.not_in, ignored);
        }
    }

    private static QFilter getUserBillFilter() {
        return new QFilter("creator", QCP.equals, userId()).or("auditor", QCP.equals, userId());
    }

    public static QFilter getClaimBillDoingFilter() {
        return new QFilter("billstatus", QCP.equals, BillStatusEnum.SUBMIT.getValue())
                .or(new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue())
                        .and("claimstatus", QCP.not_equals, ClaimStatusEnum.SURE.getValue()))
                .and(getUserBillFilter());
    }

    public static QFilter getClaimBillDoneFilter() {
        return new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue())
                .and("claimstatus", QCP.equals, ClaimStatusEnum.SURE.getValue())
                .and(getUserBillFilter());
    }

    /** The claim bills of a my-claims tab: tabrough, tabongoing, tabrejected or tabconfirmed. */
    public static QFilter getClaimBillTabFilter(String tabKey) {
        if ("tabongoing".equals(tabKey)) {
            return getClaimBillDoingFilter();
        }
        if ("tabconfirmed".equals(tabKey)) {
            return getClaimBillDoneFilter();
        }
        Set<Long> drafts = new HashSet<>();
        QueryServiceHelper.query("cas_claimbill", "id", new QFilter[]{getUserBillFilter(),
                new QFilter("billstatus", QCP.equals, BillStatusEnum.SAVE.getValue()), new QFilter("rejectreason", QCP.equals, "")})
                .forEach(row -> drafts.add(row.getLong("id")));
        Set<Long> rejectedInWf = RecClaimNoticeMobUtils.getBillRejectedInWf(drafts);
        if ("tabrough".equals(tabKey)) {
            drafts.removeAll(rejectedInWf);
            return new QFilter("id", QCP.in, drafts);
        }
        return getUserBillFilter().and(new QFilter("rejectreason", QCP.not_equals, "").or("id", QCP.in, rejectedInWf));
    }
}
