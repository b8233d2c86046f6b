/*
 * Replacement for the app's backend server: one request to it, with its parameters (query string plus
 * the decoded POST JSON), the raw body, the session header and the host it was sent to.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/** One request as the handlers read it. */
final class Req {
    final String action;
    final JSONObject p;
    final byte[] body;
    final String sid;
    final String host;

    Req(HttpExchange ex, String action, byte[] body) {
        this.action = action;
        this.body = body;
        this.p = query(ex.getRequestURI().getRawQuery());
        this.sid = StubServer.header(ex, "sid");
        String h = StubServer.header(ex, "Host");
        if (h.isEmpty()) {
            h = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost()
                    : "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        this.host = h;
    }

    /** A parameter as text, "" when absent. */
    String s(String k) {
        String v = p.getString(k);
        return v == null ? "" : v.trim();
    }

    /** An integer parameter, def when absent or empty. */
    int i(String k, int def) {
        return s(k).isEmpty() ? def : Integer.parseInt(s(k));
    }

    /** A list parameter: a JSON array (POST) or a comma-joined string (GET). */
    List<String> list(String k) {
        List<String> out = new ArrayList<String>();
        Object v = p.get(k);
        if (v instanceof JSONArray) {
            for (Object o : (JSONArray) v) {
                out.add(String.valueOf(o));
            }
        } else if (v != null) {
            for (String s : v.toString().split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    /** A stored path such as /files/x.png made absolute on the host the request was sent to. */
    String abs(String url) {
        return url != null && url.startsWith("/") ? "http://" + host + url : url;
    }

    /** Parses a raw query string into a JSON object of strings. */
    static JSONObject query(String raw) {
        JSONObject out = new JSONObject(true);
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) {
                    continue;
                }
                try {
                    out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return out;
    }
}
