// Host platform stand-in.
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntitySet {
	private final String entity;
	private final List<DynamicObject> bills;

	public ExtendedDataEntitySet(String entity, List<DynamicObject> bills) {
		this.entity = entity;
		this.bills = bills;
	}

	public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
		return entity.equals(entityKey) ? bills.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new)
				: new ExtendedDataEntity[0];
	}
}
