/*
 * Drives the qcnp_invexeplan form through the host's simulated views and checks what the user
 * would see and what lands in Store. Each test opens a fresh ADDNEW form after HostTest has
 * reloaded the example data. Each test then filters through the filter container and edits grid
 * cells. It invokes operations such as draw, refresh and close, and asserts on grid columns, tips,
 * confirm messages and stored records. The helpers rows, search and draw wrap the three steps
 * every test repeats: read a column, run a one-condition search, and draw selected rows with the
 * confirm answered.
 */
package kd.qmc.qcnp.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Algo;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterContainer;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class ExePlanFormTest extends HostTest {
	private IFormView form;
	private FilterContainer container;

	@BeforeEach
	void openForm() {
		form = IFormView.show("qcnp_invexeplan", null, OperationStatus.ADDNEW);
		container = form.getControl("filtercontainerap");
	}

	/**
	 * Renders one plandetail column as a list string in grid order, so a whole column is checked
	 * in one assertion. Base-data cells hold objects and are shown by primary key, e.g. "[2001,
	 * 2002]" for materialid. An empty cell becomes "null" through String.valueOf, as in "[null,
	 * 1002, 1002]".
	 */
	private String rows(String field) {
		return form.getModel().getEntryEntity("plandetail").stream().map(r -> String.valueOf(r.get(field) instanceof DynamicObject
				? r.getDynamicObject(field).getPkValue() : r.get(field))).collect(Collectors.toList()).toString();
	}

	/**
	 * Each call passes an empty first list and exactly one condition, so a test that searches
	 * twice sees only the second condition's effect.
	 */
	private void search(String field, String compare, Object... values) {
		container.search(Collections.emptyList(), Collections.singletonList(FilterContainer.condition(field, compare, values)));
	}

	/**
	 * Returns how many tips the draw raised, where 0 means it was accepted. Tips are cleared first
	 * so that earlier warnings are not counted. The confirm box is answered Yes only when no tip
	 * appeared, so a rejected draw is never confirmed.
	 */
	private int draw(int... rows) {
		form.getTips().clear();
		((EntryGrid) form.getControl("plandetail")).selectRows(rows);
		form.invokeOperation("draw");
		if (form.getTips().isEmpty()) {
			form.answerConfirm(MessageBoxResult.Yes);
		}
		return form.getTips().size();
	}

	@Test
	void searchFillsTheGridFromTheMatchingSchemes() {
		// Before any search, the grid already holds the three lots, in the order L2, L1, L3.
		assertEquals("[L2, L1, L3]", rows("lot"));
		// The two columns are concatenated so one assertion checks reserveqty [0, 30, 0] and
		// avbqty [50, 70, 20] together.
		assertEquals("[0, 30, 0][50, 70, 20]", rows("reserveqty") + rows("avbqty"));
		search("datasource", "=", "B");
		assertEquals("[2001, 2002]", rows("materialid"));
		search("inspecorg.name", "in", 1002L);
		assertEquals("[5001, 5001, 5001]", rows("invscheme"));
		search("nextinspdate", "<", new Date());
		// The grid is emptied before refresh, so the single L2 row expected next must come from
		// refresh and not from rows left by the earlier searches.
		form.getModel().deleteEntryData("plandetail");
		form.invokeOperation("refresh");
		assertEquals("[L2]", rows("lot"));
		search("exescheme.name", "in", "5003");
		assertEquals("[]", rows("lot"));
	}

	@Test
	void listsAndApplyOrgChange() {
		assertEquals(2, container.dropDown("exescheme.name").size());
		// Clearing applyorg on row 0 is expected to clear that row's inspecorg only; rows 1 and 2
		// keep 1002.
		form.getModel().setValue("applyorg", null, 0);
		assertEquals("[null, 1002, 1002]", rows("inspecorg"));
		// With no apply org, the inspecorg F7 must list nothing ("[]") and raise exactly one tip
		// ("1").
		assertEquals("[]1", form.openF7("inspecorg", 0).toString() + form.getTips().size());
		form.getModel().setValue("applyorg", 1003L, 0);
		assertEquals(2, form.openF7("inspecorg", 0).size());
		form.getModel().setValue("applyorg", 1001L, 0);
		assertEquals(1, form.openF7("inspecorg", 0).size());
		assertEquals(2, form.openF7("unit", 0).size());
		assertEquals(3, form.openF7("applyorg", 0).size());
		// The same F7 that listed three apply orgs for user 1 must list one for user 2 in org
		// 1001.
		RequestContext.set(new RequestContext(2L, 1001L));
		assertEquals(1, form.openF7("applyorg", 0).size());
		// The cache id is read before close because the test then checks that close dropped both
		// the grid rows and the cached data set.
		String cacheId = form.getPageCache().get("plandetailCacheid");
		form.invokeOperation("close");
		assertEquals("[]", rows("lot"));
		assertNull(Algo.getCacheDataSet(cacheId));
	}

	@Test
	void drawGeneratesExecutionDetailsAndPlans() {
		search("exescheme.name", "in", "5001", "5002");
		// Row 4 gets applyqty 5 before rows 0, 1 and 4 are drawn together; 0 tips means all three
		// were accepted.
		form.getModel().setValue("applyqty", 5, 4);
		assertEquals(0, draw(0, 1, 4));
		assertEquals("已生成3张库存请检单。请点击确认，查看库存请检单列表。", form.getConfirmMessage());
		// The three drawn rows are expected to yield 2 execution models but 3 plans, whose first
		// material rows carry scsystem inv, inv and sbd.
		assertEquals(2, Store.load("qcnp_imminv_model", null).size());
		assertEquals("[inv, inv, sbd]", Store.load("qcnp_invinspectplan", null).stream()
				.map(p -> p.getDynamicObjectCollection("materialentry").get(0).getString("scsystem")).collect(Collectors.toList()).toString());
		// A successful draw leaves scheme 5002 in status A; the failing draw in the next test
		// leaves it in B.
		assertEquals("A", Store.find("qcbd_invimpschem", 5002L).getString("exestatus"));
		// Only the drawn rows 0, 1 and 4 are expected to be flagged incheck afterwards.
		assertEquals("[true, true, false, false, true]", rows("incheck"));
		// The context is switched to org 1003 before Yes opens the plan list, yet the list first
		// shows the 3 new plans. After a refresh it is expected to show only the plan saved for
		// org 1003.
		RequestContext.set(new RequestContext(1L, 1003L));
		form.answerConfirm(MessageBoxResult.Yes);
		IFormView list = form.getShownForms().get(0);
		assertEquals(3, list.getListRows().size());
		DynamicObject other = BusinessDataServiceHelper.newDynamicObject("qcnp_invinspectplan");
		other.set("org", 1003L);
		Store.save(other);
		list.refreshList();
		assertEquals("[" + other.getPkValue() + "]", list.getListRows().stream().map(DynamicObject::getPkValue)
				.collect(Collectors.toList()).toString());
	}

	@Test
	void drawRejectsInvalidRowsAndRollsBackFailures() {
		search("exescheme.name", "in", "5001", "5002");
		// The expected tip counts are for: no row selected (1), row 3 (1), row 0 selected twice
		// (1), row 0 (0, accepted) and row 0 drawn again (1). Only the fourth draw stores a model,
		// as the next line checks.
		assertEquals(Arrays.asList(1, 1, 1, 0, 1), Arrays.asList(draw(), draw(3), draw(0, 0), draw(0), draw(0)));
		assertEquals(1, Store.load("qcnp_imminv_model", null).size());
		DynamicObject scheme = Store.find("qcbd_invimpschem", 5002L);
		// Saving scheme 5002 with datasource X makes the draw of rows 1 and 4 fail with one tip.
		// The model count staying at 1 and status B show that the failed draw left nothing behind.
		scheme.set("datasource", "X");
		Store.save(scheme);
		form.getModel().setValue("applyqty", 5, 4);
		assertEquals(1, draw(1, 4));
		assertEquals(1, Store.load("qcnp_imminv_model", null).size());
		assertEquals("B", Store.find("qcbd_invimpschem", 5002L).getString("exestatus"));
	}
}
