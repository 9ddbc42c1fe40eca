/*
 * Checks nativeRequest against a JDK HttpServer on a free loopback port that is created before
 * each test and stopped after it. The /echo handler counts hits and replies with a JSON object of
 * the request method, raw query, X-Token header and body. The test can therefore see exactly what
 * the module sent. Each request step is followed by a 300 ms sleep, so asynchronous replies are in
 * before the last line is read.
 */
package uni.dcloud.io.uniplugin_module;

import com.alibaba.fastjson.JSONObject;
import com.dordetro.uniplugin.HbAndInterface;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import static org.junit.Assert.assertEquals;

/** nativeRequest against a local HTTP server that echoes what it got. */
@RunWith(RobolectricTestRunner.class)
public class NativeRequestTest {

    private final UniHost host = new UniHost();
    /**
     * The handler increments this on every hit, so a test can prove that a refused request never
     * reached the server.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            requests.incrementAndGet();
            // JSONObject(true) keeps insertion order, so the echoed keys come out in the order
            // they are put.
            JSONObject echo = new JSONObject(true).fluentPut("method", exchange.getRequestMethod())
                    .fluentPut("query", exchange.getRequestURI().getRawQuery())
                    .fluentPut("token", exchange.getRequestHeaders().getFirst("X-Token"))
                    .fluentPut("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] b = echo.toJSONString().getBytes(StandardCharsets.UTF_8);
            // The response length is sent up front as the byte count, so the body must be written
            // in full before the stream closes.
            exchange.sendResponseHeaders(200, b.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        // The URL is built only after start, from the port the server actually bound.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, so the next test's server can start cleanly.
        server.stop(0);
    }

    private JSONObject request(String options) {
        // The options text is spliced in as raw single-quoted JSON, which fastjson parses. The
        // reply is the data of the last line after the sleep.
        List<JSONObject> out = host.run("[{'module':'com.dordetro.uniplugin.HbAndInterface','method':'nativeRequest','options':" + options + "},{'sleep':300}]");
        return out.get(out.size() - 1).getJSONObject("data");
    }

    @Test
    public void getAndPostSyncAndAsync() {
        // The same GET and POST checks run once synchronously and once asynchronously.
        for (String async : new String[]{"false", "true"}) {
            JSONObject got = request("{'url':'" + url + "','params':{'a':'1 2'},'headers':{'X-Token':'tk'},'async':" + async + "}");
            assertEquals("0", got.getString("code"));
            assertEquals(200, got.getIntValue("status"));
            assertEquals("GET", got.getJSONObject("data").getString("method"));
            // The param value '1 2' arrives form-encoded, with + for the space.
            assertEquals("a=1+2", got.getJSONObject("data").getString("query"));
            assertEquals("tk", got.getJSONObject("data").getString("token"));
            got = request("{'url':'" + url + "','method':'POST','body':{'k':'v'},'async':" + async + "}");
            assertEquals("POST", got.getJSONObject("data").getString("method"));
            // The body object is sent serialised as compact JSON.
            assertEquals("{\"k\":\"v\"}", got.getJSONObject("data").getString("body"));
        }
    }

    @Test
    public void refusalsAndErrors() {
        // A URL whose host is not in allowedHosts is refused before any connection is made, so the
        // counter stays at 0.
        JSONObject got = request("{'url':'" + url + "','allowedHosts':['example.invalid']}");
        assertEquals("-1", got.getString("code"));
        assertEquals(0, requests.get());
        // A request without a url is rejected with its own message.
        assertEquals("url is empty", request("{'method':'GET'}").getString("msg"));
        JSONObject[] noContext = new JSONObject[1];
        // Called directly rather than through the host, so the module has no context and reports
        // that through the callback.
        new HbAndInterface().nativeRequest(new JSONObject().fluentPut("url", url), new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                noContext[0] = (JSONObject) data;
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
            }
        });
        assertEquals("context is null", noContext[0].getString("msg"));
    }
}
