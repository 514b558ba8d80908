/*
 * Builds the claim home page for the current user. One pass gathers id sets for each tab, keyed by
 * tab name, from claim bills, per-user notice categories and claim notices. Those sets feed the
 * count labels on the notice and bill panels. They then drive two badge panels, which compare the
 * newest ids against the last ids stored per user in the subscript table. Clicks on a notice or
 * bill panel are mapped to a tab key and passed to the page jump handler.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.common.MbClaimIgnorePermFormPlugin;
import kd.fi.cas.formplugin.mobile.recclaim.constant.ClaimCategoryEnum;
import kd.fi.cas.formplugin.mobile.recclaim.constant.SubscriptEnum;
import kd.fi.cas.formplugin.mobile.recclaim.utils.RecClaimNoticeMobUtils;

public class RecClaimIndexMobPlugin extends MbClaimIgnorePermFormPlugin {
    private static final String ALGO = "kd.fi.cas.formplugin.mobile.recclaim.RecClaimIndexMobPlugin";
    /**
     * 款项标签
     */
    public static final String CAS_CLAIM_CATEGORY = "cas_claim_category";
    /**
     * 下标表 缓存
     */
    public static final String CAS_CLAIM_SUBSCRIPT = "cas_claim_subscriptcache";

    /**
     * 认领页面，认领单页面，确认页面
     */
    private static final String ALL_PAGE = "all_claim_entry";
    private static final String UNDO_PAGE = "flexpanelap10";
    private static final String PENDING_PAGE = "flexpanelap11";
    private static final String IGNORE_PAGE = "flexpanelap111";
    private static final String TMP_PAGE = "flexpanelap14";
    private static final String DOING_PAGE = "flexpanelap15";
    private static final String REJECT_PAGE = "flexpanelap141";
    private static final String CONFIRMED_PAGE = "flexpanelap151";
    private static final String SAVE_BILL_WITH_WORKFLOW = "saveBillWithWorkFlow";

    /**
     * Maps panel key to notice tab key; it is filled once in the static block and only read
     * afterwards, by click.
     */
    private static final HashMap<String, String> noticeMap = new HashMap<>();
    /**
     * Maps panel key to bill tab key; it is filled once in the static block and only read
     * afterwards, by click.
     */
    private static final HashMap<String, String> billMap = new HashMap<>();
    /**
     * Holds the largest id among untagged notices visible to this user; getClaimPKDatas raises it
     * and setSubscript compares against it, so getClaimPKDatas must run first. It starts at 0 and
     * lives on the plugin instance.
     */
    private Long maxNoticeId = 0L;

    static {
        noticeMap.put(UNDO_PAGE, "undo_page");
        noticeMap.put(PENDING_PAGE, "pending_page");
        noticeMap.put(IGNORE_PAGE, "ignore_page");

        billMap.put(TMP_PAGE, "tabrough");
        billMap.put(DOING_PAGE, "tabongoing");
        billMap.put(REJECT_PAGE, "tabrejected");
        billMap.put(CONFIRMED_PAGE, "tabconfirmed");
    }

    public void registerListener(EventObject e) {
        super.registerListener(e);
        // vectorap1 and vectorap11 are registered too, but click routes neither of them, so they
        // get only the base class handling.
        addClickListeners(new String[]{UNDO_PAGE, PENDING_PAGE, IGNORE_PAGE, TMP_PAGE, DOING_PAGE, REJECT_PAGE, CONFIRMED_PAGE, "vectorap1", "vectorap11", ALL_PAGE});
    }

    /**
     * Order matters: setSubscript removes already-recorded ids from the rejected set in place, so
     * it runs after setBillLabel has shown the full rejected count.
     */
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, Set<Long>> dataCacheMap = getClaimPKDatas();
        setNoticeLabel(dataCacheMap);
        setBillLabel(dataCacheMap);
        setSubscript(dataCacheMap);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        // The key is looked up in the notice map, then the bill map, then compared with ALL_PAGE;
        // any other key does nothing here.
        if (noticeMap.containsKey(key)) {
            RecClaimPageJumpHandler.JumpToNoticeTabPage(this, noticeMap.get(key));
        } else if (billMap.containsKey(key)) {
            RecClaimPageJumpHandler.JumpToBillTabPage(this, billMap.get(key));
        } else if (ALL_PAGE.equals(key)) {
            RecClaimPageJumpHandler.JumpToNoticeAllPage(this);
        }
    }


    /**
     * getClaimPKDatas always puts every tab key, so the gets here and in setBillLabel never return
     * null; each label shows the size of its set.
     */
    private void setNoticeLabel(Map<String, Set<Long>> dataCacheMap) {

        Set<Long> undoPKs = dataCacheMap.get("undo_page");
        Label undoLabel = this.getControl("label_undo_num");
        undoLabel.setText(String.valueOf(undoPKs.size()));

        Set<Long> pendingPks = dataCacheMap.get("pending_page");
        Label pendingLabel = this.getControl("label_pending_num");
        pendingLabel.setText(String.valueOf(pendingPks.size()));

    }

    private void setBillLabel(Map<String, Set<Long>> dataCacheMap) {

        Set<Long> draftList = dataCacheMap.get("tabrough");
        Label draftLabel = this.getControl("label_tmp_num");
        draftLabel.setText(String.valueOf(draftList.size()));

        Set<Long> doingList = dataCacheMap.get("tabongoing");
        Label doingLabel = this.getControl("label_doing_num");
        doingLabel.setText(String.valueOf(doingList.size()));

        Set<Long> rejectList = dataCacheMap.get("tabrejected");
        Label rejectLabel = this.getControl("labelap101");
        rejectLabel.setText(String.valueOf(rejectList.size()));

        Set<Long> confirmedList = dataCacheMap.get("tabconfirmed");
        Label confirmedLabel = this.getControl("labelap121");
        confirmedLabel.setText(String.valueOf(confirmedList.size()));

    }

    /**
     * Returns a map from tab key to id set. Bills come from cas_claimbill where the user is
     * creator or auditor, categories from cas_claim_category for the user, and notices from
     * cas_claimannounce under the common notice filter. Sets keep each id once even when joined
     * entry rows repeat it.
     */
    private Map<String, Set<Long>> getClaimPKDatas() {

        Map<String, Set<Long>> dataCacheMap = new HashMap<String, Set<Long>>(16);

        Set<Long> draftList = new HashSet<>(16);
        Set<Long> doingList = new HashSet<>(16);
        Set<Long> rejectList = new HashSet<>(16);
        Set<Long> confirmedList = new HashSet<>(16);
        Set<Long> hasReason = new HashSet<>(16); //存在驳回原因
        Set<Long> noReason = new HashSet<>(16); // 不存在驳回原因

        //查询认领单状态，放入缓存
        QFilter userFilter = new QFilter("creator", "=", Long.valueOf(RequestContext.get().getUserId())).
                or("auditor", "=", Long.valueOf(RequestContext.get().getUserId()));
        String selectFields = "id, billstatus, rejectreason, claimstatus";
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(ALGO, "cas_claimbill", selectFields, new QFilter[]{userFilter}, null)) {
            while (dataSet.hasNext()) {
                Row r = dataSet.next();
                long id = r.getLong("id");
                String billStatus = r.getString("billstatus");
                String rejectReason = r.getString("rejectreason");
                String claimStatus = r.getString("claimstatus");

                // A non-blank reject reason puts the bill in the rejected group whatever its
                // status; otherwise only status A bills become draft candidates, which are checked
                // against the workflow below.
                if (StringUtils.isNotBlank(rejectReason)) {
                    hasReason.add(id);
                } else if ("A".equalsIgnoreCase(billStatus)) {
                    noReason.add(id);
                }

                // 提交中，或已审核但认领状态尚未确认的单据算作进行中
                if ("B".equalsIgnoreCase(billStatus) || ("C".equalsIgnoreCase(billStatus) && !"3".equalsIgnoreCase(claimStatus))) {
                    doingList.add(id);
                }
                // Confirmed bills are the status C rows left out of the ongoing test above, those
                // whose claim status is 3.
                if ("C".equalsIgnoreCase(billStatus) && "3".equalsIgnoreCase(claimStatus)) {
                    confirmedList.add(id);
                }
            }
        }

        // Draft candidates that the workflow helper returns move to rejected and leave the drafts.
        // Example: candidates {1, 2, 3} with helper result {2} give rejected {2} plus the reason
        // ids, and drafts {1, 3}.
        Set<Long> billsInWorkFlow = RecClaimNoticeMobUtils.getBillRejectedInWf(noReason);
        rejectList.addAll(hasReason);
        rejectList.addAll(billsInWorkFlow);
        noReason.removeAll(billsInWorkFlow);
        draftList.addAll(noReason);

        dataCacheMap.put("tabrough", draftList);
        dataCacheMap.put("tabongoing", doingList);
        dataCacheMap.put("tabrejected", rejectList);
        dataCacheMap.put("tabconfirmed", confirmedList);


        Set<Long> ignoreInCategory = new HashSet<>(16);
        Set<Long> pendingInCategory = new HashSet<>(16);
        try (DataSet categorySet = QueryServiceHelper.queryDataSet(ALGO, CAS_CLAIM_CATEGORY,
                "noticeid,type", new QFilter[]{new QFilter("userid", "=", Long.valueOf(RequestContext.get().getUserId()))}, null)) {
            while (categorySet.hasNext()) {
                Row row = categorySet.next();
                long noteId = row.getLong("noticeid");
                String type = row.getString("type");
                // Each category row tags a notice for this user: the ignore code goes to the
                // ignore set, and any other type goes to pending.
                if (ClaimCategoryEnum.IGNORE_BILL.getCode().toString().equals(type)) {
                    ignoreInCategory.add(noteId);
                } else {
                    pendingInCategory.add(noteId);
                }
            }
        }

        Set<Long> undoPKs = new HashSet<>(16);
        Set<Long> ignorePKs = new HashSet<>(16);
        Set<Long> pendingPKs = new HashSet<>(16);
        String fields = "id,billno,reamount,entryentity1,entryentity1.claimtype claimtype,entryentity1.claimtypeid claimtypeid";

        QFilter commonFilter = RecClaimMobListFilterProvider.getClaimNoticeCommonFilter(true);

        try (DataSet announceSet = QueryServiceHelper.queryDataSet(ALGO, "cas_claimannounce", fields,
                new QFilter[]{
                        commonFilter
                },

                null)) {

            while (announceSet.hasNext()) {
                Row r = announceSet.next();
                long id = r.getLong("id");

                // Ignore is tested before pending, so a notice tagged both ways counts as ignored.
                // Tagged notices skip the max-id step and never count as undone.
                if (ignoreInCategory.contains(id)) {
                    ignorePKs.add(id);
                    continue;
                }

                if (pendingInCategory.contains(id)) {
                    pendingPKs.add(id);
                    continue;
                }
                // Only notices whose claimtype is not 1, or whose claimtypeid equals the current
                // user id, can raise maxNoticeId; every untagged notice still joins the undo set.
                long claimType = r.getLong("claimtype");
                if (claimType != 1L ||
                        r.getLong("claimtypeid") == Long.parseLong(RequestContext.get().getUserId())) {
                    if (id > maxNoticeId) {
                        maxNoticeId = id;
                    }
                }
                undoPKs.add(id);
            }


        }

        dataCacheMap.put("pending_page", pendingPKs);
        dataCacheMap.put("ignore_page", ignorePKs);
        dataCacheMap.put("undo_page", undoPKs);
        return dataCacheMap;
    }

    /**
     * Decides the two badge panels. Subscript rows are read newest id first, so old takes the
     * lastestid of the first UNDO_NOTICE row with a nonzero value, while every REJECT_BILL row's
     * lastestid is collected.
     */
    private void setSubscript(Map<String, Set<Long>> dataCacheMap) {

        int count = 0;

        Long old = 0L;
        List<Long> oldIds = new ArrayList<>();
        try (DataSet typeIds = QueryServiceHelper.queryDataSet(ALGO,
                CAS_CLAIM_SUBSCRIPT, "id, lastestid,type", new QFilter[]{new QFilter("userid", "=",
                        Long.valueOf(RequestContext.get().getUserId()))}, "id desc")) {
            while (typeIds.hasNext()) {
                Row row = typeIds.next();
                int type = row.getInteger("type");
                if (SubscriptEnum.UNDO_NOTICE.getCode() == type) {
                    if (old == 0L) {
                        old = row.getLong("lastestid");
                    }
                } else if (SubscriptEnum.REJECT_BILL.getCode() == type) {
                    oldIds.add(row.getLong("lastestid"));
                }
            }
        }

        count = dataCacheMap.get("undo_page").size();
        // The notice badge shows only when there are undone notices and maxNoticeId is above old;
        // for example old 100 with maxNoticeId 120 shows it, and maxNoticeId 100 hides it.
        if (count == 0 || maxNoticeId.compareTo(old) <= 0) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap4"});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap4"});
        }

        // currentIds is the set stored in the map, so removeAll shrinks it in place and the count
        // below is taken after removal. The badge shows only when some rejected id is not among
        // the recorded ones.
        Set<Long> currentIds = dataCacheMap.get("tabrejected");
        currentIds.removeAll(oldIds);
        count = dataCacheMap.get("tabrejected").size();
        if (count == 0 || currentIds.size() == 0) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap41"});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap41"});
        }

    }

}
