// Host platform stand-in.
package kd.bos.db.tx;

import kd.bos.host.Store;

public class TXHandle implements AutoCloseable {
	private final Object snapshot = Store.snapshot();
	private boolean rollback;

	public void markRollback() {
		rollback = true;
	}

	@Override
	public void close() {
		// Rollback restores the whole store to its state when the handle was made, not just this
		// transaction's work.
		if (rollback) {
			Store.restore(snapshot);
		}
	}
}
