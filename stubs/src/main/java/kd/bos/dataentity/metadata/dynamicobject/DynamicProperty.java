/*
 * Stand-in for the platform's DynamicProperty: a named, typed field of a DynamicObjectType. The
 * type decides the default value and how an incoming value is converted (convert) and how it is
 * kept in the in-memory store (toRaw).
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final Class<?> propertyType;
    private final Object defaultValue;

    public DynamicProperty(String name, Class<?> propertyType, Object defaultValue) {
        this.name = name;
        this.propertyType = propertyType;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setValueFast(DynamicObject dataEntity, Object value) {
        dataEntity.set(name, value);
    }

    /** Turns a value typed in or read from JSON into this property's type. */
    public Object convert(Object value) {
        if (value == null || propertyType == Object.class || propertyType.isInstance(value)) {
            return value;
        }
        String text = value.toString().trim();
        if (propertyType == String.class) {
            return value.toString();
        }
        if (propertyType == Boolean.class) {
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        }
        if (propertyType == Date.class) {
            if (value instanceof Number) {
                return new Date(((Number) value).longValue());
            }
            try {
                return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException(name + ": not a date: " + text);
            }
        }
        BigDecimal number = text.isEmpty() || "null".equals(text) ? null : new BigDecimal(text);
        if (propertyType == BigDecimal.class) {
            return number;
        }
        if (propertyType == Long.class) {
            return number == null ? 0L : number.longValue();
        }
        if (propertyType == Integer.class) {
            return number == null ? 0 : number.intValue();
        }
        return value;
    }

    /** The form in which the store keeps the value. */
    public Object toRaw(Object value) {
        return convert(value);
    }
}
