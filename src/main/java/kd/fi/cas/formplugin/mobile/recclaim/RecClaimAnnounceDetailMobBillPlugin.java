/*
 * Fills an announcement detail sub-page from the page that opened it. After data binding it copies
 * the parent's currency and receive/pay type into this model. It also hands this plugin and the
 * entryentity key to MobileEntryUtil.setEntryDataOnSubPage.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.fi.cas.formplugin.mobile.recclaim.common.MbClaimIgnorePermBillPlugin;

public class RecClaimAnnounceDetailMobBillPlugin extends MbClaimIgnorePermBillPlugin {

    private static final String ENTRYENTITY = "entryentity";
    private static final String RECPAY_TYPE = "recpaytype";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel parentModel = this.getView().getParentView().getModel();
        // The values are read from the parent model once, at bind time, so later edits on the
        // parent page are not reflected here.
        getModel().setValue("currency", parentModel.getValue("currency"));
        MobileEntryUtil.setEntryDataOnSubPage(this, ENTRYENTITY);
        // 将父页面的领取类型设置到子页面
        getModel().setValue(RECPAY_TYPE, parentModel.getValue(RECPAY_TYPE));
    }

}
