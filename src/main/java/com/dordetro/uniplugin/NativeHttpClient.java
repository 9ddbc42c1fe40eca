/*
 * Sends HTTP GET and POST requests with HttpURLConnection and reports each outcome as a
 * JSONObject. get builds a query string and post2 passes a JSON body. Both end in request, which
 * checks the optional host whitelist, sends the request, reads the whole reply and parses it.
 * failure turns a caught exception into code "-1". getAsync and postAsync run the same calls on a
 * shared cached thread pool and hand the result to deliver, which switches to the main thread and
 * picks the callback from the code field. The whitelist is instance state that request reads on
 * whichever thread runs it.
 */
package com.dordetro.uniplugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 原生 HTTP 请求：结果 {"code":"0","status":…,"data":…}，失败 {"code":"-1","msg":…} */
public class NativeHttpClient {

    /**
     * Receives a request result on the main thread: onSuccess when its code is "0", onFailure for
     * any other code.
     */
    public interface ResponseCallback {
        void onSuccess(JSONObject response);

        void onFailure(JSONObject response);
    }

    /**
     * One pool serves all instances. A cached pool starts a thread whenever none is idle, so
     * concurrent requests do not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Holds exact host names, compared with URL.getHost(); while the set is empty every host is
     * allowed.
     */
    private final Set<String> whitelist = new HashSet<String>();

    // 调用方传入的 Context，请求本身不需要
    public NativeHttpClient(Context context) {
    }

    // 非空时只允许名单中的主机
    public void updateWhitelist(Set<String> hosts) {
        // The set is replaced, not merged, so hosts from earlier calls are dropped.
        whitelist.clear();
        whitelist.addAll(hosts);
    }

    public JSONObject get(String url, JSONObject params, JSONObject headers) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            sb.append(url.contains("?") ? '&' : '?');
            try {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    // Keys and values are URL-encoded as UTF-8; a null value goes through
                    // String.valueOf and is sent as the text "null".
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8")).append('&');
                }
            } catch (Exception e) {
                return failure(e);
            }
            // Drops the '&' left after the last pair.
            sb.setLength(sb.length() - 1);
        }
        return request("GET", sb.toString(), null, headers);
    }

    public JSONObject post2(String url, JSONObject body, JSONObject headers) {
        return request("POST", url, body, headers);
    }

    public void getAsync(String url, JSONObject params, JSONObject headers, ResponseCallback callback) {
        // get runs on a pool thread; only the callback is moved to the main thread.
        EXECUTOR.execute(() -> deliver(get(url, params, headers), callback));
    }

    public void postAsync(String url, JSONObject body, JSONObject headers, ResponseCallback callback) {
        EXECUTOR.execute(() -> deliver(post2(url, body, headers), callback));
    }

    // 异步结果在主线程回调
    private static void deliver(JSONObject result, ResponseCallback callback) {
        // A Handler on the main looper runs the callback on the UI thread, whichever pool thread
        // finished the request.
        new Handler(Looper.getMainLooper()).post(() -> {
            if ("0".equals(result.getString("code"))) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(result);
            }
        });
    }

    private JSONObject request(String method, String url, JSONObject body, JSONObject headers) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            // A host outside a non-empty whitelist returns code "-1" before any connection is
            // opened.
            if (!whitelist.isEmpty() && !whitelist.contains(u.getHost())) {
                JSONObject ret = new JSONObject();
                ret.put("code", "-1");
                ret.put("msg", "host not allowed: " + u.getHost());
                return ret;
            }
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod(method);
            // Connecting and reading may each take up to 10 s; after that the exception ends in
            // failure.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (headers != null) {
                for (Map.Entry<String, Object> e : headers.entrySet()) {
                    // Header values go through String.valueOf, so numbers and booleans are sent as
                    // text.
                    conn.setRequestProperty(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                // This is set after the caller's headers, so whenever a body is sent it replaces
                // any Content-Type the caller gave.
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.toJSONString().getBytes("UTF-8"));
                }
            }
            int status = conn.getResponseCode();
            // For status 400 and above the body comes from the error stream, which can be null;
            // the text is then empty.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    bos.write(buf, 0, n);
                }
                in.close();
            }
            String text = bos.toString("UTF-8");
            Object data;
            try {
                // Text that is not JSON is kept as a plain string; if parsing yields null, the raw
                // text is stored instead.
                data = JSON.parse(text);
            } catch (Exception e) {
                data = text;
            }
            JSONObject ret = new JSONObject();
            // Code "0" only means a reply was read, at any status. A 404 still lands here with
            // status 404, and the caller has to check it.
            ret.put("code", "0");
            ret.put("status", status);
            ret.put("data", data == null ? text : data);
            return ret;
        } catch (Exception e) {
            return failure(e);
        } finally {
            // Runs on every exit once a connection was opened, including exits through exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static JSONObject failure(Exception e) {
        JSONObject ret = new JSONObject();
        ret.put("code", "-1");
        // Falls back to the exception's toString when it has no message.
        ret.put("msg", e.getMessage() != null ? e.getMessage() : String.valueOf(e));
        return ret;
    }
}
