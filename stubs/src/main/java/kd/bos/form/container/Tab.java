/* Stand-in for the platform's Tab: its pages, the one now selected, and its select listeners. */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {
    private final List<String> pages = new ArrayList<>();
    private final List<TabSelectListener> listeners = new ArrayList<>();
    private String currentTab;

    public List<String> getPages() {
        return pages;
    }

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public String getCurrentTab() {
        return currentTab == null && !pages.isEmpty() ? pages.get(0) : currentTab;
    }

    /** Shows the page as the selected one, without raising tabSelected. */
    public void activeTab(String tabKey) {
        currentTab = tabKey;
    }

    /** The user taps a page: it becomes current and the listeners hear of it. */
    public void selectTab(String tabKey) {
        currentTab = tabKey;
        listeners.forEach(l -> l.tabSelected(new TabSelectEvent(this, tabKey)));
    }

    @Override
    public String state() {
        return "selected " + getCurrentTab();
    }
}
