// Host platform stand-in.
package kd.bos.db.tx;

public final class TX {
	public static TXHandle requiresNew() {
		return new TXHandle();
	}
}
