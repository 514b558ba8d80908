/* Stand-in for the platform's MobileSearch: the search box of a mobile page and its listeners. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.MobileSearchCancelListener;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;

public class MobileSearch extends Control {
    private final List<MobileSearchCancelListener> cancelListeners = new ArrayList<>();
    private final List<MobileSearchTextChangeListener> textChangeListeners = new ArrayList<>();
    private String text = "";

    public void addMobileSearchCancelListener(MobileSearchCancelListener listener) {
        cancelListeners.add(listener);
    }

    public void addMobileSearchTextChangeListener(MobileSearchTextChangeListener listener) {
        textChangeListeners.add(listener);
    }

    public String getText() {
        return text;
    }

    /** The user types: the text listeners hear the new text. */
    public MobileSearchTextChangeEvent changeText(String newText) {
        text = newText;
        MobileSearchTextChangeEvent event = new MobileSearchTextChangeEvent(this, newText);
        textChangeListeners.forEach(l -> l.click(event));
        return event;
    }

    /** The user cancels the search: the text is cleared and the cancel listeners hear of it. */
    public void cancelSearch() {
        text = "";
        cancelListeners.forEach(MobileSearchCancelListener::cancel);
    }

    @Override
    public String state() {
        return text.isEmpty() ? null : "search \"" + text + "\"";
    }
}
