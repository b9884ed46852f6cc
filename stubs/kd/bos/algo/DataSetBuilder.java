// Host platform stand-in.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSetBuilder {
	private final String[] fields;
	private final List<Row> rows = new ArrayList<>();

	public DataSetBuilder(String... fields) {
		this.fields = fields;
	}

	public DataSetBuilder append(Object... values) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (int i = 0; i < fields.length; i++) {
			row.put(fields[i], values[i]);
		}
		rows.add(new Row(row));
		return this;
	}

	public DataSet build() {
		return new DataSet(rows);
	}
}
