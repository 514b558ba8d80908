/*
 * Part of the platform stand-in: the data model of one page. A field is looked up in the header,
 * then in the entries; an entry field without a row number means the entry's current row.
 * setValue converts the value to the field's type and, outside beginInit/endInit, tells the
 * page's plug-ins through propertyChanged when the value really changed.
 */
package kd.bos.host;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * Finds a field's record in target(): the header first, then the first entry whose row type has
 * the field. Row -1 uses the remembered current row, which is 0 when none was set, and a row past
 * the end gives null, so getValue returns null and setValue does nothing. A change is detected by
 * comparing referenced records by primary key and decimals by value, so 1.0 to 1.00 raises no
 * event. beginInit and endInit nest through a counter, and each new row gets seq equal to the new
 * row count, starting at 1.
 */
public class DataModel implements IDataModel {
    private final FormView view;
    private final DynamicObjectType type;
    private DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int initDepth;

    DataModel(FormView view, DynamicObjectType type) {
        this.view = view;
        this.type = type;
        this.data = new DynamicObject(type);
    }

    void load(Object pk) {
        DynamicObject loaded = Host.get().store().load(type.getName(), pk);
        if (loaded == null) {
            throw new IllegalArgumentException("no " + type.getName() + " with id " + pk);
        }
        data = loaded;
    }

    /** The entry that holds the field, or null for a header field. */
    private String entryOf(String name) {
        if (type.getProperty(name) != null) {
            return null;
        }
        for (DynamicProperty property : type.getProperties()) {
            if (property instanceof DynamicCollectionProperty
                    && ((DynamicCollectionProperty) property).getItemType().getProperty(name) != null) {
                return property.getName();
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no field " + name);
    }

    private DynamicObject target(String name, int row) {
        String entry = entryOf(name);
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        int index = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        return index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public Object getValue(String name) {
        return getValue(name, -1);
    }

    @Override
    public Object getValue(String name, int row) {
        DynamicObject target = target(name, row);
        return target == null ? null : target.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, -1);
    }

    @Override
    public void setValue(String name, Object value, int row) {
        DynamicObject target = target(name, row);
        if (target == null) {
            return;
        }
        DynamicProperty property = target.getDynamicObjectType().getProperty(name);
        Object oldValue = target.get(name);
        Object newValue = property.convert(value);
        target.set(name, newValue);
        if (initDepth == 0 && changed(oldValue, newValue)) {
            view.firePropertyChanged(new PropertyChangedArgs(property, new ChangeData[]{new ChangeData(newValue)}));
        }
    }

    private static boolean changed(Object oldValue, Object newValue) {
        if (oldValue instanceof DynamicObject) {
            oldValue = ((DynamicObject) oldValue).getPkValue();
        }
        if (newValue instanceof DynamicObject) {
            newValue = ((DynamicObject) newValue).getPkValue();
        }
        if (oldValue instanceof BigDecimal && newValue instanceof BigDecimal) {
            return ((BigDecimal) oldValue).compareTo((BigDecimal) newValue) != 0;
        }
        return !Objects.equals(oldValue, newValue);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew().set("seq", rows.size());
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth--;
    }
}
