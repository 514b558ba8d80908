/* Stand-in for the platform's BillList: the rows control of a list form. */
package kd.bos.list;

import kd.bos.form.control.Control;

public class BillList extends Control {
    public void clearSelection() {
        ((IListView) getView()).clearSelection();
    }
}
