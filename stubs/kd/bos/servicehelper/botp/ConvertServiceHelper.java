// Host platform stand-in: pushes bills through a metadata rule; targets split by the head group
// key's fields (else one per source bill) and are not saved.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildGroupModeEventArgs;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ConvertServiceHelper {
	public static DynamicObject[] push(String source, String target, Object[] sourceIds, OperateOption option) {
		JSONObject rule = Meta.rule(source, target);
		List<AbstractConvertPlugIn> plugins = new ArrayList<>();
		for (String className : Meta.list(rule, "plugins")) {
			AbstractConvertPlugIn plugin = Meta.create(className, AbstractConvertPlugIn.class);
			plugin.init(option, new DynamicObjectType(target, target));
			plugins.add(plugin);
		}
		BeforeBuildGroupModeEventArgs group = new BeforeBuildGroupModeEventArgs();
		// Of the convert plug-in events only beforeBuildGroupMode and afterConvert are raised; the
		// platform raises others too, such as afterFieldMapping.
		plugins.forEach(p -> p.beforeBuildGroupMode(group));
		String sourceEntry = rule.getString("sourceentry");
		String targetEntry = rule.getString("targetentry");
		JSONObject map = Meta.map(rule, "map");
		Map<String, DynamicObject> targets = new LinkedHashMap<>();
		for (Object id : sourceIds) {
			DynamicObject src = Store.find(source, id);
			List<DynamicObject> rows = sourceEntry == null ? Collections.singletonList(null) : src.getDynamicObjectCollection(sourceEntry);
			for (DynamicObject row : rows) {
				StringBuilder key = new StringBuilder(group.getHeadGroupKey().isEmpty() ? String.valueOf(id) : "");
				for (String field : group.getHeadGroupKey().split(",")) {
					key.append(field.isEmpty() ? "" : Store.value(row, null, field)).append('|');
				}
				DynamicObject bill = targets.computeIfAbsent(key.toString(), k -> {
					DynamicObject t = BusinessDataServiceHelper.newDynamicObject(target);
					Meta.list(rule, "head").forEach(f -> t.set(f, src.values().get(f)));
					t.set("billstatus", "A");
					return t;
				});
				if (row != null) {
					DynamicObject targetRow = bill.getDynamicObjectCollection(targetEntry).addNew();
					// Every source row field is copied by name before the rule's map, whereas the
					// platform copies only the mapped fields.
					row.values().forEach((f, v) -> targetRow.set(f, v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v));
					map.forEach((to, from) -> targetRow.set(to, row.values().get(from)));
					targetRow.set("id", 0L);
					targetRow.set("srcbillentity", source);
					targetRow.set("srcbillid", src.getPkValue());
					targetRow.set("srcbillentryid", row.getPkValue());
				}
			}
		}
		List<DynamicObject> bills = new ArrayList<>(targets.values());
		AfterConvertEventArgs after = new AfterConvertEventArgs(new ExtendedDataEntitySet(target, bills));
		plugins.forEach(p -> p.afterConvert(after));
		return bills.toArray(new DynamicObject[0]);
	}
}
