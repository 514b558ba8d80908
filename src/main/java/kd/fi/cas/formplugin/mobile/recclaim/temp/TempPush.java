/*
 * Turns the selected notice (or, with none selected, the focused one) into a draft claim bill of
 * the user: a claim, or an appeal when the operation is "appeal". The bill takes the notice's
 * number, organisation, currency, receipt type, account and payer, and one row of the unclaimed
 * amount (for an appeal, the claimed amount) settled by the notice's organisation when it keeps
 * accounts, else by the organisation that opened the receiving account. It is saved and opened
 * on cas_claimbill_m.
 */
package kd.fi.cas.formplugin.mobile.recclaim.temp;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.RecClaimPageJumpHandler;
import kd.fi.cas.formplugin.mobile.recclaim.enums.BillStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimTypeEnum;
import kd.fi.cas.formplugin.mobile.recclaim.helper.CasServiceHelper;

public class TempPush {
    public void pushClaimBill(AbstractFormPlugin plugin, ListSelectedRowCollection selectedRows, BeforeDoOperationEventArgs args) {
        Object noticePk = selectedRows.isEmpty() ? ((IListView) plugin.getView()).getFocusRowPkId()
                : selectedRows.get(0).getPrimaryKeyValue();
        DynamicObject notice = BusinessDataServiceHelper.loadSingle(noticePk, "cas_claimannounce");
        boolean appeal = "appeal".equals(((FormOperate) args.getSource()).getOperateKey());
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cas_claimbill");
        bill.set("billno", CasServiceHelper.generateNumber("cas_claimbill", "RL"));
        bill.set("claimno", notice.getString("billno"));
        for (String field : new String[]{"org", "currency", "recpaytype", "accountbank", "recpayer", "paymenttype"}) {
            bill.set(field, notice.get(field));
        }
        bill.set("billstatus", BillStatusEnum.SAVE.getValue());
        bill.set("claimtype", (appeal ? ClaimTypeEnum.APPEAL : ClaimTypeEnum.CLAIM).getValue());
        bill.set("creator", BusinessDataServiceHelper.loadSingle(RequestContext.get().getUserId(), "bos_user"));
        bill.set("createtime", new Date());
        BigDecimal amount = notice.getBigDecimal(appeal ? "claimedamount" : "unclaimamount");
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("e_receivableamt", amount);
        row.set("e_actamt", amount);
        DynamicObject org = notice.getDynamicObject("org");
        DynamicObject account = notice.getDynamicObject("accountbank");
        row.set("e_settleorg", org != null && org.getBoolean("fisaccounting") ? org
                : account == null ? null : account.getDynamicObject("openorg"));
        SaveServiceHelper.save(new DynamicObject[]{bill});
        RecClaimPageJumpHandler.showClaimBillForm(plugin, bill.getPkValue());
    }
}
