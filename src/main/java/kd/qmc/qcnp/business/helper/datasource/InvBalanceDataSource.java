/*
 * Data source A: queries stock balance rows with a positive base quantity, limited to the scheme's
 * apply org when one is set, and renames the columns to plan field names.
 */
package kd.qmc.qcnp.business.helper.datasource;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 数据源 A：即时库存，方案有申请组织时只取该库存组织的库存
 */
public class InvBalanceDataSource extends AbstractDataSource {

	@Override
	public QFilter getMetaFilter() {
		return new QFilter("baseqty", ">", 0);
	}

	@Override
	public DataSet querySource(String algoKey, DynamicObject invScheme) {
		QFilter filter = getMetaFilter();
		DynamicObject applyOrg = invScheme.getDynamicObject("applyorg");
		if (null != applyOrg) {
			// This adds to the filter built just above, which getMetaFilter creates new on each
			// call.
			filter.and("org", "=", applyOrg.getPkValue());
		}
		return QueryServiceHelper.queryDataSet(algoKey, "im_inv_realbalance",
				"id inventoryid,material materialid,lot,warehouse,baseqty qty,baseunit unit,baseunit", filter.toArray(), null);
	}
}
