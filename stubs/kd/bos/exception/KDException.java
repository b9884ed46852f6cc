// Host platform stand-in.
package kd.bos.exception;

public class KDException extends RuntimeException {
	public KDException(String message) {
		super(message);
	}
}
