/*
 * Controls whether the new arrival date can be edited on rows of the matintoentity grid. In
 * initialize the plugin registers itself as that grid's bind-data listener, which routes row
 * binding to entryGridBindData. There each row is first locked, and one batch shelf-life query
 * then decides, per organisation and material, which rows are unlocked. Newly added rows get the
 * field disabled in afterAddRow. The bind-time changes happen only when the bill status is A and
 * the form is not opened for viewing.
 */
package kd.qmc.qcnp.formplugin.inspectbill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.qmc.qcnp.business.helper.datasource.freezeservice.InvPlatformHelper;

/**
 *  库存检验单 (基本资料)
 * 
 *
 */
public class InvInspectBillPlugin extends AbstractBillPlugIn implements EntryGridBindDataListener {

	private final static String MATERIALID = "materialid";
	private final static String NEWARRDATE = "newarrdate";
	private final static String INVORG = "invorg";

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

	}

	@Override
	public void initialize() {
		super.initialize();
		// The control may be absent from the form layout, so the listener is added only when it is
		// found.
		EntryGrid matEntryGrid = this.getView().getControl("matintoentity");
		if (matEntryGrid != null) {
			matEntryGrid.addDataBindListener(this);
		}
	}

	public void afterAddRow(AfterAddRowEventArgs e) {
		String entityName = e.getEntryProp().getName();
		if ("matintoentity".equals(entityName)) {
			for (RowDataEntity rowData : e.getRowDataEntities()) {
				int rowIndex = rowData.getRowIndex();
				this.getView().setEnable(Boolean.FALSE, rowIndex, new String[] { NEWARRDATE });
			}
		}
	}
	
	// 分录绑定时设置到货日期的可编辑状态
	   @Override
		public void entryGridBindData(EntryGridBindDataEvent e) {
			String status = this.getModel().getDataEntity().getString("billstatus");
			if(!"A".equals(status)) {
				return;
			}
			OperationStatus operationStatus=this.getView().getFormShowParameter().getStatus();
			if (OperationStatus.VIEW.name().equals(operationStatus.name())) {
				return;
			}
			if(e.getRows().size() <= 0) {
				return;
			}
			List<Map<String, Object>> paraList = new ArrayList<>();
			for(final RowDataEntity row : e.getRows()) {
				DynamicObject rowDy = row.getDataEntity();
				if(rowDy != null && rowDy.getDynamicObject(MATERIALID) != null && rowDy.getDynamicObject(INVORG) != null) {
					Map<String, Object> paraMap = new HashMap<>(16);
					paraMap.put("materielId", DynamicObjDataUtil.getDynamicObjectPK(rowDy.getDynamicObject(MATERIALID)));
					paraMap.put("orgId", DynamicObjDataUtil.getDynamicObjectPK(rowDy.getDynamicObject(INVORG)));
					paraList.add(paraMap);
				}
				// Every non-null row is locked first, even one without material or organisation,
				// so only rows unlocked by the query below stay editable. The index comes from the
				// 1-based seq, so seq 3 maps to row index 2.
				if(rowDy != null) {
					setFieldLock(NEWARRDATE, rowDy.getInt("seq")-1,false);
				}
			}
			if(paraList.isEmpty()) {
				return;
			}
			// 查询物料保质期信息，返回map，key是 orgId_materielId
			Map<String, Object> resMap =  InvPlatformHelper.checkShelfLife(paraList);
			for(final RowDataEntity rowDataEntity : e.getRows()) {
				int rowIndex = rowDataEntity.getRowIndex();
				DynamicObject rowDy = rowDataEntity.getDataEntity();
				if(rowDy != null && rowDy.getDynamicObject(MATERIALID) != null && rowDy.getDynamicObject(INVORG) != null) {
					// 库存组织
					DynamicObject invOrg = rowDy.getDynamicObject(INVORG);
					// 物料
					Long materId = DynamicObjDataUtil.getDynamicObjectPK(rowDy.getDynamicObject(MATERIALID));
					// 组织
					Long orgId = DynamicObjDataUtil.getDynamicObjectPK(invOrg);
					// The key must match the helper's orgId_materielId format: organisation 100
					// and material 200 give "100_200". A missing or empty result leaves the row
					// locked from the first pass.
					String key = orgId + "_" + materId;
					// 获取当前物料/组织 是否启用保质期
					Map<String, Object> mapObj = (HashMap<String, Object>)resMap.get(key);
					if(Objects.isNull(mapObj) || mapObj.isEmpty()) {
						continue;
					}
				    Boolean flag = (Boolean)mapObj.get("success"); 
					// 按查询结果设置到货日期是否可编辑
				    setFieldLock(NEWARRDATE, rowIndex, flag);
				}
			}
	   }
	   
	private void setFieldLock(String fieldKey, int rowIndex, Boolean success) {
		this.getView().setEnable(success, rowIndex, new String[] { fieldKey });
	}
}
