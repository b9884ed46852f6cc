// Host platform stand-in.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {
	private List<QFilter> customQFilters = new ArrayList<>();

	public SetFilterEvent(Object source) {
		super(source);
	}

	public List<QFilter> getCustomQFilters() {
		return customQFilters;
	}

	public void setCustomQFilters(List<QFilter> customQFilters) {
		this.customQFilters = customQFilters;
	}
}
