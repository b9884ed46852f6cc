/*
 * Immutable holder of a run's user id, org id and class name; the class name is passed to queries
 * as their algo key.
 */
package kd.qmc.qcnp.business.helper.datasource.args;

import java.util.List;

/**
 * 执行的全局参数：当前用户、组织与调用类（生成的库存请检单由调用方收集）
 */
public class InvGlobalArgs {
	private final Long userId;
	private final Long orgId;
	private final String className;

	public InvGlobalArgs(Long userId, Long orgId, String className, List<Long> targetIds) {
		this.userId = userId;
		this.orgId = orgId;
		this.className = className;
	}

	public Long getUserId() {
		return userId;
	}

	public Long getOrgId() {
		return orgId;
	}

	public String getClassName() {
		return className;
	}
}
