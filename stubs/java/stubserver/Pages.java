/*
 * Part of the stand-in for the product's servers (see StubServer): the plain web pages the SDK
 * opens (user centre, FAQ/privacy/agreement and other "list.html" actions, survey, customer
 * service, EU consent, announcements, payment chooser) and the client update file, served with
 * Range support so a download can resume.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Pages {

    static final int FILE_SIZE = 256 * 1024;

    private final StubServer server;
    private final Map<String, byte[]> files = new HashMap<>();

    Pages(StubServer server) {
        this.server = server;
    }

    // ---- pages ----------------------------------------------------------------------------------

    StubServer.Reply page(StubServer.Req r) {
        String path = r.path;
        String title;
        StringBuilder body = new StringBuilder();
        if (path.contains("/profile.")) {
            title = "User centre";
            Map<String, Object> user = server.accounts.userSummary(r.p("userid"), r.p("token"));
            if (user == null) {
                body.append("<p>Not signed in (unknown token).</p>");
            } else {
                body.append("<p>Signed in as <b>").append(esc(String.valueOf(user.get("name")))).append("</b></p>");
                body.append(table(user));
            }
        } else if (r.params.containsKey("paymentPlugins")) {
            title = "Choose a payment method";
            String data = r.p("data");
            Map<String, Object> order = null;
            try {
                order = Json.object(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException ignored) {
                // not Base64
            }
            if (order != null) body.append(table(order));
            body.append("<ul>");
            for (String p : r.p("paymentPlugins").split(",")) {
                if (!p.isEmpty()) body.append("<li><a href=\"#").append(esc(p)).append("\">").append(esc(p)).append("</a></li>");
            }
            body.append("</ul>");
        } else if (path.endsWith("/list.html") && r.params.containsKey("s") && r.params.containsKey("k")) {
            title = "Survey";
            body.append("<p>Thank you for taking part.</p>");
        } else if (path.endsWith("/list.html")) {
            String action = r.p("action");
            title = action.isEmpty() ? "Page" : Character.toUpperCase(action.charAt(0)) + action.substring(1);
        } else if (path.contains("/notice/")) {
            title = "Announcement " + path.replaceAll(".*/notice/([^./]*).*", "$1");
        } else if (path.contains("/customer-service/")) {
            title = "Customer service";
        } else {
            String name = path.replaceAll(".*/", "").replaceAll("\\..*", "").replaceAll("[_-]", " ");
            title = name.isEmpty() ? "Home" : name;
        }
        return StubServer.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body
                + "<h2>Request</h2><p>" + esc(path) + "</p>" + table(new HashMap<>(r.params)) + "</body></html>");
    }

    private static String table(Map<String, ?> m) {
        StringBuilder sb = new StringBuilder("<table>");
        for (Map.Entry<String, ?> e : new java.util.TreeMap<>(m).entrySet()) {
            sb.append("<tr><th>").append(esc(e.getKey())).append("</th><td>")
                    .append(esc(String.valueOf(e.getValue()))).append("</td></tr>");
        }
        return sb.append("</table>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- update file ----------------------------------------------------------------------------

    /** The bytes of a download, made from its name (the same name always gives the same bytes). */
    synchronized byte[] file(String name) {
        return files.computeIfAbsent(name, n -> {
            byte[] b = new byte[FILE_SIZE];
            for (int i = 0; i < b.length; i += 16) {
                byte[] block = StubServer.md5(n + ":" + (i / 16)).substring(0, 32).getBytes(StandardCharsets.US_ASCII);
                for (int k = 0; k < 16 && i + k < b.length; k++) b[i + k] = block[k];
            }
            return b;
        });
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** GET/HEAD /download/<name>; "Range: bytes=a-b", "a-" or "-n" gives 206 with that part. */
    StubServer.Reply download(StubServer.Req r, String name) {
        byte[] all = file(name);
        StubServer.Reply reply = new StubServer.Reply();
        reply.type = "application/vnd.android.package-archive";
        reply.headers.put("Accept-Ranges", "bytes");
        String range = r.header("Range");
        Matcher m = RANGE.matcher(range);
        // A list of ranges such as "bytes=0-9,20-29" does not match the pattern and gets the whole
        // file with no Content-Range; HTTP lets a server ignore Range, so this only does less than
        // a server that answers with multipart/byteranges.
        if (range.isEmpty() || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            reply.bytes = all;
            reply.headers.put("Content-Length", String.valueOf(all.length));
            return reply;
        }
        long from, to;
        if (m.group(1).isEmpty()) {
            from = Math.max(0, all.length - Long.parseLong(m.group(2)));
            to = all.length - 1;
        } else {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? all.length - 1 : Math.min(Long.parseLong(m.group(2)), all.length - 1);
        }
        if (from >= all.length || from > to) {
            reply.code = 416;
            reply.bytes = new byte[0];
            reply.headers.put("Content-Range", "bytes */" + all.length);
            return reply;
        }
        reply.code = 206;
        reply.bytes = java.util.Arrays.copyOfRange(all, (int) from, (int) to + 1);
        reply.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        return reply;
    }
}
