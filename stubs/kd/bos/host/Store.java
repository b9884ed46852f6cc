// Host platform stand-in.
package kd.bos.host;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Store {
	private static Map<String, Map<Long, DynamicObject>> data = new HashMap<>();
	private static long nextId = 100000;

	public static void load(String json) {
		data = new HashMap<>();
		JSONObject root = JSON.parseObject(json);
		for (String entity : root.keySet()) {
			for (Object o : root.getJSONArray(entity)) {
				save(toObject((JSONObject) o, new DynamicObjectType(entity, entity)));
			}
		}
	}

	private static DynamicObject toObject(JSONObject json, DynamicObjectType type) {
		DynamicObject obj = new DynamicObject(type);
		for (String key : json.keySet()) {
			Object v = json.get(key);
			if (v instanceof JSONArray) {
				DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(key, type.getEntity()));
				obj.set(key, rows);
				for (Object row : (JSONArray) v) {
					rows.add(toObject((JSONObject) row, rows.getDynamicObjectType()));
				}
				continue;
			}
			if (v instanceof Integer) {
				v = ((Integer) v).longValue();
			} else if (v instanceof String && ((String) v).matches("\\d{4}-\\d\\d-\\d\\d")) {
				try {
					v = new SimpleDateFormat("yyyy-MM-dd").parse((String) v);
				} catch (ParseException e) {
					throw new IllegalArgumentException(e);
				}
			}
			obj.set(key, v);
		}
		return obj;
	}

	private static Map<Long, DynamicObject> table(String entity) {
		return data.computeIfAbsent(entity, k -> new LinkedHashMap<>());
	}

	public static DynamicObject find(String entity, Object id) {
		DynamicObject obj = table(entity).get(((Number) id).longValue());
		return obj == null ? null : obj.copy();
	}

	/** Gives ids (and entry rows a seq) and stores a copy. */
	public static void save(DynamicObject obj) {
		if ((Long) obj.getPkValue() == 0L) {
			obj.set("id", ++nextId);
		}
		for (Object v : obj.values().values()) {
			if (v instanceof DynamicObjectCollection) {
				DynamicObjectCollection rows = (DynamicObjectCollection) v;
				for (int i = 0; i < rows.size(); i++) {
					if ((Long) rows.get(i).getPkValue() == 0L) {
						rows.get(i).set("id", ++nextId);
					}
					rows.get(i).set("seq", i + 1L);
				}
			}
		}
		data = new HashMap<>(data);
		Map<Long, DynamicObject> table = new LinkedHashMap<>(table(obj.getDataEntityType().getName()));
		table.put((Long) obj.getPkValue(), obj.copy());
		data.put(obj.getDataEntityType().getName(), table);
	}

	/** Writes never change a snapshot, so it can be put back. */
	public static Object snapshot() {
		return data;
	}

	@SuppressWarnings("unchecked")
	public static void restore(Object snapshot) {
		data = (Map<String, Map<Long, DynamicObject>>) snapshot;
	}

	/** The value of a path ("org.id", "materialentry.seq") on an object and entry row. */
	public static Object value(DynamicObject obj, DynamicObject entryRow, String path) {
		Object cur = obj;
		for (String part : path.split("\\.")) {
			if (!(cur instanceof DynamicObject)) {
				return null;
			}
			DynamicObject o = (DynamicObject) cur;
			cur = entryRow != null && o == obj && part.equals(Meta.entryOf(entityOf(obj), part)) ? entryRow : o.get(part);
		}
		return cur instanceof DynamicObject ? ((DynamicObject) cur).getPkValue() : cur;
	}

	private static String entityOf(DynamicObject obj) {
		return obj.getDataEntityType().getEntity();
	}

	/** The (object, entry row) pairs passing the filters, over the entry the text names. */
	public static List<DynamicObject[]> select(String entity, String text, QFilter... filters) {
		String all = text + Arrays.toString(filters);
		String entry = null;
		for (String e : Meta.map(Meta.form(entity), "entries").keySet()) {
			entry = all.contains(e + ".") ? e : entry;
		}
		List<DynamicObject[]> result = new ArrayList<>();
		for (DynamicObject stored : table(entity).values()) {
			DynamicObject obj = stored.copy();
			List<DynamicObject> rows = entry == null ? Collections.singletonList(null) : obj.getDynamicObjectCollection(entry);
			for (DynamicObject row : rows) {
				if (Arrays.stream(filters).allMatch(f -> f == null || f.test(p -> value(obj, row, p)))) {
					result.add(new DynamicObject[] {obj, row});
				}
			}
		}
		return result;
	}

	public static List<DynamicObject> load(String entity, String orderBy, QFilter... filters) {
		List<DynamicObject> objects = new ArrayList<>();
		for (DynamicObject[] pair : select(entity, "", filters)) {
			if (!objects.contains(pair[0])) {
				objects.add(pair[0]);
			}
		}
		if (orderBy != null && !orderBy.isEmpty()) {
			objects.sort(comparator(Arrays.asList(orderBy.split(","))));
		}
		return objects;
	}

	public static Comparator<kd.bos.algo.Row> comparator(List<String> fields) {
		return (a, b) -> {
			for (String f : fields) {
				int c = QFilter.compare(a.get(f.trim()), b.get(f.trim()));
				if (c != 0) {
					return c;
				}
			}
			return 0;
		};
	}
}
