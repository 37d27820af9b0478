// Stand-in for another module's class kd.scmc.msmob.pojo.BarcodeParseResult: the properties a code was parsed into.
package kd.scmc.msmob.pojo;

import java.util.List;

public class BarcodeParseResult {

    private final String codeType;

    private final List<Property> data;

    public BarcodeParseResult(String codeType, List<Property> data) {
        this.codeType = codeType;
        this.data = data;
    }

    public String getCodeType() {
        return codeType;
    }

    public List<Property> getData() {
        return data;
    }
}
