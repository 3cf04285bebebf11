/*
 * Wraps HttpRequester so every GET and POST carries a signature over app identity and the current
 * time, plus headers from an optional customizer. Both public verbs funnel into request, which
 * builds the body and the header map and hands them to a new HttpRequester. Loading the class
 * installs a global ErrorHandler that turns each failure kind into a Toast and forwards
 * login-required errors to the static login-failure handler. It also exposes the websocket sign-in
 * URL built from the API host.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.alibaba.fastjson2.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import http.ErrorHandler;
import http.HttpRequester;
import http.RequestParams;
import http.ResponseCallback;
import util.AppUtil;
import util.HashUtil;

/**
 * 接口访问的客户端
 */
public class ApiClient {

    /**
     * Only the host of the https URL is kept. The scheme becomes wss and port 3000 is added. The
     * sid and deviceName parts stay as literal ${...} text in this constant.
     */
    public static final String webSocketUrl = "wss://" // websocket scheme
            + Uri.parse("https://api.examplesoft.example").getHost() // websocket host
            + ":3000/ws/signin/v1?" // websocket path
            + "app=tincat"
            + "&sid=${sid}"
            + "&systemType=android" // device system
            + "&deviceName=${deviceName}" // device name
            ;

    /**
     * Receives the request's context when the server reports that login is required. While it is
     * null, such errors are dropped without any message.
     */
    private static Consumer<Context> loginFailureHandler;

    /**
     * When set, it fills a fresh empty header map for each request. When null, requests go out
     * with no extra headers.
     */
    private static Consumer<Map<String, String>> headerCustomizer;

    static {

        // error response consumer
        ErrorHandler.setGlobalHandler(new ErrorHandler() {

            @Override
            public void onException(Context context, Throwable throwable) {
                throwable.printStackTrace();
                Toast.makeText(context, "request failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBusinessError(Context context, RequestParams params, ResponseCallback callback, JSONObject object, int errno, String errmsg) {
                Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSystemError(Context context, RequestParams params, ResponseCallback callback, JSONObject object, int errno, String errmsg) {
                // Shows fixed text and does not display the server's errmsg, unlike the business
                // and request error cases.
                Toast.makeText(context, "system exception", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestError(Context context, RequestParams params, ResponseCallback callback, JSONObject object, int errno, String errmsg) {
                Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoginRequired(Context context, RequestParams params, ResponseCallback callback, JSONObject object, int errno, String errmsg) {
                if (getLoginFailureHandler() != null) {
                    getLoginFailureHandler().accept(context);
                }
            }
        });
    }

    static Consumer<Context> getLoginFailureHandler() {
        return loginFailureHandler;
    }

    /**
     * 发起GET的请求
     *
     * @param activity 上下文
     * @param url      地址
     * @param input    参数
     * @param params   请求选项
     * @param callback 响应处理
     */
    public static void get(Activity activity, String url, JSONObject input, RequestParams params, ResponseCallback callback) {
        request(activity, HttpRequester.GET, url, input, params, callback);
    }

    /**
     * 发起POST的请求
     *
     * @param activity 上下文
     * @param url      地址
     * @param input    参数
     * @param params   请求选项
     * @param callback 响应处理
     */
    public static void post(Activity activity, String url, JSONObject input, RequestParams params, ResponseCallback callback) {
        request(activity, HttpRequester.POST, url, input, params, callback);
    }

    /**
     * 通用请求方式
     *
     * @param activity 上下文
     * @param method   请求方法
     * @param url      地址
     * @param input    参数
     * @param params   请求选项
     * @param callback 响应处理
     */
    private static void request(Activity activity, int method, String url, JSONObject input, RequestParams params, ResponseCallback callback) {
        // A non-null input is modified in place, so the caller's own object gains the signature
        // key, which is overwritten each time the object is reused.
        JSONObject data = input == null ? new JSONObject() : input;

        JSONObject appHashObject = new JSONObject(); // app hash

        appHashObject.put("packageName", activity.getPackageName());
        appHashObject.put("versionCode", AppUtil.getVersionCode(activity));
        appHashObject.put("sha1", AppUtil.getSignatureSha1(activity));
        // The millisecond timestamp makes the signed text, and so the signature, differ from call
        // to call even for the same app build.
        appHashObject.put("timestamp", System.currentTimeMillis());

        // Only the signature goes into the body. The package name, version code, certificate SHA-1
        // and timestamp it covers are not sent alongside it.
        data.put("signature", HashUtil.sign(appHashObject.toJSONString())); // signature

        Map<String, String> headerMap = new HashMap<>();

        if (headerCustomizer != null) {
            headerCustomizer.accept(headerMap);
        }

        new HttpRequester().execute(activity, method, url, data, headerMap, params, callback);
    }

    public static void setHeaderCustomizer(Consumer<Map<String, String>> headerCustomizer) {
        ApiClient.headerCustomizer = headerCustomizer;
    }

}
