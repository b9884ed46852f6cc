/*
 * Holds the cached inspection info and the two filter lists that buildRow applies to a scheme's
 * rows, data set filters before search filters.
 */
package kd.qmc.qcnp.business.helper.datasource.args;

import java.util.List;

import kd.bos.algo.CachedDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 方案条件及基础数据：检验信息、数据集条件（检验日期、检验中）与查询条件（方案由调用方另行传入）
 */
public class SchemeParamArgs {
	private final CachedDataSet inspInfo;
	private final List<QFilter> dataSetFilters;
	private final List<QFilter> searchFilters;

	public SchemeParamArgs(DynamicObject invScheme, CachedDataSet inspInfo, List<QFilter> dataSetFilters,
						   List<QFilter> searchFilters) {
		// The lists are kept by reference; buildRow copies them before combining, so it leaves
		// them unchanged.
		this.inspInfo = inspInfo;
		this.dataSetFilters = dataSetFilters;
		this.searchFilters = searchFilters;
	}

	public CachedDataSet getInspInfo() {
		return inspInfo;
	}

	public List<QFilter> getDataSetFilters() {
		return dataSetFilters;
	}

	public List<QFilter> getSearchFilters() {
		return searchFilters;
	}
}
