/* Stand-in for the platform's TabPage. */
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class TabPage extends Control {
    private LocaleString text;

    public void setText(LocaleString text) {
        this.text = text;
    }

    @Override
    public String state() {
        return text == null ? null : text.toString();
    }
}
