// Host platform stand-in.
package kd.bos.form.container;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class Tab extends Control {
	public Tab(IFormView view, String key) {
		super(view, key);
	}

	/**
	 * Does nothing here, while the platform's Tab switches the form to the given tab page.
	 */
	public void activeTab(String tabKey) {
	}
}
