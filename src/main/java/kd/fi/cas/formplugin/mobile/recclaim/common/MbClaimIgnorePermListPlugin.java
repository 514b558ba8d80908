/*
 * When a mobile list opens with app id "rpc", ignoring case, this writes "false" into the show
 * parameter's isNeedCheckPermAppIdsByFormNum so the app permission check by form number is
 * skipped.
 */
package kd.fi.cas.formplugin.mobile.recclaim.common;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.plugin.AbstractMobListPlugin;

public class MbClaimIgnorePermListPlugin extends AbstractMobListPlugin {
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        FormShowParameter formShowParameter = args.getFormShowParameter();
        if ("rpc".equalsIgnoreCase(formShowParameter.getAppId())) {
            formShowParameter.setCustomParam("isNeedCheckPermAppIdsByFormNum", "false");
        }
    }
}
