// Host platform stand-in.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
	private final Map<String, Object> customParams = new HashMap<>();
	private String formId;
	private Object pkId;
	private OperationStatus status = OperationStatus.ADDNEW;
	/**
	 * Fixed and without a setter in this stub, whereas the platform's parameter carries the app id
	 * set on it.
	 */
	private String appId = "qcnp";

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	public OperationStatus getStatus() {
		return status;
	}

	public void setStatus(OperationStatus status) {
		this.status = status;
	}

	public String getAppId() {
		return appId;
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public void setCustomParam(String key, Object value) {
		customParams.put(key, value);
	}
}
