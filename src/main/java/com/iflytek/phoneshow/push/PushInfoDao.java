/*
 * Stores preset pushes as JSON strings in a multi-process SharedPreferences file, one entry per
 * push keyed by its id. Two reserved keys in the same file hold the query interval and the last rv
 * value. replace writes an entry, and query and queryAll read entries back. queryAll also deletes
 * any entry that is null, empty or fails to parse, so reading cleans the file. trim builds on
 * queryAll and removes pushes whose end time lies more than seven days in the past.
 */
package com.iflytek.phoneshow.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.MapUtil;
import com.iflytek.multiprocess.MultiprocessSharedPreferences;
import com.iflytek.phoneshow.module.display.model.presetpush;
import com.iflytek.phoneshowbase.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushInfoDao {
    
    private static final String FILE_NAME = "push.info";
    /**
     * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000, which stays below the int limit,
     * so the int arithmetic does not overflow.
     */
    private static final long MAX_SAVE_TIMEOUT = 7 * 24 * 60 * 60 * 1000;
    private static final long DEFAULT_INTERVAL = 30 * 60 * 1000;
    private static final String KEY_INTERVAL = "query.interval";
    private static final String KEY_RV = "last.rv";
    /**
     * A shared instance is returned for empty results, so callers must not add to it.
     */
    private static final List<presetpush> EMPTY = new ArrayList<presetpush>();
    private Context context;
    private SharedPreferences sharedPreferences;
    
    public PushInfoDao(Context ctx) {
        this.context = ctx;
        sharedPreferences = MultiprocessSharedPreferences.getSharedPreferences(ctx, FILE_NAME);
    }
    
    public long getInterval() {
        long interval = sharedPreferences.getLong(KEY_INTERVAL, -1);
        if (interval <= 60 * 1000) {
            context.getResources().getInteger(R.integer.push_interval);
        }
        // 目前固定返回60秒
        return 60 * 1000;
    }
    
    public void trim() {
        List<presetpush> list = queryAll();
        if (ArrayUtil.isEmpty(list)) return;
        long now = System.currentTimeMillis();
        for (presetpush pp : list) {
            // For example, a push that ended eight days ago gives 691,200,000 ms, which is above
            // the limit, so it is deleted; a push that ended six days ago stays.
            if ((now - pp.getEndTime()) > MAX_SAVE_TIMEOUT) {
                delete(pp.id);
            }
        }
    }
    
    public List<presetpush> queryAll() {
        Map<String, ?> map = sharedPreferences.getAll();
        if (MapUtil.isEmpty(map)) return EMPTY;
        Set<String> keys = map.keySet();
        List<presetpush> out = new ArrayList<presetpush>();
        for (String k : keys) {
            // Reserved setting keys share the file with pushes and must be skipped; otherwise they
            // would fail to parse as pushes and be deleted.
            if (KEY_INTERVAL.equals(k) || KEY_RV.equals(k)) continue;
            Object obj = map.get(k);
            if (obj == null) {
                delete(k);
                continue;
            }
            String val = obj.toString();
            if (TextUtils.isEmpty(val)) {
                delete(k);
                continue;
            }
            try {
                presetpush pp = JSON.parseObject(val, presetpush.class);
                if (pp == null) {
                    delete(k);
                    continue;
                }
                out.add(pp);
            } catch (Exception e) {
                delete(k);
            }
        }
        return out;
    }
    
    public presetpush query(String id) {
        String json = sharedPreferences.getString(id, null);
        presetpush out = null;
        // A missing id and a parse failure both yield null.
        if (TextUtils.isEmpty(json)) return null;
        try {
            out = JSON.parseObject(json, presetpush.class);
        } catch (Exception e) {
        }
        return out;
    }
    
    public List<presetpush> queryNotShow() {
        List<presetpush> list = queryAll();
        if (ArrayUtil.isEmpty(list)) return EMPTY;
        List<presetpush> out = new ArrayList<presetpush>();
        for (presetpush p : list) {
            // Keeps only pushes whose showedTime is positive; an empty result returns the shared
            // EMPTY list.
            if (p.showedTime > 0) out.add(p);
        }
        return out.isEmpty() ? EMPTY : out;
    }
    
    public void replace(presetpush pp) {
        String id = pp.id;
        String json = null;
        try {
            // Overwrites any stored push with the same id; failures are silently dropped.
            json = JSON.toJSONString(pp);
            sharedPreferences.edit().putString(id, json).apply();
        } catch (Exception e) {
        }
    }
    
    public void delete(String key) {
        try {
            sharedPreferences.edit().remove(key).apply();
        } catch (Exception e) {
        }
    }
    
    public String getRV() {
        String out = null;
        try {
            out = sharedPreferences.getString(KEY_RV, null);
        } catch (Exception e) {
        }
        return out;
    }
    
    public void updateRV(String rv) {
        try {
            // An empty rv removes the key, so getRV then returns null.
            if (TextUtils.isEmpty(rv)) {
                sharedPreferences.edit().remove(KEY_RV).apply();
            } else {
                sharedPreferences.edit().putString(KEY_RV, rv).apply();
            }
        } catch (Exception e) {
        }
    }
    
}
