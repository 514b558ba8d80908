/* Stand-in for the platform's DeleteServiceHelper: removes the matching records from the in-memory store. */
package kd.bos.servicehelper.operation;

import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entityName, QFilter[] filters) {
        return Host.get().store().delete(entityName, filters);
    }
}
