/* Stand-in for the platform's BeginOperationTransactionArgs; a plug-in may cancel the operation's own work. */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeginOperationTransactionArgs extends OperationArgs {

	private boolean cancelOperation;

	public BeginOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
		super(operationKey, dataEntities);
	}

	public boolean isCancelOperation() {
		return cancelOperation;
	}

	public void setCancelOperation(boolean cancelOperation) {
		this.cancelOperation = cancelOperation;
	}
}
