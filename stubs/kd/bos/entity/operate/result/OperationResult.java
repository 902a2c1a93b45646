/* Stand-in for the platform's OperationResult. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.validate.ValidationErrorInfo;

public class OperationResult {

	private List<Object> successPkIds = new ArrayList<>(10);

	private int billCount;

	private List<String> billNos = new ArrayList<>(10);

	private final List<ValidationErrorInfo> allErrorInfo = new ArrayList<>(10);

	/** False once the result holds an error. */
	public boolean isSuccess() {
		return allErrorInfo.isEmpty();
	}

	/** The error messages, joined. */
	public String getMessage() {
		return allErrorInfo.stream().map(ValidationErrorInfo::getMessage).collect(Collectors.joining("; "));
	}

	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}

	public void setSuccessPkIds(List<Object> successPkIds) {
		this.successPkIds = successPkIds;
	}

	public int getBillCount() {
		return billCount;
	}

	public void setBillCount(int billCount) {
		this.billCount = billCount;
	}

	public List<String> getBillNos() {
		return billNos;
	}

	public void setBillNos(List<String> billNos) {
		this.billNos = billNos;
	}

	public List<ValidationErrorInfo> getAllErrorInfo() {
		return allErrorInfo;
	}

	public void addErrorInfo(ValidationErrorInfo errorInfo) {
		allErrorInfo.add(errorInfo);
	}

	/** Takes in the other result's success pk ids, bill count and errors, and its bill numbers in place of these. */
	public void mergeOperateResult(OperationResult other) {
		successPkIds.addAll(other.successPkIds);
		billCount += other.billCount;
		billNos = other.billNos;
		allErrorInfo.addAll(other.allErrorInfo);
	}
}
