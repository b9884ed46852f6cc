package kd.qmc.qcnp.formplugin;

import kd.bos.bill.AbstractBillPlugIn;

/**
 * 特采申请单---导入单据
 *
 *
 */
public class InspecApplyImportBillPlugin extends AbstractBillPlugIn {
}
