/*
 * Runs the inventory inspection scheduled task by class name through AbstractTask.run, each time
 * under an explicit request context, and checks its effects in Store. The first test expects the
 * run to execute the auto-executing schemes, creating a model and plans and flagging all
 * inspection info as in check. The second test expects an exception when no scheme qualifies, and
 * an exception naming S001 when scheme 5001 fails; in that case the scheme is left in status B.
 */
package kd.qmc.qcnp.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.Store;
import kd.bos.schedule.executor.AbstractTask;

class ScheduledTaskTest extends HostTest {
	private static final String TASK = "kd.qmc.qcnp.formplugin.task.InventoryInspectionScheduledTask";

	@Test
	void taskExecutesTheAutoExecutingSchemes() {
		// Under org 0 the run is expected to create 1 model and 3 plans, set scheme 5001 to A and
		// flag every inspection info record as in check.
		AbstractTask.run(TASK, new RequestContext(1L, 0L));
		assertEquals(1, Store.load("qcnp_imminv_model", null).size());
		assertEquals(3, Store.load("qcnp_invinspectplan", null).size());
		assertEquals("A", Store.find("qcbd_invimpschem", 5001L).getString("exestatus"));
		assertTrue(Store.load("qcnp_invinspinfo", null).stream().allMatch(i -> i.getBoolean("incheck")));
	}

	@Test
	void taskFailsWithoutSchemesOrWhenOneFails() {
		// In org 1003 no scheme qualifies, so the run must throw with exactly that message.
		KDBizException none = assertThrows(KDBizException.class, () -> AbstractTask.run(TASK, new RequestContext(1L, 1003L)));
		assertEquals("未找到可自动执行的执行方案。", none.getMessage());
		DynamicObject scheme = Store.find("qcbd_invimpschem", 5001L);
		// Datasource X makes scheme 5001 fail. The thrown message must contain S001, and the
		// scheme must end in status B.
		scheme.set("datasource", "X");
		Store.save(scheme);
		KDBizException failed = assertThrows(KDBizException.class, () -> AbstractTask.run(TASK, new RequestContext(1L, 1001L)));
		assertTrue(failed.getMessage().contains("S001"));
		assertEquals("B", Store.find("qcbd_invimpschem", 5001L).getString("exestatus"));
	}
}
