/*
 * Part of the stand-in for the product's servers (see StubServer): the account server and the
 * user centre. Accounts, guests, tokens, verification codes, third-party links and QR codes live
 * in memory while the server runs. Answers use the form the SDK's PDHttpBase.PDDoPost reads:
 * {"status":1|0, "info":<int code>, "data":{...}}; passwords are kept as the md5 hex the client
 * sends.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

final class Accounts {

    // info codes of failures (the client shows ServerCode_<info>)
    static final int OK = 0;
    static final int E_PARAM = 10110001;        // a required field is missing
    static final int E_EXISTS = 10111101;       // account, email or phone already registered
    static final int E_NO_ACCOUNT = 10112101;   // no such account
    static final int E_PASSWORD = 10112102;     // wrong password
    static final int E_NOT_ACTIVATED = 10112110; // the game asks for an activation code first
    static final int E_CODE = 10112104;         // wrong or unknown verification code
    static final int E_RECODE = 10112105;       // guest id and recovery code do not match
    static final int E_NOT_GUEST = 10112106;    // only a guest can be bound
    static final int E_BOUND = 10112107;        // the third-party id belongs to another account
    static final int E_TOKEN = 10112401;        // token unknown or of another user
    static final int E_SIGN = 10113001;         // activation sign does not match
    static final int E_CARD_USED = 10113002;    // activation code already used
    static final int E_NO_SUCH_API = 10119404;

    static final class Account {
        String userid;
        String name = "";       // login name: account, email or phone (lower case)
        String pwd = "";        // md5 hex as sent
        String email = "";
        String mobile = "";
        boolean guest;
        String recode = "";
        String device = "";
        long millsec;
        boolean activated;
        final Set<String> opens = new LinkedHashSet<>();
        final List<String> messages = new ArrayList<>();

        String display() {
            if (!name.isEmpty()) return name;
            if (!opens.isEmpty()) return opens.iterator().next().split(":")[0] + " user " + userid;
            return (guest ? "guest " : "user ") + userid;
        }
    }

    static final class Qr {
        String state = "scanned";
        String customParam = "";
        String userid = "";
    }

    private final AtomicLong nextId = new AtomicLong(10000001);
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byId = new HashMap<>();
    private final Map<String, String> byName = new HashMap<>();   // name, email or phone -> userid
    private final Map<String, String> guestByDevice = new HashMap<>(); // appkey|device -> userid
    private final Map<String, String> tokens = new HashMap<>();   // token -> userid
    private final Map<String, String> codes = new HashMap<>();    // phone/email -> code
    private final Map<String, String> openLinks = new HashMap<>(); // openname:id -> userid
    private final Map<String, Qr> qrs = new HashMap<>();
    private final Set<String> usedCards = new HashSet<>();
    boolean activationRequired;

    /** Endpoint names (end of the path, letters and digits only) → handler; the longest match wins. */
    private static final String[][] NAMES = {
            {"autologin", "autoLogin"}, {"tokenlogin", "autoLogin"},
            {"openlogin", "openLogin"}, {"thirdlogin", "openLogin"},
            {"guestrecode", "recodeLogin"}, {"recodelogin", "recodeLogin"},
            {"login", "login"},
            {"registdevice", "registDevice"}, {"registerdevice", "registDevice"}, {"guestregist", "registDevice"},
            {"guestregister", "registDevice"}, {"devicelogin", "registDevice"},
            {"createdevice", "createDevice"}, {"guestcreate", "createDevice"},
            {"registemailsendemail", "registEmail"}, {"registemail", "registEmail"}, {"registeremail", "registEmail"},
            {"registphonesendphonemsg", "phoneCode"}, {"registphonecode", "phoneCode"}, {"registerphonecode", "phoneCode"},
            {"sendphonemsg", "phoneCode"},
            {"registphone", "registPhone"}, {"registerphone", "registPhone"},
            {"retieveemailsendemail", "retrieveCode"}, {"retrieveemailsendemail", "retrieveCode"},
            {"retrieveemail", "retrieveCode"},
            {"retievesendmsg", "retrieveCode"}, {"retrievesendmsg", "retrieveCode"}, {"retrievecode", "retrieveCode"},
            {"retievereset", "retrieveReset"}, {"retrievereset", "retrieveReset"}, {"resetpassword", "retrieveReset"},
            {"unbindguest", "unbindGuest"}, {"bindguest", "bindGuest"},
            {"activation", "activation"},
            {"getinfo", "userInfo"}, {"userinfo", "userInfo"},
            {"rebindphonecode", "bindPhoneCode"}, {"bindphonecode", "bindPhoneCode"},
            {"rebindphone", "rebindPhone"}, {"bindphone", "bindPhone"},
            {"rebindemail", "rebindEmail"}, {"bindemail", "bindEmail"}, {"sendemail", "sendEmail"},
            {"changepassword", "changePassword"}, {"changepwd", "changePassword"},
    };

    static {
        Arrays.sort(NAMES, (a, b) -> b[0].length() - a[0].length());
    }

    /** The account-server / user-centre POST named by the end of its path, or null when unknown. */
    synchronized StubServer.Reply handle(StubServer.Req r, String name) {
        String handler = null;
        for (String[] n : NAMES) {
            if (name.endsWith(n[0])) {
                handler = n[1];
                break;
            }
        }
        if (handler == null) return null;
        switch (handler) {
            case "login": return login(r);
            case "autoLogin": return autoLogin(r);
            case "openLogin": return openLogin(r);
            case "recodeLogin": return recodeLogin(r);
            case "registDevice": return guest(r, false);
            case "createDevice": return guest(r, true);
            case "registEmail": return registEmail(r);
            case "phoneCode": return phoneCode(r);
            case "registPhone": return registPhone(r);
            case "retrieveCode": return retrieveCode(r);
            case "retrieveReset": return retrieveReset(r);
            case "bindGuest": return bindGuest(r);
            case "unbindGuest": return unbindGuest(r);
            case "activation": return activation(r);
            case "userInfo": return userInfo(r);
            case "bindPhoneCode": return bindPhoneCode(r);
            case "bindPhone": return bindPhone(r, false);
            case "rebindPhone": return bindPhone(r, true);
            case "bindEmail": return bindEmail(r, false);
            case "rebindEmail": return bindEmail(r, true);
            case "sendEmail": return sendEmail(r);
            case "changePassword": return changePassword(r);
            default: return null;
        }
    }

    // ---- answers --------------------------------------------------------------------------------

    static StubServer.Reply ok(Map<String, Object> data) {
        return StubServer.Reply.json(Json.obj("status", 1, "info", OK, "data", data));
    }

    static StubServer.Reply fail(int info, String msg) {
        return StubServer.Reply.json(Json.obj("status", 0, "info", info, "msg", msg, "data", Json.obj()));
    }

    private StubServer.Reply missing(StubServer.Req r, String... names) {
        for (String n : names) {
            if (r.p(n).isEmpty()) return fail(E_PARAM, "missing " + n);
        }
        return null;
    }

    /** What a successful login answers: the fields the login screens and the channel read. */
    private Map<String, Object> session(Account a) {
        String token = StubServer.md5(a.userid + ":" + System.nanoTime() + ":" + random.nextLong());
        tokens.put(token, a.userid);
        return Json.obj("token", token, "userid", a.userid, "accountid", a.name.isEmpty() ? a.userid : a.name,
                "account", a.name, "nickname", a.display(), "isguest", a.guest ? 1 : 0,
                "id", a.userid, "recode", a.recode, "millsec", String.valueOf(a.millsec),
                "email", a.email, "mobile", a.mobile);
    }

    private Account create(String name, String pwd, boolean guest) {
        Account a = new Account();
        a.userid = String.valueOf(nextId.getAndIncrement());
        a.name = name;
        a.pwd = pwd;
        a.guest = guest;
        a.millsec = System.currentTimeMillis();
        if (guest) a.recode = StubServer.md5(a.userid + ":" + a.millsec + ":" + random.nextLong()).substring(0, 8);
        if (!name.isEmpty()) byName.put(name, a.userid);
        byId.put(a.userid, a);
        a.messages.add("Welcome, " + a.display() + "! Your user id is " + a.userid + ".");
        return a;
    }

    private Account byLogin(String name) {
        String id = byName.get(name.trim().toLowerCase());
        return id == null ? null : byId.get(id);
    }

    /** The account the token belongs to, when it also is userid's (userid may be empty). */
    private Account byToken(String token, String userid) {
        String id = tokens.get(token);
        if (id == null || (!userid.isEmpty() && !userid.equals(id))) return null;
        return byId.get(id);
    }

    private String sendCode(String target) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target.trim().toLowerCase(), code);
        // The code is delivered to no phone or mailbox here, as an account server's SMS or email
        // would deliver it. It is only written to the server log and kept in codes, where lastCode
        // can read it. A new request for the same target replaces the earlier code.
        StubServer.log("verification code for " + target + ": " + code);
        return code;
    }

    private boolean takeCode(String target, String code) {
        String key = target.trim().toLowerCase();
        if (code.isEmpty() || !code.equals(codes.get(key))) return false;
        codes.remove(key);
        return true;
    }

    synchronized String lastCode(String target) {
        return codes.get(target.trim().toLowerCase());
    }

    synchronized String qrUser(String uuid) {
        Qr q = qrs.get(uuid);
        return q == null || q.userid.isEmpty() ? null : q.userid;
    }

    // ---- login ----------------------------------------------------------------------------------

    private StubServer.Reply login(StubServer.Req r) {
        StubServer.Reply m = missing(r, "account", "password");
        if (m != null) return m;
        Account a = byLogin(r.p("account"));
        if (a == null) return fail(E_NO_ACCOUNT, "no such account");
        if (!a.pwd.equalsIgnoreCase(r.p("password"))) return fail(E_PASSWORD, "wrong password");
        if (activationRequired && !a.activated) {
            return StubServer.Reply.json(Json.obj("status", 0, "info", E_NOT_ACTIVATED, "msg", "not activated",
                    "data", Json.obj("accountid", a.name)));
        }
        return ok(session(a));
    }

    private StubServer.Reply autoLogin(StubServer.Req r) {
        StubServer.Reply m = missing(r, "token");
        if (m != null) return m;
        Account a = byToken(r.p("token"), r.p("userid"));
        if (a == null) return fail(E_TOKEN, "token expired");
        return ok(session(a));
    }

    /** The provider's user id inside openID, as the *Api classes send it. */
    static String providerUserId(String openname, String openID) {
        String[] parts = openID.split(",");
        switch (openname) {
            case "twitter_a":
            case "line":
                return parts.length > 1 ? parts[1] : parts[0];   // "token,openId"
            case "vtc":
                return parts[0];                                  // "openId,token,openName"
            default:
                return openID;                                    // the token stands for the user
        }
    }

    private StubServer.Reply openLogin(StubServer.Req r) {
        StubServer.Reply m = missing(r, "openname", "openID");
        if (m != null) return m;
        String key = r.p("openname") + ":" + providerUserId(r.p("openname"), r.p("openID"));
        String id = openLinks.get(key);
        Account a = id == null ? null : byId.get(id);
        if (a == null) {
            a = create("", "", false);
            a.opens.add(key);
            openLinks.put(key, a.userid);
        }
        Map<String, Object> data = session(a);
        data.put("openname", r.p("openname"));
        return ok(data);
    }

    private StubServer.Reply recodeLogin(StubServer.Req r) {
        StubServer.Reply m = missing(r, "id", "code");
        if (m != null) return m;
        Account a = byId.get(r.p("id"));
        if (a == null || !a.guest || !a.recode.equalsIgnoreCase(r.p("code"))) return fail(E_RECODE, "wrong guest id or code");
        a.device = r.p("device");
        guestByDevice.put(r.p("appkey") + "|" + a.device, a.userid);
        return ok(session(a));
    }

    // ---- registration ---------------------------------------------------------------------------

    /** Guest of this device (registDevice keeps the device's guest; createDevice makes a new one). */
    private StubServer.Reply guest(StubServer.Req r, boolean fresh) {
        StubServer.Reply m = missing(r, "device");
        if (m != null) return m;
        String key = r.p("appkey") + "|" + r.p("device");
        String id = guestByDevice.get(key);
        Account a = fresh || id == null ? null : byId.get(id);
        if (a == null || !a.guest) {
            a = create("", "", true);
            a.device = r.p("device");
            guestByDevice.put(key, a.userid);
        }
        return ok(session(a));
    }

    private StubServer.Reply registEmail(StubServer.Req r) {
        StubServer.Reply m = missing(r, "email", "password");
        if (m != null) return m;
        String email = r.p("email").trim().toLowerCase();
        if (byName.containsKey(email)) return fail(E_EXISTS, "email already registered");
        Account a = create(email, r.p("password"), false);
        a.email = email;
        return ok(Json.obj("userid", a.userid, "account", email));
    }

    private StubServer.Reply phoneCode(StubServer.Req r) {
        StubServer.Reply m = missing(r, "mobile", "pdseq", "pdsign");
        if (m != null) return m;
        if (byName.containsKey(r.p("mobile").trim())) return fail(E_EXISTS, "phone already registered");
        sendCode(r.p("mobile"));
        return ok(Json.obj("mobile", r.p("mobile")));
    }

    private StubServer.Reply registPhone(StubServer.Req r) {
        StubServer.Reply m = missing(r, "mobile", "code", "password");
        if (m != null) return m;
        String mobile = r.p("mobile").trim();
        if (byName.containsKey(mobile)) return fail(E_EXISTS, "phone already registered");
        if (!takeCode(mobile, r.p("code"))) return fail(E_CODE, "wrong code");
        Account a = create(mobile, r.p("password"), false);
        a.mobile = mobile;
        return ok(Json.obj("userid", a.userid, "account", mobile));
    }

    // ---- password retrieval ---------------------------------------------------------------------

    private StubServer.Reply retrieveCode(StubServer.Req r) {
        String account = r.p("account").isEmpty() ? r.p("email") : r.p("account");
        if (account.isEmpty()) return fail(E_PARAM, "missing account");
        if (byLogin(account) == null) return fail(E_NO_ACCOUNT, "no such account");
        sendCode(account);
        return ok(Json.obj("account", account));
    }

    private StubServer.Reply retrieveReset(StubServer.Req r) {
        StubServer.Reply m = missing(r, "account", "code", "password");
        if (m != null) return m;
        Account a = byLogin(r.p("account"));
        if (a == null) return fail(E_NO_ACCOUNT, "no such account");
        if (!takeCode(r.p("account"), r.p("code"))) return fail(E_CODE, "wrong code");
        a.pwd = r.p("password");
        return ok(Json.obj("userid", a.userid));
    }

    // ---- guest binding --------------------------------------------------------------------------

    private StubServer.Reply bindGuest(StubServer.Req r) {
        StubServer.Reply m = missing(r, "token", "userid", "openname", "openID");
        if (m != null) return m;
        Account a = byToken(r.p("token"), r.p("userid"));
        if (a == null) return fail(E_TOKEN, "token expired");
        if (!a.guest) return fail(E_NOT_GUEST, "not a guest");
        String key = r.p("openname") + ":" + providerUserId(r.p("openname"), r.p("openID"));
        String owner = openLinks.get(key);
        if (owner != null && !owner.equals(a.userid)) return fail(E_BOUND, "already bound to another account");
        openLinks.put(key, a.userid);
        a.opens.add(key);
        a.guest = false;
        guestByDevice.values().remove(a.userid);
        return ok(Json.obj("userid", a.userid, "token", r.p("token"), "openname", r.p("openname")));
    }

    private StubServer.Reply unbindGuest(StubServer.Req r) {
        StubServer.Reply m = missing(r, "token", "userid");
        if (m != null) return m;
        Account a = byToken(r.p("token"), r.p("userid"));
        if (a == null) return fail(E_TOKEN, "token expired");
        for (String key : a.opens) openLinks.remove(key);
        a.opens.clear();
        a.guest = true;
        if (a.recode.isEmpty()) a.recode = StubServer.md5(a.userid + ":" + random.nextLong()).substring(0, 8);
        if (!r.p("device").isEmpty()) guestByDevice.put(r.p("appkey") + "|" + r.p("device"), a.userid);
        return ok(session(a));
    }

    // ---- activation code ------------------------------------------------------------------------

    private static String e16(String s) {
        return StubServer.md5(s).substring(8, 24);
    }

    private StubServer.Reply activation(StubServer.Req r) {
        StubServer.Reply m = missing(r, "card_code", "card_user", "sign");
        if (m != null) return m;
        String appkey = r.p("appkey"), user = r.p("card_user"), code = r.p("card_code");
        if (!r.p("sign").equalsIgnoreCase(e16(e16(appkey + user + code) + code + e16(appkey)))) {
            return fail(E_SIGN, "bad sign");
        }
        if (!usedCards.add(appkey + "|" + code)) return fail(E_CARD_USED, "code already used");
        Account a = byLogin(user);
        if (a == null) a = byId.get(user);
        if (a != null) a.activated = true;
        return ok(Json.obj("card_user", user, "activated", 1));
    }

    // ---- user centre ----------------------------------------------------------------------------

    private Account tokenUser(StubServer.Req r) {
        return byToken(r.p("token"), r.p("userid"));
    }

    private StubServer.Reply userInfo(StubServer.Req r) {
        Account a = tokenUser(r);
        if (a == null) return fail(E_TOKEN, "token expired");
        return ok(Json.obj("userid", a.userid, "account", a.name, "nickname", a.display(), "email", a.email,
                "mobile", a.mobile, "isguest", a.guest ? 1 : 0, "opens", new ArrayList<Object>(a.opens)));
    }

    private StubServer.Reply bindPhoneCode(StubServer.Req r) {
        StubServer.Reply m = missing(r, "mobile");
        if (m != null) return m;
        if (tokenUser(r) == null) return fail(E_TOKEN, "token expired");
        if (byName.containsKey(r.p("mobile").trim())) return fail(E_EXISTS, "phone already registered");
        sendCode(r.p("mobile"));
        return ok(Json.obj("mobile", r.p("mobile")));
    }

    private StubServer.Reply bindPhone(StubServer.Req r, boolean rebind) {
        StubServer.Reply m = missing(r, "mobile", "code");
        if (m != null) return m;
        Account a = tokenUser(r);
        if (a == null) return fail(E_TOKEN, "token expired");
        String mobile = r.p("mobile").trim();
        if (byName.containsKey(mobile)) return fail(E_EXISTS, "phone already registered");
        if (!takeCode(mobile, r.p("code"))) return fail(E_CODE, "wrong code");
        if (!a.mobile.isEmpty()) byName.remove(a.mobile);
        a.mobile = mobile;
        byName.put(mobile, a.userid);
        if (!rebind && !r.p("password").isEmpty()) a.pwd = r.p("password");
        if (a.name.isEmpty()) a.name = mobile;
        a.guest = false;
        return ok(Json.obj("userid", a.userid, "mobile", mobile));
    }

    private StubServer.Reply bindEmail(StubServer.Req r, boolean rebind) {
        StubServer.Reply m = missing(r, "email");
        if (m != null) return m;
        Account a = tokenUser(r);
        if (a == null) return fail(E_TOKEN, "token expired");
        String email = r.p("email").trim().toLowerCase();
        if (byName.containsKey(email) && !email.equals(a.email)) return fail(E_EXISTS, "email already registered");
        if (!a.email.isEmpty()) byName.remove(a.email);
        a.email = email;
        byName.put(email, a.userid);
        if (!rebind && !r.p("password").isEmpty()) a.pwd = r.p("password");
        if (a.name.isEmpty()) a.name = email;
        a.guest = false;
        return ok(Json.obj("userid", a.userid, "email", email));
    }

    private StubServer.Reply sendEmail(StubServer.Req r) {
        StubServer.Reply m = missing(r, "email");
        if (m != null) return m;
        if (tokenUser(r) == null) return fail(E_TOKEN, "token expired");
        sendCode(r.p("email"));
        return ok(Json.obj("email", r.p("email")));
    }

    private StubServer.Reply changePassword(StubServer.Req r) {
        StubServer.Reply m = missing(r, "oldpwd", "newpwd");
        if (m != null) return m;
        Account a = tokenUser(r);
        if (a == null) return fail(E_TOKEN, "token expired");
        if (!a.pwd.equalsIgnoreCase(r.p("oldpwd"))) return fail(E_PASSWORD, "wrong password");
        a.pwd = r.p("newpwd");
        return ok(Json.obj("userid", a.userid));
    }

    /** GET ...?action=message&appkey&deviceid&channelid&userid&token&serverid → {"success":1,"data":[...]} */
    synchronized StubServer.Reply popMessage(StubServer.Req r) {
        Account a = byToken(r.p("token"), r.p("userid"));
        if (a == null) return StubServer.Reply.json(Json.obj("success", 0, "msg", "token expired", "data", new ArrayList<>()));
        List<Object> data = new ArrayList<>();
        for (String msg : a.messages) data.add(Json.obj("message", msg, "isforceshow", false));
        a.messages.clear();
        return StubServer.Reply.json(Json.obj("success", 1, "data", data));
    }

    // ---- QR login (string POST, answer {"code":1|0,...}) ----------------------------------------

    synchronized StubServer.Reply qrcode(StubServer.Req r, String action) {
        String uuid = r.p("uuid");
        if (uuid.isEmpty()) return StubServer.Reply.json(Json.obj("code", 0, "msg", "missing uuid"));
        if (action.equals("qrconfirm")) {
            Qr q = new Qr();
            q.customParam = r.p("customParam");
            qrs.put(uuid, q);
            return StubServer.Reply.json(Json.obj("code", 1, "msg", "scanned", "uuid", uuid));
        }
        Qr q = qrs.get(uuid);
        if (q == null || !q.state.equals("scanned")) return StubServer.Reply.json(Json.obj("code", 0, "msg", "qr code not scanned or used"));
        Account a = byToken(r.p("token"), "");
        if (a == null) return StubServer.Reply.json(Json.obj("code", 0, "msg", "token expired"));
        q.state = "login";
        q.userid = a.userid;
        return StubServer.Reply.json(Json.obj("code", 1, "msg", "logged in", "uuid", uuid, "userid", a.userid,
                "customParam", q.customParam));
    }

    // ---- game server's token check (.../sdk-gameserver/...) -------------------------------------

    /** Checks the SDK token the game server forwards: answer {"status":1,"data":{"status":1|0,...}}. */
    synchronized StubServer.Reply verifyGameToken(StubServer.Req r) {
        String token = r.p("token").isEmpty() ? r.j("token") : r.p("token");
        String userid = "";
        for (String k : new String[]{"userid", "uid", "user_id", "oid"}) {
            if (userid.isEmpty()) userid = r.p(k).isEmpty() ? r.j(k) : r.p(k);
        }
        Account a = byToken(token, userid);
        return StubServer.Reply.json(Json.obj("status", 1, "data", a == null
                ? Json.obj("status", 0, "msg", "token invalid")
                : Json.obj("status", 1, "userid", a.userid, "isguest", a.guest ? 1 : 0)));
    }

    synchronized Map<String, Object> userSummary(String userid, String token) {
        Account a = byToken(token, userid);
        if (a == null) return null;
        return Json.obj("userid", a.userid, "name", a.display(), "email", a.email, "mobile", a.mobile,
                "guest", a.guest, "opens", String.join(", ", a.opens));
    }
}
