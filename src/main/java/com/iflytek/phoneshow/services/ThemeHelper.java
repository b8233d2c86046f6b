/*
 * Keeps the call-show theme records in a local database, tracking which theme is active and the
 * history of themes that were set. A process-wide instance wraps a DbUtils handle and caches the
 * active theme in curSettingTheme. settingTheme clears the previous active flag, saves the new
 * theme as active and in history, sends a statistics event and starts the display service. The
 * query methods return null or false when there is no database or when a query throws.
 */
package com.iflytek.phoneshow.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.iflytek.common.util.AppUtil;
import com.iflytek.common.util.db.DbUtils;
import com.iflytek.common.util.db.Selector;
import com.iflytek.common.util.db.WhereBuilder;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.domain.ThemeDetailInfo;
import com.iflytek.phoneshow.module.display.DisplayModule;
import com.iflytek.phoneshow.utils.DbHelper;

import java.util.HashMap;
import java.util.List;

public class ThemeHelper {

    /**
     * Cache of the active theme. findUse() refreshes it from the database, closeTheme clears it,
     * settingTheme replaces it, and findUse(uuid) reads it.
     */
    private ThemeDetailInfo curSettingTheme;
    private final DbUtils dbUtils;

    /**
     * 单例.
     */
    private static volatile ThemeHelper mThemeHelper;

    /**
     * Time of the last settingTime call in milliseconds. It starts at 0, so the first call always
     * starts the service.
     */
    private long lastSettingTime = 0;

    public ThemeHelper() {
        dbUtils = DbHelper.getInstance(PhoneShowAPIImpl.getApplicationContext()).getDb();
    }

    /**
     * Double-checked creation on the volatile field. The instance is also rebuilt while its
     * dbUtils is null, so a later call retries getting the database.
     */
    public static ThemeHelper getInstance() {
        if (mThemeHelper == null || mThemeHelper.dbUtils == null) {
            synchronized (ThemeHelper.class) {
                if (mThemeHelper == null || mThemeHelper.dbUtils == null) {
                    mThemeHelper = new ThemeHelper();
                }
            }
        }
        return mThemeHelper;
    }

    public ThemeDetailInfo findUse() {
        ThemeDetailInfo ret = null;
        if (dbUtils != null) {
            try {
                curSettingTheme = this.dbUtils.findFirst(Selector
                        .from(ThemeDetailInfo.class).where("_use", "=", 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the query throws, the previous cached value is returned rather than null.
            ret = curSettingTheme;
        }
        return ret;
    }

    /**
     * Returns the first row whose _uuid matches, or null when there is no match, no database or an
     * error.
     */
    public ThemeDetailInfo findThemeByUUID(String uuid) {
        ThemeDetailInfo ret = null;
        if (dbUtils != null) {
            try {
                ret = this.dbUtils.findFirst(Selector.from(ThemeDetailInfo.class)
                        .where("_uuid", "=", uuid));
            } catch (Exception e) {
                ret = null;
                e.printStackTrace();
            }
        }
        return ret;
    }

    public void closeTheme() {
        ContentValues cv = new ContentValues();
        cv.put("_use", 0);
        if (dbUtils != null) {
            try {
                // Updates the table directly by name, resetting every row with _use 1 to 0. The
                // cache is cleared only if the update does not throw.
                this.dbUtils.database.update("ThemeDetailTab", cv,
                        "_use=?", new String[] { "1" });
                curSettingTheme = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clearing the old active row must come before the save. Done the other way round, the update
     * would also reset the new theme. Any exception makes the result false, although closeTheme
     * may already have run by then.
     */
    public boolean settingTheme(ThemeDetailInfo theme) {
        theme.isUse = ThemeDetailInfo.STATE_TRUE;
        boolean ret = true;
        try {
            Context context = PhoneShowAPIImpl.getApplicationContext();
            if (context != null) {
                AppUtil.probeContacts(context);
            }

            theme.isHistory = ThemeDetailInfo.STATE_TRUE;
            theme.createTime = System.currentTimeMillis();

            closeTheme();
            if (dbUtils != null) {
                dbUtils.saveOrUpdate(theme);
            }

            // 统计
            HashMap<String, Object> extra = new HashMap<String, Object>();
            extra.put("extra_theme_name", theme.name);
            extra.put("extra_theme_name", theme.name);
            extra.put("extra_theme_uuid", theme.uuid);
            extra.put("set_theme_loc", theme.fromWhere);
            extra.put("extra_theme_type", (theme.isCustom == ThemeDetailInfo.STATE_TRUE) ? 2 : 1);
            PhoneShowAPIImpl.sendBuryData(context, new PhoneShowAPIImpl.EventStatistics("action_phone_show_setting_theme", extra) );
            // 启动来电秀服务,一分钟内最多一次
            if (System.currentTimeMillis() - lastSettingTime > 60 * 1000) {
                try {
                    Intent callShowServiceIntent2 = DisplayModule.getCallShowService2Intent(PhoneShowAPIImpl.getApplicationContext());
                    PhoneShowAPIImpl.getApplicationContext().startService(callShowServiceIntent2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            lastSettingTime = System.currentTimeMillis();

            // The cache is updated even when the database was missing and nothing was saved.
            curSettingTheme = theme;
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Loads the active theme only when the cache is empty, then returns it only if its uuid equals
     * the argument; otherwise it returns null.
     */
    public ThemeDetailInfo findUse(String uuid) {
        ThemeDetailInfo ret = null;
        if (curSettingTheme == null) {
            findUse();
        }
        if (curSettingTheme != null && curSettingTheme.uuid != null
                && curSettingTheme.uuid.equals(uuid)) {
            ret = curSettingTheme;
        }
        return ret;
    }

    public ThemeDetailInfo findFirst() {
        ThemeDetailInfo ret = null;
        if (dbUtils != null) {
            try {
                ret = this.dbUtils.findFirst(Selector.from(ThemeDetailInfo.class));
            } catch (Exception e) {
                ret = null;
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns every history row ordered by _createTime. It is null when there is no database or
     * the query throws.
     */
    public List<ThemeDetailInfo> findHistoryAll() {
        List<ThemeDetailInfo> ret = null;
        if (dbUtils != null) {
            try {
                ret = this.dbUtils.findAll(Selector
                        .from(ThemeDetailInfo.class)
                        .where("_isHistory", "=", ThemeDetailInfo.STATE_TRUE)
                        .orderBy("_createTime"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * True only when at least one history row carries this uuid.
     */
    public boolean hasHistory(String uuid) {
        boolean result = false;
        if (dbUtils != null) {
            try {
                List<ThemeDetailInfo> ll = this.dbUtils
                        .findAll(Selector
                                .from(ThemeDetailInfo.class)
                                .where("_isHistory", "=",
                                        ThemeDetailInfo.STATE_TRUE)
                                .and("_uuid", "=", uuid)
                                .orderBy("_createTime"));
                result = ll != null && !ll.isEmpty();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public List<ThemeDetailInfo> findHistoryCustomAll() {
        List<ThemeDetailInfo> ret = null;
        if (dbUtils != null) {
            try {
                ret = this.dbUtils.findAll(Selector
                        .from(ThemeDetailInfo.class)
                        .where("_isHistory", "=", ThemeDetailInfo.STATE_TRUE)
                        .and("_custom", "=", ThemeDetailInfo.STATE_TRUE)
                        .orderBy("_createTime"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Deletes every row except the active one, whether or not it is marked as history. Errors are
     * ignored.
     */
    public void clearHistory() {
        if (dbUtils != null) {
            try {
                this.dbUtils.delete(ThemeDetailInfo.class,
                        WhereBuilder.where("_use", "!=", "1"));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same as clearHistory, but limited to custom themes, so the active theme and non-custom rows
     * are kept.
     */
    public void clearCustomHistory() {
        if (dbUtils != null) {
            try {
                this.dbUtils.delete(ThemeDetailInfo.class, WhereBuilder
                                .where("_use", "!=", "1")
                                .and("_custom", "=",
                                        ThemeDetailInfo.STATE_TRUE));
            } catch (Exception e) {
            }
        }
    }
}
