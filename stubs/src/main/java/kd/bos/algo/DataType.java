// Stand-in for the platform class kd.bos.algo.DataType: the kind of a data set's field.
package kd.bos.algo;

public class DataType {

    public static final DataType StringType = new DataType("string");
    public static final DataType LongType = new DataType("long");
    public static final DataType IntegerType = new DataType("integer");
    public static final DataType BigDecimalType = new DataType("bigdecimal");
    public static final DataType BooleanType = new DataType("boolean");
    public static final DataType DateType = new DataType("date");
    public static final DataType TimestampType = new DataType("timestamp");
    public static final DataType AnyType = new DataType("any");

    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
