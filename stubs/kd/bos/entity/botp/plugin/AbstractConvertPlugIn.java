// Host platform stand-in.
package kd.bos.entity.botp.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildGroupModeEventArgs;

public abstract class AbstractConvertPlugIn {
	private OperateOption option;
	private DynamicObjectType tgtMainType;

	public void init(OperateOption option, DynamicObjectType tgtMainType) {
		this.option = option;
		this.tgtMainType = tgtMainType;
	}

	public OperateOption getOption() {
		return option;
	}

	public DynamicObjectType getTgtMainType() {
		return tgtMainType;
	}

	public void beforeBuildGroupMode(BeforeBuildGroupModeEventArgs e) {
	}

	public void afterConvert(AfterConvertEventArgs e) {
	}
}
