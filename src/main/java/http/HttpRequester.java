/*
 * Runs one JSON HTTP call as a Delayer task and routes the reply by its errno. send rewrites the
 * url against the stored ApiServer, sends the request and parses the body whatever the HTTP
 * status. doInBackground returns an IOException as its result instead of throwing it. onResult
 * then tells a failure from a reply by type and chooses between the callback's onSuccess and one
 * of the global ErrorHandler's methods.
 */
package http;

import android.app.Activity;
import android.net.Uri;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.netskyx.common.util.KeyValueUtil;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.util.Delayer;

/**
 * Sends a JSON request and hands the JSON reply, with its errno and errmsg, to the callback or to
 * the global ErrorHandler.
 */
public class HttpRequester {

    public static final int GET = 0;
    public static final int POST = 1;

    /**
     * The stored setting "ApiServer" (e.g. "http://127.0.0.1:8090") replaces the url's scheme and
     * host.
     */
    static String resolve(String url) {
        String server = KeyValueUtil.getString("ApiServer", null);
        // An unset or empty setting leaves the url unchanged.
        if (server == null || server.isEmpty()) return url;
        Uri uri = Uri.parse(url);
        return server + uri.getEncodedPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
    }

    /**
     * GET sends the input as query parameters, POST as a JSON body.
     */
    public void execute(Activity activity, int method, String url, JSONObject input, Map<String, String> headers, RequestParams params, ResponseCallback callback) {
        Delayer.TagEditOptions options = new Delayer.TagEditOptions();
        // Only showLoading is passed to Delayer. checkResult is read later, in onResult.
        options.showLoading = params.showLoading;
        Delayer.execute(activity, options, new Delayer.Task() {
            @Override
            public Object doInBackground(Delayer.Job job) {
                try {
                    return send(method, url, input, headers);
                } catch (IOException e) {
                    // Only an IOException is caught and returned as the result, which is what lets
                    // onResult tell a failure from a reply by its type. Other exceptions, such as
                    // a JSON parse failure, are not caught here.
                    return e;
                }
            }

            @Override
            public void onResult(Object result) {
                ErrorHandler handler = ErrorHandler.getGlobalHandler();
                if (result instanceof IOException) {
                    // The callback gets the first say. Returning true means it dealt with the
                    // failure, and the global handler is skipped.
                    if (!callback.onNetworkError()) handler.onException(activity, (IOException) result);
                    return;
                }
                JSONObject reply = (JSONObject) result;
                // getIntValue gives 0 when errno is absent, so a reply without errno counts as
                // success.
                int errno = reply.getIntValue("errno");
                String errmsg = reply.getString("errmsg");
                // With checkResult off, every parsed reply goes to onSuccess whatever its errno.
                // Otherwise the ranges are tested in order. 401 is checked first, so it never
                // reaches onRequestError; other values from 400 to 499 are request errors and 500
                // to 599 system errors. Any other non-zero errno, including a negative one, is a
                // business error. Example: 403 goes to onRequestError and 1001 to onBusinessError.
                if (!params.checkResult || errno == 0) {
                    callback.onSuccess(reply, errno);
                } else if (errno == 401) {
                    handler.onLoginRequired(activity, params, callback, reply, errno, errmsg);
                } else if (errno >= 400 && errno < 500) {
                    handler.onRequestError(activity, params, callback, reply, errno, errmsg);
                } else if (errno >= 500 && errno < 600) {
                    handler.onSystemError(activity, params, callback, reply, errno, errmsg);
                } else {
                    handler.onBusinessError(activity, params, callback, reply, errno, errmsg);
                }
            }
        });
    }

    private static JSONObject send(int method, String url, JSONObject input, Map<String, String> headers) throws IOException {
        String target = resolve(url);
        if (method == GET) {
            Uri.Builder builder = Uri.parse(target).buildUpon();
            // Each input entry becomes a query parameter through String.valueOf, so a nested
            // object is sent as its JSON text and a null value as the text "null".
            input.forEach((key, value) -> builder.appendQueryParameter(key, String.valueOf(value)));
            target = builder.build().toString();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            // The timeouts are in milliseconds: 10 s to connect and 20 s for each read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Caller headers are set first, so for a POST the Content-Type set below replaces any
            // value the caller gave.
            headers.forEach(connection::setRequestProperty);
            if (method == POST) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(input.toJSONString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode completes the exchange. For status 400 and above the body is read
            // from the error stream, so the server's JSON errno still reaches onResult instead of
            // an IOException.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            try (InputStream body = in) {
                return JSON.parseObject(IOUtils.toString(body, StandardCharsets.UTF_8));
            }
        } finally {
            // disconnect runs even when writing or parsing fails.
            connection.disconnect();
        }
    }
}
