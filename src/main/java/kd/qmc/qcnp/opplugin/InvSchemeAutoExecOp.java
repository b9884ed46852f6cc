/*
 * Runs each selected scheme on its own. execute queries the scheme's source and keeps the
 * materials flagged for inspection and the rows not already in check. It saves those rows as an
 * execution detail bill, pushes it into inspection plans and marks the inspection info in check.
 * beginOperationTransaction gives each scheme a new transaction, rolls it back on any exception
 * and records a failure log, then saves all schemes with their logs.
 */
package kd.qmc.qcnp.opplugin;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.qmc.qcbd.business.commonmodel.helper.invhelper.InventoryInspHelper;
import kd.qmc.qcnp.business.helper.datasource.AbstractDataSource;
import kd.qmc.qcnp.business.helper.datasource.ImmInvModelHelper;
import kd.qmc.qcnp.business.helper.datasource.args.InvGlobalArgs;
import kd.qmc.qcnp.business.helper.datasource.args.SchemeParamArgs;

/**
 * 执行方案自动执行操作：每个方案按其全部未在检验中的明细生成执行明细单和库存请检单
 */
public class InvSchemeAutoExecOp extends AbstractOperationServicePlugIn {

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		InvGlobalArgs invGlobalArgs = ImmInvModelHelper.getCurrGlobalParamArgs();
		for (DynamicObject invScheme : e.getDataEntities()) {
			// 每个方案一个事务，失败的方案回滚自身的单据并记录失败日志
			try (TXHandle txHandle = TX.requiresNew()) {
				try {
					execute(invGlobalArgs, invScheme);
				} catch (Exception ex) {
					// Only this scheme's new transaction is rolled back; the bills of schemes
					// already done are kept.
					txHandle.markRollback();
					// The log is set on the in-memory scheme, which is saved after the loop and
					// outside the rolled-back transaction.
					InventoryInspHelper.setExeLog(invScheme, "B", ExceptionUtils.getExceptionStackTraceMessage(ex));
					// A null exception message falls back to toString, so the error text is not
					// left as null.
					this.getOperationResult().addErrorInfo(String.format(ResManager.loadKDString("执行方案%1$s执行失败：%2$s",
							"InvSchemeAutoExecOp_0", "qmc-qcnp-formplugin"), invScheme.getString("number"),
							ex.getMessage() == null ? ex.toString() : ex.getMessage()));
				}
			}
		}
		SaveServiceHelper.save(e.getDataEntities());
	}

	private void execute(InvGlobalArgs invGlobalArgs, DynamicObject invScheme) {
		AbstractDataSource dataSource = ImmInvModelHelper.getDataSource(invScheme.getString("datasource"));
		DataSet dataSet = ImmInvModelHelper.getSchemeDataSet(invGlobalArgs, invScheme, dataSource);
		// A new map is made on each call, so the material query runs once per scheme.
		List<Long> matIdList = ImmInvModelHelper.getInvMat(invGlobalArgs.getClassName(), null, new HashMap<>(16));
		DataSet filterDataSet = ImmInvModelHelper.filterMatInsp(invScheme, dataSet, matIdList);
		List<QFilter> notInCheck = new LinkedList<>();
		// This data set filter makes buildRow drop rows that are already in check.
		notInCheck.add(new QFilter("incheck", "=", Boolean.FALSE));
		CachedDataSet inspInfo = ImmInvModelHelper.getInspInfos(invGlobalArgs.getClassName(), null).cache();
		SchemeParamArgs schemeParamArgs = new SchemeParamArgs(invScheme, inspInfo, notInCheck, new LinkedList<>());
		DynamicObject invModel = ImmInvModelHelper.initInvModel(invGlobalArgs, invScheme);
		DynamicObjectCollection exeDetails = invModel.getDynamicObjectCollection("exedetail");
		DynamicObjectCollection planRows = new DynamicObjectCollection(exeDetails.getDynamicObjectType());
		ImmInvModelHelper.buildRow(invScheme, dataSource, filterDataSet, schemeParamArgs,
				dataSource.getDataSetBuilder(), planRows);
		// The cached info is released only after buildRow, which is the method that reads it.
		Algo.removeCacheDataSet(inspInfo.getCacheId());
		for (int i = 0; i < planRows.size(); i++) {
			ImmInvModelHelper.setInvModelValue(planRows.get(i), exeDetails.addNew(), i + 1);
		}
		// With no rows left, nothing is saved or pushed, yet the scheme is still logged as a
		// success with an empty message.
		if (!exeDetails.isEmpty()) {
			List<Long> inspApplanIds = ImmInvModelHelper.autoPushInspApply(
					ImmInvModelHelper.saveInvModel(invModel, exeDetails), invScheme);
			ImmInvModelHelper.saveInspInfo(invScheme, exeDetails, inspApplanIds.size());
		}
		InventoryInspHelper.setExeLog(invScheme, "A", "");
	}
}
