package kd.qmc.qcnp.formplugin.botp;

import kd.qmc.qcbd.business.commonmodel.botp.InspecApplyCommonBotp;

/**
 * 特采申请single单转换单插件
 * 
 *
 */
public class InspecApplyBotp extends InspecApplyCommonBotp {
}
