// Host platform stand-in.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Algo {
	/**
	 * Kept until removed, with no timeout, in this stub, unlike the platform's cache, which
	 * expires entries.
	 */
	private static final Map<String, CachedDataSet> CACHE = new HashMap<>();

	static CachedDataSet cache(List<Row> rows) {
		CachedDataSet cached = new CachedDataSet(UUID.randomUUID().toString(), new ArrayList<>(rows));
		CACHE.put(cached.getCacheId(), cached);
		return cached;
	}

	public static CachedDataSet getCacheDataSet(String cacheId) {
		return CACHE.get(cacheId);
	}

	public static void removeCacheDataSet(String cacheId) {
		CACHE.remove(cacheId);
	}
}
