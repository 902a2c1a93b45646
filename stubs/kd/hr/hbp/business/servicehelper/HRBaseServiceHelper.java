/*
 * Stand-in for the HR base layer's data service: an in-memory store, one table per entity, keyed
 * by id. It hands out copies, so only a save changes what it holds.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

	private static final Map<String, Map<Long, DynamicObject>> TABLES = new TreeMap<>();

	private static long lastId;

	private final Map<Long, DynamicObject> table;

	public HRBaseServiceHelper(String entityName) {
		table = TABLES.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
	}

	public static Set<String> getEntityNames() {
		return TABLES.keySet();
	}

	public DynamicObject loadOne(Object pk) {
		DynamicObject row = table.get(pk);
		return row == null ? null : copy(row);
	}

	/** The stored rows that pass every filter. */
	public DynamicObject[] query(QFilter... filters) {
		return table.values().stream().filter(row -> Arrays.stream(filters).allMatch(f -> f.test(row)))
				.map(HRBaseServiceHelper::copy).toArray(DynamicObject[]::new);
	}

	/** A row from the store replaces the stored row with its id; any other row, or one without an id, is inserted under a new id. */
	public void save(DynamicObject... rows) {
		for (DynamicObject row : rows) {
			if (!row.getDataEntityState().getFromDatabase() || row.getLong("id") == 0L) {
				row.set("id", ++lastId);
			}
			long id = row.getLong("id");
			lastId = Math.max(lastId, id);
			table.put(id, copy(row));
		}
	}

	public void delete(Object... pks) {
		table.keySet().removeAll(Arrays.asList(pks));
	}

	private static DynamicObject copy(DynamicObject row) {
		DynamicObject copy = new DynamicObject();
		row.forEach((name, value) -> copy.set(name, value instanceof DynamicObject ? copy((DynamicObject) value) : value));
		copy.getDataEntityState().setFromDatabase(true);
		return copy;
	}
}
