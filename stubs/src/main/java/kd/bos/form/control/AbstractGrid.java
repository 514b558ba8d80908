/* Stand-in for the platform's AbstractGrid: a control showing the rows of the entry of the same key. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.events.RowClickEventListener;

public class AbstractGrid extends Control {
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    public String getEntryKey() {
        return getKey();
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public List<RowClickEventListener> getRowClickListeners() {
        return rowClickListeners;
    }

    public EntryData getEntryData() {
        return new EntryData(getView().getModel().getEntryEntity(getEntryKey()).toArray(new DynamicObject[0]));
    }

    public static class EntryData {
        private final DynamicObject[] dataEntitys;

        EntryData(DynamicObject[] dataEntitys) {
            this.dataEntitys = dataEntitys;
        }

        public DynamicObject[] getDataEntitys() {
            return dataEntitys;
        }
    }
}
