/*
 * Part of the stand-in for the product's servers (see StubServer): the platform gateway
 * (".../sdk-service[/{appKey}]/..."), the billing receipt check, the notice host and the
 * customer-service login. Orders keep their ids, goods, prices and states in memory while the
 * server runs; each order answer carries the orderSign the client checks:
 * md5(md5(user_id|order_id|channelId).substring(0,10)).
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class Billing {

    static final class Goods {
        final String id, registerId, name, currency;
        final int number, type;
        final double price;

        Goods(String id, String registerId, String name, int number, double price, int type) {
            this.id = id;
            this.registerId = registerId;
            this.name = name;
            this.number = number;
            this.price = price;
            this.type = type;
            this.currency = "USD";
        }
    }

    static final class Order {
        String id, appKey, userId, accountId, channel, state = "created", purchaseToken = "";
        String roleId = "", roleName = "", groupId = "", groupName = "", customparams = "";
        Goods goods;
        long created = System.currentTimeMillis();
    }

    /**
     * The goods every game gets; the register ids are the store SKUs (".sub" = subscription,
     * ".ooap" = a gift card redeemed in the store, paid with payGiftCard at price 1 and not listed).
     */
    static final Goods[] CATALOG = {
            new Goods("1", "gem_60", "60 Gems", 60, 0.99, 1),
            new Goods("2", "gem_300", "300 Gems", 300, 4.99, 1),
            new Goods("3", "gem_980", "980 Gems", 980, 14.99, 1),
            new Goods("4", "monthcard.sub", "Month Card", 1, 9.99, 2),
            new Goods("5", "giftcard_100.ooap", "Gift Card", 100, 1.0, 1),
    };

    /** Monthly spending limits for payWithLimit's ext.limitType (other types: no limit). */
    static final double[] LIMITS = {0, 50.0, 200.0};

    private final StubServer server;
    private final AtomicLong nextOrder = new AtomicLong(1);
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> tokenOrders = new HashMap<>();  // purchase token -> order id
    volatile String latestVersion = "2.0.0";
    volatile boolean forgeOrderSigns;

    Billing(StubServer server) {
        this.server = server;
    }

    private static final List<String> GATEWAY_ROOTS =
            List.of("version", "goods", "order", "serverlist", "screen", "cs", "serverconfig");

    /** rest = what follows "/sdk-service": "/{appKey}/order/serverCreate.json" or "/order/…" (no app key). */
    synchronized StubServer.Reply gateway(StubServer.Req r, String rest) {
        String[] segs = rest.replaceAll("^/+", "").split("/", 2);
        String appKey = "";
        String api = rest;
        if (segs.length == 2 && !GATEWAY_ROOTS.contains(segs[0])) {
            appKey = segs[0];
            api = "/" + segs[1];
        }
        if (api.startsWith("/serverconfig/")) return serverConfig(r, appKey, api.substring("/serverconfig/".length()));
        switch (api) {
            case "/version/update.json": return httpKey(r, appKey);
            case "/version/getNewVersion.json": return newVersion(r);
            case "/goods/goodslist.json": return goodsList();
            case "/order/serverCreate.json": return createOrder(r, appKey, false);
            case "/order/serverCreateJp.json": return createOrder(r, appKey, true);
            case "/order/orderPayback.json": return payback(r, appKey);
            case "/order/query.json": return payHistory(r, appKey);
            case "/order/verify.json": return verifyOrder(r);
            case "/order/payNotify.json": return StubServer.Reply.json(Json.obj("status", 1, "code", 1,
                    "opType", r.json == null ? null : r.json.get("opType")));
            case "/order/getBalance.json": return balance(r);
            case "/serverlist/query.json": return hosts(r);
            case "/screen/show.json": return StubServer.Reply.json(announcements(r.p("location")));
            case "/cs/verify.json": return server.accounts.verifyGameToken(r);
            case "/cs/getChannelInfo.json": return StubServer.Reply.json(Json.obj("status", 1, "code", 1,
                    "data", r.json == null ? Json.obj() : r.json));
            default:
                StubServer.Reply nf = StubServer.Reply.json(Json.obj("status", 0, "code", "0", "msg", "no such api: " + api));
                nf.code = 404;
                return nf;
        }
    }

    // ---- key, config, version, hosts ------------------------------------------------------------

    /**
     * The HTTP key: code > 0 switches the client to key mode; the four other fields, in key order,
     * are the parts handed to FWLUtil.getHttpKey(game, versionCode, app, channel, firstDigitOf(code)).
     * The native stand-in keeps them and hands bytes back unchanged, so bodies stay readable.
     */
    private StubServer.Reply httpKey(StubServer.Req r, String appKey) {
        String channel = channelOf(r, "");
        return StubServer.Reply.json(Json.obj("code", 1,
                "k1_game", appKey,
                "k2_version", r.header("sdkVersion").isEmpty() ? "1" : r.header("sdkVersion"),
                "k3_app", StubServer.md5(appKey + "|" + channel).substring(0, 16),
                "k4_channel", channel));
    }

    /** Operating parameters: a flat object, every key of which the client keeps in its settings. */
    private StubServer.Reply serverConfig(StubServer.Req r, String appKey, String rest) {
        List<String> parts = new ArrayList<>();
        for (String s : rest.split("/")) if (!s.isEmpty()) parts.add(s);
        String file = parts.isEmpty() ? "" : parts.get(parts.size() - 1);
        String ecid = parts.size() > 1 ? parts.get(0) : "";
        Map<String, Object> cfg = Json.obj("server_config_file", file, "server_config_app_key", appKey,
                "server_config_time", String.valueOf(System.currentTimeMillis()));
        if (!ecid.isEmpty()) cfg.put("server_config_ecid", ecid);
        return StubServer.Reply.json(cfg);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private StubServer.Reply newVersion(StubServer.Req r) {
        String sent = r.p("app_version");
        String latest = latestVersion;
        boolean newer = compareVersions(sent, latest) < 0;
        String file = "game-" + latest + ".apk";
        byte[] bytes = server.pages.file(file);
        return StubServer.Reply.json(Json.obj("status", 1, "code", 1, "has_update", newer ? 1 : 0,
                "app_version", sent, "new_version", latest,
                "download_url", newer ? server.base() + "/download/" + file : "",
                "app_size", newer ? bytes.length : 0, "md5", newer ? Pages.md5(bytes) : "",
                "force_update", 0, "desc", newer ? "Version " + latest + " is available." : "Up to date."));
    }

    private StubServer.Reply hosts(StubServer.Req r) {
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        List<Object> list = new ArrayList<>();
        list.add(Json.obj("server_id", "1", "server_name", "Server 1", "host", "127.0.0.1",
                "port", server.getPort(), "state", 1));
        return StubServer.Reply.json(Json.obj("status", 1, "os", r.p("os"), "app_version", r.p("app_version"),
                "client_time", r.p("time"), "server_time", now, "data", list));
    }

    // ---- goods and orders -----------------------------------------------------------------------

    private StubServer.Reply goodsList() {
        List<Object> list = new ArrayList<>();
        for (Goods g : CATALOG) {
            if (g.registerId.endsWith(".ooap")) continue;
            list.add(Json.obj("goods_name", g.name, "goods_number", g.number, "goods_id", g.id,
                    "goods_register_id", g.registerId, "goods_price", g.price,
                    "goods_describe", g.number + " x " + g.name, "goods_icon", "", "type", g.type,
                    "goods_dis_currency", g.currency, "goods_dis_price", String.format("$%.2f", g.price)));
        }
        return StubServer.Reply.json(list);
    }

    static Goods goods(String registerId) {
        for (Goods g : CATALOG) if (g.registerId.equals(registerId)) return g;
        return null;
    }

    /** The client's channel id (signs orders); sent as a header, else in the body. */
    private static String channelOf(StubServer.Req r, String fallback) {
        for (String h : new String[]{"channelId", "channel_id", "channelid"}) {
            if (!r.header(h).isEmpty()) return r.header(h);
        }
        for (String k : new String[]{"channelId", "channel_id"}) {
            if (!r.j(k).isEmpty()) return r.j(k);
        }
        return fallback;
    }

    static String orderSign(String uid, String orderId, String channelId) {
        return StubServer.md5(StubServer.md5(uid + "|" + orderId + "|" + channelId).substring(0, 10));
    }

    private static StubServer.Reply orderFail(String code, String msg) {
        return StubServer.Reply.json(Json.obj("code", code, "msg", msg));
    }

    private StubServer.Reply createOrder(StubServer.Req r, String appKey, boolean withLimit) {
        if (r.json == null) return orderFail("0", "body is not JSON");
        String uid = r.j("user_id");
        Goods g = goods(r.j("goods_register_id"));
        if (uid.isEmpty()) return orderFail("0", "missing user_id");
        if (g == null) return orderFail("0", "unknown goods");
        double price;
        try {
            price = Double.parseDouble(r.j("goods_price"));
        } catch (NumberFormatException e) {
            return orderFail("0", "bad goods_price");
        }
        if (Math.abs(price - g.price) > 0.001) return orderFail("0", "price does not match goods");
        if (withLimit) {
            Object ext = r.json.get("ext");
            Map<String, Object> e = ext instanceof Map ? Json.object(Json.write(ext)) : Json.object(String.valueOf(ext));
            int type = -1;
            try {
                type = e == null ? -1 : Integer.parseInt(String.valueOf(e.get("limitType")));
            } catch (NumberFormatException ignored) {
                // no limit type: "4", other error
            }
            if (type < 0) return orderFail("4", "missing ext.limitType");
            if (type > 0 && type < LIMITS.length && spentThisMonth(appKey, uid) + g.price > LIMITS[type]) {
                return orderFail("3", "monthly limit " + LIMITS[type] + " reached");
            }
        }
        Order o = new Order();
        o.id = "PD" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", nextOrder.getAndIncrement());
        o.appKey = appKey;
        o.userId = uid;
        o.accountId = r.j("account_id");
        o.goods = g;
        o.channel = channelOf(r, r.j("game_channel"));
        o.roleId = r.j("role_id");
        o.roleName = r.j("role_name");
        o.groupId = r.j("group_id");
        o.groupName = r.j("group_name");
        o.customparams = r.j("customparams");
        orders.put(o.id, o);
        return StubServer.Reply.json(Json.obj("code", "1", "msg", "ok", "order_id", o.id,
                "orderSign", orderSign(uid, o.id, forgeOrderSigns ? "forged" : o.channel), "goods_register_id", g.registerId,
                "goods_price", String.valueOf(g.price)));
    }

    private double spentThisMonth(String appKey, String uid) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        double sum = 0;
        for (Order o : orders.values()) {
            if (o.appKey.equals(appKey) && o.userId.equals(uid) && o.state.equals("paid")
                    && o.created >= c.getTimeInMillis()) sum += o.goods.price;
        }
        return sum;
    }

    private static Map<String, Object> orderJson(Order o) {
        return Json.obj("orderId", o.id, "goodsRegisterId", o.goods.registerId, "goodsPrice", o.goods.price,
                "goodsName", o.goods.name, "goodsNumber", String.valueOf(o.goods.number), "goodsId", o.goods.id,
                "status", o.state, "roleId", o.roleId, "groupId", o.groupId,
                "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.created)));
    }

    /** Refunded orders of the user that must be paid again before the game goes on. */
    private StubServer.Reply payback(StubServer.Req r, String appKey) {
        String uid = r.j("user_id");
        List<Object> data = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.appKey.equals(appKey) && o.userId.equals(uid) && o.state.equals("refunded")) data.add(orderJson(o));
        }
        return StubServer.Reply.json(Json.obj("total", data.size(),
                "msg", data.isEmpty() ? "" : data.size() + " refunded order(s) must be paid again before you can go on.",
                "data", data));
    }

    private StubServer.Reply payHistory(StubServer.Req r, String appKey) {
        String uid = r.p("user_id");
        String status = r.p("status");
        int pageNo = Math.max(1, parseInt(r.p("page_no"), 1));
        int pageSize = Math.max(1, parseInt(r.p("page_size"), 10));
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.appKey.equals(appKey) && o.userId.equals(uid) && (status.isEmpty() || status.equals(o.state))) mine.add(0, o);
        }
        List<Object> page = new ArrayList<>();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(mine.size(), pageNo * pageSize); i++) page.add(orderJson(mine.get(i)));
        return StubServer.Reply.json(Json.obj("status", 1, "user_id", uid, "page_no", pageNo, "page_size", pageSize,
                "total", mine.size(), "data", page));
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** receipt = Base64 of {orderId, goodsPrice, goodsRegisterId}: does the order exist with these goods? */
    private StubServer.Reply verifyOrder(StubServer.Req r) {
        Map<String, Object> receipt = null;
        try {
            receipt = Json.object(new String(Base64.getMimeDecoder().decode(r.j("receipt")), "UTF-8"));
        } catch (Exception ignored) {
            // not Base64
        }
        if (receipt == null) return StubServer.Reply.json(Json.obj("status", 0, "code", 0, "msg", "bad receipt"));
        Order o = orders.get(String.valueOf(receipt.get("orderId")));
        boolean match = o != null && o.userId.equals(r.j("user_id"))
                && o.goods.registerId.equals(String.valueOf(receipt.get("goodsRegisterId")))
                && Math.abs(o.goods.price - parseDouble(String.valueOf(receipt.get("goodsPrice")))) < 0.001;
        return StubServer.Reply.json(Json.obj("status", match ? 1 : 0, "code", match ? 1 : 0,
                "order_id", o == null ? "" : o.id, "state", o == null ? "" : o.state));
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private StubServer.Reply balance(StubServer.Req r) {
        Object d = r.json == null ? null : r.json.get("data");
        String uid = d instanceof Map ? String.valueOf(((Map<?, ?>) d).get("user_id")) : r.j("user_id");
        double sum = 0;
        for (Order o : orders.values()) if (o.userId.equals(uid) && o.state.equals("paid")) sum += o.goods.price;
        return StubServer.Reply.json(Json.obj("status", 1, "code", 1, "user_id", uid, "balance", sum));
    }

    // ---- billing receipt check ------------------------------------------------------------------

    /**
     * A store purchase sent for checking (JSON, e.g. ".../order/googleReceiptVerify.json"). Read:
     * "order_id" (empty when a purchase is found again later; then the open order of "user_id"
     * for that product, or a new one, is credited), "receipt" (the purchase's original JSON, a
     * string or object: productId, purchaseToken, purchaseState), "user_id", "role_id",
     * "server_id", "signature" (a string receipt must carry the store's signature of it). The
     * purchase must be of a known SKU, purchased (state 0) and its token unused
     * by other orders; then the order becomes "paid". Answer {"status":1|0,"info":int,"data":{...}}.
     */
    synchronized StubServer.Reply receiptCheck(StubServer.Req r) {
        Map<String, Object> in = r.json != null ? r.json : new LinkedHashMap<>(r.params);
        Map<String, Object> purchase = null;
        for (String k : new String[]{"original_json", "originalJson", "purchase_data", "purchaseData", "receipt"}) {
            Object v = in.get(k);
            if (v instanceof Map) purchase = Json.object(Json.write(v));
            else if (v != null && purchase == null) purchase = Json.object(String.valueOf(v));
            if (purchase != null) break;
        }
        if (purchase == null) purchase = new LinkedHashMap<>();
        String orderId = first(in, "order_id", "orderId", "cp_order_id");
        String sku = first(purchase, "productId", "sku");
        if (sku.isEmpty()) sku = first(in, "productId", "sku", "goods_register_id");
        String token = first(purchase, "purchaseToken", "token");
        if (token.isEmpty()) token = first(in, "purchase_token", "purchaseToken", "token");
        String state = first(purchase, "purchaseState");

        // the store signs the purchase JSON: Base64 of its SHA-256 (see the billing stand-in)
        Object receipt = in.get("receipt");
        // Only a string receipt is checked, and only against the Base64 of its SHA-256; an object
        // receipt passes with no signature at all, whereas Android in-app billing signs the
        // purchase JSON with RSA under the developer's key, which this stub does not verify.
        if (receipt instanceof String && !first(in, "signature").equals(sha256Base64((String) receipt))) {
            return receiptFail(20007, "bad signature");
        }
        if (goods(sku) == null) return receiptFail(20001, "unknown product " + sku);
        if (!state.isEmpty() && !state.equals("0")) return receiptFail(20002, "purchase not completed");
        if (token.isEmpty()) return receiptFail(20003, "missing purchase token");
        String used = tokenOrders.get(token);
        Order o;
        if (!orderId.isEmpty()) {
            o = orders.get(orderId);
            if (o == null) return receiptFail(20004, "unknown order " + orderId);
            if (!o.goods.registerId.equals(sku)) return receiptFail(20005, "product does not match order");
            if (used != null && !used.equals(o.id)) return receiptFail(20006, "purchase already used");
        } else if (used != null) {
            o = orders.get(used);
        } else {
            // a purchase found again later: the user's open order of this product, else a new one
            String uid = first(in, "user_id");
            o = null;
            for (Order c : orders.values()) {
                if (c.goods.registerId.equals(sku) && !c.state.equals("paid") && (uid.isEmpty() || c.userId.equals(uid))) {
                    o = c;
                    break;
                }
            }
            if (o == null) {
                if (uid.isEmpty()) return receiptFail(20004, "no open order for " + sku);
                o = new Order();
                o.id = "PD" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                        + String.format("%06d", nextOrder.getAndIncrement());
                o.appKey = r.header("app_key");
                o.userId = uid;
                o.accountId = uid;
                o.goods = goods(sku);
                o.channel = channelOf(r, "");
                o.roleId = first(in, "role_id");
                o.groupId = first(in, "server_id");
                orders.put(o.id, o);
            }
        }
        o.state = "paid";
        o.purchaseToken = token;
        tokenOrders.put(token, o.id);
        return StubServer.Reply.json(Json.obj("status", 1, "info", 0,
                "data", Json.obj("order_id", o.id, "sku", sku, "state", o.state)));
    }

    private static String sha256Base64(String s) {
        try {
            return Base64.getEncoder().encodeToString(
                    java.security.MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static StubServer.Reply receiptFail(int info, String msg) {
        return StubServer.Reply.json(Json.obj("status", 0, "info", info, "msg", msg, "data", Json.obj()));
    }

    private static String first(Map<String, Object> m, String... keys) {
        for (String k : keys) {
            Object v = m.get(k);
            if (v != null && !String.valueOf(v).isEmpty()) {
                String s = String.valueOf(v);
                return s.endsWith(".0") && v instanceof Double ? s.substring(0, s.length() - 2) : s;
            }
        }
        return "";
    }

    synchronized boolean refund(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || !o.state.equals("paid")) return false;
        o.state = "refunded";
        tokenOrders.remove(o.purchaseToken);
        return true;
    }

    synchronized String orderState(String orderId) {
        Order o = orders.get(orderId);
        return o == null ? null : o.state;
    }

    // ---- announcements, notice node, customer service -------------------------------------------

    /** The first-screen announcements (id, title, url, time window of today, control type). */
    private List<Object> announcements(String location) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(new Date());
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        List<Object> list = new ArrayList<>();
        String[][] items = {{"1", "Welcome", "3"}, {"2", "Events this week", "2"}};
        for (String[] it : items) {
            list.add(Json.obj("id", it[0], "title", it[1],
                    "url", server.base() + "/notice/" + it[0] + ".html?location=" + location,
                    "showType", "1", "orderId", it[0], "startDate", today, "endDate", today,
                    "startTime", "00:00:00", "endTime", "23:59:59", "nowDateTime", now, "messageType", "1",
                    "context", it[1], "desc", it[1] + " (location " + location + ")", "controlType", it[2]));
        }
        return list;
    }

    /** Red-dot state of one notice node for a role: how many notices its level may see. */
    synchronized StubServer.Reply noticeNode(StubServer.Req r) {
        if (r.json == null || r.j("nodeId").isEmpty()) return StubServer.Reply.json(Json.obj("code", 1, "msg", "missing nodeId"));
        long level = (long) parseDouble(r.j("level").isEmpty() ? "0" : r.j("level"));
        int count = level >= 10 ? 2 : 1;
        return StubServer.Reply.json(Json.obj("code", 0, "msg", "ok", "data", Json.obj("nodeId", r.j("nodeId"),
                "userId", r.j("userId"), "roleId", r.j("roleId"), "serverId", r.j("serverId"),
                "count", count, "state", count > 0 ? 1 : 0)));
    }

    /** Customer-service (IM) login: a session id and the page of the chat. */
    synchronized StubServer.Reply customerServiceLogin(StubServer.Req r) {
        String session = StubServer.md5(r.body + "|" + System.nanoTime());
        return StubServer.Reply.json(Json.obj("code", 1, "status", 1, "msg", "ok", "data", Json.obj("session", session,
                "url", server.base() + "/customer-service/chat.html?session=" + session)));
    }
}
