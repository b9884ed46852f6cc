// Host platform stand-in: a filter container with the columns of its filter entity. A
// condition is a map {FieldName, Compare, Value (a list)}; a base-data column filters by id.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class FilterContainer extends Control {
	private final List<Consumer<SearchClickEvent>> searchListeners = new ArrayList<>();
	private final List<Consumer<SetFilterEvent>> setFilterListeners = new ArrayList<>();
	private final List<Consumer<FilterContainerInitArgs>> initListeners = new ArrayList<>();
	private final Map<String, FilterColumn> columns = new LinkedHashMap<>();
	private String entityId;
	private FilterContainerFilterValues cachedValues;

	public FilterContainer(IFormView view, String key) {
		super(view, key);
	}

	public void setBillFormId(String billFormId) {
		this.entityId = billFormId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public void addSearchClickListener(Consumer<SearchClickEvent> listener) {
		searchListeners.add(listener);
	}

	public void addSetFilterListeners(Consumer<SetFilterEvent> listener) {
		setFilterListeners.add(listener);
	}

	/**
	 * The listener is dropped here, while the platform's filter container calls it before a
	 * base-data filter field opens its selection list.
	 */
	public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
	}

	public void addFilterContainerInitListener(Consumer<FilterContainerInitArgs> listener) {
		initListeners.add(listener);
	}

	/** The host's init; the columns' default values become the cached filter. */
	public void init() {
		JSONObject fields = Meta.map(Meta.form(entityId), "filters");
		for (String field : fields.keySet()) {
			String ref = fields.getString(field);
			columns.put(field, ref.isEmpty() ? new FilterColumn(field) : new CommonBaseDataFilterColumn(field, ref));
		}
		FilterContainerInitArgs args = new FilterContainerInitArgs(new ArrayList<>(columns.values()));
		initListeners.forEach(l -> l.accept(args));
		List<Map<String, Object>> defaults = new ArrayList<>();
		for (FilterColumn column : columns.values()) {
			if (column.getDefaultValues().length > 0) {
				defaults.add(condition(column.getFieldName(), "in", column.getDefaultValues()));
			}
		}
		cachedValues = new FilterContainerFilterValues(new FilterKeyValueCollections("", new ArrayList<>()),
				new FilterKeyValueCollections("schemefilter", defaults));
	}

	public static Map<String, Object> condition(String field, String compare, Object... values) {
		Map<String, Object> condition = new HashMap<>();
		condition.put("FieldName", field);
		condition.put("Compare", compare);
		condition.put("Value", Arrays.asList(values));
		return condition;
	}

	public FilterContainerFilterValues getCachedFilterValues() {
		return cachedValues;
	}

	/** A user's search; its conditions become the cached filter. */
	public void search(List<Map<String, Object>> fast, List<Map<String, Object>> conditions) {
		cachedValues = new FilterContainerFilterValues(new FilterKeyValueCollections("", fast),
				new FilterKeyValueCollections("customfilter", conditions));
		commonSearch(fast, conditions, entityId);
	}

	public void commonSearch(List<Map<String, Object>> fast, List<Map<String, Object>> other, String formId) {
		SearchClickEvent e = new SearchClickEvent(new FilterParameter(toFilters(other)), toFilters(fast));
		searchListeners.forEach(l -> l.accept(e));
	}

	public void schemeSearch(List<Map<String, Object>> fast, List<Map<String, Object>> other, String formId) {
		commonSearch(fast, other, formId);
	}

	private List<QFilter> toFilters(List<Map<String, Object>> conditions) {
		List<QFilter> filters = new ArrayList<>();
		for (Map<String, Object> c : conditions) {
			String field = (String) c.get("FieldName");
			List<?> values = (List<?>) c.get("Value");
			if (columns.get(field) instanceof CommonBaseDataFilterColumn) {
				field = field.substring(0, field.indexOf('.')) + ".id";
			}
			filters.add(new QFilter(field, (String) c.get("Compare"), "in".equals(c.get("Compare")) ? values : values.get(0)));
		}
		return filters;
	}

	/** The drop-down of a base-data column. */
	public List<DynamicObject> dropDown(String field) {
		CommonBaseDataFilterColumn column = (CommonBaseDataFilterColumn) columns.get(field);
		SetFilterEvent e = new SetFilterEvent(column);
		setFilterListeners.forEach(l -> l.accept(e));
		return Store.load(column.getRefEntity(), null, e.getCustomQFilters().toArray(new QFilter[0]));
	}
}
