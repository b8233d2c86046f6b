/*
 * Exercises DbUtils with ThemeDetailInfo rows: saving, saveOrUpdate by uuid, Selector queries
 * built with where, and and orderBy, and deletes built with WhereBuilder. It then has DbHelper
 * open a version 1 phoneShow.db and upgrade it to version 2 without losing rows. The helpers
 * theme, uuids and history build the fixtures and read back the results. The upgrade test points
 * FileConstant's root path at a temporary folder and removes the cached DbUtils for phoneShow.db
 * from daoMap, so DbHelper opens the file the test just wrote. The finally block restores both.
 */
package com.iflytek.common.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.phoneshow.constant.FileConstant;
import com.iflytek.phoneshow.domain.ThemeDetailInfo;
import com.iflytek.phoneshow.utils.DbHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The theme table as ThemeHelper queries it, and DbHelper's upgrade of an older table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the fields the queries filter or sort on are set. isHistory is always STATE_TRUE, so
     * history() matches every fixture.
     */
    private static ThemeDetailInfo theme(String uuid, int use, int custom, long createTime) {
        ThemeDetailInfo theme = new ThemeDetailInfo();
        theme.uuid = uuid;
        theme.isUse = use;
        theme.isCustom = custom;
        theme.isHistory = ThemeDetailInfo.STATE_TRUE;
        theme.createTime = createTime;
        return theme;
    }

    private static List<String> uuids(List<ThemeDetailInfo> themes) {
        List<String> uuids = new ArrayList<String>();
        for (ThemeDetailInfo theme : themes) {
            uuids.add(theme.uuid);
        }
        return uuids;
    }

    private static Selector history() {
        return Selector.from(ThemeDetailInfo.class).where("_isHistory", "=", ThemeDetailInfo.STATE_TRUE);
    }

    @Test
    public void themeHistoryQueriesBindTheirValues() throws Exception {
        // The file name comes from the temporary folder's name, so each run gets a new version 1
        // database.
        DbUtils db = DbUtils.create(app, tmp.getRoot().getPath(), tmp.getRoot().getName() + ".db", 1, null);
        String quoted = "x' OR '1'='1";
        db.saveAll(Arrays.asList(theme("b", 0, 1, 20), theme("a", 1, 0, 10), theme(quoted, 0, 0, 30)));
        ThemeDetailInfo again = theme("b", 0, 1, 5);
        again.name = "B2";
        // A row with uuid b already exists, so saveOrUpdate replaces it: createTime becomes 5 and
        // name becomes B2, and the count stays 3.
        db.saveOrUpdate(again);

        assertEquals(3, db.findAll(ThemeDetailInfo.class).size());
        assertEquals("a", db.<ThemeDetailInfo>findFirst(Selector.from(ThemeDetailInfo.class).where("_use", "=", 1)).uuid);
        // Ascending createTime after the update is b=5, a=10, quoted=30. This is why b comes first
        // even though it was saved with 20.
        assertEquals(Arrays.asList("b", "a", quoted), uuids(db.<ThemeDetailInfo>findAll(history().orderBy("_createTime"))));
        List<ThemeDetailInfo> custom = db.findAll(history().and("_custom", "=", ThemeDetailInfo.STATE_TRUE));
        assertEquals("B2", custom.get(0).name);
        assertEquals(1, custom.size());
        // The value containing quotes is found as exactly itself, and the next line's value finds
        // nothing. Together they show that where values are compared as literal text and do not
        // become part of the SQL.
        assertEquals(quoted, db.<ThemeDetailInfo>findFirst(Selector.from(ThemeDetailInfo.class).where("_uuid", "=", quoted)).uuid);
        assertNull(db.findFirst(Selector.from(ThemeDetailInfo.class).where("_uuid", "=", "' OR '1'='1")));

        // clearHistory: every row but the one in use goes.
        db.delete(ThemeDetailInfo.class, WhereBuilder.where("_use", "!=", "1"));
        // Only a has _use 1. The text "1" still matches the INTEGER column, because otherwise !=
        // would hold for every row and none would be left.
        assertEquals(Arrays.asList("a"), uuids(db.findAll(ThemeDetailInfo.class)));
    }

    @Test
    public void upgradeKeepsTheThemesOfAnOlderTable() throws Exception {
        String root = ReflectionHelpers.getStaticField(FileConstant.class, "rootFilePath");
        // Removed so that DbHelper cannot reuse a cached instance opened at another path; the
        // previous entry is put back in finally.
        DbUtils before = DbUtils.daoMap.remove("phoneShow.db");
        DbUtils db = null;
        try {
            FileConstant.setRootFilePath(tmp.getRoot().getPath());
            // Builds a version 1 file by hand, with only three columns, in the folder DbHelper
            // reads once the root path has changed.
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(FileConstant.getDbFilePath(), "phoneShow.db"), null);
            old.execSQL("CREATE TABLE ThemeDetailTab (_uuid TEXT PRIMARY KEY, _name TEXT, _use INTEGER)");
            old.execSQL("INSERT INTO ThemeDetailTab VALUES ('a', 'Dawn', 1)");
            old.setVersion(1);
            old.close();

            db = new DbHelper(app).getDb();
            // Version 2 shows the upgrade ran. The old row survives, and _custom, a column the old
            // table did not have, can be queried for new rows.
            assertEquals(2, db.database.getVersion());
            ThemeDetailInfo inUse = db.findFirst(Selector.from(ThemeDetailInfo.class).where("_use", "=", 1));
            assertEquals("Dawn", inUse.name);
            db.saveOrUpdate(theme("c", 0, 1, 1));
            assertEquals(Arrays.asList("c"), uuids(db.<ThemeDetailInfo>findAll(history().and("_custom", "=", 1))));
        } finally {
            FileConstant.setRootFilePath(root);
            DbUtils.daoMap.remove("phoneShow.db");
            if (before != null) {
                DbUtils.daoMap.put("phoneShow.db", before);
            }
            if (db != null) {
                // The upgraded database stays open after the test body, so it is closed here,
                // after the root path and daoMap have been restored.
                db.database.close();
            }
        }
    }
}
