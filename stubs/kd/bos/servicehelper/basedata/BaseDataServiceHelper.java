// Host platform stand-in.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
	public static QFilter getBaseDataFilter(String entity, Long orgId) {
		// The entity is ignored and only the creating org matches, unlike the platform, which
		// follows the base data's control strategy.
		return new QFilter("createorg", "=", orgId);
	}
}
