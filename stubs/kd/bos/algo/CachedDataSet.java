// Host platform stand-in.
package kd.bos.algo;

import java.util.List;

public class CachedDataSet {
	private final String cacheId;
	private final List<Row> rows;

	CachedDataSet(String cacheId, List<Row> rows) {
		this.cacheId = cacheId;
		this.rows = rows;
	}

	public String getCacheId() {
		return cacheId;
	}

	public int getRowCount() {
		return rows.size();
	}

	public DataSet toDataSet() {
		return new DataSet(rows);
	}
}
