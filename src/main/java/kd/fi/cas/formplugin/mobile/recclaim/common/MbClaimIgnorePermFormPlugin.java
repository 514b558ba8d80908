/*
 * When a mobile form opens with app id "rpc", in any letter case, this sets the custom parameter
 * that turns off the app permission check by form number before the form is shown.
 */
package kd.fi.cas.formplugin.mobile.recclaim.common;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;

public class MbClaimIgnorePermFormPlugin extends AbstractMobFormPlugin {
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        FormShowParameter formShowParameter = args.getFormShowParameter();
        if ("rpc".equalsIgnoreCase(formShowParameter.getAppId())) {
            formShowParameter.setCustomParam("isNeedCheckPermAppIdsByFormNum", "false");
        }
    }
}
