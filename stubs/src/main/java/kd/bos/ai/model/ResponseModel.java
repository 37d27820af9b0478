// Stand-in for the platform class kd.bos.ai.model.ResponseModel: what the AI assistant shows as an answer: a list to pick from or a link.
package kd.bos.ai.model;

public class ResponseModel {

    private final String type;

    private final Object data;

    private ResponseModel(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public static ResponseModel createSelectsResponse(SelectsModel selects) {
        return new ResponseModel("selects", selects);
    }

    public static ResponseModel createUrlResponse(UrlModel url) {
        return new ResponseModel("url", url);
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
