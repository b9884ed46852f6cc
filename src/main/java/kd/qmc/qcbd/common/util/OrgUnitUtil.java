/*
 * Reads a user's org permissions for an app and entity, either as an all-orgs flag or as the list
 * of permitted org ids; each call queries again.
 */
package kd.qmc.qcbd.common.util;

import java.util.List;

import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 组织权限工具
 */
public class OrgUnitUtil {

	public static boolean getHasAllOrgPer(long userId, String appId, String entityName) {
		return PermissionServiceHelper.getAllPermOrgs(userId, appId, entityName).hasAllOrgPerm();
	}

	public static List<Long> getHasPerOrg(long userId, String appId, String entityName) {
		return PermissionServiceHelper.getAllPermOrgs(userId, appId, entityName).getHasPermOrgs();
	}
}
