/* Stand-in for the platform's AbstractMobListPlugin: the list events besides the form ones. */
package kd.bos.list.plugin;

import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.ListRowClickEvent;

public abstract class AbstractMobListPlugin extends AbstractFormPlugin {
    public void setFilter(SetFilterEvent e) {
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }

    public void listRowClick(ListRowClickEvent evt) {
    }

    public void afterPushDownRefresh(AfterMobileListPushDownRefreshEvent evt) {
    }

    public void mobileSearchTextChange(MobileSearchTextChangeEvent args) {
    }
}
