/*
 * Caches smart-call friends as one JSON array under KEY in a multi-process SharedPreferences file,
 * along with a flag that is set once a merge begins. Reads parse the whole array and fall back to
 * shared empty defaults when the data is missing, empty or unparsable. Writes serialize the full
 * list and store it with apply. merge adds or replaces friends by phone while keeping their
 * earlier status, trim drops friends whose phone is not among the given contacts, and updateStatus
 * sets one status on every friend.
 */
package com.iflytek.phoneshow.module.display.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.MapUtil;
import com.iflytek.multiprocess.MultiprocessSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 智能好友的状态缓存
 */
public class FriendStatusDao {

    private static volatile FriendStatusDao instance;

    /**
     * These shared empties are returned in place of empty results to every caller, so code that
     * modifies a result copies it first, as merge does.
     */
    private static final Map<String, SmartCallFriend> EMPTY = new HashMap<>();

    private static final List<SmartCallFriend> EMPTY_LIST = new ArrayList<>();

    public static final String FILE_NAME = "friend.status.cache";

    public static final String KEY = "key";

    public static final String KEY_HAS_CACHE = "has_cache";

    private SharedPreferences sharedPreferences;

    private FriendStatusDao(Context context) {
        sharedPreferences = MultiprocessSharedPreferences.getSharedPreferences(context, FILE_NAME);
    }

    /**
     * Double-checked creation. The instance is also rebuilt whenever its preferences are null,
     * using the context passed to that call.
     */
    public static FriendStatusDao getInstance(Context context) {
        if (instance == null || instance.sharedPreferences == null) {
            synchronized (FriendStatusDao.class) {
                if (instance == null || instance.sharedPreferences == null) {
                    instance = new FriendStatusDao(context);
                }
            }
        }
        return instance;
    }

    public Map<String, SmartCallFriend> queryAllForMap() {
        Map<String, SmartCallFriend> result;
        try {
            List<SmartCallFriend> list = queryAllForList();
            // If either step throws, the shared EMPTY map is returned.
            result = list2map(list);
        } catch (Exception e) {
            result = EMPTY;
        }
        return result;
    }

    /**
     * When phones repeat, the later entry in the list wins. An empty input or empty result gives
     * EMPTY.
     */
    private Map<String, SmartCallFriend> list2map(List<SmartCallFriend> list) {
        Map<String, SmartCallFriend> result;
        if (ArrayUtil.isEmpty(list)) {
            result = EMPTY;
        } else {
            result = new HashMap<>(list.size());
            for (SmartCallFriend val : list) {
                result.put(val.phone, val);
            }
            if (MapUtil.isEmpty(result)) {
                result = EMPTY;
            }
        }
        return result;
    }

    /**
     * A null preferences file, a missing or empty value, unparsable JSON and an empty array all
     * return EMPTY_LIST.
     */
    public List<SmartCallFriend> queryAllForList() {
        List<SmartCallFriend> result;
        if (sharedPreferences == null) {
            result = EMPTY_LIST;
        } else {
            String value = sharedPreferences.getString(KEY, null);
            if (TextUtils.isEmpty(value)) {
                result = EMPTY_LIST;
            } else {
                try {
                    result = JSON.parseArray(value, SmartCallFriend.class);
                    if (ArrayUtil.isEmpty(result)) {
                        result = EMPTY_LIST;
                    }
                } catch (Exception e) {
                    result = EMPTY_LIST;
                }
            }
        }
        return result;
    }

    /**
     * Adds to the caller's map, and a later entry with the same phone overwrites an earlier one.
     */
    public void list2map(List<SmartCallFriend> list, Map<String, SmartCallFriend> target) {
        if (ArrayUtil.isEmpty(list)) {
            return;
        }
        for (SmartCallFriend val : list) {
            target.put(val.phone, val);
        }
    }

    public void merge(List<SmartCallFriend> list) {
        if (ArrayUtil.isEmpty(list)) {
            return;
        }
        if (sharedPreferences == null) {
            return;
        }

        // The flag is set before the list is written, so hasCache reports true even if the
        // serialization below throws.
        setCache();

        // copies, so the shared empty defaults are never modified
        List<SmartCallFriend> buffer = new ArrayList<>(queryAllForList());
        Map<String, SmartCallFriend> map = new HashMap<>(list2map(buffer));
        // For example, stored [A status 1] merged with [A', B] gives [A' status 1, B status 0]. A'
        // takes A's status and moves to the end of the list, and B starts at STATUS_NONE.
        for (SmartCallFriend newContacter : list) {
            SmartCallFriend oldContacter = map.get(newContacter.phone);
            if (oldContacter == null) {
                newContacter.status = Contacters.STATUS_NONE;
                map.put(newContacter.phone, newContacter);
                buffer.add(newContacter);
            } else {
                buffer.remove(oldContacter);
                newContacter.status = oldContacter.status;
                buffer.add(newContacter);
                map.put(newContacter.phone, newContacter);
            }
        }

        if (!ArrayUtil.isEmpty(buffer)) {
            try {
                String value = JSON.toJSONString(buffer);
                sharedPreferences.edit().putString(KEY, value).apply();
            } catch (Exception e) {
            }
        }
    }

    public void trim(List<Contacters> data) {
        if (ArrayUtil.isEmpty(data)) {
            return;
        }

        if (sharedPreferences == null) {
            return;
        }

        List<SmartCallFriend> allFriends = queryAllForList();
        if (ArrayUtil.isEmpty(allFriends)) {
            return;
        }

        Set<String> phones = new HashSet<>(data.size());
        for (Contacters val : data) {
            phones.add(val.phone);
        }

        int size = allFriends.size();
        boolean trimed = false;
        int i = 0;
        // Entries are removed in place, and the index advances only when an entry is kept so that
        // the element shifted into slot i is still checked. For example, with friends [x, y, z]
        // and contacts {z}, x and y are removed at index 0 and z remains.
        while (i < size) {
            SmartCallFriend item = allFriends.get(i);
            if (!phones.contains(item.phone)) {
                allFriends.remove(i);
                size--;
                trimed = true;
            } else {
                i++;
            }
        }

        // Storage is rewritten only when at least one friend was removed.
        if (trimed) {
            replace(allFriends);
        }
    }

    private void replace(List<SmartCallFriend> allFriends) {
        try {
            sharedPreferences.edit().putString(KEY, JSON.toJSONString(allFriends)).apply();
        } catch (Exception e) {
        }
    }

    public void updateStatus(int status) {
        // Any other status is ignored. A null preferences file is also covered, because
        // queryAllForList then returns an empty list and the method returns early.
        if (status != Contacters.STATUS_NONE && status != Contacters.STATUS_SEE) {
            return;
        }
        List<SmartCallFriend> allFriends = queryAllForList();
        if (ArrayUtil.isEmpty(allFriends)) {
            return;
        }
        boolean updated = false;
        for (SmartCallFriend friend : allFriends) {
            if (friend != null && friend.status != status) {
                friend.status = status;
                updated = true;
            }
        }
        // The list is written back only when some friend's status actually changed.
        if (updated) {
            try {
                sharedPreferences.edit().putString(KEY, JSON.toJSONString(allFriends)).apply();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns false when the flag is absent or reading it throws.
     */
    public boolean hasCache() {
        boolean hasCache = false;
        try {
            hasCache = sharedPreferences.getBoolean(KEY_HAS_CACHE, false);
        } catch (Exception e) {
        }
        return hasCache;
    }

    private void setCache() {
        try {
            sharedPreferences.edit().putBoolean(KEY_HAS_CACHE, true).apply();
        } catch (Exception e) {
        }
    }
}
