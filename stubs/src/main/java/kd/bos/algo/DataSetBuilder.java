// Stand-in for the platform class kd.bos.algo.DataSetBuilder: rows appended one by one, then read as a data set.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.standin.MemDataSet;

public class DataSetBuilder {

    private final RowMeta meta;

    private final List<Object[]> rows = new ArrayList<>();

    public DataSetBuilder(RowMeta meta) {
        this.meta = meta;
    }

    public DataSetBuilder append(Object[] values) {
        rows.add(values.clone());
        return this;
    }

    public DataSet build() {
        return new MemDataSet(meta, rows);
    }
}
