// Host platform stand-in.
package kd.bos.filter;

public class CommonBaseDataFilterColumn extends FilterColumn {
	private final String refEntity;

	public CommonBaseDataFilterColumn(String fieldName, String refEntity) {
		super(fieldName);
		this.refEntity = refEntity;
	}

	public String getRefEntity() {
		return refEntity;
	}
}
