// Host platform stand-in.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	public static DynamicObject newDynamicObject(String entity) {
		return new DynamicObject(new DynamicObjectType(entity, entity));
	}

	public static DynamicObject loadSingle(Object pk, String entity) {
		return Store.find(entity, pk);
	}

	public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
		return load(type.getName(), "id", new QFilter("id", "in", Arrays.asList(pks)).toArray(), null);
	}

	/** Whole objects; the select fields are not narrowed. */
	public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters, String orderBy) {
		return Store.load(entity, orderBy, filters).toArray(new DynamicObject[0]);
	}
}
