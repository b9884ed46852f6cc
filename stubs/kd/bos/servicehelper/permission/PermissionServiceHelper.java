// Host platform stand-in.
package kd.bos.servicehelper.permission;

import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.permission.HasPermOrgResult;

public class PermissionServiceHelper {
	/**
	 * Ignores appId and entity, which the platform's check uses.
	 */
	public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entity) {
		DynamicObject user = Store.find("bos_user", userId);
		return user == null ? new HasPermOrgResult(false, new java.util.ArrayList<>())
				: new HasPermOrgResult(user.getBoolean("allorgperm"), user.getDynamicObjectCollection("permorgs").stream()
						.map(r -> r.getLong("org")).collect(Collectors.toList()));
	}
}
