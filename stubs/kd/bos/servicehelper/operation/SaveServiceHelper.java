// Host platform stand-in.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Store;

public class SaveServiceHelper {
	public static Object[] save(DynamicObject[] objects) {
		for (DynamicObject o : objects) {
			Store.save(o);
		}
		return objects;
	}

	public static OperationResult saveOperate(String entity, DynamicObject[] objects, OperateOption option) {
		// Stores directly, skipping the platform's save operation plug-ins and validators.
		OperationResult result = new OperationResult();
		save(objects);
		for (DynamicObject o : objects) {
			result.getSuccessPkIds().add(o.getPkValue());
		}
		return result;
	}
}
