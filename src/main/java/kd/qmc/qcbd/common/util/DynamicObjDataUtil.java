/*
 * Casting shortcuts: an entity's primary key as Long, and a model field value at a row as
 * DynamicObject; any other type throws ClassCastException.
 */
package kd.qmc.qcbd.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 动态对象工具
 */
public class DynamicObjDataUtil {

	public static Long getDynamicObjectPK(DynamicObject dynamicObject) {
		return (Long) dynamicObject.getPkValue();
	}

	public static DynamicObject getDataModelDynamicObjectData(IDataModel model, String key, int rowIndex) {
		return (DynamicObject) model.getValue(key, rowIndex);
	}
}
