/*
 * Process-wide JSON cache kept in a SharedPreferences file, with optional expiry. putCache stores
 * each entry's JSON under its key and an absolute expiry time under key + ":timeout", or -1 for no
 * expiry; getCache drops an expired pair when it reads it. Every tenth put or get hands a sweep to
 * TaskExecutor that deletes every expired pair. init must run after getInstance; until then
 * putCache returns false, getCache returns null, and clear and remove do nothing.
 */
package com.iflytek.phoneshow.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.iflytek.common.executor.TaskExecutor;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.utility.StringUtils;

import java.util.Map;
import java.util.Set;

public class ModelCache {
    private static final Object CHECK_TRIM_LOCK = new Object();
    private static final Object TRIM_LOCK = new Object();
    private static final String FILE_NAME = "interface.cache";
    private SharedPreferences sharedPreferences;
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile ModelCache instance;

    private ModelCache() {

    }

    /**
     * Counts puts and gets since the last sweep; guarded by CHECK_TRIM_LOCK.
     */
    private int operateCount = 0;

    private void checkTrim() {
        boolean trim = false;
        synchronized (CHECK_TRIM_LOCK) {
            ++operateCount;
            // On every 10th call the counter resets and a sweep starts, so calls 10, 20 and 30
            // trigger one.
            if (operateCount >= 10) {
                operateCount = 0;
                trim = true;
            }
        }

        if (trim) {
            // The sweep runs outside the counter lock and off the calling thread.
            TaskExecutor.execute(trimTimeoutTask);
        }
    }

    private Runnable trimTimeoutTask = new Runnable() {

        @Override
        public void run() {
            // TRIM_LOCK keeps two sweeps from overlapping; it does not block puts or gets.
            synchronized (TRIM_LOCK) {
                SharedPreferences preferences = sharedPreferences;
                if (preferences == null) {
                    return;
                }

                Map<String, ?> all = sharedPreferences.getAll();
                Set<String> keys = all.keySet();

                for (String key : keys) {
                    if (isTimeoutKey(key)) {
                        long timeout = preferences.getLong(key, -1);

                        long now = System.currentTimeMillis();

                        // Entries stored with -1 never expire; an expired timeout key is removed
                        // together with its data key.
                        if (timeout > 0 && now > timeout) {

                            String realKey = getKey(key);
                            preferences.edit()
                                    .remove(key)
                                    .remove(realKey)
                                    .apply();
                        }
                    }
                }
            }

        }
    };

    public static final ModelCache getInstance() {
        if (instance == null) {
            synchronized (ModelCache.class) {
                if (instance == null) {
                    instance = new ModelCache();
                }
            }
        }
        return instance;
    }

    private static String buildTimeoutKey(String key) {
        return key + ":timeout";
    }

    private static boolean isTimeoutKey(String key) {
        return key.endsWith(":timeout");
    }

    /**
     * ":timeout" is 8 characters, so "user:timeout" gives "user".
     */
    private static String getKey(String timeoutKey) {
        // 去掉":timeout"后缀得到原始key
        return timeoutKey.substring(0, timeoutKey.length() - 8);
    }

    public final void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context不能为null");
        }


        // The preferences are set only once; later calls with another context keep the first file.
        if (instance.sharedPreferences == null) {
            synchronized (ModelCache.class) {
                if (instance.sharedPreferences == null) {
                    instance.sharedPreferences = context.getApplicationContext()
                            .getSharedPreferences(FILE_NAME, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
                }
            }
        }
    }

    public <T> boolean putCache(String key, T entity) {
        // Stores the entry with no expiry.
        return putCache(key, entity, -1);
    }

    /**
     * 将entity写入cache, 可以通过getCache进行获取
     * @param timeout <= 0不过期，>0时过期时间为当前时间加timeout
     */
    public <T> boolean putCache(String key, T entity, long timeout) {
        if (entity == null || StringUtils.isEmpty(key)) {
            return false;
        }

        if (sharedPreferences == null) {
            return false;
        }

        boolean success = false;
        try {
            String content = JSON.toJSONString(entity);
            if (TextUtils.isEmpty(content)) {
                return false;
            }

            String timeoutKey = buildTimeoutKey(key);
            long timeoutTime = -1;
            // timeout is relative: 60000 at time T stores T + 60000, while zero or negative stores
            // -1.
            if (timeout > 0) {
                timeoutTime = System.currentTimeMillis() + timeout;
            }

            // Data and timeout go in one edit, so they are applied together.
            sharedPreferences.edit()
                    .putString(key, content)
                    .putLong(timeoutKey, timeoutTime)
                    .apply();

            success = true;
        } catch (Exception e) {

        } finally {
            // Counts toward a sweep even when the JSON step fails; the early returns above do not
            // count.
            checkTrim();
        }
        return success;
    }

    /**
     * 获取entity，没有或者已经timeout，则返回null
     */
    public <T> T getCache(String key, Class<T> tClass) {
        if (TextUtils.isEmpty(key) || tClass == null) {
            return null;
        }

        if (sharedPreferences == null) {
            return null;
        }

        String timeoutKey = buildTimeoutKey(key);
        long timeoutTime = sharedPreferences.getLong(timeoutKey, -1);
        long now = System.currentTimeMillis();

        // An expired entry is removed and null is returned; this path does not count toward a
        // sweep.
        if (timeoutTime > 0 && timeoutTime < now) {
            // 去除obsolete
            sharedPreferences.edit()
                    .remove(key)
                    .remove(timeoutKey)
                    .apply();
        } else {
            try {
                String json = sharedPreferences.getString(key, null);
                if (TextUtils.isEmpty(json)) {
                    return null;
                }

                // Malformed JSON or a class mismatch is swallowed and gives null.
                return JSON.parseObject(json, tClass);
            } catch (Exception e) {

            } finally {
                checkTrim();
            }
        }
        return null;
    }

    public void clear() {
        if (sharedPreferences != null) {
            // Also drops every timeout key, since those live in the same file.
            sharedPreferences.edit().clear().apply();
        }
    }

    public void remove(String... keys) {
        if (ArrayUtil.isEmpty(keys)) {
            return;
        }

        if (sharedPreferences == null) {
            return;
        }

        for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String timeoutKey = buildTimeoutKey(key);
            // Each key and its timeout key are removed together; empty keys are skipped.
            sharedPreferences.edit()
                    .remove(key)
                    .remove(timeoutKey)
                    .apply();
        }
    }
}
