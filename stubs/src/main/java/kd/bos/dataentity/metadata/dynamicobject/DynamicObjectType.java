/* Stand-in for the platform's DynamicObjectType: an entity or entry schema; names match in any case. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DynamicObjectType {
    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DynamicProperty getProperty(String propertyName) {
        return propertyName == null ? null : properties.get(propertyName.toLowerCase(Locale.ROOT));
    }

    public void addProperty(DynamicProperty property) {
        properties.put(property.getName().toLowerCase(Locale.ROOT), property);
    }

    public List<DynamicProperty> getProperties() {
        return new ArrayList<>(properties.values());
    }
}
