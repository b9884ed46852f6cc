// Host platform stand-in.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterKeyValueCollections {
	private final String filterKey;
	private final List<Map<String, Object>> values;

	public FilterKeyValueCollections(String filterKey, List<Map<String, Object>> values) {
		this.filterKey = filterKey;
		this.values = values;
	}

	public String getFilterKey() {
		return filterKey;
	}

	public List<Map<String, Object>> createFilterValuesList() {
		return new ArrayList<>(values);
	}
}
