// Host platform stand-in.
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {
	default void entryGridBindData(EntryGridBindDataEvent e) {
	}
}
