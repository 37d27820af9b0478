// Stand-in for the platform interface kd.bos.algo.DataSet: rows in memory, read once or copied.
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, AutoCloseable {

    RowMeta getRowMeta();

    boolean hasNext();

    Row next();

    DataSet copy();

    boolean isEmpty();

    DataSet orderBy(String[] fields);

    DataSet filter(String expression);

    DataSet select(String[] fields);

    DataSet distinct();

    /** The number of the field's values that are not null; each value once if distinct. */
    int count(String field, boolean distinct);

    CachedDataSet cache(CacheHint hint);

    /** Each row of this data set with the rows of the other that match it on the fields named in on(). */
    default JoinDataSet leftJoin(DataSet other) {
        return new JoinDataSet(this, other);
    }

    @Override
    void close();
}
