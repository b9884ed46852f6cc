// Host platform stand-in.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class Row {
	protected final Map<String, Object> values = new LinkedHashMap<>();

	public Row(Map<String, Object> values) {
		this.values.putAll(values);
	}

	public Object get(String field) {
		return values.get(field);
	}

	/** The raw values (base data as ids), for the host. */
	public Map<String, Object> values() {
		return values;
	}

	public String getString(String field) {
		Object v = get(field);
		return v == null ? null : v.toString();
	}

	public long getLong(String field) {
		Object v = get(field);
		if (v instanceof DynamicObject) {
			return (Long) ((DynamicObject) v).getPkValue();
		}
		return v == null ? 0L : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
	}

	public int getInt(String field) {
		return (int) getLong(field);
	}

	public boolean getBoolean(String field) {
		return QFilter.bool(get(field));
	}

	public BigDecimal getBigDecimal(String field) {
		Object v = get(field);
		return v == null ? BigDecimal.ZERO : new BigDecimal(v.toString());
	}

	public Date getDate(String field) {
		return (Date) get(field);
	}
}
