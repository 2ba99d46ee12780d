// Stands in for the app's backend server, which can't be had: one incoming call (route, token,
// parameters, uploaded files) and the replies the app understands.
package cn.teldevio.stubs.backend;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {

    /** A failure answered as {status:false, result:{code, msg}}; code 0 tells the app to log in again. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** What goes back on the wire. */
    static final class Reply {
        final int http;
        final String type;
        final byte[] body;

        Reply(int http, String type, byte[] body) {
            this.http = http;
            this.type = type;
            this.body = body;
        }
    }

    /** One uploaded multipart file. */
    static final class Upload {
        final String field;
        final String type;
        final byte[] data;

        Upload(String field, String type, byte[] data) {
            this.field = field;
            this.type = type;
            this.data = data;
        }
    }

    final String method;
    final String path;
    final boolean https;
    final String host;
    final Map<String, String> query;
    final String route;
    final String token;
    final P p;
    final List<Upload> uploads;

    Req(String method, String path, boolean https, String host, Map<String, String> query, P p,
        List<Upload> uploads) {
        this.method = method;
        this.path = path;
        this.https = https;
        this.host = host;
        this.query = query;
        this.route = query.getOrDefault("r", "");
        String t = query.getOrDefault("ACCESS_TOKEN", "");
        this.token = "null".equals(t) ? "" : t.trim();
        this.p = p;
        this.uploads = uploads;
    }

    /** The session of the token, or null ("", "null" and unknown tokens have none). */
    Store.Session session() {
        return token.isEmpty() ? null : Store.sessions.get(token);
    }

    /** The logged-in user, or null. */
    Store.User user() {
        Store.Session s = session();
        return s == null || s.userId == null ? null : Store.users.get(s.userId);
    }

    Store.User needUser() {
        Store.User u = user();
        if (u == null) {
            throw new Fail(0, "请先登录");
        }
        return u;
    }

    /** scheme://host of this call, for URLs handed back (payment page, images); never an address. */
    String base() {
        String h = host == null ? "" : host.trim();
        String name = h.contains(":") ? h.substring(0, h.indexOf(':')) : h;
        if (!Backend.HOSTS.contains(name)) {
            h = Backend.HOSTS.get(0);
        }
        return (https ? "https://" : "http://") + h;
    }

    // ---- replies ----

    /** {status:true, result:{code:0, msg, ...kv}}. */
    static Reply ok(Object... kv) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", 0);
        result.put("msg", "操作成功");
        result.putAll(Json.obj(kv));
        return json(Json.obj("status", true, "result", result));
    }

    static Reply fail(int code, String msg) {
        return json(Json.obj("status", false, "result", Json.obj("code", code, "msg", msg), "msg", msg));
    }

    /** status false with extra result fields (code stays non-zero). */
    static Reply failWith(int code, String msg, Object... kv) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        result.putAll(Json.obj(kv));
        return json(Json.obj("status", false, "result", result, "msg", msg));
    }

    static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body style=\"font-family:sans-serif;margin:16px\">"
                + "<h2>" + esc(title) + "</h2>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- parsing helpers ----

    static Map<String, String> form(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return m;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Splits a multipart body into its parts; text parts go to fields, file parts to uploads. */
    static void multipart(byte[] body, String boundary, Map<String, Object> fields, List<Upload> uploads) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            int end = next < 0 ? body.length : next;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = end;
            if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
                dataEnd -= 2;
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(body, dataStart, Math.max(0, dataEnd - dataStart));
            String name = headerParam(head, "name");
            String filename = headerParam(head, "filename");
            String type = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            if (filename != null) {
                uploads.add(new Upload(name, type, data.toByteArray()));
            } else if (name != null) {
                fields.put(name, new String(data.toByteArray(), StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    /** name="x" out of a Content-Disposition line (with or without a space before the key). */
    private static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
