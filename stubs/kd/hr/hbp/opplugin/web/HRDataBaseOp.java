/*
 * Stand-in for the HR base layer's operation plug-in base: empty event methods, and the option and
 * result of the call that the operation runner hands in.
 */
package kd.hr.hbp.opplugin.web;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public abstract class HRDataBaseOp {

	private OperateOption option;

	private OperationResult operationResult;

	public void initialize(OperateOption option, OperationResult operationResult) {
		this.option = option;
		this.operationResult = operationResult;
	}

	public OperateOption getOption() {
		return option;
	}

	public OperationResult getOperationResult() {
		return operationResult;
	}

	public void onPreparePropertys(PreparePropertysEventArgs args) {
	}

	public void onAddValidators(AddValidatorsEventArgs args) {
	}

	public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
	}

	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
	}

	public void endOperationTransaction(EndOperationTransactionArgs args) {
	}

	public void afterExecuteOperationTransaction(AfterOperationArgs args) {
	}
}
