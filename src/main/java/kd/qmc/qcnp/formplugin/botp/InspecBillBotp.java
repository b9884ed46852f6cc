package kd.qmc.qcnp.formplugin.botp;

import kd.qmc.qcbd.business.commonmodel.botp.InSpecCommonbotp;

/**
 *
 * IQC来料检验单single单转换单插件
 *
 *
 */
public class InspecBillBotp extends InSpecCommonbotp {
}
