// Stand-in for another module's class kd.scmc.msmob.pojo.QrCodeResult: what a scanned code was found to name.
package kd.scmc.msmob.pojo;

import java.util.HashMap;
import java.util.Map;

public class QrCodeResult {

    private String qrCode;
    private boolean success;
    private String codeType;
    private String entityId;
    private Map<String, Object> attributes = new HashMap<>();

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** material, warehouse or location. */
    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    /** The id of the row the code names (attribute "id"), null when the code carries none. */
    public Long getPkValue() {
        Object id = attributes.get("id");
        return id == null ? null : Long.valueOf(id.toString());
    }
}
