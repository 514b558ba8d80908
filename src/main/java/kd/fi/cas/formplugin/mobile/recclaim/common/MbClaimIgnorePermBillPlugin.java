/*
 * When a mobile bill opens with app id "rpc", compared without regard to letter case, its show
 * parameter gets isNeedCheckPermAppIdsByFormNum set to "false", which switches off the app
 * permission check by form number.
 */
package kd.fi.cas.formplugin.mobile.recclaim.common;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;

/**
 * 从rpc应用打开时，不按表单编码校验应用权限
 */
public class MbClaimIgnorePermBillPlugin extends AbstractMobBillPlugIn {
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        FormShowParameter formShowParameter = args.getFormShowParameter();
        if ("rpc".equalsIgnoreCase(formShowParameter.getAppId())) {
            formShowParameter.setCustomParam("isNeedCheckPermAppIdsByFormNum", "false");
        }
    }
}
