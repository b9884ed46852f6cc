// Host platform stand-in.
package kd.bos.filter;

import kd.bos.entity.filter.FilterKeyValueCollections;

public class FilterContainerFilterValues {
	private final FilterKeyValueCollections fast;
	private final FilterKeyValueCollections other;

	public FilterContainerFilterValues(FilterKeyValueCollections fast, FilterKeyValueCollections other) {
		this.fast = fast;
		this.other = other;
	}

	public FilterKeyValueCollections getFastFilterValues() {
		return fast;
	}

	public FilterKeyValueCollections getOtherFilterValues() {
		return other;
	}
}
