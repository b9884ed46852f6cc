// Stand-in for the host platform.
package kd.bos.dataentity.resource;

public final class ResManager {
	public static String loadKDString(String text, String key, String resource, Object... args) {
		return text;
	}
}
