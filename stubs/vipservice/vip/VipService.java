// Stand-in for the app's VIP (membership) service, which cannot be had: it answers every membership query as not
// paid, a valid reply with no membership type. Start it with `java stubs/vipservice/vip/VipService.java [port]`
// (18090 by default, the port of VIP_SERVICE_URL in the manifest).
package vip;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VipService {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/vip", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = "{\"code\":\"0\",\"data\":{\"vipType\":\"\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
    }
}
