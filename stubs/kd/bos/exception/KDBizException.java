// Host platform stand-in.
package kd.bos.exception;

public class KDBizException extends KDException {
	public KDBizException(String message) {
		super(message);
	}
}
