// Host platform stand-in.
package kd.bos.entity.botp.plugin.args;

public class BeforeBuildGroupModeEventArgs {
	private String headGroupKey = "";

	public String getHeadGroupKey() {
		return headGroupKey;
	}

	public void setHeadGroupKey(String headGroupKey) {
		this.headGroupKey = headGroupKey;
	}
}
