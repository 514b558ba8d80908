/* Stand-in for the platform's ComboEdit: a combo field's control, whose choices a plug-in may replace. */
package kd.bos.form.field;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.control.Control;

public class ComboEdit extends Control {
    private List<ComboItem> comboItems;

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    @Override
    public String state() {
        return comboItems == null ? null : "choices " + comboItems.stream()
                .map(i -> i.getValue() + "=" + i.getCaption()).collect(Collectors.joining(", "));
    }
}
