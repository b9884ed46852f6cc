/*
 * Tests two bill forms against records built directly in Store: the inspection plan
 * (qcnp_invinspectplan) and the inspection bill (qcnp_invinspbill). The plan helper links each
 * plan material row to a fresh exedetail row of an execution model, so the first test can check
 * what saving a plan with fewer rows does. It checks the remaining source rows and the incheck
 * flags of inspection info through inCheck. The second test compares, row by row, where newarrdate
 * is enabled across edit, view and status-B views of one bill.
 */
package kd.qmc.qcnp.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class InspectionBillsTest extends HostTest {
	/**
	 * fieldValues must alternate field name and value, e.g. ("datasource", "A", "incheck", true);
	 * an odd count throws ArrayIndexOutOfBoundsException on the missing last value.
	 */
	private static DynamicObject save(String entity, Object... fieldValues) {
		DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
		for (int i = 0; i < fieldValues.length; i += 2) {
			obj.set((String) fieldValues[i], fieldValues[i + 1]);
		}
		Store.save(obj);
		return obj;
	}

	/**
	 * Each long[] is {nowinvid, materialid, qualifqty}. getPkValue reads 0 while no id is set, so
	 * the model is saved after each new exedetail row and before its pk is copied into
	 * srcbillentryid.
	 */
	private static DynamicObject plan(DynamicObject model, long[]... rows) {
		DynamicObject plan = BusinessDataServiceHelper.newDynamicObject("qcnp_invinspectplan");
		for (long[] values : rows) {
			DynamicObject row = plan.getDynamicObjectCollection("materialentry").addNew();
			DynamicObject exeRow = model.getDynamicObjectCollection("exedetail").addNew();
			Store.save(model);
			row.set("srcbillentity", "qcnp_imminv_model");
			row.set("srcbillid", model.getPkValue());
			row.set("srcbillentryid", exeRow.getPkValue());
			row.set("nowinvid", values[0]);
			row.set("materialid", values[1]);
			row.set("qualifqty", values[2]);
			row.set("incheck", true);
		}
		Store.save(plan);
		return plan;
	}

	/**
	 * Lists the incheck values of inspection info records with id above 6001, in Store order, e.g.
	 * "[true, true]".
	 */
	private static String inCheck() {
		return Store.load("qcnp_invinspinfo", null).stream().filter(i -> i.getLong("id") > 6001)
				.map(i -> i.getString("incheck")).collect(Collectors.toList()).toString();
	}

	@Test
	void planBillShowsTheCurrentRowAndReleasesRemovedRows() {
		DynamicObject model = save("qcnp_imminv_model");
		// The first plan gets two rows (qty 8 and 3) and the second plan one row. The model
		// therefore holds three exedetail rows, and row index 2 belongs to the second plan.
		DynamicObject plan = plan(model, new long[] {4001, 2001, 8}, new long[] {0, 2002, 3});
		plan(model, new long[] {0, 2002, 1});
		DynamicObjectCollection exeRows = model.getDynamicObjectCollection("exedetail");
		save("qcnp_invinspinfo", "datasource", "A", "inventoryid", 4001L, "incheck", true);
		save("qcnp_invinspinfo", "datasource", "B", "materialid", 2002L, "incheck", true);

		IFormView bill = IFormView.show("qcnp_invinspectplan", plan.getPkValue(), OperationStatus.EDIT);
		FieldEdit applyQty = bill.getControl("applyqty");
		FieldEdit baseQty = bill.getControl("baseqty");
		// Row 0's qualifqtyshow (8) and the mandatory state of applyqty and baseqty are joined
		// into one string, "8truetrue".
		assertEquals("8truetrue", bill.getModel().getValue("qualifqtyshow", 0) + "" + applyQty.isMustInput() + baseQty.isMustInput());
		// qualifqtyshow is expected to follow the current material row: 3 after nextentry, and
		// back to 8 once row 0 is clicked.
		bill.invokeOperation("nextentry");
		assertEquals(3L, bill.getModel().getValue("qualifqtyshow", 0));
		((EntryGrid) bill.getControl("materialentry")).entryRowClick(0);
		assertEquals(8L, bill.getModel().getValue("qualifqtyshow", 0));

		bill.getModel().getEntryEntity("materialentry").remove(0);
		// Saving after removing row 0 is expected to fail (false) and leave both inspection info
		// flags true.
		assertEquals("false[true, true]", bill.invokeOperation("save") + inCheck());
		// Clearing every row and saving is expected to keep only the second plan's exedetail row
		// in the model and to release only the first info record, giving "[false, true]".
		bill.getModel().getEntryEntity("materialentry").clear();
		bill.invokeOperation("save");
		assertEquals(Arrays.asList(exeRows.get(2).getPkValue()), Store.find("qcnp_imminv_model", model.getPkValue())
				.getDynamicObjectCollection("exedetail").stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
		assertEquals("[false, true]", inCheck());
		// Saving an empty new plan must not touch any incheck flag.
		IFormView.show("qcnp_invinspectplan", null, OperationStatus.ADDNEW).invokeOperation("save");
		assertEquals("[false, true]", inCheck());

		// The stored plan is changed after the bill has loaded it. Audit must then show B, the
		// value now in Store, rather than the value the form loaded.
		DynamicObject stored = Store.find("qcnp_invinspectplan", plan.getPkValue());
		stored.getDynamicObjectCollection("materialentry").addNew();
		Store.save(stored);
		bill = IFormView.show("qcnp_invinspectplan", plan.getPkValue(), OperationStatus.EDIT);
		stored.getDynamicObjectCollection("materialentry").get(0).set("invfrezstatus", "B");
		Store.save(stored);
		bill.invokeOperation("audit");
		assertEquals("B", bill.getModel().getValue("invfrezstatus", 0));
	}

	@Test
	void arrivalDateIsEditableWhereTheShelfLifeIsManaged() {
		IFormView bill = IFormView.show("qcnp_invinspbill", 7001L, OperationStatus.EDIT);
		// added is the new row's index, and rangeClosed covers rows 0 through added; the expected
		// lists have four entries, so added is 3 here.
		int added = bill.getModel().createNewEntryRow("matintoentity");
		IFormView view = IFormView.show("qcnp_invinspbill", 7001L, OperationStatus.VIEW);
		save("qcnp_invinspbill", "id", 7001L, "billstatus", "B");
		IFormView inB = IFormView.show("qcnp_invinspbill", 7001L, OperationStatus.EDIT);
		List<IFormView> views = Arrays.asList(bill, view, inB);
		// In the edit view that has a new row, only row 0 is expected to have newarrdate enabled.
		// The VIEW view and the status-B edit view are expected to report it enabled on every row.
		assertEquals("[[true, false, false, false], [true, true, true, true], [true, true, true, true]]", views.stream()
				.map(v -> IntStream.rangeClosed(0, added).mapToObj(i -> v.isEnable("newarrdate", i)).collect(Collectors.toList()))
				.collect(Collectors.toList()).toString());
	}
}
