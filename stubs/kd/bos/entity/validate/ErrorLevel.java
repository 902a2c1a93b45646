/* Stand-in for the platform's error levels. */
package kd.bos.entity.validate;

public enum ErrorLevel {
	Error, FatalError
}
