/* Stand-in for the platform's BusinessDataServiceHelper: records of the in-memory store, references loaded. */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.Metadata;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(Metadata.entity(entityName));
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Host.get().store().load(entityName, pk);
    }

    /**
     * Unlike the platform, which loads just selectProperties, this stub ignores them and returns
     * the whole stored record.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> found = new LinkedHashMap<>();
        QueryServiceHelper.queryPrimaryKeys(entityName, filters, null, -1).forEach(pk -> found.put(pk, loadSingle(pk, entityName)));
        return found;
    }
}
