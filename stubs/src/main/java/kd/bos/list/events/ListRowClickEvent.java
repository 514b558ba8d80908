/* Stand-in for the platform's ListRowClickEvent: a tap on a list row; cancelling keeps it a selection. */
package kd.bos.list.events;

import kd.bos.form.control.events.RowClickEvent;

public class ListRowClickEvent extends RowClickEvent {
    private boolean cancel;

    public ListRowClickEvent(Object source, int row) {
        super(source, row);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
