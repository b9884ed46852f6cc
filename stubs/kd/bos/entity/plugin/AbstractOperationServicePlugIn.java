// Host platform stand-in.
package kd.bos.entity.plugin;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {
	private OperationResult operationResult;

	public void setOperationResult(OperationResult operationResult) {
		this.operationResult = operationResult;
	}

	public OperationResult getOperationResult() {
		return operationResult;
	}

	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
	}
}
