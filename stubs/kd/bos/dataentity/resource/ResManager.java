// Host platform stand-in.
package kd.bos.dataentity.resource;

public final class ResManager {
	public static String loadKDString(String text, String key, String resource, Object... args) {
		// Returns the text as given in this stub, whereas the platform loads the key's localized
		// string.
		return text;
	}
}
