// Stand-in for the host platform.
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

	/** The form, bill or entity of this id; an empty one when the metadata has none. */
	public static JSONObject form(String id) {
		JSONObject form = META.getJSONObject("forms").getJSONObject(id);
		return form == null ? new JSONObject() : form;
	}

	/** The entity a base-data field of this entity refers to, or null. */
	public static String ref(String entity, String field) {
		JSONObject refs = form(entity).getJSONObject("basedata");
		return refs == null ? null : refs.getString(field);
	}

	/** The entry of this entity that holds the field, or null for a head field. */
	public static String entryOf(String entity, String field) {
		JSONObject entries = form(entity).getJSONObject("entries");
		if (entries != null) {
			for (String entry : entries.keySet()) {
				if (entry.equals(field) || entries.getJSONArray(entry).contains(field)) {
					return entry;
				}
			}
		}
		return null;
	}

	public static List<String> list(JSONObject owner, String key) {
		JSONArray array = owner == null ? null : owner.getJSONArray(key);
		return array == null ? new ArrayList<>() : array.toJavaList(String.class);
	}

	public static JSONObject rule(String source, String target) {
		for (Object rule : META.getJSONArray("rules")) {
			JSONObject r = (JSONObject) rule;
			if (source.equals(r.getString("source")) && target.equals(r.getString("target"))) {
				return r;
			}
		}
		throw new IllegalArgumentException("no conversion rule " + source + " -> " + target);
	}

	public static JSONObject root() {
		return META;
	}

	/** Creates a plug-in by class name, as the host does for every plug-in in the metadata. */
	public static <T> T create(String className, Class<T> type) {
		try {
			return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
