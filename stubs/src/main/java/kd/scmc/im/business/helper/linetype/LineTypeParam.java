// Stand-in for another module's class kd.scmc.im.business.helper.linetype.LineTypeParam: the line type settings of a business type.
package kd.scmc.im.business.helper.linetype;

public class LineTypeParam {

    private final Long deafaultLineType;

    public LineTypeParam(Long deafaultLineType) {
        this.deafaultLineType = deafaultLineType;
    }

    public Long getDeafaultLineType() {
        return deafaultLineType;
    }
}
