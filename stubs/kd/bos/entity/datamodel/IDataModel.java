// Host platform stand-in: the data model of a view. A field read or written with a row
// index belongs to the entry that the metadata names for it; a change fires propertyChanged.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.host.Meta;

public class IDataModel {
	private final IFormView view;
	private final DynamicObject data;
	private final Map<String, Integer> currentRows = new HashMap<>();

	public IDataModel(IFormView view, DynamicObject data) {
		this.view = view;
		this.data = data;
	}

	public DynamicObject getDataEntity() {
		return data;
	}

	public DynamicObjectCollection getEntryEntity(String entry) {
		return data.getDynamicObjectCollection(entry);
	}

	private DynamicObject owner(String field, int row) {
		String entry = Meta.entryOf(view.getEntityId(), field);
		if (entry == null) {
			return data;
		}
		DynamicObjectCollection rows = getEntryEntity(entry);
		return row >= 0 && row < rows.size() ? rows.get(row) : null;
	}

	public Object getValue(String field, int row) {
		DynamicObject owner = owner(field, row);
		return owner == null ? null : owner.get(field);
	}

	/**
	 * An entry field goes to row 0 in this stub, whereas the platform uses the entry's current
	 * row.
	 */
	public void setValue(String field, Object value) {
		setValue(field, value, 0);
	}

	public void setValue(String field, Object value, int row) {
		owner(field, row).set(field, value);
		// Fires even for an unchanged value in this stub, whereas the platform raises
		// propertyChanged only on a real change.
		PropertyChangedArgs e = new PropertyChangedArgs(() -> field, new ChangeData(row, getValue(field, row)));
		view.fire(p -> p.propertyChanged(e));
	}

	public int getEntryCurrentRowIndex(String entry) {
		return currentRows.getOrDefault(entry, 0);
	}

	public void setEntryCurrentRowIndex(String entry, int row) {
		currentRows.put(entry, row);
	}

	public void deleteEntryData(String entry) {
		getEntryEntity(entry).clear();
	}

	/** Adds a row to the entry and fires afterAddRow; returns its index. */
	public int createNewEntryRow(String entry) {
		DynamicObjectCollection rows = getEntryEntity(entry);
		DynamicObject row = rows.addNew();
		row.set("seq", (long) rows.size());
		AfterAddRowEventArgs e = new AfterAddRowEventArgs(() -> entry, new RowDataEntity(rows.size() - 1, row));
		view.fire(p -> p.afterAddRow(e));
		return rows.size() - 1;
	}
}
