/* Stand-in for the HR base layer's object helpers. */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.utils.ObjectUtils;

public final class HRObjectUtils {

	private HRObjectUtils() {
	}

	public static boolean isEmpty(Object value) {
		return ObjectUtils.isEmpty(value);
	}
}
