// Stand-in for the platform class kd.bos.algo.JoinDataSet: a left join of two data sets on pairs of equal fields.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.standin.MemDataSet;
import kd.bos.standin.Values;

public class JoinDataSet {

    private final DataSet left;

    private final DataSet right;

    private final List<String[]> on = new ArrayList<>();

    private String[] leftFields;

    private String[] rightFields;

    public JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        on.add(new String[] {leftField, rightField});
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    /** A left row without a match comes once, its right fields empty. */
    public DataSet finish() {
        List<Row> rights = new ArrayList<>();
        right.forEach(rights::add);
        String[] names = new String[leftFields.length + rightFields.length];
        System.arraycopy(leftFields, 0, names, 0, leftFields.length);
        System.arraycopy(rightFields, 0, names, leftFields.length, rightFields.length);
        List<Object[]> out = new ArrayList<>();
        for (Row l : left) {
            boolean matched = false;
            for (Row r : rights) {
                if (on.stream().allMatch(pair -> Values.same(l.get(pair[0]), r.get(pair[1])))) {
                    out.add(row(l, r));
                    matched = true;
                }
            }
            if (!matched) {
                out.add(row(l, null));
            }
        }
        return new MemDataSet(MemDataSet.meta(names), out);
    }

    private Object[] row(Row l, Row r) {
        Object[] values = new Object[leftFields.length + rightFields.length];
        for (int i = 0; i < leftFields.length; i++) {
            values[i] = l.get(leftFields[i]);
        }
        for (int i = 0; r != null && i < rightFields.length; i++) {
            values[leftFields.length + i] = r.get(rightFields[i]);
        }
        return values;
    }
}
