/*
 * The claim-status picker (cas_claim_m_status_select): one check box per status (status_0 ..
 * status_5), ticked for the codes in the "status" parameter; btn_ok returns the ticked statuses
 * to the opener as a List of {code, name}.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.fi.cas.formplugin.mobile.recclaim.common.MbClaimIgnorePermFormPlugin;

public class RecClaimStatusSelectMobPlugin extends MbClaimIgnorePermFormPlugin {
    /**
     * Code and localised name of each status. The code forms the check box key status_<code>, and
     * this order is the order of the returned list.
     */
    private static final String[][] STATUSES = {
            {"0", ResManager.loadKDString("待认领", "RecClaimStatusSelectMobPlugin_0", "fi-cas-mobile")},
            {"1", ResManager.loadKDString("部分认领", "RecClaimStatusSelectMobPlugin_1", "fi-cas-mobile")},
            {"2", ResManager.loadKDString("已认领", "RecClaimStatusSelectMobPlugin_2", "fi-cas-mobile")},
            {"3", ResManager.loadKDString("已确认", "RecClaimStatusSelectMobPlugin_3", "fi-cas-mobile")},
            {"4", ResManager.loadKDString("申诉中", "RecClaimStatusSelectMobPlugin_4", "fi-cas-mobile")},
            {"5", ResManager.loadKDString("变更中", "RecClaimStatusSelectMobPlugin_5", "fi-cas-mobile")}};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("btn_ok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Object current = getView().getFormShowParameter().getCustomParam("status");
        // The parameter is a comma-separated list of codes, so "0,3" ticks status_0 and status_3.
        // Codes are compared exactly, so "0, 3" with a space would not tick status_3. No parameter
        // ticks none.
        List<String> codes = current == null ? new ArrayList<>() : Arrays.asList(current.toString().split(","));
        for (String[] status : STATUSES) {
            // Every box is set explicitly, so each one not named in the parameter becomes false
            // rather than keeping a default.
            getModel().setValue("status_" + status[0], codes.contains(status[0]));
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if ("btn_ok".equals(((Control) evt.getSource()).getKey())) {
            List<String[]> picked = new ArrayList<>();
            for (String[] status : STATUSES) {
                // Boolean.TRUE.equals treats a null value as unticked.
                if (Boolean.TRUE.equals(getModel().getValue("status_" + status[0]))) {
                    picked.add(status);
                }
            }
            // Each element is the {code, name} array from STATUSES, in table order. If nothing is
            // ticked, an empty list is returned, not null.
            getView().returnDataToParent(picked);
            getView().close();
        }
    }
}
