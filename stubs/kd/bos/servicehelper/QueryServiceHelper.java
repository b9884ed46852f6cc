// Host platform stand-in: flat queries. Each row holds the selected fields ("a.b" and
// "field alias" allowed), base data as ids, one row per row of the entry that a field names.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
		DynamicObjectCollection rows = new DynamicObjectCollection(null);
		if (filters == null) {
			filters = new QFilter[0];
		}
		for (DynamicObject[] pair : Store.select(entity, selectFields, filters)) {
			Map<String, Object> values = new HashMap<>();
			for (String field : selectFields.split(",")) {
				String[] nameAlias = field.trim().split("\\s+");
				values.put(nameAlias[nameAlias.length - 1], Store.value(pair[0], pair[1], nameAlias[0]));
			}
			DynamicObject row = new DynamicObject(null);
			values.forEach(row::set);
			rows.add(row);
		}
		return rows;
	}

	public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
		return new DataSet(query(entity, selectFields, filters));
	}
}
