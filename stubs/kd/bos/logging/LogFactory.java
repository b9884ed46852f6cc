// Host platform stand-in.
package kd.bos.logging;

public final class LogFactory {
	public static Log getLog(Class<?> type) {
		return new Log(type.getName());
	}
}
