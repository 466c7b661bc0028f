// Stand-in for the internet provider's API server, which cannot be had here. It answers
// POST /api/users/user_info and /api/users/chart_info on the JDK's HTTP server at 127.0.0.1,
// from the token and accounts in accounts.json beside this file, and refuses (401) all else.
package provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    static final String[] PROFILE = {"user_name", "user_full_name", "campaign_name", "group_name",
            "user_status", "user_mobile", "group_int_speed"};
    final JSONObject data;
    final HttpServer server;

    // port 0: any free one
    public ApiServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/provider/accounts.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/users/user_info", exchange -> answer(exchange, false));
        server.createContext("/api/users/chart_info", exchange -> answer(exchange, true));
        server.start();
    }

    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void answer(HttpExchange exchange, boolean chart) throws IOException {
        int status = 401;
        String body = "{\"error\":\"refused\"}";
        try {
            JSONObject account = account(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (exchange.getRequestMethod().equals("POST") && account != null) {
                JSONObject info = chart
                        ? new JSONObject().put("downloaded_quota", account.getLong("downloaded"))
                                .put("remaining_quota", account.getLong("quota") - account.getLong("downloaded"))
                        : new JSONObject(account, PROFILE);
                body = new JSONObject().put(chart ? "chart_info" : "user_info", info).toString();
                status = 200;
            }
        } catch (JSONException e) {
            // not JSON: refused
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // the account that the request's token, user name and password open, or null
    JSONObject account(JSONObject request) throws JSONException {
        if (!data.getString("token").equals(request.optString("token")))
            return null;
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("user_name").equals(request.optString("user_name"))
                    && account.getString("password").equals(request.optString("password")))
                return account;
        }
        return null;
    }
}
