// Host platform stand-in.
package kd.bos.form.control.events;

import java.util.List;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.orm.query.QFilter;

public class SearchClickEvent {
	private final FilterParameter filterParameter;
	private final List<QFilter> fastQFilters;

	public SearchClickEvent(FilterParameter filterParameter, List<QFilter> fastQFilters) {
		this.filterParameter = filterParameter;
		this.fastQFilters = fastQFilters;
	}

	public FilterParameter getFilterParameter() {
		return filterParameter;
	}

	public List<QFilter> getFastQFilters() {
		return fastQFilters;
	}
}
