/*
 * Static helpers for inventory inspection schemes and their results: loading schemes, stamping the
 * run log on a scheme, showing the generated plan list, removing rows from execution detail bills
 * and switching the in-check flag on inspection info records. setExeLog only changes the object,
 * so the caller must save the scheme.
 */
package kd.qmc.qcbd.business.commonmodel.helper.invhelper;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 库存检验助手
 */
public class InventoryInspHelper {

	private static final String INSPINFO = "qcnp_invinspinfo";
	private static final String INSPECT_PLAN = "qcnp_invinspectplan";

	public static DynamicObject[] getInvSchemes(QFilter filter, String... orderBy) {
		// Only the id property is loaded; the orderBy parts are joined with commas into one sort
		// string.
		return BusinessDataServiceHelper.load("qcbd_invimpschem", "id", filter.toArray(), String.join(",", orderBy));
	}

	/**
	 * 记录方案的执行日志（A 成功，B 失败），由调用方保存
	 */
	public static void setExeLog(DynamicObject invScheme, String exeStatus, String exeMsg) {
		invScheme.set("exestatus", exeStatus);
		invScheme.set("exetime", new Date());
		invScheme.set("exemsg", exeMsg);
	}

	public static void showInspectPlanList(IFormView view, List targetIds) {
		ListShowParameter showParameter = new ListShowParameter();
		showParameter.setBillFormId(INSPECT_PLAN);
		showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", targetIds));
		showParameter.setCustomParam("fromInvScheme", Boolean.TRUE);
		view.showForm(showParameter);
	}

	public static void deleteImminvEntry(Set<Long> billIds, Set<Long> entryIds) {
		// With no bills there is nothing to load or save, so the method returns before any query.
		if (billIds.isEmpty()) {
			return;
		}
		DynamicObject[] invModels = BusinessDataServiceHelper.load("qcnp_imminv_model", "id",
				new QFilter("id", "in", billIds).toArray(), null);
		for (DynamicObject invModel : invModels) {
			// Only detail rows whose id is in entryIds are removed; the rest of each bill is saved
			// as it was.
			invModel.getDynamicObjectCollection("exedetail").removeIf(x -> entryIds.contains((Long) x.getPkValue()));
		}
		SaveServiceHelper.save(invModels);
	}

	/**
	 * 设置库存（按即时库存）或物料（按物料主数据）检验信息的检验中标记；
	 * 忽略的请检单以外仍在检验中的请检单所持有的，保持不变
	 */
	public static void updateInvInspInfos(Set<Long> invIds, Set<Long> materialIds, Boolean incheck, Set<Long> ignoreIds) {
		if (invIds.isEmpty() && materialIds.isEmpty()) {
			return;
		}
		// These collect the ids still held by in-check plans outside ignoreIds, whose records must
		// keep their flag. A returned row with nowinvid > 0 counts as an inventory hold; any other
		// row counts as a material hold.
		Set<Long> heldInvIds = new HashSet<>();
		Set<Long> heldMatIds = new HashSet<>();
		QFilter heldFilter = new QFilter("id", "not in", ignoreIds).and("materialentry.incheck", "=", Boolean.TRUE);
		for (DynamicObject row : QueryServiceHelper.query(INSPECT_PLAN, "materialentry.nowinvid,materialentry.materialid",
				heldFilter.toArray())) {
			if (row.getLong("materialentry.nowinvid") > 0) {
				heldInvIds.add(row.getLong("materialentry.nowinvid"));
			} else {
				heldMatIds.add(row.getLong("materialentry.materialid"));
			}
		}
		// Example: invIds {4001, 4002}, with another plan in check on 4002, leaves only 4001 to
		// update.
		Set<Long> invSet = invIds.stream().filter(x -> !heldInvIds.contains(x)).collect(Collectors.toSet());
		Set<Long> matSet = materialIds.stream().filter(x -> !heldMatIds.contains(x)).collect(Collectors.toSet());
		// Source A records match on inventoryid and source B records on materialid; both lists are
		// merged and saved in one call.
		List<DynamicObject> inspInfos = Arrays.stream(BusinessDataServiceHelper.load(INSPINFO, "id",
				new QFilter("datasource", "=", "A").and("inventoryid", "in", invSet).toArray(), null)).collect(Collectors.toList());
		inspInfos.addAll(Arrays.asList(BusinessDataServiceHelper.load(INSPINFO, "id",
				new QFilter("datasource", "=", "B").and("materialid", "in", matSet).toArray(), null)));
		inspInfos.forEach(x -> x.set("incheck", incheck));
		SaveServiceHelper.save(inspInfos.toArray(new DynamicObject[0]));
	}
}
