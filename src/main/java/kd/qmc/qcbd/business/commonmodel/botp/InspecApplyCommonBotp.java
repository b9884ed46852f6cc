package kd.qmc.qcbd.business.commonmodel.botp;

import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;

/**
 * 特采申请单单据转换公共插件
 */
public class InspecApplyCommonBotp extends AbstractConvertPlugIn {
}
