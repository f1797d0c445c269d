// Stand-in for the zalvevel.com server's token registration (horizon/indexutils?appnewtoken=ANDROID), which can't be
// had here: an HTTPS server on 127.0.0.1:443 that keeps the registration posted for each email and answers how many
// emails hold that token.
package com.zalvevel.horizon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexUtilsServer {
    public final Map<String, JSONObject> registered = new ConcurrentHashMap<>();

    public static IndexUtilsServer start() throws Exception {
        IndexUtilsServer stand = new IndexUtilsServer();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/horizon/indexutils", stand::handle);
        server.start();
        return stand;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JSONObject post = new JSONObject(URLDecoder.decode(body.substring(body.indexOf('=') + 1), StandardCharsets.UTF_8));
            registered.put(post.getString("email"), post);
            String token = post.getString("token");
            byte[] out = String.valueOf(registered.values().stream().filter(r -> token.equals(r.optString("token"))).count()).getBytes();
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
        }
        exchange.close();
    }
}
