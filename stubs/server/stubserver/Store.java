/*
 * Replacement for the app's backend server: its data folder. Everything it keeps (columns, shows, rings,
 * users with their purchases, works, black lists and settings, orders, config, preset pushes, update info,
 * the number-location database entry, feedback) is one JSON document, data.json, rewritten after each
 * change; media and uploads are files under files/, help pages under pages/, statistics in stats.log.
 * The first start seeds the folder (Seed).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The server's data folder and the stored document. Callers hold the Store's lock. */
final class Store {
    final File dir;
    final File files;
    final JSONObject db;

    Store(File dir) throws IOException {
        this.dir = dir;
        this.files = new File(dir, "files");
        File data = new File(dir, "data.json");
        if (data.isFile()) {
            db = JSON.parseObject(new String(StubServer.readFile(data), StandardCharsets.UTF_8), Feature.OrderedField);
        } else {
            db = Seed.seed(this);
            save();
        }
    }

    /** Writes data.json (through a temporary file, so a reader never sees half of it). */
    void save() {
        try {
            File tmp = new File(dir, "data.json.tmp");
            write(tmp, JSON.toJSONBytes(db, SerializerFeature.PrettyFormat));
            Files.move(tmp.toPath(), new File(dir, "data.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("cannot save " + dir, e);
        }
    }

    /** Stores a file under files/ and returns its path for URLs (/files/...). */
    String putFile(String rel, byte[] data) throws IOException {
        write(new File(files, rel), data);
        return "/files/" + rel;
    }

    /** Appends text to a file in the data folder. */
    void append(String name, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(dir, name), true);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    static void write(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    JSONObject map(String name) {
        return db.getJSONObject(name);
    }

    JSONArray list(String name) {
        return db.getJSONArray(name);
    }

    /** A new id: the prefix and the next number of the store's counter. */
    String newId(String prefix) {
        int n = db.getIntValue("seq") + 1;
        db.put("seq", n);
        return prefix + n;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
