/* Stand-in for the platform's resource manager: gives the default text, with its arguments filled in. */
package kd.bos.dataentity.resource;

public final class ResManager {

	private ResManager() {
	}

	/** Fills both placeholder styles that the callers use: %1$s and {0}. */
	public static String loadKDString(String text, String key, String project, Object... args) {
		String result = args.length == 0 ? text : String.format(text, args);
		for (int i = 0; i < args.length; i++) {
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}
}
