/* Stand-in for the platform's resource manager: gives the default text, with its arguments filled in. */
package kd.bos.dataentity.resource;

public final class ResManager {

	private ResManager() {
	}

	/** Fills the positional format specifiers (%1$s) that the callers use. */
	public static String loadKDString(String text, String key, String project, Object... args) {
		return args.length == 0 ? text : String.format(text, args);
	}
}
