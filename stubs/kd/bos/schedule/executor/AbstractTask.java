// Host platform stand-in.
package kd.bos.schedule.executor;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.host.Meta;

public abstract class AbstractTask {
	public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;

	/** The scheduler runs a task by class name in a request context. */
	public static void run(String className, RequestContext context) {
		RequestContext.set(context);
		Meta.create(className, AbstractTask.class).execute(context, new HashMap<>());
	}
}
