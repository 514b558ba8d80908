/* Stand-in for the platform's QueryServiceHelper: queries on the stand-in's in-memory store. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return Host.get().store().query(entityName, selectFields, filters, orderBy, -1);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = Host.get().store().query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Distinct primary keys in query order; top -1 means all. */
    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int top) {
        List<Object> ids = query(entityName, "id", filters, orderBy).stream().map(DynamicObject::getPkValue)
                .distinct().collect(Collectors.toList());
        return top < 0 || ids.size() <= top ? ids : new ArrayList<>(ids.subList(0, top));
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBy, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<Row> rows = new ArrayList<>();
        Host.get().store().query(entityName, selectFields, filters, orderBy, top).forEach(o -> rows.add(new Row(o)));
        return new DataSet(rows);
    }
}
