// Host platform stand-in.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class EntryGrid extends Control {
	private final List<EntryGridBindDataListener> bindListeners = new ArrayList<>();
	private final List<RowClickEventListener> clickListeners = new ArrayList<>();
	private int[] selectRows = new int[0];

	public EntryGrid(IFormView view, String key) {
		super(view, key);
	}

	public void addDataBindListener(EntryGridBindDataListener listener) {
		bindListeners.add(listener);
	}

	public void addRowClickListener(RowClickEventListener listener) {
		clickListeners.add(listener);
	}

	public int[] getSelectRows() {
		return selectRows;
	}

	/**
	 * Only records the rows here, while the platform also selects them in the grid the user sees.
	 */
	public void selectRows(int... rows) {
		selectRows = rows;
	}

	/** A click on a row: it becomes the current row, then the listeners run. */
	public void entryRowClick(int row) {
		view.getModel().setEntryCurrentRowIndex(getKey(), row);
		RowClickEvent e = new RowClickEvent(this, row);
		clickListeners.forEach(l -> l.entryRowClick(e));
	}

	/** The host binds the grid's rows when the form is shown. */
	public void bindData() {
		DynamicObjectCollection rows = view.getModel().getEntryEntity(getKey());
		List<RowDataEntity> rowData = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			rowData.add(new RowDataEntity(i, rows.get(i)));
		}
		EntryGridBindDataEvent e = new EntryGridBindDataEvent(this, rowData);
		bindListeners.forEach(l -> l.entryGridBindData(e));
	}
}
