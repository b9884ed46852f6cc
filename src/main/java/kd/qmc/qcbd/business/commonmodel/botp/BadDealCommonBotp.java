package kd.qmc.qcbd.business.commonmodel.botp;

import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;

/**
 * 不良品处置单单据转换公共插件
 */
public class BadDealCommonBotp extends AbstractConvertPlugIn {
}
