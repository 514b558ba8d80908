/*
 * Appeal check of the mobile notice list: only a notice that someone has claimed (claimed or
 * confirmed, with a claimed amount) can be appealed; a refusal carries "showMessge" so the list
 * shows why.
 */
package kd.fi.cas.formplugin.mobile.recclaim.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.result.InvokeResult;

public class RecClaimHelper {
    public static InvokeResult mobileBeforeAppeal(Object pk) {
        DynamicObject notice = QueryServiceHelper.queryOne("cas_claimannounce", "claimstatus,claimedamount",
                new QFilter("id", QCP.equals, pk).toArray());
        if (notice == null) {
            return InvokeResult.fail(null);
        }
        String status = notice.getString("claimstatus");
        if (notice.getBigDecimal("claimedamount").signum() <= 0
                || !(ClaimStatusEnum.CLAIMED.getValue().equals(status) || ClaimStatusEnum.SURE.getValue().equals(status))) {
            return InvokeResult.fail(ResManager.loadKDString("该通知尚未被认领或正在处理中，无需申诉。", "RecClaimHelper_0", "fi-cas-mobile"))
                    .put("showMessge", true);
        }
        return InvokeResult.success();
    }
}
