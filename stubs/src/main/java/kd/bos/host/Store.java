/*
 * Part of the platform stand-in: the in-memory database. Each entity is a table of records kept
 * as plain maps (a reference holds the referenced id, an entry holds a list of row maps). A query
 * joins the header with the rows of every entry that its select list, filters or order name (so
 * a header comes back once per matching entry row, as a SQL join would), keeps the joined rows
 * that pass all filters, and projects the select list ("path [alias]", paths going through
 * references such as org.name) into flat rows named by alias or path.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

public class Store {
    private static final int REFERENCE_DEPTH = 3;
    private final Map<String, Map<Long, Map<String, Object>>> tables = new HashMap<>();
    private long nextId = 1;

    public Store(JSONObject data) {
        List<DynamicObject> records = new ArrayList<>();
        if (data != null) {
            data.forEach((entity, rows) -> {
                for (Object row : (JSONArray) rows) {
                    records.add(fromJson(Metadata.entity(entity), (JSONObject) row));
                }
            });
        }
        records.forEach(record -> walkIds(record, false));
        records.forEach(this::save);
    }

    /** A record of the data file, references left as ids. */
    private DynamicObject fromJson(DynamicObjectType type, JSONObject json) {
        DynamicObject object = new DynamicObject(type);
        for (DynamicProperty property : type.getProperties()) {
            Object value = json.get(property.getName());
            if (property instanceof DynamicCollectionProperty && value != null) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(property.getName());
                for (Object row : (JSONArray) value) {
                    rows.add(fromJson(rows.getDynamicObjectType(), (JSONObject) row));
                }
            } else if (value != null) {
                object.set(property.getName(), property.toRaw(value));
            }
        }
        return object;
    }

    private Map<Long, Map<String, Object>> table(String entity) {
        Metadata.entity(entity);
        return tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** Raises the id sequence past the ids in use, or (assign) gives new ids and seqs where missing. */
    private void walkIds(DynamicObject object, boolean assign) {
        long id = object.getLong("id");
        if (assign && id == 0) {
            object.set("id", nextId++);
        }
        nextId = Math.max(nextId, id + 1);
        for (DynamicProperty property : object.getDynamicObjectType().getProperties()) {
            if (property instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(property.getName());
                for (int i = 0; i < rows.size(); i++) {
                    walkIds(rows.get(i), assign);
                    if (assign) {
                        rows.get(i).set("seq", i + 1);
                    }
                }
            }
        }
    }

    private Map<String, Object> raw(DynamicObject object) {
        Map<String, Object> raw = new HashMap<>();
        for (DynamicProperty property : object.getDynamicObjectType().getProperties()) {
            Object value = object.get(property.getName());
            if (property instanceof DynamicCollectionProperty) {
                List<Map<String, Object>> rows = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(raw(row)));
                value = rows;
            } else {
                value = property.toRaw(value == null ? property.getDefaultValue() : value);
            }
            raw.put(property.getName(), value);
        }
        return raw;
    }

    @SuppressWarnings("unchecked")
    private DynamicObject object(DynamicObjectType type, Map<String, Object> raw, int depth) {
        DynamicObject object = new DynamicObject(type);
        for (DynamicProperty property : type.getProperties()) {
            Object value = raw.get(property.getName());
            if (property instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(property.getName());
                for (Map<String, Object> row : (List<Map<String, Object>>) value) {
                    rows.add(object(rows.getDynamicObjectType(), row, depth));
                }
            } else if (property instanceof BasedataProp) {
                object.set(property.getName(), reference(((BasedataProp) property).getBaseEntityId(), value, depth + 1));
            } else {
                object.set(property.getName(), value);
            }
        }
        return object;
    }

    private DynamicObject reference(String entity, Object id, int depth) {
        Map<String, Object> raw = id == null ? null : table(entity).get(Long.valueOf(id.toString()));
        if (raw == null) {
            return null;
        }
        if (depth > REFERENCE_DEPTH) {
            DynamicObject shallow = new DynamicObject(Metadata.entity(entity));
            shallow.set("id", raw.get("id"));
            return shallow;
        }
        return object(Metadata.entity(entity), raw, depth);
    }

    /** The record with this id, its references loaded; null when there is none. */
    public DynamicObject load(String entity, Object pk) {
        return pk == null || !pk.toString().matches("\\d+") ? null : reference(entity, pk, 0);
    }

    /** A reference given by id or, failing that, by number. */
    public DynamicObject loadReference(String entity, String idOrNumber) {
        DynamicObject found = load(entity, idOrNumber);
        if (found == null && Metadata.entity(entity).getProperty("number") != null) {
            DynamicObjectCollection rows = query(entity, "id", new QFilter[]{new QFilter("number", "=", idOrNumber)}, null, 1);
            found = rows.isEmpty() ? null : load(entity, rows.get(0).getPkValue());
        }
        return found;
    }

    /** Stores the record (new ids for new records and rows) and returns it. */
    public DynamicObject save(DynamicObject object) {
        walkIds(object, true);
        table(object.getDynamicObjectType().getName()).put(object.getLong("id"), raw(object));
        return object;
    }

    public int delete(String entity, QFilter[] filters) {
        List<Long> ids = new ArrayList<>();
        query(entity, "id", filters, null, -1).forEach(row -> ids.add(row.getLong("id")));
        ids.forEach(table(entity)::remove);
        return new HashSet<>(ids).size();
    }

    public DynamicObjectCollection query(String entity, String select, QFilter[] filters, String orderBy, int top) {
        DynamicObjectType type = Metadata.entity(entity);
        List<String[]> columns = new ArrayList<>();
        for (String column : select.split(",")) {
            if (!column.trim().isEmpty()) {
                String[] parts = column.trim().split("\\s+");
                columns.add(new String[]{parts[0], parts[parts.length - 1]});
            }
        }
        List<QFilter> where = new ArrayList<>();
        Arrays.stream(filters == null ? new QFilter[0] : filters).filter(Objects::nonNull).forEach(where::add);
        List<String[]> order = new ArrayList<>();
        if (orderBy != null) {
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                order.add(new String[]{words[0], words.length > 1 ? words[1].toLowerCase() : "asc"});
            }
        }
        List<String> paths = new ArrayList<>();
        columns.forEach(c -> paths.add(c[0]));
        order.forEach(o -> paths.add(o[0]));
        where.forEach(f -> f.collectProperties(paths));
        Set<String> entries = new HashSet<>();
        for (String path : paths) {
            DynamicProperty first = type.getProperty(path.split("\\.")[0]);
            if (first instanceof DynamicCollectionProperty) {
                entries.add(first.getName());
            }
        }

        List<Map<String, Map<String, Object>>> joined = new ArrayList<>();
        for (Map<String, Object> record : table(entity).values()) {
            List<Map<String, Map<String, Object>>> rows = new ArrayList<>();
            Map<String, Map<String, Object>> header = new HashMap<>();
            header.put("", record);
            rows.add(header);
            for (String entry : entries) {
                List<Map<String, Map<String, Object>>> wider = new ArrayList<>();
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> entryRows = (List<Map<String, Object>>) record.get(entry);
                for (Map<String, Map<String, Object>> row : rows) {
                    for (Map<String, Object> entryRow : entryRows.isEmpty() ? Arrays.asList((Map<String, Object>) null) : entryRows) {
                        Map<String, Map<String, Object>> next = new HashMap<>(row);
                        next.put(entry, entryRow);
                        wider.add(next);
                    }
                }
                rows = wider;
            }
            for (Map<String, Map<String, Object>> row : rows) {
                if (where.stream().allMatch(f -> f.test(path -> resolve(type, row, path)))) {
                    joined.add(row);
                }
            }
        }
        for (int i = order.size() - 1; i >= 0; i--) {
            String[] o = order.get(i);
            Comparator<Map<String, Map<String, Object>>> by = (a, b) -> Values.compare(resolve(type, a, o[0]), resolve(type, b, o[0]));
            joined.sort("desc".equals(o[1]) ? by.reversed() : by);
        }

        DynamicObjectType rowType = new DynamicObjectType(entity);
        columns.forEach(c -> rowType.addProperty(new DynamicSimpleProperty(c[1], columnClass(type, c[0]), null)));
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (Map<String, Map<String, Object>> row : joined) {
            if (top >= 0 && result.size() >= top) {
                break;
            }
            DynamicObject out = result.addNew();
            columns.forEach(c -> out.set(c[1], resolve(type, row, c[0])));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private Object resolve(DynamicObjectType type, Map<String, Map<String, Object>> row, String path) {
        String[] names = path.trim().split("\\.");
        Map<String, Object> record = row.get("");
        int i = 0;
        DynamicProperty property = type.getProperty(names[0]);
        if (property instanceof DynamicCollectionProperty) {
            record = row.get(property.getName());
            type = ((DynamicCollectionProperty) property).getItemType();
            if (record == null || names.length == 1) {
                return record == null ? null : record.get("id");
            }
            i = 1;
        }
        while (true) {
            property = type.getProperty(names[i]);
            if (property == null) {
                throw new IllegalArgumentException(type.getName() + " has no field " + names[i] + " (" + path + ")");
            }
            Object value = record.get(property.getName());
            if (++i == names.length) {
                return value;
            }
            if (!(property instanceof BasedataProp)) {
                throw new IllegalArgumentException(path + ": " + property.getName() + " is not a reference");
            }
            String base = ((BasedataProp) property).getBaseEntityId();
            type = Metadata.entity(base);
            record = table(base).get((Long) value);
            if (record == null) {
                return null;
            }
        }
    }

    private static Class<?> columnClass(DynamicObjectType type, String path) {
        DynamicProperty property = null;
        for (String name : path.trim().split("\\.")) {
            property = type.getProperty(name);
            if (property instanceof DynamicCollectionProperty) {
                type = ((DynamicCollectionProperty) property).getItemType();
            } else if (property instanceof BasedataProp) {
                type = Metadata.entity(((BasedataProp) property).getBaseEntityId());
            }
        }
        return property instanceof BasedataProp || property instanceof DynamicCollectionProperty || property == null
                ? Long.class : property.getPropertyType();
    }
}
