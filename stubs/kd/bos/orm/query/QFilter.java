/* Stand-in for the platform's query filter: a field (dotted names allowed) "=" a value, or "in" a collection. */
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

	private final String property;

	private final String cp;

	private final Object value;

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public boolean test(DynamicObject row) {
		Object actual = row.get(property);
		return "in".equals(cp) ? ((Collection<?>) value).contains(actual) : Objects.equals(value, actual);
	}
}
