package kd.qmc.qcnp.formplugin.botp;

import kd.qmc.qcbd.business.commonmodel.botp.AppInspectCommonBotp;

/**
 * 检验申请单botp
 */
public class AppInspectBotp extends AppInspectCommonBotp {
}
