// Stand-in for the platform class kd.bos.algo.CachedDataSet: a data set's rows kept under an id until it is closed.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CachedDataSet {

    private final String cacheId = UUID.randomUUID().toString();

    private final List<Row> rows;

    public CachedDataSet(List<Row> rows) {
        this.rows = rows;
        Algo.put(this);
    }

    public String getCacheId() {
        return cacheId;
    }

    public int getRowCount() {
        return rows.size();
    }

    public List<Row> getList(int start, int limit) {
        return new ArrayList<>(rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size())));
    }

    public void close() {
        Algo.remove(cacheId);
    }
}
