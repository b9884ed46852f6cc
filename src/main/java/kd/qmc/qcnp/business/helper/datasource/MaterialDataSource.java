/*
 * Data source B: queries bd_material rows with status C and enable 1, and returns materialid plus
 * the base unit as both unit and baseunit.
 */
package kd.qmc.qcnp.business.helper.datasource;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 数据源 B：物料主数据（已审核、可用的物料）
 */
public class MaterialDataSource extends AbstractDataSource {

	@Override
	public QFilter getMetaFilter() {
		return new QFilter("status", "=", "C").and("enable", "=", "1");
	}

	@Override
	public DataSet querySource(String algoKey, DynamicObject invScheme) {
		return QueryServiceHelper.queryDataSet(algoKey, "bd_material", "id materialid,baseunit unit,baseunit",
				getMetaFilter().toArray(), null);
	}
}
