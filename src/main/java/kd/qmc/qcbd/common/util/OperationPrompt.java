/*
 * Joins every error of an operation result into one string, one error per line.
 */
package kd.qmc.qcbd.common.util;

import kd.bos.entity.operate.result.OperationResult;

/**
 * 操作结果提示
 */
public class OperationPrompt {

	public static String getOutErrMsgLog(OperationResult result) {
		return String.join("\n", result.getAllErrorInfo());
	}
}
