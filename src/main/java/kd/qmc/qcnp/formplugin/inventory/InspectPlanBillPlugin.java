/*
 * Plan bill form whose materialentry grid mirrors the selected row into header display fields. Row
 * clicks and the previousentry and nextentry operations refresh those fields, and audit and
 * unaudit reload each row's freeze status from the database. Save and submit release the rows the
 * user deleted, in two steps. beforeDoOperation compares the stored bill with the form to find
 * removed rows and captures the work in the releaseRemoved field. afterDoOperation runs that work
 * only if the operation succeeded.
 */
package kd.qmc.qcnp.formplugin.inventory;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.qmc.qcbd.business.commonmodel.helper.invhelper.InventoryInspHelper;
import kd.qmc.qcbd.common.util.ControlUtil;

/**
 * 库存检验计划单
 */
public class InspectPlanBillPlugin extends AbstractBillPlugIn implements RowClickEventListener, EntryGridBindDataListener {

    /**
     * Deferred cleanup built by beforeDoOperation and run by afterDoOperation. It stays null until
     * beforeDoOperation first builds it for a stored bill.
     */
    private Runnable releaseRemoved;

    @Override
    public void initialize() {
        super.initialize();
        final EntryGrid matEntryGrid = this.getView().getControl("materialentry");
        if (matEntryGrid != null) {
            matEntryGrid.addDataBindListener(this);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        EntryGrid eg = this.getView().getControl("materialentry");
        if (eg != null) {
            eg.addRowClickListener(this);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        ControlUtil.setControlMustInput(this.getView(),"applyqty",null,true);
        ControlUtil.setControlMustInput(this.getView(),"baseqty",null,true);

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setShowValue();
        Tab tab = this.getView().getControl("tabap");
        tab.activeTab("mattab");// 分录默认激活物料
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        final EntryGrid entryGrid = (EntryGrid) evt.getSource();
        // Only the material grid drives the display fields.
        if (!StringUtils.equals("materialentry", entryGrid.getKey())) {
            return;
        }
        setShowValue();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        final String operateKey = operate.getOperateKey();
        if (!("save".equals(operateKey) || "submit".equals(operateKey))) {
            return;
        }
        Long pkValue = this.getModel().getDataEntity().getLong("id");
        // A bill that was never saved has id 0 and nothing in the database to compare against, so
        // no cleanup is prepared.
        if (0 == pkValue) {
            return;
        }
        DynamicObject objFromDb = BusinessDataServiceHelper.loadSingle(pkValue, this.getView().getEntityId());
        DynamicObjectCollection materialEntryFromDb = objFromDb.getDynamicObjectCollection("materialentry");

        DynamicObjectCollection materialEntry = this.getModel().getEntryEntity("materialentry");
        Set<Object> entryIdSet = materialEntry.stream().map(x -> x.getPkValue()).collect(Collectors.toSet());
        // Removed rows are stored rows whose entry id no longer appears in the form. Rows added in
        // the form but not yet stored never count, since only database rows are scanned.
        Set<DynamicObject> removedEntry = materialEntryFromDb.stream().filter(x -> !entryIdSet.contains(x.getPkValue())).collect(Collectors.toSet());
        // Only removed rows created from qcnp_imminv_model are traced back; their source bill ids
        // and source entry ids are what deleteImminvEntry receives.
        Set<Long> billDelSet = removedEntry.stream().filter(x -> "qcnp_imminv_model".equals(x.getString("srcbillentity")))
                .map(x -> x.getLong("srcbillid"))
                .collect(Collectors.toSet());
        Set<Long> entryDelSet = removedEntry.stream().filter(x -> "qcnp_imminv_model".equals(x.getString("srcbillentity")))
                .map(x -> x.getLong("srcbillentryid"))
                .collect(Collectors.toSet());

        Set<Long> invIdSet = new HashSet<>();
        Set<Long> materialIdSet = new HashSet<>();
        // Removed rows without the incheck flag are skipped. For the rest nowinvid is used when
        // above 0, and the material id is collected only otherwise.
        for (DynamicObject entryRow : removedEntry) {
            if (!entryRow.getBoolean("incheck")) {
                continue;
            }
            Long invId = entryRow.getLong("nowinvid");
            if (invId > 0) {
                invIdSet.add(invId);
                continue;
            }
            DynamicObject material = entryRow.getDynamicObject("materialid");
            if (null == material) {
                continue;
            }
            materialIdSet.add(material.getLong("id"));
        }
        Set<Long> ignoreIds = new HashSet<>();
        // This bill is passed as the one to ignore, so only other plans keep a removed row in check.
        ignoreIds.add(pkValue);
        // The removed rows are released in afterDoOperation, once the save or submit has succeeded.
        releaseRemoved = () -> {
            // The sets are captured as they stood during this operation, so the cleanup acts on
            // exactly the rows found removed here.
            InventoryInspHelper.deleteImminvEntry(billDelSet, entryDelSet);
            InventoryInspHelper.updateInvInspInfos(invIdSet, materialIdSet, Boolean.FALSE, ignoreIds);
        };
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        final String oprKey = args.getOperateKey();
        switch (oprKey) {
            case "previousentry":
                clickMaterialRow();
                break;
            case "nextentry":
                clickMaterialRow();
                break;
            case "audit":
                refreshFreezeStatus();
                break;
            case "unaudit":
                refreshFreezeStatus();
                break;
            case "save":
            case "submit":
                // Checking the result stops a failed save or submit from releasing rows the
                // database still holds.
                if (releaseRemoved != null && args.getOperationResult().isSuccess()) {
                    releaseRemoved.run();
                }
                break;
        }
    }

    private void clickMaterialRow() {
        EntryGrid entryGrid = this.getView().getControl("materialentry");
        // Re-fires a row click on the current material row, so entryRowClick refreshes the display
        // fields after a previous or next entry move.
        entryGrid.entryRowClick(this.getModel().getEntryCurrentRowIndex("materialentry"));
    }

    /**
     * Copies the configuration, qualified quantity and unqualified quantity of the current
     * material row into the header display fields.
     */
    private void setShowValue() {
        IDataModel model = this.getModel();
        int matRowIndex = model.getEntryCurrentRowIndex("materialentry");
        model.setValue("materialcfgshow", model.getValue("materialcfgid", matRowIndex));
        model.setValue("qualifqtyshow", model.getValue("qualifqty", matRowIndex));
        model.setValue("unqualifqtyshow", model.getValue("unqualifqty", matRowIndex));
    }

    private void refreshFreezeStatus() {
        Long id = this.getModel().getDataEntity().getLong("id");
        QFilter filter = new QFilter("id", "=", id);
        // The query returns one flat row per material entry with dotted field names. Each form row
        // is matched by entry id and written at index seq - 1, so entry seq 1 is row 0.
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("qcnp_invinspectplan",
                "billno,materialentry.id,materialentry.invfrezstatus,materialentry.seq",
                new QFilter[] { filter });
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("materialentry");
        for (DynamicObject entry : entryEntity) {
            Long entryId = entry.getLong("id");
            Optional<DynamicObject> resObjOpt = dynamicObjects.stream().filter(e -> entryId.equals(e.getLong("materialentry.id"))).findFirst();
            DynamicObject resObj = resObjOpt.get();
            this.getModel().setValue("invfrezstatus", resObj.get("materialentry.invfrezstatus"), entry.getInt("seq") - 1);
        }
    }
}
