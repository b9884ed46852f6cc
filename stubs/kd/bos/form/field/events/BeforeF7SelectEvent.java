// Host platform stand-in.
package kd.bos.form.field.events;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent {
	private final IDataEntityProperty property;
	private final int row;
	private final FormShowParameter formShowParameter;
	private boolean cancel;

	public BeforeF7SelectEvent(IDataEntityProperty property, int row, FormShowParameter formShowParameter) {
		this.property = property;
		this.row = row;
		this.formShowParameter = formShowParameter;
	}

	public IDataEntityProperty getProperty() {
		return property;
	}

	public int getRow() {
		return row;
	}

	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	public Map<String, Object> getCustomParams() {
		return formShowParameter.getCustomParams();
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
