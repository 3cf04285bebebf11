package http;

import com.alibaba.fastjson2.JSONObject;

public abstract class ResponseCallback {

    public abstract void onSuccess(JSONObject object, int errno);

    /**
     * Called when the server can't be reached; returning false hands the failure on to the
     * global ErrorHandler's onException.
     */
    public boolean onNetworkError() {
        return false;
    }
}
