// Host platform stand-in.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {
	private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

	public BasedataEdit(IFormView view, String key) {
		super(view, key);
	}

	public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
		listeners.add(listener);
	}

	public List<BeforeF7SelectListener> getBeforeF7SelectListeners() {
		return listeners;
	}
}
