/* Stand-in for the platform's IListView: a page that lists rows. */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    ListSelectedRowCollection getSelectedRows();

    Object getFocusRowPkId();

    void clearSelection();
}
