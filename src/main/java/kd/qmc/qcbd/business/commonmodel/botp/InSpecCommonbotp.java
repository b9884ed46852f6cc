package kd.qmc.qcbd.business.commonmodel.botp;

import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;

/**
 * 来料检验单单据转换公共插件
 */
public class InSpecCommonbotp extends AbstractConvertPlugIn {
}
