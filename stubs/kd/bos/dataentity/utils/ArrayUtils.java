// Host platform stand-in.
package kd.bos.dataentity.utils;

public class ArrayUtils {
	public static boolean isNotEmpty(Object[] array) {
		return array != null && array.length > 0;
	}
}
