/*
 * Stand-in for the platform's BasedataProp: a reference to a record of another entity. In an
 * object it holds that record (loaded from the store); the store keeps only its id.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.Host;

public class BasedataProp extends DynamicProperty {
    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name, DynamicObject.class, null);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** An id, or a base-data number, becomes the loaded record; 0 or blank means none. */
    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        String text = value.toString().trim();
        if (text.isEmpty() || "0".equals(text) || "null".equals(text)) {
            return null;
        }
        return Host.get().store().loadReference(baseEntityId, text);
    }

    @Override
    public Object toRaw(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.valueOf(value.toString());
    }

    public void setFieldValue(IDataModel model, DynamicObject dataEntity, Object value) {
        dataEntity.set(getName(), convert(value));
    }
}
