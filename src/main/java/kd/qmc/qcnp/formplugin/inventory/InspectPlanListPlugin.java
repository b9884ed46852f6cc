/*
 * Adjusts list filters when the list is opened with a ListShowParameter. When the fromInvScheme
 * custom parameter is true, the first filter set-up blanks the default organisation filter and
 * sets a requery flag in the page cache. Later set-ups see the flag and drop every id filter from
 * the list filter parameters.
 */
package kd.qmc.qcnp.formplugin.inventory;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 *  库存检验计划单
 *
 *
 */
public class InspectPlanListPlugin extends AbstractListPlugin {

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		if (!(formShowParameter instanceof ListShowParameter)) {
			return;
		}
		ListShowParameter listShowParameter = (ListShowParameter) formShowParameter;
		String requery = this.getPageCache().get("requery");
		Object fromInvScheme = formShowParameter.getCustomParams().get("fromInvScheme");
		if (StringUtils.isNotEmpty(requery)) {
			ListFilterParameter listFilterParameter = listShowParameter.getListFilterParameter();
			List<QFilter> qFilters = listFilterParameter.getQFilters();
			qFilters.removeIf(x -> "id".equals(x.getProperty()));
			listFilterParameter.setQFilters(qFilters);
		} else if(Boolean.TRUE.equals(fromInvScheme)) {
			this.ignoreOrg(args);
		}
	}

	private void ignoreOrg(FilterContainerInitArgs args) {
		List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
		for (FilterColumn filterColumn : commonFilterColumns) {
			String fieldName = filterColumn.getFieldName();
			if ("org.id".equals(fieldName)) {
				// Only the first org.id column is changed. The flag is stored only when that
				// column exists, so without it later set-ups keep their id filters.
				filterColumn.setDefaultValues(new Object[]{""});
				this.getPageCache().put("requery", "true");
				return;
			}
		}
	}

}
