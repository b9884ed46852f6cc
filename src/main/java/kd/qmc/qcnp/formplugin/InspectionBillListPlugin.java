package kd.qmc.qcnp.formplugin;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * IQC来料检验单
 *
 *
 */
public class InspectionBillListPlugin extends AbstractListPlugin {
}
