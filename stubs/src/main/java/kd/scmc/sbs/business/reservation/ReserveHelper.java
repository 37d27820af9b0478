// Stand-in for another module's class kd.scmc.sbs.business.reservation.ReserveHelper: stock balances net of what is reserved.
package kd.scmc.sbs.business.reservation;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ReserveHelper {

    /** The balances that pass the filters; the stand-in keeps no reservations besides a balance's own locked quantities. */
    public static DataSet getInvaccAvbbaseqty(QFilter[] filters) {
        return QueryServiceHelper.queryDataSet(ReserveHelper.class.getName(), "im_inv_realbalance",
                "id, avbqty as avbbqty, avbbaseqty, avbqty2nd as avbbtndqty, lockqty as reserveqty, lockbaseqty as reservebaseqty,"
                        + " lockqty2nd as reserveunit2ndqty", filters, null);
    }
}
