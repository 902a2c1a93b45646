/* Stand-in for the platform's ObjectUtils. */
package kd.bos.dataentity.utils;

import java.util.Collection;

public final class ObjectUtils {

	private ObjectUtils() {
	}

	/** Null, an empty text or an empty collection. */
	public static boolean isEmpty(Object value) {
		return value == null || value instanceof CharSequence && ((CharSequence) value).length() == 0
				|| value instanceof Collection && ((Collection<?>) value).isEmpty();
	}
}
