/*
 * Declares the app-wide handler that HttpRequester turns to when a request fails. onException
 * covers replies that never arrived, and one method per errno range covers replies whose checked
 * errno is non-zero. A single instance is held statically. It has to be set before the first
 * failure, because the caller uses it without checking for null.
 */
package http;

import android.content.Context;

import com.alibaba.fastjson2.JSONObject;

/**
 * Handles failed requests for the whole app, by kind of errno.
 */
public abstract class ErrorHandler {

    private static ErrorHandler globalHandler;

    public static void setGlobalHandler(ErrorHandler handler) {
        globalHandler = handler;
    }

    public static ErrorHandler getGlobalHandler() {
        return globalHandler;
    }

    public abstract void onException(Context context, Throwable throwable);

    public abstract void onBusinessError(Context context, RequestParams params, ResponseCallback callback, JSONObject object, int errno, String errmsg);

    public abstract void onSystemError(Context context, RequestParams params, ResponseCallback callback, JSONObject object, int errno, String errmsg);

    public abstract void onRequestError(Context context, RequestParams params, ResponseCallback callback, JSONObject object, int errno, String errmsg);

    public abstract void onLoginRequired(Context context, RequestParams params, ResponseCallback callback, JSONObject object, int errno, String errmsg);
}
