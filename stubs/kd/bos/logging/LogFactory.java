/* Stand-in for the platform's log factory; hands logging on to slf4j. */
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogFactory {

	private LogFactory() {
	}

	public static Log getLog(Class<?> type) {
		Logger logger = LoggerFactory.getLogger(type);
		return logger::info;
	}
}
