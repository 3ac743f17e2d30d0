/*
 * Stand-in for the app's web backend, which can't be had: one HTTPS server on 127.0.0.1:443
 * answers for backend.example, service.example and recharge.example (a hosts file and a trust
 * store given to the JVM point those names here). State lives in memory, seeded from
 * backend.json beside this file; every reply is computed from that state and the request.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer implements HttpHandler {

    private static final String[] USER_KEYS = {"id", "name", "email", "mobile", "balance", "token", "role",
            "shop_name", "username", "address", "created_by"};
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d-M-yyyy");

    private final JSONObject seed;
    private final JSONArray users;
    private final List<JSONObject> recharges = new ArrayList<>();
    private final List<JSONObject> deposits = new ArrayList<>();
    private int lastTransactionId = 1000;

    private BackendServer(JSONObject seed) throws JSONException {
        this.seed = seed;
        this.users = seed.getJSONArray("users");
    }

    /**
     * Starts the server once per JVM (test sandboxes have class loaders of their own),
     * with the key store named by -Dbackend.keystore
     */
    public static synchronized void start() throws Exception {
        if (System.getProperties().containsKey("backend.server")) return;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        ssl.createSSLEngine();
        String json;
        try (Scanner in = new Scanner(BackendServer.class.getResourceAsStream("/backend/backend.json"), "UTF-8")) {
            json = in.useDelimiter("\\A").next();
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/", new BackendServer(new JSONObject(json)));
        server.start();
        System.getProperties().put("backend.server", server);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String token = exchange.getRequestHeaders().getFirst("token");
        if (token == null) token = params.get("token");
        String reply;
        try {
            synchronized (this) {
                reply = answer(host.replace(".example", "") + "/" + path, params, token);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.length > 0 && body[0] == '{' ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String route, Map<String, String> params, String token) throws JSONException {
        if (route.equals("backend/login")) return login(params).toString();
        JSONObject user = null;
        for (int i = 0; i < users.length(); i++) {
            if (token != null && token.equals(users.getJSONObject(i).optString("token"))) user = users.getJSONObject(i);
        }
        if (user == null) return new JSONObject().put("error", true).put("message", "Session expired, please login again").toString();
        String[] parts = route.split("/");
        if (route.equals("recharge/dashboard")) return dashboard(user).toString();
        if (route.startsWith("backend/ajax/number/verify/")) return verify(parts[4]).toString();
        if (route.startsWith("backend/ajax/offers/prepaid/")) return success().put("offer", offers(parts[4], parts[5])).toString();
        if (route.startsWith("backend/ajax/offers/dth/")) return success().put("offer", offers(parts[4], null)).toString();
        if (route.startsWith("backend/recharge/")) return recharge(user, parts[2], params).toString();
        if (route.equals("backend/fund/deposit")) return deposit(user, params).toString();
        if (route.equals("service/fund/received") || route.equals("service/fund/transfer")) return funds(user, parts[2], params).toString();
        if (route.equals("service/user/list")) return new JSONObject().put("users", createdBy(user, true)).toString();
        if (route.equals("service/recharge/history")) return history(user, params).toString();
        if (route.endsWith("/user/get/name")) {
            JSONObject parent = userById(params.get("parent"));
            return parent == null ? "" : parent.getString("name");
        }
        return null;
    }

    private JSONObject login(Map<String, String> params) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("username").equals(params.get("username")) && user.getString("password").equals(params.get("password"))) {
                if (!user.has("token")) user.put("token", UUID.randomUUID().toString());
                return withLists(success().put("user", publicUser(user)));
            }
        }
        return new JSONObject().put("error", true).put("message", "Invalid username or password");
    }

    private JSONObject dashboard(JSONObject user) throws JSONException {
        JSONObject reply = withLists(success().put("user", publicUser(user)).put("news", seed.getJSONArray("news")));
        for (String status : new String[]{"SUCCESS", "PENDING", "FAILURE", "REFUNDED"}) {
            BigDecimal sum = BigDecimal.ZERO;
            int count = 0;
            for (JSONObject r : recharges) {
                if (r.getString("user").equals(user.getString("id")) && r.getString("status").equals(status)) {
                    sum = sum.add(new BigDecimal(r.getString("amount")));
                    count++;
                }
            }
            reply.put(status.toLowerCase(), money(sum)).put(status.toLowerCase() + "_count", count);
        }
        return reply;
    }

    private JSONObject verify(String number) throws JSONException {
        JSONObject reply = success().put("operator", JSONObject.NULL).put("circle", JSONObject.NULL).put("offer", new JSONArray());
        JSONArray prefixes = seed.getJSONArray("prefixes");
        for (int i = 0; i < prefixes.length(); i++) {
            JSONObject prefix = prefixes.getJSONObject(i);
            if (number.startsWith(prefix.getString("prefix"))) {
                reply.put("operator", find(seed.getJSONObject("operators").getJSONArray("prepaid"), "operator_code", prefix.getString("operator")));
                reply.put("circle", find(seed.getJSONArray("circles"), "circle_code", prefix.getString("circle")));
                reply.put("offer", offers(prefix.getString("operator"), prefix.getString("circle")));
            }
        }
        return reply;
    }

    private JSONArray offers(String operator, String circle) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray offers = seed.getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            JSONObject offer = offers.getJSONObject(i);
            if (offer.getString("operator").equals(operator) && (circle == null || circle.equals(offer.optString("circle")))) {
                found.put(new JSONObject(offer, new String[]{"description", "description_1", "amount", "validity", "type"}));
            }
        }
        return found;
    }

    private JSONObject recharge(JSONObject user, String kind, Map<String, String> params) throws JSONException {
        JSONObject operator = find(seed.getJSONObject("operators").getJSONArray(kind), "operator_code", params.get("operator"));
        if (operator == null) return success().put("status", "FAILURE").put("message", "Invalid operator").put("user", publicUser(user));
        BigDecimal amount = new BigDecimal(params.get("amount"));
        BigDecimal before = new BigDecimal(user.getString("balance"));
        boolean covered = before.compareTo(amount) >= 0;
        if (covered) user.put("balance", money(before.subtract(amount)));
        String id = String.valueOf(++lastTransactionId);
        recharges.add(0, new JSONObject().put("transaction_id", id).put("number", params.get("number"))
                .put("amount", money(amount)).put("operator", operator.getString("id"))
                .put("service", kind.equals("prepaid") ? "1" : kind.equals("postpaid") ? "2" : "4")
                .put("operator_txn_id", covered ? "OP" + id : "").put("user_prev_balance", money(before))
                .put("user_after_balance", user.getString("balance")).put("status", covered ? "SUCCESS" : "FAILURE")
                .put("created_at", LocalDateTime.now().format(STAMP)).put("user", user.getString("id")));
        return success().put("status", covered ? "SUCCESS" : "FAILURE")
                .put("message", covered ? "Recharge of Rs " + money(amount) + " to " + params.get("number") + " successful" : "Insufficient balance")
                .put("user", publicUser(user));
    }

    private JSONObject deposit(JSONObject user, Map<String, String> params) throws JSONException {
        JSONObject receiver = userById(params.get("user"));
        BigDecimal amount = new BigDecimal(params.get("amount"));
        BigDecimal senderBefore = new BigDecimal(user.getString("balance"));
        if (receiver == null || senderBefore.compareTo(amount) < 0) {
            return success().put("status", "FAILURE").put("message", receiver == null ? "Unknown user" : "Insufficient balance")
                    .put("user", publicUser(user));
        }
        BigDecimal receiverBefore = new BigDecimal(receiver.getString("balance"));
        user.put("balance", money(senderBefore.subtract(amount)));
        receiver.put("balance", money(receiverBefore.add(amount)));
        deposits.add(0, new JSONObject().put("transaction_id", String.valueOf(++lastTransactionId)).put("amount", money(amount))
                .put("from", user.getString("id")).put("to", receiver.getString("id"))
                .put("from_prev", money(senderBefore)).put("from_after", user.getString("balance"))
                .put("to_prev", money(receiverBefore)).put("to_after", receiver.getString("balance"))
                .put("status", "SUCCESS").put("created_at", LocalDateTime.now().format(STAMP))
                .put("description", "Fund deposit by " + user.getString("name")));
        return success().put("status", "SUCCESS")
                .put("message", "Rs " + money(amount) + " transferred to " + receiver.getString("name")).put("user", publicUser(user));
    }

    private JSONObject funds(JSONObject user, String kind, Map<String, String> params) throws JSONException {
        boolean transfer = kind.equals("transfer");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : deposits) {
            if (!d.getString(transfer ? "from" : "to").equals(user.getString("id")) || !inRange(d, params)) continue;
            String side = transfer ? "from" : "to";
            JSONObject other = userById(d.getString(transfer ? "to" : "from"));
            rows.add(new JSONObject(d, new String[]{"transaction_id", "amount", "status", "created_at", "description"})
                    .put("previous_balance", d.getString(side + "_prev")).put("after_balance", d.getString(side + "_after"))
                    .put("received_from", transfer ? other.getString("name") : other.getString("id"))
                    .put("user", transfer ? other.getString("id") : user.getString("id")));
        }
        return new JSONObject().put("transactions", page(rows, "fund/" + kind, params)).put("users", createdBy(user, false));
    }

    private JSONObject history(JSONObject user, Map<String, String> params) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : recharges) {
            if (r.getString("user").equals(user.getString("id"))) rows.add(r);
        }
        return new JSONObject().put("recharges", page(rows, "recharge/history", params));
    }

    /** One page of rows, with the URL of the next page or null */
    private JSONObject page(List<JSONObject> rows, String path, Map<String, String> params) throws JSONException {
        int perPage = seed.getInt("per_page");
        int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(rows.size(), page * perPage); i++) data.put(rows.get(i));
        Object next = page * perPage < rows.size() ? "https://service.example/api/" + path + "?page=" + (page + 1) : JSONObject.NULL;
        return new JSONObject().put("total", rows.size()).put("next_page_url", next).put("data", data);
    }

    /** The users the caller created (all others, for the admin), whole or as id and name */
    private JSONArray createdBy(JSONObject user, boolean whole) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < users.length(); i++) {
            JSONObject other = users.getJSONObject(i);
            boolean admin = user.getString("role").equals("1") && other != user;
            if (admin || other.getString("created_by").equals(user.getString("id"))) {
                found.put(whole ? publicUser(other) : new JSONObject(other, new String[]{"id", "name"}));
            }
        }
        return found;
    }

    private static boolean inRange(JSONObject row, Map<String, String> params) throws JSONException {
        LocalDate day = LocalDate.parse(row.getString("created_at").substring(0, 10));
        String from = params.get("from");
        String to = params.get("to");
        return (from == null || from.isEmpty() || !day.isBefore(LocalDate.parse(from, DAY)))
                && (to == null || to.isEmpty() || !day.isAfter(LocalDate.parse(to, DAY)));
    }

    private JSONObject withLists(JSONObject reply) throws JSONException {
        JSONObject operators = seed.getJSONObject("operators");
        return reply.put("prepaid", operators.getJSONArray("prepaid")).put("postpaid", operators.getJSONArray("postpaid"))
                .put("dth", operators.getJSONArray("dth")).put("circle", seed.getJSONArray("circles"))
                .put("service", seed.getJSONArray("services")).put("privilege", seed.getJSONArray("privileges"));
    }

    private JSONObject userById(String id) throws JSONException {
        return find(users, "id", id);
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(key).equals(value)) return list.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject publicUser(JSONObject user) throws JSONException {
        return new JSONObject(user, USER_KEYS);
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("error", false);
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }
}
