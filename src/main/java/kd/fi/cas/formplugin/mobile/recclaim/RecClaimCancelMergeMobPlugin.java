/*
 * The cancel-merge page: shows the notices the merged notice (custom parameter pk) was made of
 * and its unclaimed amount. btn_confirm undoes the merge (the sources lose their mergebillid and
 * come back to the lists; the merged notice is deleted) and returns "success"; btn_cancel closes.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.common.MbClaimIgnorePermFormPlugin;

public class RecClaimCancelMergeMobPlugin extends MbClaimIgnorePermFormPlugin {
    /**
     * Read from the show parameter on each use, so the page keeps no state of its own between
     * events.
     */
    private Object mergedPk() {
        return getView().getFormShowParameter().getCustomParam("pk");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("btn_confirm", "btn_cancel");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject merged = BusinessDataServiceHelper.loadSingle(mergedPk(), "cas_claimannounce");
        // If no notice has this key, the labels keep their default text.
        if (merged == null) {
            return;
        }
        Label sources = getControl("label_sources");
        // Each source (mergebillid equal to the merged key) becomes "billno reamount", and the
        // parts are joined with "; ". For example, sources A of 100 and B of 50.5 give "A 100; B
        // 50.5".
        sources.setText(QueryServiceHelper.query("cas_claimannounce", "billno,reamount",
                        new QFilter("mergebillid", QCP.equals, mergedPk()).toArray()).stream()
                .map(n -> n.getString("billno") + " " + n.getBigDecimal("reamount").toPlainString()).collect(Collectors.joining("; ")));
        // The unclaimed amount comes from the opener's parameter, not from the loaded notice. If
        // the parameter is missing, String.valueOf gives "null" and BigDecimal throws
        // NumberFormatException.
        Object unclaimAmount = getView().getFormShowParameter().getCustomParam("unclaimamount");
        Label amount = getControl("label_unclaimamount");
        // Formatted as the currency's sign followed by the amount rounded half-up to the
        // currency's amtprecision.
        amount.setText(CurrencyFormatUtils.getCurrencyFormatStr(merged.getDynamicObject("currency"), new BigDecimal(String.valueOf(unclaimAmount))));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if ("btn_confirm".equals(key)) {
            // Each source is fully loaded by its key, because it is saved back below.
            DynamicObject[] sources = QueryServiceHelper.queryPrimaryKeys("cas_claimannounce",
                            new QFilter("mergebillid", QCP.equals, mergedPk()).toArray(), null, -1).stream()
                    .map(pk -> BusinessDataServiceHelper.loadSingle(pk, "cas_claimannounce")).toArray(DynamicObject[]::new);
            for (DynamicObject source : sources) {
                // 0 is the value the list filters read as "not merged", so clearing the field puts
                // each source back into the notice lists.
                source.set("mergebillid", 0L);
            }
            // The sources are saved before the merged notice is deleted, so none of them is left
            // pointing at a key that no longer exists.
            SaveServiceHelper.save(sources);
            DeleteServiceHelper.delete("cas_claimannounce", new QFilter("id", QCP.equals, mergedPk()).toArray());
            // The opener's cancelMerge close callback receives "success". btn_cancel closes
            // without returning anything.
            getView().returnDataToParent("success");
            getView().close();
        } else if ("btn_cancel".equals(key)) {
            getView().close();
        }
    }
}
