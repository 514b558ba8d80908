/*
 * Stand-in for the platform's CardEntry: an entry shown as cards. A layout may name an edit form
 * for it; tapping a row then opens that form with the custom parameter entryeditindex.
 */
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
    private String editFormId;

    public String getEditFormId() {
        return editFormId;
    }

    public void setEditFormId(String editFormId) {
        this.editFormId = editFormId;
    }

    public void setChildVisible(boolean visible, int row, String... keys) {
        for (String key : keys) {
            getView().setVisible(visible, key + "#" + row);
        }
    }
}
