// Host platform stand-in.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class DataSet {
	private final List<Row> rows;
	private int next;

	public DataSet(List<? extends Row> rows) {
		this.rows = new ArrayList<>(rows);
	}

	public boolean hasNext() {
		return next < rows.size();
	}

	public Row next() {
		return rows.get(next++);
	}

	public boolean isEmpty() {
		return rows.isEmpty();
	}

	public DataSet orderBy(String[] fields) {
		List<Row> sorted = new ArrayList<>(rows.subList(next, rows.size()));
		sorted.sort(Store.comparator(Arrays.asList(fields)));
		return new DataSet(sorted);
	}

	public DataSet filter(QFilter filter) {
		return new DataSet(rows.subList(next, rows.size()).stream().filter(r -> filter.test(r::get)).collect(Collectors.toList()));
	}

	/**
	 * Does nothing in this stub, whereas the platform's DataSet frees its resources on close.
	 */
	public void close() {
	}

	public CachedDataSet cache() {
		return Algo.cache(rows.subList(next, rows.size()));
	}
}
