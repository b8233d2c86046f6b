/*
 * Replacement for the app's backend server: the data a new data folder starts with. Three columns; five
 * shows of both types (pictures, video), free and priced; three rings; a user (phone 13912345678) whose
 * network show is s1; the run-time config, two preset pushes (one opens the app, one a web page),
 * an update entry newer than the app's 3.00.10 (300010), the number-location database and the help pages.
 * Their files are plain placeholders made here (nothing is fetched): solid-colour PNG images, silent MP3
 * clips, an MP4-like box file, a placeholder APK, and a 7z holding a small SQLite TelNo.db.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Seeds a new data folder: returns the stored document and writes the files it names. */
final class Seed {
    private Seed() {
    }

    static JSONObject seed(Store st) throws IOException {
        JSONObject db = new JSONObject(true);
        String now = Store.now();
        JSONArray rings = new JSONArray();
        String[][] ringDefs = {{"r1", "Morning", "Birdsong Band"}, {"r2", "Sea Breeze", "Blue Notes"}, {"r3", "Starlight", "Night Walker"}};
        for (String[] d : ringDefs) {
            JSONObject ring = new JSONObject(true);
            ring.put("id", d[0]);
            ring.put("name", d[1]);
            ring.put("singer", d[2]);
            ring.put("duration", "2");
            ring.put("audiourl", st.putFile("ring/" + d[0] + ".mp3", mp3(2)));
            ring.put("aacurl", "");
            rings.add(ring);
        }
        db.put("rings", rings);

        // id, name, type (1 video, 2 pictures), ptype (4 free, 1 limited-time free, 3 discount, 2 priced), price, oprice, colour
        Object[][] showDefs = {
                {"s1", "Dawn", "2", 4, "0", "0", 0xF4A261},
                {"s2", "Waves", "1", 1, "0", "1元", 0x2A9D8F},
                {"s3", "Night Sky", "2", 2, "2元", "2元", 0x264653},
                {"s4", "Street", "1", 3, "1元", "3元", 0xE76F51},
                {"s5", "Garden", "2", 2, "2元", "2元", 0x8AB17D}};
        String[] labels = {"", "限免", "付费", "特惠", "免费"};
        JSONObject shows = new JSONObject(true);
        int n = 0;
        for (Object[] d : showDefs) {
            String id = (String) d[0];
            int colour = (Integer) d[6];
            JSONObject s = new JSONObject(true);
            s.put("id", id);
            s.put("name", d[1]);
            s.put("type", d[2]);
            s.put("thumbnail", st.putFile("show/" + id + "/thumb.png", png(colour, 120, 160)));
            JSONArray rsurl = new JSONArray();
            if ("1".equals(d[2])) {
                rsurl.add(st.putFile("show/" + id + "/show.mp4", mp4()));
            } else {
                for (int i = 1; i <= 3; i++) {
                    rsurl.add(st.putFile("show/" + id + "/" + i + ".png", png(colour + i * 0x181818, 360, 640)));
                }
            }
            s.put("rsurl", rsurl);
            JSONObject ring = rings.getJSONObject(n++ % rings.size());
            s.put("ringno", ring.getString("id"));
            s.put("ringurl", ring.getString("audiourl"));
            s.put("ptype", d[3]);
            s.put("price", d[4]);
            s.put("oprice", d[5]);
            s.put("ressrc", "0");
            s.put("setnum", 0);
            JSONObject icon = new JSONObject(true);
            icon.put("bg", (Integer) d[3] == 1 || (Integer) d[3] == 4 ? "#4CAF50" : "#FF5722");
            icon.put("nm", labels[(Integer) d[3]]);
            icon.put("fontc", "#FFFFFF");
            JSONArray icons = new JSONArray();
            icons.add(icon);
            s.put("icon", icons);
            s.put("ctime", now);
            s.put("channels", "");
            shows.put(id, s);
        }
        db.put("shows", shows);
        JSONArray cols = new JSONArray();
        cols.add(col("c1", "精选", "s1", "s2", "s3", "s4", "s5"));
        cols.add(col("c2", "视频", "s2", "s4"));
        cols.add(col("c3", "图片", "s1", "s3", "s5"));
        db.put("cols", cols);

        // A user who already set a network show (the free picture show s1): the friend a new user finds
        // among the contacts (q_batch_netcard).
        JSONObject friend = new JSONObject(true);
        friend.put("usid", "u0f00d001");
        friend.put("phone", "13912345678");
        friend.put("usnm", "Lin");
        friend.put("pic", "");
        friend.put("sex", "");
        friend.put("constellation", "");
        friend.put("cfgs", new JSONObject(true));
        friend.put("black", new JSONArray());
        friend.put("bought", new JSONArray());
        friend.put("works", new JSONArray());
        friend.put("netshow", "s1");
        friend.put("scversion", 1);
        friend.put("ctime", now);
        JSONObject users = new JSONObject(true);
        users.put(friend.getString("usid"), friend);
        db.put("users", users);
        db.put("sessions", new JSONObject(true));
        db.put("orders", new JSONObject(true));
        db.put("feedback", new JSONArray());
        JSONObject merchant = new JSONObject(true);
        merchant.put("partnerid", "1900000109");
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        merchant.put("key", String.format("%032x", new BigInteger(1, key)));
        db.put("merchant", merchant);

        JSONObject update = new JSONObject(true);
        update.put("version", "3.00.20");
        update.put("vcode", 300020);
        update.put("uptp", "2");
        update.put("tips", "3.00.20: smoother call shows");
        update.put("url", st.putFile("app/phoneshow-3.00.20.apk", apk()));
        db.put("update", update);

        JSONArray cfg0 = new JSONArray();
        cfg0.add(cfg("shareroot", "http://share.service.example/smartcall-mweb/sc/s"));
        cfg0.add(cfg("advurl", "http://share.service.example/smartcall-mweb/sc/q"));
        cfg0.add(cfg("appdownurl", update.getString("url")));
        cfg0.add(cfg("freeversion", "0"));
        JSONObject cfgs = new JSONObject(true);
        cfgs.put("0", cfg0);
        db.put("cfgs", cfgs);

        JSONObject pushes = new JSONObject(true);
        pushes.put("rv", "1");
        pushes.put("data", new JSONArray());
        pushes.getJSONArray("data").add(push("1", "New shows", "Fresh call shows are waiting for you", "2", null, 0));
        pushes.getJSONArray("data").add(push("2", "New this week", "Three shows to try on your next call", "3",
                "http://pages.example/s/CallShowH5/hi_news.html", 1));
        db.put("pushes", pushes);

        Object[][] telNos = {{"1380010", "北京", 1}, {"1390210", "上海", 1}, {"1300200", "广州", 2},
                {"1330551", "合肥", 3}, {"1860571", "杭州", 2}};
        JSONObject telno = new JSONObject(true);
        telno.put("version", 1);
        telno.put("file", st.putFile("telno/telno-1.7z", sevenZip("TelNo.db", sqlite(telNos))));
        db.put("telno", telno);

        page(st, "s/CallShowH5/hi_softset.html", "App settings", "Allow the app to show over other apps and to start on its own.");
        page(st, "s/CallShowH5/hi_systemset.html", "System settings", "Allow notifications and keep the app in the background list.");
        page(st, "s/CallShowH5/hi_news.html", "New this week", "Three shows to try on your next call: Dawn, Waves and Street.");
        page(st, "smartcall-mweb/sc/q", "Help and feedback", "Pick a show, set it as your local or network show, and tell us what you think.");
        return db;
    }

    private static JSONObject col(String id, String name, String... shows) {
        JSONObject c = new JSONObject(true);
        c.put("id", id);
        c.put("name", name);
        JSONArray ids = new JSONArray();
        for (String s : shows) {
            ids.add(s);
        }
        c.put("shows", ids);
        return c;
    }

    /**
     * A preset push of kind mst (2 opens the app, 3 opens the web page url), shown within the minute
     * that begins minute minutes after the first start.
     */
    private static JSONObject push(String id, String title, String text, String mst, String url, int minute) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject content = new JSONObject(true);
        content.put("title", title);
        content.put("description", text);
        JSONObject custom = new JSONObject(true);
        custom.put("v", "1");
        custom.put("id", id);
        custom.put("uid", "");
        custom.put("mt", "1");
        custom.put("mst", mst);
        if (url != null) {
            JSONObject b = new JSONObject(true);
            b.put("id", id);
            b.put("u", url);
            custom.put("b", b);
        }
        content.put("custom_content", custom);
        JSONObject push = new JSONObject(true);
        push.put("id", id);
        push.put("type", "1");
        push.put("stime", f.format(new Date(System.currentTimeMillis() + minute * 60000L)));
        push.put("etime", f.format(new Date(System.currentTimeMillis() + (minute + 1) * 60000L)));
        push.put("content", content.toJSONString());
        return push;
    }

    private static JSONObject cfg(String k, String v) {
        JSONObject c = new JSONObject(true);
        c.put("k", k);
        c.put("v", v);
        return c;
    }

    private static void page(Store st, String rel, String title, String text) throws IOException {
        Store.write(new java.io.File(new java.io.File(st.dir, "pages"), rel), ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int rgb, int w, int h) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        for (int y = 0; y < h; y++) {
            z.write(row);
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Silent MPEG-1 Layer III audio (128 kbit/s, 44.1 kHz, mono): zero-filled frames. */
    static byte[] mp3(int seconds) {
        int frames = seconds * 44100 / 1152 + 1;
        byte[] out = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            out[i * 417] = (byte) 0xFF;
            out[i * 417 + 1] = (byte) 0xFB;
            out[i * 417 + 2] = (byte) 0x90;
            out[i * 417 + 3] = (byte) 0xC4;
        }
        return out;
    }

    /** An MP4-like placeholder: an ftyp box, a free box and an empty mdat box. */
    static byte[] mp4() {
        ByteBuffer b = ByteBuffer.allocate(24 + 1024 + 8);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(1024).put("free".getBytes(StandardCharsets.US_ASCII));
        b.position(24 + 1024);
        b.putInt(8).put("mdat".getBytes(StandardCharsets.US_ASCII));
        return b.array();
    }

    /** A placeholder APK: a zip with one text entry. */
    static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("placeholder.txt"));
        zip.write("Placeholder for the 3.00.20 update package.\n".getBytes(StandardCharsets.UTF_8));
        zip.close();
        return out.toByteArray();
    }

    /**
     * A SQLite 3 file of two 4096-byte pages: sqlite_master on page 1, and on page 2 the table
     * TelNo(id INTEGER PRIMARY KEY, telNo TEXT, telCity TEXT, telType INTEGER) that TelNoDB reads.
     */
    static byte[] sqlite(Object[][] rows) throws UnsupportedEncodingException {
        int size = 4096;
        byte[] db = new byte[size * 2];
        ByteBuffer b = ByteBuffer.wrap(db);
        b.put("SQLite format 3\0".getBytes(StandardCharsets.US_ASCII));
        b.putShort(16, (short) size);
        db[18] = 1;
        db[19] = 1;
        db[21] = 64;
        db[22] = 32;
        db[23] = 32;
        b.putInt(24, 1);
        b.putInt(28, 2);
        b.putInt(40, 1);
        b.putInt(44, 4);
        b.putInt(56, 1);
        b.putInt(60, 1);
        b.putInt(92, 1);
        b.putInt(96, 3040001);
        List<byte[]> master = new ArrayList<byte[]>();
        master.add(record("table", "TelNo", "TelNo", 2,
                "CREATE TABLE TelNo (id INTEGER PRIMARY KEY, telNo TEXT, telCity TEXT, telType INTEGER)"));
        leaf(db, 0, 100, master);
        List<byte[]> records = new ArrayList<byte[]>();
        for (Object[] row : rows) {
            records.add(record(null, row[0], row[1], row[2]));
        }
        leaf(db, size, 0, records);
        return db;
    }

    /** Writes a table leaf page (type 13) with one cell per record, rowids 1, 2, ... */
    private static void leaf(byte[] db, int page, int hdr, List<byte[]> records) {
        int end = page + 4096;
        db[page + hdr] = 13;
        put16(db, page + hdr + 3, records.size());
        for (int i = 0; i < records.size(); i++) {
            byte[] rec = records.get(i);
            byte[] len = varint(rec.length);
            byte[] rowid = varint(i + 1);
            end -= len.length + rowid.length + rec.length;
            System.arraycopy(len, 0, db, end, len.length);
            System.arraycopy(rowid, 0, db, end + len.length, rowid.length);
            System.arraycopy(rec, 0, db, end + len.length + rowid.length, rec.length);
            put16(db, page + hdr + 8 + 2 * i, end - page);
        }
        put16(db, page + hdr + 5, end - page);
    }

    /** A SQLite record: null, small integers (1 byte) and UTF-8 text. */
    private static byte[] record(Object... values) throws UnsupportedEncodingException {
        ByteArrayOutputStream types = new ByteArrayOutputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object v : values) {
            if (v == null) {
                types.write(0);
            } else if (v instanceof Integer) {
                types.write(1);
                body.write((Integer) v);
            } else {
                byte[] text = ((String) v).getBytes("UTF-8");
                byte[] t = varint(13 + 2L * text.length);
                types.write(t, 0, t.length);
                body.write(text, 0, text.length);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(types.size() + 1);
        out.write(types.toByteArray(), 0, types.size());
        out.write(body.toByteArray(), 0, body.size());
        return out.toByteArray();
    }

    private static byte[] varint(long v) {
        int n = 1;
        while (n < 8 && (v >>> (7 * n)) != 0) {
            n++;
        }
        byte[] out = new byte[n];
        for (int i = n - 1; i >= 0; i--) {
            out[i] = (byte) ((v & 0x7f) | (i == n - 1 ? 0 : 0x80));
            v >>>= 7;
        }
        return out;
    }

    private static void put16(byte[] b, int at, int v) {
        b[at] = (byte) (v >> 8);
        b[at + 1] = (byte) v;
    }

    /** A 7z archive holding one file stored as it is (the Copy coder), with its CRC. */
    static byte[] sevenZip(String name, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(data);
        byte[] fileName = (name + "\0").getBytes(StandardCharsets.UTF_16LE);
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        h.write(new byte[]{0x01, 0x04, 0x06, 0x00, 0x01, 0x09});
        number(h, data.length);
        h.write(new byte[]{0x00, 0x07, 0x0B, 0x01, 0x00, 0x01, 0x01, 0x00, 0x0C});
        number(h, data.length);
        h.write(new byte[]{0x00, 0x08, 0x0A, 0x01});
        h.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) crc.getValue()).array());
        h.write(new byte[]{0x00, 0x00, 0x05, 0x01, 0x11});
        number(h, fileName.length + 1);
        h.write(0x00);
        h.write(fileName);
        h.write(new byte[]{0x00, 0x00});
        byte[] header = h.toByteArray();
        CRC32 headerCrc = new CRC32();
        headerCrc.update(header);
        ByteBuffer start = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        start.putLong(data.length).putLong(header.length).putInt((int) headerCrc.getValue());
        CRC32 startCrc = new CRC32();
        startCrc.update(start.array());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'7', 'z', (byte) 0xBC, (byte) 0xAF, 0x27, 0x1C, 0, 4});
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) startCrc.getValue()).array());
        out.write(start.array());
        out.write(data);
        out.write(header);
        return out.toByteArray();
    }

    /** A 7z NUMBER: a first byte whose leading 1 bits count the little-endian bytes that follow. */
    private static void number(ByteArrayOutputStream out, long v) {
        int extra = 0;
        while (extra < 8 && v >= 1L << (7 * (extra + 1))) {
            extra++;
        }
        out.write(((0xFF00 >> extra) & 0xFF) | (int) (extra < 8 ? v >>> (8 * extra) : 0));
        for (int i = 0; i < extra; i++) {
            out.write((int) (v >>> (8 * i)));
        }
    }
}
