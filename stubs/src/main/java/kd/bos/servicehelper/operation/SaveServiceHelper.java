/* Stand-in for the platform's SaveServiceHelper: writes records into the in-memory store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;

public class SaveServiceHelper {
    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            Host.get().store().save(dataEntity);
        }
        return dataEntities;
    }
}
