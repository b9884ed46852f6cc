/*
 * Finds every inspection scheme record of qcbd_invimpschem whose status is C and whose enable and
 * autoexec flags are 1, then runs the "autoexec" operation on all their ids in one local call.
 * With no current organization the query covers all schemes; otherwise the base data filter limits
 * it to the schemes that organization may use. An empty result or a failed operation ends the run
 * with a KDBizException.
 */
package kd.qmc.qcnp.formplugin.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.qmc.qcbd.business.commonmodel.helper.invhelper.InventoryInspHelper;
import kd.qmc.qcbd.common.util.OperationPrompt;

public class InventoryInspectionScheduledTask extends AbstractTask {
	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
		List<Long> ids = new ArrayList<>();
		if (RequestContext.get().getOrgId() == 0) {
			// 组织为0，则查询所有已启用、已审核、已启用自动执行的执行方案
			QFilter qfilters = new QFilter("status", "=", "C");
			qfilters.and("enable", "=", "1");
			qfilters.and("autoexec", "=", "1");
			DynamicObjectCollection invSchemeCols = QueryServiceHelper.query("qcbd_invimpschem", "id",
					qfilters.toArray());
			for (DynamicObject invSchemeCol : invSchemeCols) {
				ids.add(invSchemeCol.getLong("id"));
			}
		} else {
			// Only the base data filter comes from the organization; the three conditions added
			// after it match the org-zero branch.
			QFilter filter = BaseDataServiceHelper.getBaseDataFilter("qcbd_invimpschem", RequestContext.get().getOrgId());
			filter.and("status", "=", "C");
			filter.and("enable", "=", "1");
			filter.and("autoexec", "=", "1");
			DynamicObject[] invSchemes = InventoryInspHelper.getInvSchemes(filter);
			for (DynamicObject invScheme : invSchemes) {
				ids.add(invScheme.getLong("id"));
			}
		}
		// Throwing here makes a run that finds nothing report a failure instead of invoking the
		// operation with no ids.
		if (ids.size() == 0) {
			throw new KDBizException(ResManager.loadKDString("未找到可自动执行的执行方案。",
					"InventoryInspectionScheduledTask_1", "qmc-qcnp-formplugin"));
		}
		this.callService(ids);
	}
	
	public void callService(List<Long> ids) {
		OperationServiceImpl oprService = new OperationServiceImpl();
		// All ids go in one batch, so a single failure makes the whole result unsuccessful and its
		// errors end up in one message.
		OperationResult result = oprService.localInvokeOperation("autoexec", "qcbd_invimpschem", ids.toArray(), OperateOption.create());
		if (!result.isSuccess()) {
			throw new KDBizException(String.format(ResManager.loadKDString("调度自动执行操作失败：%s", "InventoryInspectionScheduledTask_2", "qmc-qcnp-formplugin"),
					OperationPrompt.getOutErrMsgLog(result)));
		}
	}
}
