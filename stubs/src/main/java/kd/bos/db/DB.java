// Stand-in for the platform class kd.bos.db.DB: runs the code's own SQL on H2, over the data file's tables.
package kd.bos.db;

import kd.bos.algo.DataSet;
import kd.bos.standin.SqlStore;
import kd.bos.standin.Store;

public class DB {

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return SqlStore.query(sql, new Object[0]);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return SqlStore.query(sql, params);
    }

    public static long genLongId(String table) {
        return Store.get().newId();
    }
}
