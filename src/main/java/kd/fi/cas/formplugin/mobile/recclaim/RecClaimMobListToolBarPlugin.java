/*
 * Manages the toolbar of a mobile claim list, switching panels between normal, search and combine
 * modes. State is shared through page-cache flags: pageCache_searching is set when search opens
 * and removed when it is cancelled, while pageCache_merging and IS_EMPTY_LIST are only read here.
 * Button clicks, the search box's cancel event and its text-change event all work by toggling
 * panel visibility or resetting the selection count label.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.MobileSearchCancelListener;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.list.IListView;
import kd.bos.list.MobileSearch;
import kd.fi.cas.formplugin.mobile.recclaim.common.MbClaimIgnorePermFormPlugin;

public class RecClaimMobListToolBarPlugin extends MbClaimIgnorePermFormPlugin
        implements ItemClickListener, MobileSearchCancelListener, MobileSearchTextChangeListener {
    /**
     * The listeners on mobilesearchap are added before the base registration runs. The control is
     * cast and used without a null check, so it must exist on the form.
     */
    public void registerListener(EventObject e) {
        this.addClickListeners(new String[] {"btn_search", "btn_search_cancel", "btn_combined", "btn_combined2",
                "btn_combined_cancel", "btn_combined_submit", "mobilesearchap"});
        ((MobileSearch) this.getControl("mobilesearchap")).addMobileSearchCancelListener(this);
        ((MobileSearch) this.getControl("mobilesearchap")).addMobileSearchTextChangeListener(this);
        super.registerListener(e);
    }

    public void click(EventObject evt) {
        // Assumes every click source is a Control. Keys not handled below reach the base class
        // without any change here.
        String key = ((Control) evt.getSource()).getKey();
        IPageCache pageCache = getPageCache();
        switch(key) {
            case "btn_search":// 搜索
                // Search mode shows the search panel and hides the menu and flexpanelap8.
                this.getView().setVisible(Boolean.TRUE, new String[] {"flex_panel_search"});
                this.getView().setVisible(Boolean.FALSE, new String[] {"flex_panel_menu"});
                this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap8"});
                // 非合并模式且列表不为空时才显示flexpanelap10
                if (this.getPageCache().get("pageCache_merging") == null && "false".equals(this.getPageCache().get("IS_EMPTY_LIST"))) {
                    this.getView().setVisible(Boolean.TRUE, new String[] {"flexpanelap10"});
                }
                this.getPageCache().put("pageCache_searching", "true");
                break;
            case "btn_combined":// 合并
            case "btn_combined2":// 小箭头：
                // Entering combine mode starts with nothing selected: the check-all flag is 0, the
                // count label reads 0 and cb_check_all is cleared, so earlier selections are not
                // carried over.
                pageCache.put("CombinedCheckAll", "0");
                ((Label)this.getView().getControl("label_combined_sel_count")).setText("0");
                this.getView().setVisible(Boolean.TRUE, new String[] {"flex_combined_operation", "icon_combined_uncheck"});   
                // Both flexpanelap8 and flexpanelap10 are hidden, whichever mode was active
                // before.
                this.getView().setVisible(Boolean.FALSE, new String[] {"icon_combined_check", "btn_combined", "flexpanelap8", "flexpanelap10"});
                this.getModel().setValue("cb_check_all", Boolean.FALSE);
                break;
            case "btn_combined_cancel":
                this.getView().setVisible(Boolean.FALSE, new String[] {"flex_combined_operation"});
                this.getView().setVisible(Boolean.TRUE, new String[] {"btn_combined"});
                // 合并模式跳到搜索模式后也应该切换到搜索模式
                if (this.getPageCache().get("pageCache_searching") != null) {
                    this.getView().setVisible(Boolean.TRUE, new String[] {"flexpanelap10"});
                } else {
                    this.getView().setVisible(Boolean.TRUE, new String[] {"flexpanelap8"});
                    Map<String, Object> config = new HashMap<>();
                    config.put("vi", "63");
                    config.put("id", "btn_combined");
                    this.getView().updateControlMetadata("btn_combined", config);
                }

                // The cast requires this plugin to be attached to a list view; on any other view
                // it throws ClassCastException.
                IListView listview = (IListView) this.getView();
                listview.clearSelection();
                break;
            default:
                break;
        }
        // Base click handling runs after this plugin's own handling, for every key.
        super.click(evt);
    }

    @Override
    public void cancel() {
        // 取消
        this.getPageCache().remove("pageCache_searching");
        this.getView().setVisible(Boolean.FALSE, new String[] {"flex_panel_search"});
        this.getView().setVisible(Boolean.TRUE, new String[] {"flex_panel_menu"});
        this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap10"});
        ((Label) this.getView().getControl("label_combined_sel_count")).setText("0");
        // Without the merging flag, the normal panel returns. With it, only the btn_combined
        // metadata is updated and flexpanelap8 stays hidden.
        if (this.getPageCache().get("pageCache_merging") == null) {
            this.getView().setVisible(Boolean.TRUE, new String[] {"flexpanelap8"});
        } else {
            Map<String, Object> config = new HashMap<>();
            config.put("vi", "0");
            config.put("id", "btn_combined");
            this.getView().updateControlMetadata("btn_combined", config);
        }
    }

    @Override
    public void click(MobileSearchTextChangeEvent mobileSearchTextChangeEvent) {
        ((Label) this.getView().getControl("label_combined_sel_count")).setText("0");
    }
}
