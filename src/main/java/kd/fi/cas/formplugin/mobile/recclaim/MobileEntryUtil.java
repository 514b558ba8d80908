/*
 * Moves one entry row between a bill page and the sub-page that edits it. The sub-page edits its
 * row 0; the custom parameter entryeditindex names the parent's row (none: a new row, appended
 * when the sub-page returns it).
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;

public class MobileEntryUtil {
    /**
     * Name of the custom parameter that carries the parent's row index;
     * RecClaimPageJumpHandler.claimBillToClaimEntry sets it when it opens the sub-page.
     */
    private static final String ENTRY_EDIT_INDEX = "entryeditindex";

    /**
     * Parses the parameter's string form, so the Integer 2 and the String "2" both give 2. Returns
     * null when the parameter is absent, and both callers treat null as a new row. A non-numeric
     * value throws NumberFormatException.
     */
    private static Integer editIndex(IFormView view) {
        Object index = view.getFormShowParameter().getCustomParam(ENTRY_EDIT_INDEX);
        return index == null ? null : Integer.valueOf(index.toString());
    }

    /**
     * Copies by name each property of the target row's type that the source row's type also has.
     * Properties only one side has are left as they are, so the parent's entry and the sub-page's
     * entry need not share every field.
     */
    private static void copyRow(DynamicObject from, DynamicObject to) {
        for (DynamicProperty property : to.getDynamicObjectType().getProperties()) {
            if (from.getDynamicObjectType().getProperty(property.getName()) != null) {
                to.set(property.getName(), from.get(property.getName()));
            }
        }
    }

    public static void setEntryDataOnSubPage(AbstractFormPlugin plugin, String entryKey) {
        IDataModel model = plugin.getModel();
        // Makes sure row 0 exists, because both methods below read row 0 of the sub-page's entry.
        if (model.getEntryEntity(entryKey).isEmpty()) {
            model.createNewEntryRow(entryKey);
        }
        Integer index = editIndex(plugin.getView());
        if (index != null) {
            // An index beyond the parent's rows makes get throw.
            DynamicObject parentRow = plugin.getView().getParentView().getModel().getEntryEntity(entryKey).get(index);
            copyRow(parentRow, model.getEntryEntity(entryKey).get(0));
            // Refreshes the entry control so the copied values show on the sub-page.
            plugin.getView().updateView(entryKey);
        }
    }

    public static void returnEntryDataToParentPage(AbstractFormPlugin plugin, String entryKey) {
        IFormView parentView = plugin.getView().getParentView();
        DynamicObjectCollection parentRows = parentView.getModel().getEntryEntity(entryKey);
        Integer index = editIndex(plugin.getView());
        // createNewEntryRow returns the new row's index, so a new row is appended to the parent
        // and then filled. An edited row is overwritten in place.
        int row = index == null ? parentView.getModel().createNewEntryRow(entryKey) : index;
        copyRow(plugin.getModel().getEntryEntity(entryKey).get(0), parentRows.get(row));
        parentView.updateView(entryKey);
    }
}
