/*
 * Replacement for the app's backend server: the app's actions, one method each, every
 * reply computed from the request and the stored data. The envelope is {retcode, retdesc}: "0000" is
 * success, "2000" an empty list; the other codes used here are 4001 not signed in, 4002 bad parameters,
 * 4003 not paid, 4004 not found, 4005 wrong sign-in code (StubServer adds 4040 for an unknown action, with
 * HTTP 404, and 9999 for an unreadable request). The sign-in code service is part of it: s_vcode
 * issues a code and prints it to stdout, login checks it.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The app's actions on the stored data. Called with the Store's lock held. */
final class Api {
    private static final String[] BASE = {"id", "name", "type", "ptype", "price", "oprice", "ressrc", "icon", "ctime"};
    private final Store st;
    private final SecureRandom rnd = new SecureRandom();
    /** Sign-in codes sent, by phone (the SMS side of the sign-in service). */
    final Map<String, String> codes = new ConcurrentHashMap<String, String>();

    Api(Store st) {
        this.st = st;
    }

    /** Runs the action the request names; null when there is no such action. */
    JSONObject handle(Req r) throws Exception {
        switch (r.action) {
            case "q_cols": return q_cols(r);
            case "q_col_sclist": return q_col_sclist(r);
            case "q_scdetail": return q_scdetail(r);
            case "q_ringlist": return q_ringlist(r);
            case "buy": return buy(r);
            case "q_order": return q_order(r);
            case "set": return set(r);
            case "s_vcode": return s_vcode(r);
            case "login": return login(r);
            case "q_muser": return q_muser(r);
            case "q_userconfig": return q_userconfig(r);
            case "m_muser": return m_muser(r);
            case "m_userconfig": return m_userconfig(r);
            case "q_buylist": return q_buylist(r);
            case "q_diylist": return q_diylist(r);
            case "d_buyrecord": return d_buyrecord(r);
            case "d_diyrecord": return d_diyrecord(r);
            case "u_wk": return u_wk(r);
            case "m_smartcall": return m_smartcall(r);
            case "q_batch_netcard": return q_batch_netcard(r);
            case "q_blacklist": return q_blacklist(r);
            case "m_blackcontacter": return m_blackcontacter(r);
            case "q_cfgs": return q_cfgs(r);
            case "q_presetpush": return q_presetpush(r);
            case "s_usr_adv": return s_usr_adv(r);
            case "q_check": return q_check(r);
            default: return null;
        }
    }

    // ---- catalogue ----

    /** The columns of the home catalogue. */
    private JSONObject q_cols(Req r) {
        JSONArray data = new JSONArray();
        for (Object c : st.list("cols")) {
            JSONObject col = new JSONObject(true);
            col.put("id", ((JSONObject) c).getString("id"));
            col.put("name", ((JSONObject) c).getString("name"));
            data.add(col);
        }
        return ok("data", data);
    }

    /** One page (px, ps) of a column's shows. */
    private JSONObject q_col_sclist(Req r) {
        for (Object c : st.list("cols")) {
            if (((JSONObject) c).getString("id").equals(r.s("id"))) {
                return page(shows(((JSONObject) c).getJSONArray("shows"), user(r), r), r);
            }
        }
        return fail("4004", "no such column: " + r.s("id"));
    }

    /** One show with its files, ring and the caller's paid state. */
    private JSONObject q_scdetail(Req r) {
        JSONObject s = st.map("shows").getJSONObject(r.s("scid"));
        return s == null ? fail("4004", "no such show: " + r.s("scid")) : ok("data", show(s, user(r), r, true));
    }

    /** One page of the rings for DIY works. */
    private JSONObject q_ringlist(Req r) {
        List<JSONObject> rings = new ArrayList<JSONObject>();
        for (Object o : st.list("rings")) {
            JSONObject ring = ((JSONObject) o).clone();
            ring.put("audiourl", r.abs(ring.getString("audiourl")));
            ring.put("aacurl", r.abs(ring.getString("aacurl")));
            rings.add(ring);
        }
        return page(rings, r);
    }

    // ---- buying and setting ----

    /**
     * An order for a show. The user's own work needs none (no data = paid); a show already paid for or
     * free gets a completed order; any other gets an unpaid one (state 1, kept with the latest settype)
     * that only the billing network's notice (paid) completes.
     */
    private JSONObject buy(Req r) throws Exception {
        JSONObject u = user(r);
        JSONObject s = st.map("shows").getJSONObject(r.s("scid"));
        if (u == null) {
            return noUser();
        } else if (s == null) {
            return fail("4004", "no such show: " + r.s("scid"));
        } else if (u.getString("usid").equals(s.getString("owner"))) {
            return ok();
        }
        JSONObject o = order(u, s, 2);
        if (o == null && free(s)) {
            o = newOrder(u, s, r, 2);
        } else if (o == null) {
            o = order(u, s, 1);
            if (o == null) {
                o = newOrder(u, s, r, 1);
            }
            o.put("settype", r.s("settype"));
        }
        if (o.getIntValue("state") == 2) {
            addBought(u, s.getString("id"));
        }
        st.save();
        return ok("data", orderInfo(o));
    }

    /** The state of one of the caller's orders. */
    private JSONObject q_order(Req r) {
        JSONObject u = user(r);
        JSONObject o = st.map("orders").getJSONObject(r.s("orderid"));
        if (o == null || (u != null && !u.getString("usid").equals(o.getString("usid")))) {
            return fail("4004", "no such order: " + r.s("orderid"));
        }
        return ok("data", orderInfo(o));
    }

    /**
     * The billing network's notice: the unpaid order with this prepay id is paid. An order to set the
     * show as network show (settype 3) sets it now, as the app sends no set after paying for one.
     */
    boolean paid(String prepayid) {
        for (Object v : st.map("orders").values()) {
            JSONObject o = (JSONObject) v;
            if (prepayid != null && prepayid.equals(o.getString("prepayid")) && o.getIntValue("state") == 1) {
                o.put("state", 2);
                o.put("ptime", Store.now());
                JSONObject u = st.map("users").getJSONObject(o.getString("usid"));
                addBought(u, o.getString("scid"));
                if ("3".equals(o.getString("settype"))) {
                    netShow(u, o.getString("scid"));
                }
                st.save();
                return true;
            }
        }
        return false;
    }

    /** Records a show as set (type 1 local show and ring, 2 local show, 3 my network show); it must be free, mine or paid. */
    private JSONObject set(Req r) {
        JSONObject u = user(r);
        JSONObject s = st.map("shows").getJSONObject(r.s("scid"));
        String type = r.s("type");
        if (u == null) {
            return noUser();
        } else if (s == null) {
            return fail("4004", "no such show: " + r.s("scid"));
        } else if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
            return fail("4002", "bad type: " + type);
        } else if (!free(s) && !owns(u, s)) {
            return fail("4003", "请先购买: " + s.getString("name"));
        }
        s.put("setnum", s.getIntValue("setnum") + 1);
        if ("3".equals(type)) {
            netShow(u, s.getString("id"));
        }
        st.save();
        return ok();
    }

    /** Makes the show the user's network show; a change counts in scversion. */
    private static void netShow(JSONObject u, String scid) {
        if (!scid.equals(u.getString("netshow"))) {
            u.put("netshow", scid);
            u.put("scversion", u.getIntValue("scversion") + 1);
        }
    }

    // ---- sign-in and the user ----

    /** The sign-in service: sends a 6-digit code to the phone, that is, prints it to stdout. */
    private JSONObject s_vcode(Req r) {
        String phone = r.s("phone");
        if (digits(phone).length() < 11) {
            return fail("4002", "bad phone: " + phone);
        }
        String code = String.format("%06d", rnd.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[stub-server] SMS code for " + phone + ": " + code);
        return ok();
    }

    /** Signs in with phone and code: the user of that phone (made on first sign-in), bound to the sid. */
    private JSONObject login(Req r) {
        String phone = r.s("phone");
        if (r.s("code").isEmpty() || !r.s("code").equals(codes.get(phone))) {
            return fail("4005", "验证码错误");
        }
        codes.remove(phone);
        JSONObject u = byPhone(phone);
        if (u == null) {
            u = new JSONObject(true);
            u.put("usid", "u" + hex(8));
            u.put("phone", phone);
            u.put("usnm", "user" + phone.substring(phone.length() - 4));
            u.put("pic", "");
            u.put("sex", "");
            u.put("constellation", "");
            u.put("cfgs", new JSONObject(true));
            u.put("black", new JSONArray());
            u.put("bought", new JSONArray());
            u.put("works", new JSONArray());
            u.put("scversion", 0);
            u.put("ctime", Store.now());
            st.map("users").put(u.getString("usid"), u);
        }
        if (!r.sid.isEmpty()) {
            st.map("sessions").put(r.sid, u.getString("usid"));
        }
        st.save();
        return userInfo(u, r);
    }

    /** The signed-in user's profile (user-info sync). */
    private JSONObject q_muser(Req r) {
        JSONObject u = user(r);
        return u == null ? noUser() : userInfo(u, r);
    }

    /** The signed-in user's settings [{k, v}], with the counts as smartcall:syscfg (user-config sync). */
    private JSONObject q_userconfig(Req r) {
        JSONObject u = user(r);
        if (u == null) {
            return noUser();
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Object> e : u.getJSONObject("cfgs").entrySet()) {
            data.add(cfg(e.getKey(), (String) e.getValue()));
        }
        JSONObject sys = new JSONObject(true);
        sys.put("buycnt", String.valueOf(u.getJSONArray("bought").size()));
        sys.put("diycnt", String.valueOf(u.getJSONArray("works").size()));
        data.add(cfg("smartcall:syscfg", sys.toJSONString()));
        return ok("data", data);
    }

    /** Changes nickname, sex, constellation and picture (the phone changes only by signing in). */
    private JSONObject m_muser(Req r) {
        JSONObject u = user(r);
        if (u == null) {
            return noUser();
        }
        for (String k : new String[]{"usnm", "sex", "constellation", "pic"}) {
            if (r.p.getString(k) != null) {
                u.put(k, r.s(k));
            }
        }
        st.save();
        return ok();
    }

    /** Stores the user's settings, e.g. smartcall:userconfig = {"opennet":"0"}. */
    private JSONObject m_userconfig(Req r) {
        JSONObject u = user(r);
        JSONArray cfgs = r.p.getJSONArray("cfgs");
        if (u == null) {
            return noUser();
        } else if (cfgs == null || cfgs.isEmpty()) {
            return fail("4002", "no cfgs");
        }
        for (Object c : cfgs) {
            u.getJSONObject("cfgs").put(((JSONObject) c).getString("k"), ((JSONObject) c).getString("v"));
        }
        st.save();
        return ok();
    }

    // ---- history and works ----

    /** The shows the user bought (history), newest first. */
    private JSONObject q_buylist(Req r) {
        JSONObject u = user(r);
        if (u == null) {
            return noUser();
        }
        JSONArray ids = new JSONArray();
        for (Object b : u.getJSONArray("bought")) {
            ids.add(((JSONObject) b).getString("scid"));
        }
        return page(shows(ids, u, r), r);
    }

    /** The user's own works, newest first. */
    private JSONObject q_diylist(Req r) {
        JSONObject u = user(r);
        return u == null ? noUser() : page(shows(u.getJSONArray("works"), u, r), r);
    }

    /** Removes a show from the purchase history (what was paid stays paid). */
    private JSONObject d_buyrecord(Req r) {
        JSONObject u = user(r);
        if (u == null) {
            return noUser();
        }
        JSONArray bought = u.getJSONArray("bought");
        for (int i = 0; i < bought.size(); i++) {
            if (bought.getJSONObject(i).getString("scid").equals(r.s("scid"))) {
                bought.remove(i);
                st.save();
                return ok();
            }
        }
        return fail("4004", "not in history: " + r.s("scid"));
    }

    /** Deletes one of the user's works (and the network show it was). */
    private JSONObject d_diyrecord(Req r) {
        JSONObject u = user(r);
        if (u == null) {
            return noUser();
        } else if (!u.getJSONArray("works").remove(r.s("scid"))) {
            return fail("4004", "no such work: " + r.s("scid"));
        }
        st.map("shows").remove(r.s("scid"));
        if (r.s("scid").equals(u.getString("netshow"))) {
            u.remove("netshow");
            u.put("scversion", u.getIntValue("scversion") + 1);
        }
        st.save();
        return ok();
    }

    /** An upload: the raw body becomes a stored file; the reply is its URL, with the extension its bytes show. */
    private JSONObject u_wk(Req r) throws Exception {
        JSONObject u = user(r);
        if (u == null) {
            return noUser();
        } else if (r.body.length == 0) {
            return fail("4002", "empty upload");
        }
        String path = st.putFile("up/" + u.getString("usid") + "/" + st.newId("f") + ext(r.body, r.s("fmt")), r.body);
        st.save();
        return ok("url", r.abs(path));
    }

    /** Registers a work from uploaded files (rsurl joined by "|"); the same token gives back the same work. */
    private JSONObject m_smartcall(Req r) {
        JSONObject u = user(r);
        if (u == null) {
            return noUser();
        } else if (r.s("rsurl").isEmpty() || (!"1".equals(r.s("type")) && !"2".equals(r.s("type")))) {
            return fail("4002", "rsurl and type 1 or 2 needed");
        }
        for (Object id : u.getJSONArray("works")) {
            JSONObject w = st.map("shows").getJSONObject((String) id);
            if (w != null && !r.s("token").isEmpty() && r.s("token").equals(w.getString("token"))) {
                return work(w);
            }
        }
        JSONArray rsurl = new JSONArray();
        for (String url : r.s("rsurl").split("\\|")) {
            if (!url.isEmpty()) {
                rsurl.add(url);
            }
        }
        String thumb = rsurl.getString(0);
        for (Object url : rsurl) {
            if (((String) url).matches("(?i).*\\.(png|jpg)$")) {
                thumb = (String) url;
                break;
            }
        }
        JSONObject w = new JSONObject(true);
        w.put("id", st.newId("w"));
        w.put("name", r.s("name"));
        w.put("type", r.s("type"));
        w.put("thumbnail", thumb);
        w.put("rsurl", rsurl);
        w.put("ringno", r.s("ringno"));
        for (Object ring : st.list("rings")) {
            if (((JSONObject) ring).getString("id").equals(r.s("ringno"))) {
                w.put("ringurl", ((JSONObject) ring).getString("audiourl"));
            }
        }
        w.put("ptype", 4);
        w.put("price", "0");
        w.put("oprice", "0");
        w.put("ressrc", "0");
        w.put("setnum", 0);
        w.put("icon", new JSONArray());
        w.put("ctime", Store.now());
        w.put("channels", "");
        w.put("owner", u.getString("usid"));
        w.put("token", r.s("token"));
        st.map("shows").put(w.getString("id"), w);
        u.getJSONArray("works").add(0, w.getString("id"));
        st.save();
        return work(w);
    }

    // ---- friends and black list ----

    /**
     * Cards by phone: one per phone that has a user, with that user's network show (scid, sctype,
     * scversion, scurls) unless the user turned showing it off. status 0 = a new card (never changed
     * since first set, or none yet), 1 = changed since.
     */
    private JSONObject q_batch_netcard(Req r) {
        JSONArray data = new JSONArray();
        for (String phone : r.list("phones")) {
            JSONObject f = byPhone(phone);
            if (f == null) {
                continue;
            }
            JSONObject card = new JSONObject(true);
            card.put("id", f.getString("usid"));
            card.put("phone", phone);
            card.put("status", f.getString("netshow") == null || f.getIntValue("scversion") <= 1 ? 0 : 1);
            JSONObject s = f.getString("netshow") == null ? null : st.map("shows").getJSONObject(f.getString("netshow"));
            if (s != null && !"0".equals(opennet(f))) {
                card.put("scid", s.getString("id"));
                card.put("sctype", s.getString("type"));
                card.put("scversion", String.valueOf(f.getIntValue("scversion")));
                card.put("scurls", urls(s.getJSONArray("rsurl"), r));
            }
            data.add(card);
        }
        return ok("data", data);
    }

    /** The phones whose shows the user blocked (none when signed out). */
    private JSONObject q_blacklist(Req r) {
        JSONObject u = user(r);
        return ok("data", u == null ? new JSONArray() : u.getJSONArray("black"));
    }

    /** Adds (type 0) or removes (type 1) phones of the user's black list. */
    private JSONObject m_blackcontacter(Req r) {
        JSONObject u = user(r);
        List<String> phones = r.list("bphone");
        if (u == null) {
            return noUser();
        } else if (phones.isEmpty() || (!"0".equals(r.s("type")) && !"1".equals(r.s("type")))) {
            return fail("4002", "bphone and type 0 or 1 needed");
        }
        JSONArray black = u.getJSONArray("black");
        for (String phone : phones) {
            black.remove(phone);
            if ("0".equals(r.s("type"))) {
                black.add(phone);
            }
        }
        st.save();
        return ok();
    }

    // ---- config, push, feedback, update ----

    /** The run-time config of one type: [{k, v}]; a stored path becomes a URL on the caller's host. */
    private JSONObject q_cfgs(Req r) {
        JSONArray stored = st.map("cfgs").getJSONArray(r.s("type").isEmpty() ? "0" : r.s("type"));
        JSONArray data = new JSONArray();
        for (Object c : stored == null ? new JSONArray() : stored) {
            JSONObject cfg = ((JSONObject) c).clone();
            cfg.put("v", r.abs(cfg.getString("v")));
            data.add(cfg);
        }
        return ok("data", data);
    }

    /** The preset pushes whose window has not ended. */
    private JSONObject q_presetpush(Req r) {
        JSONObject pushes = st.map("pushes");
        JSONArray data = new JSONArray();
        for (Object p : pushes.getJSONArray("data")) {
            if (((JSONObject) p).getString("etime").compareTo(Store.now()) >= 0) {
                data.add(p);
            }
        }
        JSONObject res = ok("data", data);
        res.put("rv", pushes.getString("rv"));
        return res;
    }

    /** Feedback: kept with the sender's details. */
    private JSONObject s_usr_adv(Req r) {
        if (r.s("desc").isEmpty()) {
            return fail("4002", "empty feedback");
        }
        JSONObject f = new JSONObject(true);
        f.put("time", Store.now());
        for (String k : new String[]{"usid", "di", "contact", "contacttype", "tp", "title", "desc", "systp", "sysv", "ntp", "pm", "v", "cn"}) {
            f.put(k, r.s(k));
        }
        st.list("feedback").add(f);
        st.save();
        return ok();
    }

    /** The update check: the stored update when its version is newer than the caller's v, else uptp 0. */
    private JSONObject q_check(Req r) {
        JSONObject up = st.map("update");
        JSONObject res = ok();
        if (newer(up.getString("version"), r.s("v"))) {
            res.put("uptp", up.getString("uptp"));
            res.put("url", r.abs(up.getString("url")));
            res.put("tips", up.getString("tips"));
        } else {
            res.put("uptp", "0");
            res.put("tips", "已是最新版本");
        }
        return res;
    }

    // ---- helpers ----

    static JSONObject ok() {
        return fail("0000", "ok");
    }

    static JSONObject ok(String key, Object value) {
        JSONObject res = ok();
        res.put(key, value);
        return res;
    }

    static JSONObject fail(String code, String desc) {
        JSONObject res = new JSONObject(true);
        res.put("retcode", code);
        res.put("retdesc", desc);
        return res;
    }

    private static JSONObject noUser() {
        return fail("4001", "请先登录");
    }

    /** The caller: the usid parameter, else the user the sid header was bound to at sign-in. */
    private JSONObject user(Req r) {
        String usid = r.s("usid").isEmpty() ? st.map("sessions").getString(r.sid) : r.s("usid");
        return usid == null ? null : st.map("users").getJSONObject(usid);
    }

    private JSONObject byPhone(String phone) {
        for (Object u : st.map("users").values()) {
            if (!digits(phone).isEmpty() && digits(((JSONObject) u).getString("phone")).equals(digits(phone))) {
                return (JSONObject) u;
            }
        }
        return null;
    }

    /** The digits of a phone number without a leading 86 country code. */
    private static String digits(String phone) {
        String d = phone == null ? "" : phone.replaceAll("\\D", "");
        return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
    }

    private static boolean free(JSONObject s) {
        return s.getIntValue("ptype") == 1 || s.getIntValue("ptype") == 4;
    }

    /** Whether the user made the show or has a completed order for it. */
    private boolean owns(JSONObject u, JSONObject s) {
        return u != null && (u.getString("usid").equals(s.getString("owner")) || order(u, s, 2) != null);
    }

    /** The user's order for the show in the given state, or null. */
    private JSONObject order(JSONObject u, JSONObject s, int state) {
        for (Object v : st.map("orders").values()) {
            JSONObject o = (JSONObject) v;
            if (o.getString("usid").equals(u.getString("usid")) && o.getString("scid").equals(s.getString("id"))
                    && o.getIntValue("state") == state) {
                return o;
            }
        }
        return null;
    }

    /** A new order; an unpaid one carries what the WeChat client needs, signed with the merchant key. */
    private JSONObject newOrder(JSONObject u, JSONObject s, Req r, int state) throws Exception {
        JSONObject o = new JSONObject(true);
        o.put("orderid", st.newId("o") + hex(4));
        o.put("usid", u.getString("usid"));
        o.put("scid", s.getString("id"));
        o.put("settype", r.s("settype"));
        o.put("paytype", r.s("paytype"));
        o.put("fee", free(s) ? "0" : s.getString("price"));
        o.put("state", state);
        o.put("ctime", Store.now());
        if (state == 1) {
            JSONObject m = st.map("merchant");
            o.put("partnerid", m.getString("partnerid"));
            o.put("prepayid", "wx" + hex(15));
            o.put("pkg", "Sign=WXPay");
            o.put("noncestr", hex(16));
            o.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            String text = "noncestr=" + o.getString("noncestr") + "&package=" + o.getString("pkg") + "&partnerid="
                    + o.getString("partnerid") + "&prepayid=" + o.getString("prepayid") + "&timestamp="
                    + o.getString("timestamp") + "&key=" + m.getString("key");
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            o.put("sign", String.format("%032X", new BigInteger(1, md5)));
        }
        st.map("orders").put(o.getString("orderid"), o);
        return o;
    }

    /** The MVOrderInfo the app reads. */
    private static JSONObject orderInfo(JSONObject o) {
        JSONObject info = new JSONObject(true);
        for (String k : new String[]{"orderid", "state", "partnerid", "prepayid", "pkg", "noncestr", "timestamp", "sign"}) {
            info.put(k, o.get(k));
        }
        return info;
    }

    private static void addBought(JSONObject u, String scid) {
        for (Object b : u.getJSONArray("bought")) {
            if (((JSONObject) b).getString("scid").equals(scid)) {
                return;
            }
        }
        JSONObject b = new JSONObject(true);
        b.put("scid", scid);
        b.put("ctime", Store.now());
        u.getJSONArray("bought").add(0, b);
    }

    /** A show as the app reads it: SmartCallBaseInfo, plus files and ring (SmartCallInfo) when full. */
    private JSONObject show(JSONObject s, JSONObject u, Req r, boolean full) {
        JSONObject o = new JSONObject(true);
        for (String k : BASE) {
            o.put(k, s.get(k));
        }
        o.put("thumbnail", r.abs(s.getString("thumbnail")));
        o.put("setnum", String.valueOf(s.getIntValue("setnum")));
        o.put("ispay", owns(u, s) ? "1" : "0");
        if (full) {
            o.put("rsurl", urls(s.getJSONArray("rsurl"), r));
            o.put("ringurl", r.abs(s.getString("ringurl")));
            o.put("ringno", s.getString("ringno"));
            o.put("channels", s.getString("channels"));
        }
        return o;
    }

    private List<JSONObject> shows(JSONArray ids, JSONObject u, Req r) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object id : ids) {
            JSONObject s = st.map("shows").getJSONObject((String) id);
            if (s != null) {
                out.add(show(s, u, r, false));
            }
        }
        return out;
    }

    private static JSONArray urls(JSONArray stored, Req r) {
        JSONArray out = new JSONArray();
        for (Object url : stored) {
            out.add(r.abs((String) url));
        }
        return out;
    }

    /** Page px (0-based) of ps items (20 by default): pindex, pcount, total, hsmore "1"/"0"; "2000" when empty. */
    private static JSONObject page(List<JSONObject> items, Req r) {
        int ps = r.i("ps", 20) > 0 ? r.i("ps", 20) : 20;
        int px = Math.max(0, r.i("px", 0));
        int from = Math.min(items.size(), px * ps);
        int to = Math.min(items.size(), from + ps);
        JSONObject res = items.isEmpty() ? fail("2000", "暂无数据") : ok();
        res.put("pindex", px);
        res.put("pcount", ps);
        res.put("total", items.size());
        res.put("hsmore", to < items.size() ? "1" : "0");
        res.put("data", new JSONArray(new ArrayList<Object>(items.subList(from, to))));
        return res;
    }

    /** MatrixUserResult: data = MatrixUser, whose userid is the usid of later requests. */
    private static JSONObject userInfo(JSONObject u, Req r) {
        JSONObject m = new JSONObject(true);
        m.put("userid", u.getString("usid"));
        for (String k : new String[]{"phone", "usnm", "sex", "constellation"}) {
            m.put(k, u.getString(k));
        }
        m.put("pic", r.abs(u.getString("pic")));
        return ok("data", m);
    }

    private static JSONObject cfg(String k, String v) {
        JSONObject c = new JSONObject(true);
        c.put("k", k);
        c.put("v", v);
        return c;
    }

    /** "1" unless the user's smartcall:userconfig says opennet "0". */
    private static String opennet(JSONObject u) {
        String v = u.getJSONObject("cfgs").getString("smartcall:userconfig");
        String open = v == null ? null : JSON.parseObject(v).getString("opennet");
        return open == null ? "1" : open;
    }

    private static JSONObject work(JSONObject w) {
        JSONObject res = ok("id", w.getString("id"));
        res.put("token", w.getString("token"));
        return res;
    }

    /** The extension the uploaded bytes show (png, jpg, mp4, aac, mp3, wav), else the fmt sent. */
    private static String ext(byte[] b, String fmt) {
        String head = new String(b, 0, Math.min(12, b.length), StandardCharsets.ISO_8859_1);
        int b0 = b[0] & 0xff;
        int b1 = b.length > 1 ? b[1] & 0xff : 0;
        if (head.startsWith("\u0089PNG")) {
            return ".png";
        } else if (b0 == 0xff && b1 == 0xd8) {
            return ".jpg";
        } else if (head.length() >= 8 && head.substring(4, 8).equals("ftyp")) {
            return ".mp4";
        } else if (b0 == 0xff && (b1 & 0xf6) == 0xf0) {
            return ".aac";
        } else if (head.startsWith("ID3") || (b0 == 0xff && (b1 & 0xe0) == 0xe0)) {
            return ".mp3";
        } else if (head.startsWith("RIFF")) {
            return ".wav";
        }
        return "." + (fmt.isEmpty() ? "bin" : fmt);
    }

    /** Whether version a (e.g. 3.00.20) is newer than b (e.g. 3.00.10), compared number by number. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i].replaceAll("\\D", "0")) : 0;
            long q = i < y.length ? Long.parseLong(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }
}
