/*
 * Tests the bill conversions: pushing execution detail bills into inspection plans under different
 * schemes, and importing and pushing bills through a chain with their plugins attached. execDetail
 * stores one detail bill for each call. push formats each resulting plan as its rows' lot,
 * scsystem and nowinvid joined together.
 */
package kd.qmc.qcnp.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

class ConversionTest extends HostTest {
	private static Object[] execDetail(String... lots) {
		DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("qcnp_imminv_model");
		for (String lot : lots) {
			DynamicObject row = bill.getDynamicObjectCollection("exedetail").addNew();
			row.set("lot", lot);
			// Every row gets inventoryid 4001, which is why each formatted row ends in 4001.
			row.set("inventoryid", 4001L);
		}
		Store.save(bill);
		return new Object[] {bill.getPkValue()};
	}

	private static String push(Object[] billIds, Object schemeId) {
		OperateOption option = OperateOption.create();
		option.setVariableValue("invSchemeId", String.valueOf(schemeId));
		return Arrays.stream(ConvertServiceHelper.push("qcnp_imminv_model", "qcnp_invinspectplan", billIds, option))
				.map(p -> p.getDynamicObjectCollection("materialentry").stream().map(r -> r.getString("lot") + r.getString("scsystem")
						+ r.getLong("nowinvid")).collect(Collectors.toList())).collect(Collectors.toList()).toString();
	}

	@Test
	void planSplitsBySchemeSplitReasonsAndMarksTheSystem() {
		Object[] bill = execDetail("L1", "L2", "L1");
		// Scheme 5001 splits L1, L2, L1 into one plan with the two L1 rows and another with L2,
		// marked inv. Scheme 5002 keeps a single three-row plan marked sbd, and an empty scheme id
		// leaves scsystem null.
		assertEquals("[[L1inv4001, L1inv4001], [L2inv4001]]", push(bill, 5001L));
		assertEquals("[[L1sbd4001, L2sbd4001, L1sbd4001]]", push(bill, 5002L));
		assertEquals("[[L1null4001, L2null4001, L1null4001]]", push(bill, ""));
	}

	@Test
	void importAndPushRunWithThePluginsAttached() {
		for (String bill : Arrays.asList("qcnp_inspectbill", "qcnp_baddealbill", "qcnp_inspecapply")) {
			List<IFormView> views = IFormView.importData(bill, Collections.nCopies(2, Collections.singletonMap("billno", bill)));
			// The second imported view of each bill type must carry exactly one plugin, and its
			// saved bill keeps the imported billno.
			assertEquals(1, views.get(1).getPlugins().size());
			assertEquals(bill, Store.find(bill, views.get(1).getModel().getDataEntity().getPkValue()).getString("billno"));
		}
		ListShowParameter list = new ListShowParameter();
		list.setBillFormId("qcnp_inspectbill");
		assertEquals(2, IFormView.show(list).getListRows().size());
		List<String> chain = Arrays.asList("qcnp_imminv_model", "qcnp_invinspectplan", "qcnp_appinspect", "qcnp_inspectbill",
				"qcnp_baddealbill", "qcnp_inspecapply");
		Object[] ids = execDetail("L1");
		// Each step pushes the previous bill, saves the first target and passes its id on, from
		// qcnp_imminv_model through to qcnp_inspecapply.
		for (int i = 1; i < chain.size(); i++) {
			DynamicObject[] targets = ConvertServiceHelper.push(chain.get(i - 1), chain.get(i), ids, OperateOption.create());
			Store.save(targets[0]);
			ids = new Object[] {targets[0].getPkValue()};
		}
		// Only the bill reached by pushing has no billno; the two imported ones keep theirs.
		assertEquals(1, Store.load("qcnp_inspecapply", null).stream().filter(b -> b.getString("billno") == null).count());
	}
}
