/*
 * Stand-in for the platform's validator base. The operation runner hands it the rows, the key, the
 * option and the result; each error goes into the result and marks its row as failed.
 */
package kd.bos.entity.validate;

import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;

public abstract class AbstractValidator {

	private ExtendedDataEntity[] dataEntities;

	private String operateKey;

	private OperateOption option;

	private OperationResult result;

	private Set<ExtendedDataEntity> failed;

	public abstract void validate();

	public void validate(ExtendedDataEntity[] dataEntities, String operateKey, OperateOption option,
			OperationResult result, Set<ExtendedDataEntity> failed) {
		this.dataEntities = dataEntities;
		this.operateKey = operateKey;
		this.option = option;
		this.result = result;
		this.failed = failed;
		validate();
	}

	public ExtendedDataEntity[] getDataEntities() {
		return dataEntities;
	}

	public String getOperateKey() {
		return operateKey;
	}

	public OperateOption getOption() {
		return option;
	}

	protected void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
		addError(dataEntity, ErrorLevel.Error, message);
	}

	protected void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
		addError(dataEntity, ErrorLevel.FatalError, message);
	}

	private void addError(ExtendedDataEntity dataEntity, ErrorLevel level, String message) {
		ValidationErrorInfo info = new ValidationErrorInfo();
		info.setPkValue(dataEntity.getDataEntity().getPkValue());
		info.setErrorLevel(level.toString());
		info.setMessage(message);
		result.addErrorInfo(info);
		failed.add(dataEntity);
	}
}
