package kd.qmc.qcnp.formplugin.botp;

import kd.qmc.qcbd.business.commonmodel.botp.BadDealCommonBotp;

/**
 * 不良品处置single单转换单插件
 */
public class BadDealBillBotp extends BadDealCommonBotp
{

}
