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

	/**
	 * 执行明细数据集的构建器
	 */
	DataSetBuilder getDataSetBuilder();

	/**
	 * 按数据集创建表单的执行明细分录
	 */
	void createEntry(DataSet dataSet, AbstractFormPlugin plugin);

	/**
	 * 按方案追加查询条件
	 */
	void buildFilter(List<QFilter> filters, QFilter metaFilter, DynamicObject invScheme);
}
