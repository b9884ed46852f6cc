/*
 * Hooks the after-import event of a bill form and passes it straight to the base plugin's
 * handling.
 */
package kd.qmc.qcnp.formplugin;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;

/**
 * 不良品处置单---导入单据
 *
 *
 */
public class BadDealImportBillPlugin extends AbstractBillPlugIn {

    @Override
    public void afterImportData(ImportDataEventArgs e) {
        super.afterImportData(e);
    }
}
