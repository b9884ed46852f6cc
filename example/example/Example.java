package example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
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
		Store.load(new String(Files.readAllBytes(Paths.get(args.length > 0 ? args[0] : "example/data.json")), StandardCharsets.UTF_8));
		RequestContext.set(new RequestContext(1L, 1001L));

		IFormView form = IFormView.show(param("qcnp_invexeplan", null, OperationStatus.ADDNEW));
		print("Execution form opened (default scheme)", form);
		FilterContainer container = form.getControl("filtercontainerap");
		System.out.println("Scheme drop-down: " + names(container.dropDown("exescheme.name"), "number"));
		container.search(new ArrayList<>(), Collections.singletonList(FilterContainer.condition("exescheme.name", "in", "5001", "5002")));
		print("Search: schemes S001 and S002", form);
		int bRow = form.getModel().getEntryEntity("plandetail").size() - 1;
		form.getModel().setValue("applyqty", 5, bRow);
		System.out.println("F7 of inspecorg on the master-data row: " + names(form.openF7("inspecorg", bRow), "name"));

		((EntryGrid) form.getControl("plandetail")).selectRows(0, 1, bRow);
		form.invokeOperation("draw");
		System.out.println("Draw asks: " + form.getConfirmMessage());
		form.answerConfirm(MessageBoxResult.Yes);
		System.out.println("Tips: " + form.getTips() + "\nDraw result: " + form.getConfirmMessage());
		form.answerConfirm(MessageBoxResult.Yes);
		IFormView list = form.getShownForms().get(0);
		System.out.println("Plan list shows: " + names(list.getListRows(), "id"));
		print("Grid after the draw", form);

		DynamicObject plan = list.getListRows().get(0);
		IFormView bill = IFormView.show(param("qcnp_invinspectplan", plan.getPkValue(), OperationStatus.EDIT));
		System.out.println("Plan bill " + plan.getPkValue() + " rows: " + bill.getModel().getEntryEntity("materialentry").size()
				+ ", scsystem " + bill.getModel().getEntryEntity("materialentry").get(0).getString("scsystem")
				+ ", qualifqtyshow " + bill.getModel().getValue("qualifqtyshow"));

		IFormView inspectBill = IFormView.show(param("qcnp_invinspbill", 7001L, OperationStatus.EDIT));
		for (int row = 0; row < 3; row++) {
			System.out.println("Inventory inspection bill row " + row + " arrival date editable: " + inspectBill.isEnable("newarrdate", row));
		}

		try {
			AbstractTask.run("kd.qmc.qcnp.formplugin.task.InventoryInspectionScheduledTask", new RequestContext(1L, 0L));
			System.out.println("Scheduled task done; execution details: " + Store.load("qcnp_imminv_model", null).size()
					+ ", plans: " + Store.load("qcnp_invinspectplan", null).size());
		} catch (RuntimeException e) {
			System.out.println("Scheduled task failed: " + e.getMessage());
		}
	}

	private static FormShowParameter param(String formId, Object pkId, OperationStatus status) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		parameter.setPkId(pkId);
		parameter.setStatus(status);
		return parameter;
	}

	private static List<Object> names(List<DynamicObject> rows, String field) {
		List<Object> names = new ArrayList<>();
		rows.forEach(r -> names.add(r.get(field)));
		return names;
	}

	private static void print(String title, IFormView form) {
		System.out.println(title + ":");
		for (DynamicObject row : form.getModel().getEntryEntity("plandetail")) {
			Map<String, Object> shown = new HashMap<>();
			for (String f : Arrays.asList("invscheme", "materialid", "inspecorg")) {
				shown.put(f, row.getDynamicObject(f) == null ? null : row.getDynamicObject(f).get(f.equals("materialid") ? "number" : "number"));
			}
			System.out.println("  " + shown + " lot=" + row.get("lot") + " qty=" + row.get("qty") + " reserved=" + row.get("reserveqty")
					+ " available=" + row.get("avbqty") + " next=" + row.get("nextinspdate") + " incheck=" + row.get("incheck"));
		}
	}
}
