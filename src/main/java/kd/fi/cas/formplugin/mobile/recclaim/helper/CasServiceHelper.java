/*
 * Checks and changes behind the actions of the notice list.
 * Claim: a notice can be claimed while part of it is unclaimed and it is waiting or partly
 * claimed. Claim and appeal: where the user already has an open (saved or submitted) claim bill
 * of that kind for the notice, the check fails with "recentDateId", the newest such bill.
 * Merge: notices nobody has claimed, of one organisation, currency and receipt type, become a new
 * notice (numbered, amounts summed, the latest trade date, the claim-type and detail rows of all);
 * each source keeps the new notice's id in mergebillid and so leaves the lists. Notices of
 * different trade dates need the user's consent first ("needUserConfirm").
 * Cancel merge: only for a merged notice nobody has claimed from.
 */
package kd.fi.cas.formplugin.mobile.recclaim.helper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.enums.BillStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimTypeEnum;
import kd.fi.cas.formplugin.mobile.recclaim.result.InvokeResult;

public class CasServiceHelper {
    private static final String NOTICE = "cas_claimannounce";

    /**
     * Checks run in order and stop at the first failure. The notice must exist, have a positive
     * unclaimed amount, and be waiting (0) or partly claimed (1). Only then is the user's open
     * claim bill looked up. For example, an unclaimed amount of 0 with status 1 fails at the
     * second check.
     */
    public static InvokeResult beforeClaim(Object pk) {
        DynamicObject notice = QueryServiceHelper.queryOne(NOTICE, "id,billno,claimstatus,unclaimamount",
                new QFilter("id", QCP.equals, pk).toArray());
        if (notice == null) {
            return InvokeResult.fail(ResManager.loadKDString("请选择一张认领通知。", "CasServiceHelper_0", "fi-cas-mobile"));
        }
        String status = notice.getString("claimstatus");
        if (notice.getBigDecimal("unclaimamount").signum() <= 0
                || !(ClaimStatusEnum.WAIT.getValue().equals(status) || ClaimStatusEnum.PART.getValue().equals(status))) {
            return InvokeResult.fail(ResManager.loadKDString("该通知已认领完或正在处理中，不能认领。", "CasServiceHelper_1", "fi-cas-mobile"));
        }
        return checkOpenBill(notice.getString("billno"), ClaimTypeEnum.CLAIM);
    }

    public static InvokeResult beforeAppeal(Object pk) {
        // An appeal needs only the notice number; there is no amount or status check.
        DynamicObject notice = QueryServiceHelper.queryOne(NOTICE, "billno", new QFilter("id", QCP.equals, pk).toArray());
        if (notice == null) {
            return InvokeResult.fail(ResManager.loadKDString("请选择一张认领通知。", "CasServiceHelper_0", "fi-cas-mobile"));
        }
        return checkOpenBill(notice.getString("billno"), ClaimTypeEnum.APPEAL);
    }

    /**
     * Looks for the current user's bills of this claim type on the notice number that are saved
     * (A) or submitted (B). Sorting by createtime, then id, both descending, with a limit of 1
     * makes the single key the newest bill; the larger id breaks a tie.
     */
    private static InvokeResult checkOpenBill(String noticeNo, ClaimTypeEnum claimType) {
        List<Object> openBills = QueryServiceHelper.queryPrimaryKeys("cas_claimbill", new QFilter[]{
                new QFilter("claimno", QCP.equals, noticeNo),
                new QFilter("creator", QCP.equals, Long.valueOf(RequestContext.get().getUserId())),
                new QFilter("claimtype", QCP.equals, claimType.getValue()),
                new QFilter("billstatus", QCP.in, new String[]{BillStatusEnum.SAVE.getValue(), BillStatusEnum.SUBMIT.getValue()})},
                "createtime desc,id desc", 1);
        if (!openBills.isEmpty()) {
            // The result is still a failure, but it carries recentDateId so the caller can open
            // that bill instead of creating another one.
            return InvokeResult.fail(ResManager.loadKDString("您已有该通知未完成的认领单，已为您打开。", "CasServiceHelper_2", "fi-cas-mobile"))
                    .put("recentDateId", openBills.get(0));
        }
        return InvokeResult.success();
    }

    public static InvokeResult beforeCancelMerge(Object pk) {
        DynamicObject notice = QueryServiceHelper.queryOne(NOTICE, "id,billno,reamount,claimedamount,unclaimamount",
                new QFilter("id", QCP.equals, pk).toArray());
        // A notice counts as merged when at least one notice points to it through mergebillid, and
        // one key is enough to know that. A notice that does not exist gets the same message.
        if (notice == null || QueryServiceHelper.queryPrimaryKeys(NOTICE,
                new QFilter("mergebillid", QCP.equals, pk).toArray(), null, 1).isEmpty()) {
            return InvokeResult.fail(ResManager.loadKDString("该通知不是合并生成的，不能取消合并。", "CasServiceHelper_3", "fi-cas-mobile"));
        }
        // Any claimed amount above zero blocks cancelling, even if something is still unclaimed.
        if (notice.getBigDecimal("claimedamount").signum() > 0) {
            return InvokeResult.fail(ResManager.loadKDString("该合并通知已有认领，不能取消合并。", "CasServiceHelper_4", "fi-cas-mobile"));
        }
        // These three values go back to the caller under claimCenterBill.
        Map<String, Object> claimCenterBill = new HashMap<>();
        claimCenterBill.put("billno", notice.getString("billno"));
        claimCenterBill.put("reamount", notice.getBigDecimal("reamount"));
        claimCenterBill.put("unclaimamount", notice.getBigDecimal("unclaimamount"));
        return InvokeResult.success().put("claimCenterBill", claimCenterBill);
    }

    /**
     * isNotConfirm true means the user has not yet agreed to differing trade dates. After consent
     * the caller calls again with false.
     */
    public static InvokeResult mergeClaimAnnounceBill(Object[] ids, boolean isNotConfirm) {
        List<DynamicObject> notices = new ArrayList<>();
        for (Object id : ids) {
            notices.add(BusinessDataServiceHelper.loadSingle(id, NOTICE));
        }
        // Fails for fewer than two ids, or if any id loads nothing.
        if (notices.size() < 2 || notices.contains(null)) {
            return InvokeResult.fail(ResManager.loadKDString("选中1张以上的通知单才能进行合并。", "CasServiceHelper_5", "fi-cas-mobile"));
        }
        for (DynamicObject notice : notices) {
            // A source qualifies only with a claimed amount of zero, no mergebillid yet, and
            // status waiting (0). The first notice that fails is named in the message.
            if (notice.getBigDecimal("claimedamount").signum() != 0 || notice.getLong("mergebillid") != 0L
                    || !ClaimStatusEnum.WAIT.getValue().equals(notice.getString("claimstatus"))) {
                return InvokeResult.fail(String.format(ResManager.loadKDString("通知%s已有认领或已合并，不能合并。", "CasServiceHelper_6",
                        "fi-cas-mobile"), notice.getString("billno")));
            }
        }
        // Referenced objects are compared by primary key (see distinct), so one organisation
        // loaded into two notices counts once.
        if (distinct(notices, "org") > 1 || distinct(notices, "currency") > 1 || distinct(notices, "recpaytype") > 1) {
            return InvokeResult.fail(ResManager.loadKDString("只有同一组织、币种和收款类型的通知才能合并。", "CasServiceHelper_7", "fi-cas-mobile"));
        }
        // Differing trade dates fail only while isNotConfirm is true. With false they pass, and
        // the merged notice takes the latest date.
        if (isNotConfirm && distinct(notices, "tradetime") > 1) {
            return InvokeResult.fail(ResManager.loadKDString("所选通知的交易日期不同，确定合并吗？", "CasServiceHelper_8", "fi-cas-mobile"))
                    .put("needUserConfirm", true);
        }
        DynamicObject first = notices.get(0);
        DynamicObject merged = BusinessDataServiceHelper.newDynamicObject(NOTICE);
        // Header fields are copied from the first notice. org, currency and recpaytype are equal
        // across all notices by the check above; the other fields may differ and come from the
        // first notice only.
        for (String field : new String[]{"org", "currency", "recpaytype", "accountbank", "recpayer", "paymenttype", "oppunit"}) {
            merged.set(field, first.get(field));
        }
        // The number is HB, then today's date, then a four-digit daily sequence (see
        // generateNumber).
        String number = generateNumber(NOTICE, "HB");
        merged.set("billno", number);
        merged.set("billstatus", BillStatusEnum.AUDIT.getValue());
        merged.set("claimstatus", ClaimStatusEnum.WAIT.getValue());
        // The latest non-null trade date, or null when every source has none.
        merged.set("tradetime", notices.stream().map(n -> n.getDate("tradetime")).filter(Objects::nonNull).max(Date::compareTo).orElse(null));
        merged.set("description", String.format(ResManager.loadKDString("合并自%s", "CasServiceHelper_9", "fi-cas-mobile"),
                notices.stream().map(n -> n.getString("billno")).collect(Collectors.joining(", "))));
        // For example, sources of 100 and 50.50 give 150.50. The same total becomes the unclaimed
        // amount because nothing has been claimed yet.
        BigDecimal total = notices.stream().map(n -> n.getBigDecimal("reamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
        merged.set("reamount", total);
        merged.set("unclaimamount", total);
        Set<String> grants = new HashSet<>();
        for (DynamicObject notice : notices) {
            for (DynamicObject grant : notice.getDynamicObjectCollection("entryentity1")) {
                // Grant rows are de-duplicated by "claimtype/claimtypeid". For example, two
                // notices that both name user 7 under claimtype 1 yield one row "1/7". Detail rows
                // are all copied, with no de-duplication.
                if (grants.add(grant.getLong("claimtype") + "/" + grant.getLong("claimtypeid"))) {
                    DynamicObject row = merged.getDynamicObjectCollection("entryentity1").addNew();
                    row.set("claimtype", grant.get("claimtype"));
                    row.set("claimtypeid", grant.get("claimtypeid"));
                }
            }
            for (DynamicObject detail : notice.getDynamicObjectCollection("entryentity")) {
                DynamicObject row = merged.getDynamicObjectCollection("entryentity").addNew();
                row.set("e_corebillno", detail.get("e_corebillno"));
                row.set("e_receivableamt", detail.get("e_receivableamt"));
            }
        }
        // The merged notice is saved first so that it has a primary key to write into each
        // source's mergebillid.
        SaveServiceHelper.save(new DynamicObject[]{merged});
        notices.forEach(n -> n.set("mergebillid", merged.getPkValue()));
        // Once saved with a non-zero mergebillid, the sources drop out of the notice lists, whose
        // filter requires mergebillid 0.
        SaveServiceHelper.save(notices.toArray(new DynamicObject[0]));
        // generateNumber and pkId let the caller open the new notice (see
        // showAnnounceBillAfterMerge).
        return InvokeResult.success().put("generateNumber", number).put("pkId", merged.getLong("id"));
    }

    /**
     * Counts distinct values of the field, using a referenced object's primary key in place of the
     * object. For example, orgs with keys 10, 10 and 12 give 2.
     */
    private static long distinct(List<DynamicObject> notices, String field) {
        return notices.stream().map(n -> n.get(field) instanceof DynamicObject ? n.getDynamicObject(field).getPkValue() : n.get(field))
                .distinct().count();
    }

    /** A new bill number: prefix, today's date and the next sequence number of the day. */
    public static String generateNumber(String entityName, String prefix) {
        // The head is the prefix followed by today's date as yyyyMMdd.
        String head = prefix + new SimpleDateFormat("yyyyMMdd").format(new Date());
        DynamicObjectCollection today = QueryServiceHelper.query(entityName, "billno",
                new QFilter("billno", QCP.like, head + "%").toArray());
        // The sequence is the count of numbers starting with the head, plus one, padded to four
        // digits. With three such numbers already, it returns head + "0004".
        return head + String.format("%04d", today.size() + 1);
    }
}
