// Stand-in for the platform class kd.bos.entity.api.ApiResult: the answer of a web API, its data or why it failed.
package kd.bos.entity.api;

public class ApiResult {

    private boolean success = true;

    private String message;

    private Object data;

    public static ApiResult fail(String message) {
        ApiResult result = new ApiResult();
        result.success = false;
        result.message = message;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
