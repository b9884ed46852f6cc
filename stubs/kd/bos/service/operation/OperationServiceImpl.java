// Host platform stand-in: runs an entity's operation plug-ins (metadata "operations") on
// stored objects; errors they add or throw go into the result.
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.host.Meta;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

public class OperationServiceImpl {
	public OperationResult localInvokeOperation(String operationKey, String entity, Object[] ids, OperateOption option) {
		OperationResult result = new OperationResult();
		DynamicObject[] objects = BusinessDataServiceHelper.load(ids, MetadataServiceHelper.getDataEntityType(entity));
		for (String className : Meta.list(Meta.map(Meta.form(entity), "operations"), operationKey)) {
			AbstractOperationServicePlugIn plugin = Meta.create(className, AbstractOperationServicePlugIn.class);
			plugin.setOperationResult(result);
			try {
				// Only this plug-in event runs here; the platform also raises the other operation
				// events, such as endOperationTransaction.
				plugin.beginOperationTransaction(new BeginOperationTransactionArgs(objects));
			} catch (RuntimeException e) {
				result.addErrorInfo(String.valueOf(e.getMessage()));
			}
		}
		if (result.isSuccess()) {
			for (DynamicObject o : objects) {
				result.getSuccessPkIds().add(o.getPkValue());
			}
		}
		return result;
	}
}
