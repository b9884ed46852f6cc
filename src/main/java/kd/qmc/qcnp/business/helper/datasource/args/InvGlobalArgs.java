package kd.qmc.qcnp.business.helper.datasource.args;

import java.util.List;

/**
 * 执行的全局参数：当前用户、组织、调用类与生成的库存请检单
 */
public class InvGlobalArgs {
	private final Long userId;
	private final Long orgId;
	private final String className;
	private final List<Long> targetIds;

	public InvGlobalArgs(Long userId, Long orgId, String className, List<Long> targetIds) {
		this.userId = userId;
		this.orgId = orgId;
		this.className = className;
		this.targetIds = targetIds;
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

	public List<Long> getTargetIds() {
		return targetIds;
	}
}
