/*
 * Extension point for inventory data sources: making the data set builder, filling the form grid
 * from a data set and adding scheme filters.
 */
package kd.qmc.qcnp.business.helper.datasource;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 库存请检数据源扩展点
 */
public interface IDataSource {

	DataSetBuilder getDataSetBuilder();

	void createEntry(DataSet dataSet, AbstractFormPlugin plugin);

	void buildFilter(List<QFilter> filters, QFilter metaFilter, DynamicObject invScheme);
}
