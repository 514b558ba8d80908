/* Stand-in for the platform's EntityMetadataCache: entity schemas from src/main/resources/entity. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Metadata;

public class EntityMetadataCache {
    public static DynamicObjectType getDataEntityType(String entityName) {
        return Metadata.entity(entityName);
    }
}
