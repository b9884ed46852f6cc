// Host platform stand-in.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;
	/**
	 * Only and-chaining is kept; the platform's QFilter also offers or.
	 */
	private final List<QFilter> ands = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}

	public QFilter and(QFilter filter) {
		ands.add(filter);
		return this;
	}

	public QFilter[] toArray() {
		return new QFilter[] {this};
	}

	public String getProperty() {
		return property;
	}

	public String getCP() {
		return cp;
	}

	public Object getValue() {
		return value;
	}

	/** Whether the values that the function gives for the properties meet this condition and its ands. */
	public boolean test(Function<String, Object> values) {
		Object v = norm(values.apply(property));
		boolean ok;
		switch (cp) {
			case "=":
				ok = eq(v, norm(value));
				break;
			case "!=":
				ok = !eq(v, norm(value));
				break;
			case "in":
			case "not in":
				Collection<?> c = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
				ok = c.stream().anyMatch(x -> eq(v, norm(x))) == "in".equals(cp);
				break;
			default:
				int r = v == null || value == null ? Integer.MIN_VALUE : compare(v, value);
				// Operators with no <, > or =, such as like, never match here, unlike the
				// platform's QFilter.
				ok = r != Integer.MIN_VALUE && (cp.contains("<") && r < 0 || cp.contains(">") && r > 0 || cp.contains("=") && r == 0);
		}
		return ok && ands.stream().allMatch(f -> f.test(values));
	}

	private static Object norm(Object v) {
		if (v instanceof DynamicObject) {
			v = ((DynamicObject) v).getPkValue();
		}
		return v instanceof Number ? new BigDecimal(v.toString()) : v;
	}

	private static boolean eq(Object a, Object b) {
		if (a instanceof Boolean || b instanceof Boolean) {
			return bool(a) == bool(b);
		}
		if (a == null || b == null) {
			return a == b;
		}
		return a instanceof BigDecimal && b instanceof BigDecimal ? ((BigDecimal) a).compareTo((BigDecimal) b) == 0
				: a.toString().equals(b.toString());
	}

	public static boolean bool(Object v) {
		return Boolean.TRUE.equals(v) || "1".equals(String.valueOf(v)) || "true".equals(String.valueOf(v));
	}

	/** Orders numbers, dates and text; null first. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static int compare(Object a, Object b) {
		a = norm(a);
		b = norm(b);
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof BigDecimal && b instanceof BigDecimal || a instanceof Date && b instanceof Date) {
			return ((Comparable) a).compareTo(b);
		}
		return a.toString().compareTo(b.toString());
	}

	@Override
	public String toString() {
		return property + " " + cp + " " + value + (ands.isEmpty() ? "" : " and " + ands);
	}
}
