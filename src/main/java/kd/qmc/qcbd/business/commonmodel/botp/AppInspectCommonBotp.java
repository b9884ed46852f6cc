package kd.qmc.qcbd.business.commonmodel.botp;

import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;

/**
 * 检验申请单单据转换公共插件
 */
public class AppInspectCommonBotp extends AbstractConvertPlugIn {
}
