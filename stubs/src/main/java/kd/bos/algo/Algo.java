// Stand-in for the platform class kd.bos.algo.Algo: finds a cached data set by its id.
package kd.bos.algo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Algo {

    private static final Map<String, CachedDataSet> CACHE = new ConcurrentHashMap<>();

    public static Algo create(String name) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta meta) {
        return new DataSetBuilder(meta);
    }

    public static CachedDataSet getCacheDataSet(String cacheId) {
        return CACHE.get(cacheId);
    }

    static void put(CachedDataSet dataSet) {
        CACHE.put(dataSet.getCacheId(), dataSet);
    }

    static void remove(String cacheId) {
        CACHE.remove(cacheId);
    }
}
