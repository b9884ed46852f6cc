// Host platform stand-in: an entity object backed by a map. A base-data field holds the
// referenced id and reads as the referenced object; an entry reads as a DynamicObjectCollection.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;

public class DynamicObject extends Row {
	private final transient DynamicObjectType type;

	public DynamicObject(DynamicObjectType type) {
		super(new HashMap<>());
		this.type = type;
	}

	public DynamicObjectType getDataEntityType() {
		return type;
	}

	@Override
	public Object get(String field) {
		Object v = values.get(field);
		String ref = type == null ? null : type.ref(field);
		if (ref != null && v != null && !(v instanceof DynamicObject)) {
			return Store.find(ref, v);
		}
		if (v == null && type != null && type.isEntry(field)) {
			v = new DynamicObjectCollection(new DynamicObjectType(field, type.getEntity()));
			values.put(field, v);
		}
		return v;
	}

	public void set(String field, Object value) {
		values.put(field, value);
	}

	public DynamicObject getDynamicObject(String field) {
		return (DynamicObject) get(field);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String field) {
		return (DynamicObjectCollection) get(field);
	}

	public Object getPkValue() {
		Object id = values.get("id");
		return id == null ? 0L : ((Number) id).longValue();
	}

	/** A deep copy whose base-data fields hold ids, as the host stores it. */
	public DynamicObject copy() {
		DynamicObject copy = new DynamicObject(type);
		for (Map.Entry<String, Object> e : values.entrySet()) {
			Object v = e.getValue();
			if (v instanceof DynamicObjectCollection) {
				DynamicObjectCollection rows = (DynamicObjectCollection) v;
				DynamicObjectCollection copied = new DynamicObjectCollection(rows.getDynamicObjectType());
				rows.forEach(row -> copied.add(row.copy()));
				v = copied;
			} else if (v instanceof DynamicObject) {
				v = ((DynamicObject) v).getPkValue();
			}
			copy.values.put(e.getKey(), v);
		}
		return copy;
	}
}
