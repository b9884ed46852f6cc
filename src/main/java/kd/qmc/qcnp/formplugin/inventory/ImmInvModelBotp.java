/*
 * Conversion plugin driven by the inspection scheme named in the invSchemeId conversion variable.
 * Before grouping, it turns each split reason in the scheme's entryentity rows into a head
 * grouping key, so target bills are split by those fields. After conversion, it stamps every
 * target materialentry row with a source system derived from the scheme's data source. Both events
 * look the scheme up separately through getInvScheme and do nothing when none is found.
 */
package kd.qmc.qcnp.formplugin.inventory;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildGroupModeEventArgs;
import kd.bos.orm.query.QFilter;
import kd.qmc.qcbd.business.commonmodel.helper.invhelper.InventoryInspHelper;
import kd.qmc.qcnp.business.helper.datasource.AbstractDataSource;
import kd.qmc.qcnp.business.helper.datasource.ImmInvModelHelper;

public class ImmInvModelBotp extends AbstractConvertPlugIn {
    @Override
    public void beforeBuildGroupMode(BeforeBuildGroupModeEventArgs e) {
        super.beforeBuildGroupMode(e);
        DynamicObject invScheme = getInvScheme();
        if (null == invScheme) {
            return;
        }
        AbstractDataSource dataSource = ImmInvModelHelper.getDataSource(invScheme.getString("datasource"));
        List<String> splitReasons = invScheme.getDynamicObjectCollection("entryentity")
                .stream()
                .map(x -> String.format("%s.%s", "exedetail", dataSource.getSplitStr(x.getString("splitreason"))))
                .collect(Collectors.toList());

        for (String splitReason : splitReasons) {
            // This cuts off the exedetail prefix again, along with any leading part of the split
            // string: a split string "a.b" becomes "exedetail.a.b" and yields the key "b".
            int indexPoint = splitReason.lastIndexOf(".");
            String groupKey = splitReason.substring(indexPoint + 1);

            if (StringUtils.isEmpty(e.getHeadGroupKey())) {
                e.setHeadGroupKey(groupKey);
                continue;
            }
            // Later keys are appended comma-separated, so keys b then c give "b,c". A key already
            // present before this loop stays in front.
            e.setHeadGroupKey(String.format("%s,%s", e.getHeadGroupKey(), groupKey));
        }
    }

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        DynamicObject invScheme = getInvScheme();
        if (null == invScheme) {
            return;
        }
        String dataSource = invScheme.getString("datasource");
        String scSystem = "sbd";
        // Data source A maps to inv; any other value, including none, leaves sbd.
        if ("A".equals(dataSource)) {
            scSystem = "inv";
        }

        ExtendedDataEntitySet targetSet = e.getTargetExtDataEntitySet();
        String tgtMainType = getTgtMainType().toString();
        ExtendedDataEntity[] entities = targetSet.FindByEntityKey(tgtMainType);
        for (ExtendedDataEntity entity : entities) {
            DynamicObject dataObj = entity.getDataEntity();
            DynamicObjectCollection matEntry = dataObj.getDynamicObjectCollection("materialentry");
            for (DynamicObject matRow : matEntry) {
                matRow.set("scsystem", scSystem);
            }
        }
    }

    /**
     * Returns null when the variable is unset or empty, or when no scheme has that id. A
     * non-numeric id makes Long.parseLong throw.
     */
    private DynamicObject getInvScheme() {
        String invSchemeId = getOption().getVariableValue("invSchemeId", "");
        if (StringUtils.isEmpty(invSchemeId)) {
            return null;
        }
        DynamicObject[] invSchemes = InventoryInspHelper.getInvSchemes(
                new QFilter("id", "=", Long.parseLong(invSchemeId)), new String[0]
        );
        if (0 == invSchemes.length) {
            return null;
        }
        return invSchemes[0];
    }
}
