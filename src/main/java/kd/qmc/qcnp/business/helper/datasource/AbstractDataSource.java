/*
 * Base for the scheme data sources. PLAN_FIELDS fixes the columns and their order for every
 * execution detail data set. Subclasses supply querySource and getMetaFilter, and createEntry
 * copies a finished data set into the plandetail grid.
 */
package kd.qmc.qcnp.business.helper.datasource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 库存请检数据源：方案的数据来源（A 即时库存，B 物料主数据）
 */
public abstract class AbstractDataSource implements IDataSource {

	/**
	 * 执行明细的字段，申请组织在检验组织之前赋值
	 */
	public static final String[] PLAN_FIELDS = {"invscheme", "datasource", "inventoryid", "materialid", "lot",
			"warehouse", "qty", "unit", "baseunit", "baseqty", "applyqty", "applyorg", "inspecorg", "lastinspdate",
			"nextinspdate", "incheck", "reserveqty", "avbqty"};

	/**
	 * 拆单依据与执行明细字段的对应：A 申请组织，B 检验组织，C 仓库，D 批号
	 */
	private static final Map<String, String> SPLIT_FIELDS = new HashMap<>(8);

	static {
		SPLIT_FIELDS.put("A", "applyorg");
		SPLIT_FIELDS.put("B", "inspecorg");
		SPLIT_FIELDS.put("C", "warehouse");
		SPLIT_FIELDS.put("D", "lot");
	}

	/**
	 * Returns the detail field for a split reason code; codes other than A to D give null.
	 */
	public String getSplitStr(String splitReason) {
		return SPLIT_FIELDS.get(splitReason);
	}

	/**
	 * 数据源自身的过滤条件，每次返回新的条件
	 */
	public abstract QFilter getMetaFilter();

	public abstract DataSet querySource(String algoKey, DynamicObject invScheme);

	@Override
	public DataSetBuilder getDataSetBuilder() {
		return new DataSetBuilder(PLAN_FIELDS);
	}

	@Override
	public void createEntry(DataSet dataSet, AbstractFormPlugin plugin) {
		IDataModel model = plugin.getModel();
		// The grid is cleared first, so each call replaces its rows instead of adding to them; the
		// loop uses up the data set's cursor.
		model.deleteEntryData("plandetail");
		while (dataSet.hasNext()) {
			Row row = dataSet.next();
			int rowIndex = model.createNewEntryRow("plandetail");
			// Values are copied by field name, so the data set must carry every PLAN_FIELDS
			// column.
			for (String field : PLAN_FIELDS) {
				model.setValue(field, row.get(field), rowIndex);
			}
		}
	}

	@Override
	public void buildFilter(List<QFilter> filters, QFilter metaFilter, DynamicObject invScheme) {
		// 标准数据源不追加条件，由扩展插件追加
	}
}
