/*
 * Gives every form test the same starting point by reloading the example data and resetting the
 * request context before each test, which undoes any context a test switched to mid-run.
 */
package kd.qmc.qcnp.formplugin;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.host.Store;

/**
 * Loads example/data.json as the current user 1 in org 1001.
 */
public abstract class HostTest {
	@BeforeEach
	void load() throws Exception {
		Store.load(new String(Files.readAllBytes(Paths.get("example/data.json")), "UTF-8"));
		RequestContext.set(new RequestContext(1L, 1001L));
	}
}
