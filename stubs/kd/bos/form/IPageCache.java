// Host platform stand-in.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/**
 * A concrete class here, while the platform's IPageCache is an interface.
 */
public class IPageCache {
	private final Map<String, String> values = new HashMap<>();

	public String get(String key) {
		return values.get(key);
	}

	public void put(String key, String value) {
		values.put(key, value);
	}

	public void remove(String key) {
		values.remove(key);
	}
}
