/*
 * Hides flexpanel and shows billlistap again when the user cancels the mobile search. The cancel
 * listener is attached while the form registers its listeners.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.EventObject;

import kd.bos.form.control.events.MobileSearchCancelListener;
import kd.bos.list.MobileSearch;
import kd.fi.cas.formplugin.mobile.recclaim.common.MbClaimIgnorePermFormPlugin;

/**
 * 取消搜索时隐藏面板并显示列表
 */
public class MineClaimMobileListPlugin extends MbClaimIgnorePermFormPlugin implements MobileSearchCancelListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        MobileSearch mobileSearch = this.getControl("mobilesearchap");
        // There is no null check, so the form must contain a MobileSearch control under the key
        // mobilesearchap.
        mobileSearch.addMobileSearchCancelListener(this);
    }

    @Override
    public void cancel() {
        this.getView().setVisible(false, "flexpanel");
        this.getView().setVisible(true, "billlistap");
    }

}
