// Host platform stand-in.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class Meta {
	private static final JSONObject META = read();

	private static JSONObject read() {
		try (InputStream in = Meta.class.getResourceAsStream("/metadata.json")) {
			return JSON.parseObject(in, JSONObject.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The form or entity; empty when the metadata has none. */
	public static JSONObject form(String id) {
		return map(META.getJSONObject("forms"), id);
	}

	/** The object under the key; empty when there is none. */
	public static JSONObject map(JSONObject owner, String key) {
		JSONObject map = owner.getJSONObject(key);
		return map == null ? new JSONObject() : map;
	}

	/** The entity a base-data field of this entity refers to, or null. */
	public static String ref(String entity, String field) {
		return map(form(entity), "basedata").getString(field);
	}

	/** The entry of this entity that holds the field, or null for a head field. */
	public static String entryOf(String entity, String field) {
		JSONObject entries = map(form(entity), "entries");
		for (String entry : entries.keySet()) {
			if (entry.equals(field) || entries.getJSONArray(entry).contains(field)) {
				return entry;
			}
		}
		return null;
	}

	public static List<String> list(JSONObject owner, String key) {
		JSONArray array = owner.getJSONArray(key);
		return array == null ? new ArrayList<>() : array.toJavaList(String.class);
	}

	public static JSONObject rule(String source, String target) {
		for (Object rule : META.getJSONArray("rules")) {
			JSONObject r = (JSONObject) rule;
			if (source.equals(r.getString("source")) && target.equals(r.getString("target"))) {
				return r;
			}
		}
		throw new IllegalArgumentException(source + target);
	}

	public static JSONObject root() {
		return META;
	}

	public static <T> T create(String className, Class<T> type) {
		try {
			return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
