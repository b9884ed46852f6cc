// Stand-in for the host platform.
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {
	default void entryGridBindData(EntryGridBindDataEvent e) {
	}
}
