/*
 * Stand-in for the platform's DynamicObject: a record whose fields are the properties of its
 * type. A field never set reads as its property's default; an entry reads as a live collection.
 * Reading or writing a name that the type lacks throws, as the platform does.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    private DynamicProperty property(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            throw new IllegalArgumentException(type.getName() + " has no property " + name);
        }
        return property;
    }

    public Object get(String name) {
        DynamicProperty property = property(name);
        if (property instanceof DynamicCollectionProperty) {
            return values.computeIfAbsent(property.getName(),
                    k -> new DynamicObjectCollection(((DynamicCollectionProperty) property).getItemType(), this));
        }
        return values.containsKey(property.getName()) ? values.get(property.getName()) : property.getDefaultValue();
    }

    public void set(String name, Object value) {
        values.put(property(name).getName(), value);
    }

    /**
     * This stub always reads the field named id; the platform reads the type's primary key
     * property, whatever its name.
     */
    public Object getPkValue() {
        return get("id");
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : new BigDecimal(value.toString()).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }
}
