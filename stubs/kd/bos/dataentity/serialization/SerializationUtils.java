/* Stand-in for the platform's serialization helper; hands JSON on to Gson. */
package kd.bos.dataentity.serialization;

import com.google.gson.Gson;

public final class SerializationUtils {

	private SerializationUtils() {
	}

	public static <T> T fromJsonString(String json, Class<T> type) {
		return new Gson().fromJson(json, type);
	}
}
