/*
 * Reports, for each org and material pair, whether that material's inventory info created in that
 * org has shelf life management turned on.
 */
package kd.qmc.qcnp.business.helper.datasource.freezeservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 库存平台助手
 */
public class InvPlatformHelper {

	/**
	 * 物料在库存组织是否启用保质期管理（物料库存信息）
	 *
	 * @param paraList 每项含 materielId、orgId
	 * @return key 为 orgId_materielId，值为含 success 的 map
	 */
	public static Map<String, Object> checkShelfLife(List<Map<String, Object>> paraList) {
		Set<Object> materialIds = paraList.stream().map(x -> x.get("materielId")).collect(Collectors.toSet());
		// One query covers all the materials; matches are kept as createorg_masterid strings.
		Set<String> shelfLifeKeys = QueryServiceHelper.query("bd_materialinventoryinfo", "createorg,masterid",
				new QFilter("masterid", "in", materialIds).and("enableshelflifemgr", "=", Boolean.TRUE).toArray())
				.stream().map(x -> x.getLong("createorg") + "_" + x.getLong("masterid")).collect(Collectors.toSet());
		Map<String, Object> resMap = new HashMap<>(16);
		for (Map<String, Object> para : paraList) {
			// Keys are built the same way, so org 100 with material 3001 matches createorg 100 and
			// masterid 3001 and gives success true. Pairs with the same key share one entry.
			String key = para.get("orgId") + "_" + para.get("materielId");
			Map<String, Object> result = new HashMap<>(4);
			result.put("success", shelfLifeKeys.contains(key));
			resMap.put(key, result);
		}
		return resMap;
	}
}
