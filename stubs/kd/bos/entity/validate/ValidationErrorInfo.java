/* Stand-in for the platform's ValidationErrorInfo: one error of an operation, with its row's pk. */
package kd.bos.entity.validate;

public class ValidationErrorInfo {

	private Object pkValue;

	private String errorLevel;

	private String message;

	public Object getPkValue() {
		return pkValue;
	}

	public void setPkValue(Object pkValue) {
		this.pkValue = pkValue;
	}

	public String getErrorLevel() {
		return errorLevel;
	}

	public void setErrorLevel(String errorLevel) {
		this.errorLevel = errorLevel;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
