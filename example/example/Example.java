/*
 * Runs the inventory inspection flow from start to end on data loaded from the UTF-8 file named in
 * args[0]. It opens the execution form, searches by scheme, edits and selects grid rows, and runs
 * the draw with its two confirmations. It then opens the plan list, a plan bill and an inspection
 * bill, and last runs the scheduled task. The private helpers values and print turn rows into
 * printable lists, so the output of each step can be followed.
 */
package example;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterContainer;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.Store;
import kd.bos.schedule.executor.AbstractTask;

/**
 * The start: does the host's part on a data file, as a user would, and prints what each step shows.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		Store.load(new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"));
		// The context has to be set before any form opens, because the execution helpers read the
		// current user and org from RequestContext.
		RequestContext.set(new RequestContext(1L, 1001L));
		IFormView form = IFormView.show("qcnp_invexeplan", null, OperationStatus.ADDNEW);
		print("Execution form opened", form);
		FilterContainer container = form.getControl("filtercontainerap");
		System.out.println("Scheme drop-down: " + values(container.dropDown("exescheme.name"), "number"));
		container.search(new ArrayList<>(), Collections.singletonList(FilterContainer.condition("exescheme.name", "in", "5001", "5002")));
		print("Search of schemes S001 and S002", form);
		// This is the index of the grid's last row after the search; an empty grid gives -1.
		int last = form.getModel().getEntryEntity("plandetail").size() - 1;
		form.getModel().setValue("applyqty", 5, last);
		System.out.println("F7 of inspecorg, last row: " + values(form.openF7("inspecorg", last), "name"));
		((EntryGrid) form.getControl("plandetail")).selectRows(0, 1, last);
		form.invokeOperation("draw");
		System.out.println("Draw asks: " + form.getConfirmMessage());
		// The draw asks twice, so the first Yes is followed by reading the next message and then a
		// second Yes.
		form.answerConfirm(MessageBoxResult.Yes);
		System.out.println("Tips: " + form.getTips() + "; draw says: " + form.getConfirmMessage());
		form.answerConfirm(MessageBoxResult.Yes);
		// After the draw, the first shown form is a list; its rows are printed by id, and the
		// first one is opened below.
		List<DynamicObject> plans = form.getShownForms().get(0).getListRows();
		System.out.println("Plan list shows: " + values(plans, "id"));
		print("Grid after the draw", form);
		IFormView bill = IFormView.show("qcnp_invinspectplan", plans.get(0).getPkValue(), OperationStatus.EDIT);
		System.out.println("Plan bill rows: " + values(bill.getModel().getEntryEntity("materialentry"), "lot")
				+ ", scsystem " + values(bill.getModel().getEntryEntity("materialentry"), "scsystem"));
		IFormView inspectBill = IFormView.show("qcnp_invinspbill", 7001L, OperationStatus.EDIT);
		for (int row = 0; row < 3; row++) {
			System.out.println("Inventory inspection bill row " + row + " arrival date editable: " + inspectBill.isEnable("newarrdate", row));
		}
		try {
			// The task runs under its own request context; a RuntimeException from it is caught
			// and printed, so main still ends normally.
			AbstractTask.run("kd.qmc.qcnp.formplugin.task.InventoryInspectionScheduledTask", new RequestContext(1L, 0L));
			System.out.println("Scheduled task done; plans now: " + Store.load("qcnp_invinspectplan", null).size());
		} catch (RuntimeException e) {
			System.out.println("Scheduled task failed: " + e.getMessage());
		}
	}

	private static List<Object> values(List<DynamicObject> rows, String field) {
		// Reference fields come back as DynamicObject, so they print as their number; other values
		// print as they are.
		return rows.stream().map(r -> r.get(field) instanceof DynamicObject ? r.getDynamicObject(field).get("number") : r.get(field))
				.collect(Collectors.toList());
	}

	private static void print(String title, IFormView form) {
		System.out.println(title + ":");
		for (String field : new String[] {"invscheme", "materialid", "lot", "reserveqty", "avbqty", "inspecorg", "nextinspdate", "incheck"}) {
			System.out.println("  " + field + " " + values(form.getModel().getEntryEntity("plandetail"), field));
		}
	}
}
