// Host platform stand-in.
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class Control {
	protected final IFormView view;
	private final String key;

	public Control(IFormView view, String key) {
		this.view = view;
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
