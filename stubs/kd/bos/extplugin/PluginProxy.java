// Host platform stand-in.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.host.Meta;

public class PluginProxy<T> {
	private final T defaultPlugin;
	private final List<T> extensions = new ArrayList<>();

	private PluginProxy(T defaultPlugin, Class<T> type, String point) {
		this.defaultPlugin = defaultPlugin;
		Meta.list(Meta.map(Meta.root(), "extensions"), point).forEach(c -> extensions.add(Meta.create(c, type)));
	}

	public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String point) {
		return new PluginProxy<>(defaultPlugin, type, point);
	}

	/** Calls the extensions where there are any, else the default plug-in. */
	public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
		List<R> results = new ArrayList<>();
		if (extensions.isEmpty()) {
			results.add(call.apply(defaultPlugin));
		}
		extensions.forEach(p -> results.add(call.apply(p)));
		return results;
	}

	/** Calls the default plug-in, then the extensions. */
	public <R> List<R> callAfter(Function<T, R> call) {
		List<R> results = new ArrayList<>();
		results.add(call.apply(defaultPlugin));
		extensions.forEach(p -> results.add(call.apply(p)));
		return results;
	}
}
