// Stand-in for another module's class kd.scmc.im.report.invbillagereport.InvBillAgeRptQuery: the inventory bill age report's query.
package kd.scmc.im.report.invbillagereport;

import java.math.BigDecimal;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.standin.MemDataSet;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

/**
 * Ages the stored stock: the rows of "im_inv_realbalance" in the filter's org ("orghead"), each with
 * material, baseunit, baseqty and indate, the day that stock came in. A row's age is the days from
 * indate to the end date ("enddate" when "ageanalysis" is "1", else today); stock that came in after
 * the end date is left out. "intervaldays" ("7,30,0": group lengths, up to the first that is not
 * positive) cut the ages into groups, here [0, 7), [7, 37) and 37 on. The quantities are summed per
 * material and unit into baseqtyrang0, baseqtyrang1, ... in group order.
 */
public class InvBillAgeRptQuery {

    public DataSet query(ReportQueryParam param, Object selectedObj) {
        FilterInfo filter = param.getFilter();
        List<Long> bounds = new ArrayList<>();
        long end = 0;
        for (String day : String.valueOf(filter.getValue("intervaldays")).split(",")) {
            long length = Long.parseLong(day.trim());
            if (length <= 0) {
                break;
            }
            end += length;
            bounds.add(end);
        }
        Date endDate = "1".equals(filter.getValue("ageanalysis")) ? Values.toDate(filter.getValue("enddate")) : new Date();
        long orgId = Values.toLong(filter.getValue("orghead"));
        String[] names = new String[bounds.size() + 3];
        names[0] = "material";
        names[1] = "baseunit";
        for (int i = 0; i <= bounds.size(); i++) {
            names[i + 2] = "baseqtyrang" + i;
        }
        Map<String, Object[]> sums = new LinkedHashMap<>();
        for (DynamicObject stock : Store.get().rows("im_inv_realbalance")) {
            Date in = stock.getDate("indate");
            if (Values.toLong(stock.get("org")) != orgId || in == null) {
                continue;
            }
            long age = ChronoUnit.DAYS.between(in.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
                    endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
            if (age < 0) {
                continue;
            }
            int group = 0;
            while (group < bounds.size() && age >= bounds.get(group)) {
                group++;
            }
            long material = Values.toLong(stock.get("material"));
            long unit = Values.toLong(stock.get("baseunit"));
            Object[] row = sums.computeIfAbsent(material + "/" + unit, k -> newRow(names.length, material, unit));
            row[group + 2] = ((BigDecimal) row[group + 2]).add(stock.getBigDecimal("baseqty"));
        }
        return new MemDataSet(MemDataSet.meta(names), new ArrayList<>(sums.values()));
    }

    private static Object[] newRow(int size, long material, long unit) {
        Object[] row = new Object[size];
        row[0] = material;
        row[1] = unit;
        for (int i = 2; i < size; i++) {
            row[i] = BigDecimal.ZERO;
        }
        return row;
    }
}
