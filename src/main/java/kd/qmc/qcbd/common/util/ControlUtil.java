/*
 * Gets the field control named by fieldKey from the view and sets its must-input flag.
 */
package kd.qmc.qcbd.common.util;

import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;

/**
 * 控件工具
 */
public class ControlUtil {

	/**
	 * 设置字段控件必录
	 *
	 * @param entryKey 分录标识，为 null 时按字段标识取控件
	 */
	public static void setControlMustInput(IFormView view, String fieldKey, String entryKey, boolean mustInput) {
		FieldEdit fieldEdit = view.getControl(fieldKey);
		fieldEdit.setMustInput(mustInput);
	}
}
