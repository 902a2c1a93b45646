/*
 * Stand-in for the platform's DynamicObject: a row of named values. A dotted name walks through
 * the referenced rows it holds; a missing value reads as null, 0 or false.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class DynamicObject extends LinkedHashMap<String, Object> {

	private final transient DataEntityState dataEntityState = new DataEntityState();

	public Object get(String name) {
		int dot = name.indexOf('.');
		if (dot < 0) {
			return super.get(name);
		}
		Object ref = super.get(name.substring(0, dot));
		return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
	}

	public void set(String name, Object value) {
		put(name, value);
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : String.valueOf(value);
	}

	public long getLong(String name) {
		Object value = get(name);
		return value instanceof Number ? ((Number) value).longValue() : value == null ? 0L : Long.parseLong(value.toString());
	}

	public int getInt(String name) {
		return (int) getLong(name);
	}

	public boolean getBoolean(String name) {
		Object value = get(name);
		return value != null && Boolean.parseBoolean(value.toString());
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public Object getPkValue() {
		return get("id");
	}

	public DataEntityState getDataEntityState() {
		return dataEntityState;
	}

	/** Whether the row was read from the store, so that a save replaces the stored row. */
	public static class DataEntityState {

		private boolean fromDatabase;

		public boolean getFromDatabase() {
			return fromDatabase;
		}

		public void setFromDatabase(boolean fromDatabase) {
			this.fromDatabase = fromDatabase;
		}
	}
}
