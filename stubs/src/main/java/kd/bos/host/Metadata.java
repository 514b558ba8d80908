/*
 * Part of the platform stand-in: reads entity schemas (src/main/resources/entity/NAME.json) and
 * form layouts (src/main/resources/form/FORMID.json). A schema is {"fields": {name: spec},
 * "entries": {entry: {name: spec}}} where spec is text, long, int, decimal, bool, date,
 * "ref ENTITY" or "combo value=name,value=name". Every entity has an id; every entry row an id
 * and a seq.
 */
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;

public final class Metadata {
    private static final Map<String, DynamicObjectType> ENTITIES = new HashMap<>();

    private Metadata() {
    }

    private static JSONObject read(String resource) {
        try (InputStream in = Metadata.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalArgumentException("no such metadata: " + resource);
            }
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized DynamicObjectType entity(String name) {
        DynamicObjectType type = ENTITIES.get(name);
        if (type == null) {
            JSONObject schema = read("/entity/" + name + ".json");
            type = type(name, schema.getJSONObject("fields"), schema.getJSONObject("entries"), false);
            ENTITIES.put(name, type);
        }
        return type;
    }

    public static JSONObject layout(String formId) {
        return read("/form/" + formId + ".json");
    }

    public static DynamicObjectType type(String name, JSONObject fields, JSONObject entries, boolean isEntry) {
        DynamicObjectType type = new DynamicObjectType(name);
        type.addProperty(new DynamicSimpleProperty("id", Long.class, 0L));
        if (isEntry) {
            type.addProperty(new DynamicSimpleProperty("seq", Integer.class, 0));
        }
        if (entries != null) {
            entries.forEach((entry, entryFields) -> type.addProperty(new DynamicCollectionProperty(entry,
                    type(entry, (JSONObject) entryFields, null, true))));
        }
        if (fields != null) {
            fields.forEach((field, spec) -> type.addProperty(property(field, spec.toString())));
        }
        return type;
    }

    private static DynamicProperty property(String name, String spec) {
        String[] parts = spec.split(" ", 2);
        switch (parts[0]) {
            case "text":
                return new DynamicSimpleProperty(name, String.class, "");
            case "long":
                return new DynamicSimpleProperty(name, Long.class, 0L);
            case "int":
                return new DynamicSimpleProperty(name, Integer.class, 0);
            case "decimal":
                return new DynamicSimpleProperty(name, BigDecimal.class, BigDecimal.ZERO);
            case "bool":
                return new DynamicSimpleProperty(name, Boolean.class, Boolean.FALSE);
            case "date":
                return new DynamicSimpleProperty(name, Date.class, null);
            case "ref":
                return new BasedataProp(name, parts[1]);
            case "combo":
                List<ValueMapItem> items = new ArrayList<>();
                for (String item : parts[1].split(",")) {
                    String[] pair = item.split("=", 2);
                    items.add(new ValueMapItem(pair[0], new LocaleString(pair[1])));
                }
                return new ComboProp(name, items);
            default:
                throw new IllegalArgumentException(name + ": unknown field type " + spec);
        }
    }
}
