// Host platform stand-in.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.host.Meta;

public class DynamicObjectType {
	private final String name;
	private final String entity;

	public DynamicObjectType(String name, String entity) {
		this.name = name;
		this.entity = entity;
	}

	public String getName() {
		return name;
	}

	public String getEntity() {
		return entity;
	}

	/** The entity that a base-data field refers to, or null. */
	public String ref(String field) {
		return Meta.ref(entity, field);
	}

	public boolean isEntry(String field) {
		return field.equals(Meta.entryOf(entity, field));
	}

	@Override
	public String toString() {
		return name;
	}
}
