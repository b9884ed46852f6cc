// Host platform stand-in.
package kd.bos.servicehelper;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MetadataServiceHelper {
	public static DynamicObjectType getDataEntityType(String entity) {
		// Built from the name alone, not read from metadata as the platform does.
		return new DynamicObjectType(entity, entity);
	}
}
