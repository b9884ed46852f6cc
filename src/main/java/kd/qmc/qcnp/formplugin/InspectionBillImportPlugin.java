/*
 * Hooks the after-import event of a bill form and leaves all handling to the base plugin.
 */
package kd.qmc.qcnp.formplugin;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;

/**
 * IQC来料检验单----导入单据
 *
 *
 */
public class InspectionBillImportPlugin extends AbstractBillPlugIn {

	@Override
	public void afterImportData(ImportDataEventArgs e) {
		super.afterImportData(e);

	}
}
