// Stand-in for the platform class kd.bos.metadata.entity.operation.CustOperationParameter: a custom operation's parameter text.
package kd.bos.metadata.entity.operation;

public class CustOperationParameter {

    private final String parameter;

    public CustOperationParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getParameter() {
        return parameter;
    }
}
