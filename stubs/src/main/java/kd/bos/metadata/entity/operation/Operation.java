// Stand-in for the platform class kd.bos.metadata.entity.operation.Operation: an operation of a bill, its type and its parameter.
package kd.bos.metadata.entity.operation;

public class Operation {

    private final String key;

    private final String operationType;

    private final CustOperationParameter parameter;

    public Operation(String key, String operationType, String parameter) {
        this.key = key;
        this.operationType = operationType;
        this.parameter = new CustOperationParameter(parameter);
    }

    public String getKey() {
        return key;
    }

    public String getOperationType() {
        return operationType;
    }

    public Object getParameter() {
        return parameter;
    }
}
