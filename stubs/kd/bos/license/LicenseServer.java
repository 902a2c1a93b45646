/*
 * Stand-in for the licence server that holds, gives and releases person certificates. It always
 * refuses: every person asked about is refused, no person holds a certificate, none is given and
 * none is released. Nothing sets it otherwise.
 */
package kd.bos.license;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class LicenseServer {

	private LicenseServer() {
	}

	/** The persons refused outright: all of them. */
	public static Set<Long> refused(Collection<Long> personIds) {
		return new HashSet<>(personIds);
	}

	/** The persons that hold a certificate: none. */
	public static Set<Long> holders(Collection<Long> personIds) {
		return new HashSet<>();
	}

	/** The ids given a certificate: none. */
	public static Set<Long> take(Collection<Long> ids) {
		return new HashSet<>();
	}

	/** The ids whose certificate is released: none. */
	public static Set<Long> release(Collection<Long> ids) {
		return new HashSet<>();
	}
}
