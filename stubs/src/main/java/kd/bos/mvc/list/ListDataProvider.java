/*
 * Stand-in for the platform's ListDataProvider: loads the rows of a list from the store. The
 * list view hands it the entity, the columns and the filters before asking for data; rows are
 * distinct by id.
 */
package kd.bos.mvc.list;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private String entityId;
    private String selectFields;
    private List<QFilter> qFilters;
    private String orderByExpr;

    public void setQuery(String entityId, String selectFields, List<QFilter> qFilters, String orderByExpr) {
        this.entityId = entityId;
        this.selectFields = selectFields;
        this.qFilters = qFilters;
        this.orderByExpr = orderByExpr;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection all = Host.get().store().query(entityId, selectFields,
                qFilters.toArray(new QFilter[0]), orderByExpr, -1);
        DynamicObjectCollection page = new DynamicObjectCollection(all.getDynamicObjectType(), null);
        Set<Object> seen = new HashSet<>();
        all.stream().filter(row -> seen.add(row.getPkValue())).skip(start).limit(limit).forEach(page::add);
        return page;
    }
}
