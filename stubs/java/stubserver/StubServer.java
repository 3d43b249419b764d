/*
 * Stand-in for the product's servers: the account server, the platform (channel) gateway, the
 * user centre, the billing server, the notice and customer-service hosts and the web pages the
 * SDK opens (user centre, FAQ, survey, customer service, EU consent, privacy, payment chooser).
 * One small HTTP server on the JDK's com.sun.net.httpserver; every answer is computed from what
 * the client sends and from the accounts, tokens, codes and orders it keeps in memory while it
 * runs. With debug_mode=1 every debug_*_url setting of common.properties points here, so one
 * port serves all hosts; requests are told apart by their path (see dispatch).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int DEFAULT_PORT = 18080;

    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();

    private final int port;
    private HttpServer http;
    final Accounts accounts = new Accounts();
    final Billing billing = new Billing(this);
    final Pages pages = new Pages(this);

    private StubServer(int port) {
        this.port = port;
    }

    /** Starts the server on port, or returns the one already running there. */
    public static synchronized StubServer start(int port) {
        StubServer s = RUNNING.get(port);
        if (s != null) return s;
        s = new StubServer(port);
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot listen on " + port, e);
        }
        final StubServer server = s;
        s.http.createContext("/", server::handle);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-" + port);
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        RUNNING.put(port, s);
        log("listening on http://127.0.0.1:" + port);
        return s;
    }

    public void stop() {
        synchronized (StubServer.class) {
            RUNNING.remove(port);
        }
        http.stop(0);
    }

    public static void main(String[] a) {
        start(a.length > 0 ? Integer.parseInt(a[0]) : DEFAULT_PORT);
    }

    public int getPort() {
        return port;
    }

    String base() {
        return "http://127.0.0.1:" + port;
    }

    // ---- test helpers: what a user would read from a phone, a mailbox or an admin page --------

    /** The last verification code sent to this phone number or email address, or null. */
    public String lastCode(String target) {
        return accounts.lastCode(target);
    }

    /** Marks an order as refunded, so the payback check lists it for its user. */
    public boolean refund(String orderId) {
        return billing.refund(orderId);
    }

    /** The state of an order ("created", "paid", "refunded"), or null when unknown. */
    public String orderState(String orderId) {
        return billing.orderState(orderId);
    }

    /** The user id a QR code was logged in with, or null. */
    public String qrUser(String uuid) {
        return accounts.qrUser(uuid);
    }

    /** While on, a password login of an account not yet activated answers 10112110 (activation code needed). */
    public void setActivationRequired(boolean on) {
        synchronized (accounts) {
            accounts.activationRequired = on;
        }
    }

    /** The client version the update check offers (default 2.0.0). */
    public void setLatestVersion(String version) {
        billing.latestVersion = version;
    }

    /** While on, order answers carry an orderSign made for another channel (a tampered reply). */
    public void setForgeOrderSigns(boolean on) {
        billing.forgeOrderSigns = on;
    }

    // ---- plumbing ------------------------------------------------------------------------------

    /** One request as the handlers see it. */
    static final class Req {
        String method;
        String path;
        Map<String, String> headers = new HashMap<>();
        /** Query and form fields together (form wins). */
        Map<String, String> params = new LinkedHashMap<>();
        String body = "";
        /** The body as a JSON object (also when it came Base64-wrapped), or null. */
        Map<String, Object> json;

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        String j(String name) {
            Object v = json == null ? null : json.get(name);
            return v == null ? "" : String.valueOf(v);
        }

        String header(String name) {
            String v = headers.get(name.toLowerCase());
            return v == null ? "" : v;
        }
    }

    /** One answer. */
    static final class Reply {
        int code = 200;
        String type = "application/json;charset=UTF-8";
        byte[] bytes;
        Map<String, String> headers = new LinkedHashMap<>();

        static Reply json(Object value) {
            Reply r = new Reply();
            r.bytes = Json.write(value).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply html(String page) {
            Reply r = new Reply();
            r.type = "text/html;charset=UTF-8";
            r.bytes = page.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        Req req = null;
        try {
            req = read(ex);
            reply = dispatch(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(Json.obj("status", 0, "info", 500, "msg", String.valueOf(e)));
            reply.code = 500;
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + (req != null && !req.body.isEmpty()
                ? " body=" + req.body : "") + " -> " + reply.code + " "
                + (reply.type.startsWith("application/json") ? new String(reply.bytes, StandardCharsets.UTF_8)
                : reply.type + " " + reply.bytes.length + " bytes"));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.code, head ? -1 : (reply.bytes.length == 0 ? -1 : reply.bytes.length));
        if (!head && reply.bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.bytes);
            }
        }
        ex.close();
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = ex.getRequestURI().getRawPath();
        for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            in.transferTo(bo);
            r.body = bo.toString(StandardCharsets.UTF_8);
        }
        String type = r.header("Content-Type").toLowerCase();
        String body = r.body.trim();
        if (body.startsWith("{")) {
            r.json = Json.object(body);
        } else if (!body.isEmpty() && !type.contains("x-www-form-urlencoded")) {
            // A body sent "encrypted" in key mode: the native stand-in hands the bytes back
            // unchanged, so what arrives is at most Base64 of the JSON text.
            try {
                r.json = Json.object(new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException notBase64) {
                r.json = null;
            }
        }
        if (r.json == null && !body.isEmpty()) parseForm(body, r.params);
        return r;
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * Routes on the path, so the account, user-centre, gateway, billing, notice, customer-service
     * and web base URLs may all be this server's root (or any prefix on it):
     * <ul>
     * <li>{@code .../sdk-service[/{appKey}]/...} gateway (Billing), {@code .../sdk-gameserver/...} token check,
     * {@code .../notice-service/...} notice node, {@code .../activity/im/connect.do} customer-service login;</li>
     * <li>form field {@code action=qrconfirm|qrlogin} QR; GET {@code action=message} with a user id: pop message;</li>
     * <li>{@code .../download/<file>} the client update file;</li>
     * <li>other POSTs: the account server and user centre by the name at the end of the path (Accounts);</li>
     * <li>other GETs: a plain page (Pages).</li>
     * </ul>
     */
    private Reply dispatch(Req r) {
        String path = r.path;
        int gw = path.indexOf("/sdk-service");
        if (gw >= 0) return billing.gateway(r, path.substring(gw + "/sdk-service".length()));
        if (path.contains("/sdk-gameserver")) return accounts.verifyGameToken(r);
        if (path.contains("/notice-service/")) return billing.noticeNode(r);
        if (path.endsWith("/activity/im/connect.do")) return billing.customerServiceLogin(r);
        if (path.contains("/download/")) return pages.download(r, path.substring(path.lastIndexOf('/') + 1));
        String action = r.p("action");
        if (action.equals("qrconfirm") || action.equals("qrlogin")) return accounts.qrcode(r, action);
        if (action.equals("message") && r.method.equals("GET") && r.params.containsKey("userid")) {
            return accounts.popMessage(r);
        }
        String name = endpointName(path);
        if (name.contains("receipt")) return billing.receiptCheck(r);
        if (r.method.equals("POST")) {
            Reply a = accounts.handle(r, name);
            if (a != null) return a;
            Reply notFound = Reply.json(Json.obj("status", 0, "info", Accounts.E_NO_SUCH_API, "data", Json.obj(),
                    "msg", "no such api: " + path));
            notFound.code = 404;
            return notFound;
        }
        return pages.page(r);
    }

    /** The path in lower-case letters and digits only, without its extension: "/user/autoLogin.do" → "userautologin". */
    static String endpointName(String path) {
        String p = path;
        int slash = p.lastIndexOf('/');
        int dot = p.lastIndexOf('.');
        if (dot > slash) p = p.substring(0, dot);
        return p.toLowerCase().replaceAll("[^a-z0-9]", "");
    }

    // ---- small helpers shared by the handlers -------------------------------------------------

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void log(String s) {
        System.out.println("[stubserver] " + s);
    }
}
