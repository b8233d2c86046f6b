/*
 * Wraps one private SharedPreferences file in a lazily created singleton and exposes typed reads
 * and writes over it. Every write builds its own editor and calls commit, so each call is written
 * synchronously and on its own, with no batching across calls. Objects and lists are stored as
 * fastjson JSON strings under a caller key or under the object's class name. Ordered string sets
 * are kept as one comma-separated string. The constructor uses a version key to wipe the file once
 * when it has never been versioned.
 */
package com.iflytek.phoneshow.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.iflytek.utility.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能：SharedPreferences 工具类
 */
public class AppPreferences {
    /**
     * Name of the preferences file; every key below lives in this one file, so changing it leaves
     * earlier values unreachable.
     */
    private static final String KEY_PREFERENCE = "PhoneShow";
    private SharedPreferences preferences;

    //单例模式
    private static volatile AppPreferences appPreferences;

    /**
     * Key strings as stored on disk. The stored string, not the constant name, identifies a value:
     * IS_PERMISSION_FLOAT_WINDOW_OK and IS_PERMISSION_CONTACT_OK read keys without an _ok suffix.
     * Editing a string orphans whatever was saved under the old one.
     */
    public static class PreferenceKey {
        public static final String PREFERENCES_VERSION = "preferences_version";
        public static final String IS_HELP_SHOWN = "is_help_shown";
        public static final String IS_PERMISSION_FLOAT_WINDOW_OK = "is_permission_float_window";
        public static final String IS_PERMISSION_AUTO_START_OK = "is_permission_auto_start_ok";
        public static final String IS_PERMISSION_CONTACT_OK = "is_permission_contact";
        public static final String PERMISSION_INFO_URL = "permission_info_url";

        public static final String IS_FISRT_VIEWPAGER_SHOW_LAST = "is_first_viewpager_show_last";
        public static final String IS_DEFAULT_THEME_JOSON_DOWNLOAD_SUCCESS = "is_default_theme_json_download_success";
        public static final String IS_DEFAULT_THEME_DOWNLOAD_SUCCESS = "is_default_theme_download_success";

        public static final String IS_SHARE_BUTTON_VISIBLE = "is_share_button_visible";


        public static final String CORP_IMAGE_TIP_FLAG = "corp_image_tip_flag";

        public static final String PHOTO_PROCESS_BLOCK_QUEUE_SIZE = "block_queue_size";

        public static final String IS_FIRST_COME_KURING_RING_CALL_SETTING = "is_first_come_kuring_ring_call_setting";

        public static final String IS_PHONE_SHOW_WINDOW_DRAGGABLE = "is_phone_show_window_draggable";
        public static final String IS_PHONE_SHOW_WINDOW_DRAG_SCREEN_LIMIT = "is_phone_show_window_drag_screen_limit";
        public static final String PHONE_SHOW_WINDOW_POSITION_X = "phone_show_window_position_x";
        public static final String PHONE_SHOW_WINDOW_POSITION_Y = "phone_show_window_position_y";

        /**
         * 归属地相关
         */
        public static final String TEL_NO_DB_CHECK_UPDATE_LAST_TIME = "tel_no_db_check_update_last_time";
        public static final String TEL_NO_DB_VERSION = "tel_no_db_version";

    }

    /**
     * 获取唯一实例
     * @param context
     * @return
     */
    public static AppPreferences instance(Context context){
        // Double-checked locking: the volatile field lets this unsynchronized check see a fully
        // built instance, and the second check inside the lock stops two racing threads from each
        // constructing one.
        if(appPreferences == null){
            synchronized (AppPreferences.class) {
                if(appPreferences == null){
                    // The context is used only to open the preferences file; contexts passed on
                    // later calls are ignored once the instance exists.
                    appPreferences = new AppPreferences(context);
                }
            }
        }
        return appPreferences;
    }

    /**
     * 构造函数
     * @param context
     */
    private AppPreferences(Context context){
        preferences = context.getSharedPreferences(KEY_PREFERENCE, Context.MODE_PRIVATE);
        // -1 marks a file with no version key, which is either brand new or was written before
        // versioning.
        int version = getInt(PreferenceKey.PREFERENCES_VERSION, -1);
        if(version == -1){
            // Clear must come before writing the version; in the reverse order the version would
            // be erased too, and the wipe would repeat on every start.
            clearAll();
            putInt(PreferenceKey.PREFERENCES_VERSION, 1);
        }
    }


    /**
     * 清空所有缓存数据
     */
    public void clearAll(){
        preferences.edit().clear().commit();
    }


    /**
     * 写入缓存的对象
     * @param object
     */
    public void saveObject(Object object){
        // Keyed by the runtime class's full name, so it pairs with getObject(Class) only when the
        // same concrete class is passed; a subclass instance is stored under the subclass name. A
        // null object throws here, before putObject's null check.
        putObject(object.getClass().getName(), object);
    }

    /**
     * 获取缓存的对象
     * @param clazz
     * @return
     */
    public <T> T getObject(Class<T> clazz){
        return getObject(clazz.getName(), clazz);
    }


    /**
     * 写入String变量,val为null时也会调用(会清除val)
     *
     * @param key
     * @param val
     */
    public void putString(String key, String val) {
        preferences.edit().putString(key, val).commit();
    }


    /**
     * 读取String变量，没有则返回""
     *
     * @param key
     * @return
     */
    public String getString(String key) {
        // Absent keys read as an empty string, never null.
        return preferences.getString(key, "");
    }

    /**
     * 读取Int变量,如果没有值则返回默认值
     *
     * @param key
     * @param default_val
     * @return
     */
    public int getInt(String key, int default_val) {
        return preferences.getInt(key, default_val);
    }

    public long getLong(String key, long default_val) {
        return preferences.getLong(key, default_val);
    }

    public float getFloat(String key, float default_val) {
        return preferences.getFloat(key, default_val);
    }

    /**
     * 写入Boolean变量
     *
     * @param key
     * @param val
     */
    public void putBoolean(String key, boolean val) {
        preferences.edit().putBoolean(key, val).commit();
    }

    /**
     * 读取Boolean变量,如果没有值则返回默认值
     *
     * @param key
     * @param default_val
     * @return
     */
    public boolean getBoolean(String key, boolean default_val) {
        return preferences.getBoolean(key, default_val);
    }

    /**
     * 写入long变量
     *
     * @param key
     * @param val
     */
    public void putLong(String key, long val) {
        preferences.edit().putLong(key, val).commit();
    }

    /**
     * 写入int变量
     *
     * @param key
     * @param val
     */
    public void putInt(String key, int val) {
        preferences.edit().putInt(key, val).commit();
    }

    /**
     * 写入Float变量
     *
     * @param key
     * @param val
     */
    public void putFloat(String key, float val) {
        preferences.edit().putFloat(key, val).commit();
    }


    /**
     * 存储一个对象，采用josn方式
     * @param key
     * @param object
     */
    public void putObject(String key, Object object){
        // A null object is ignored, which leaves any earlier value in place rather than removing
        // it.
        if(object == null){
            return ;
        }

        // Serialization errors are swallowed, so a failed write also leaves the previous value
        // unchanged.
        try{
            String jsonInfo = JSON.toJSONString(object);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, jsonInfo);
            editor.commit();
        }catch (Exception e){

        }
    }

    /**
     * 获取Object
     * @param key
     * @param clazz
     * @return
     */
    public  <T>T getObject(String key, Class<T> clazz){
        T object = null;
        String jsonInfo = preferences.getString(key, "");
        // An absent key and an unparsable value both give null, so callers cannot tell the two
        // apart.
        if(!StringUtils.isEmpty(jsonInfo)){
            try{
                object = JSON.parseObject(jsonInfo, clazz);
            }catch (Exception e){}
        }

        return object;
    }


    /**
     * 添加一个对象到队列，如果已经存在相同对象，则会先删除，再添加到队列的最后面
     * @param key
     * @param object
     * @param <T>
     * @return 返回队列的大小
     */
    public<T>  int putToList(String key, T object, Class<T> clazz){
        // Read-modify-write of the whole JSON array: an equal element is moved to the end rather
        // than duplicated. Example: with [A,B,C] stored, putting B yields [A,C,B] and returns 3.
        // Unlike getList, parse errors are not caught here.
        List<T> objects = JSON.parseArray(preferences.getString(key, ""), clazz);
        // A null parse result starts a new list.
        if(objects == null) objects = new ArrayList<T>();
        // Matching uses equals, so T needs a value-based equals for the move-to-end behaviour;
        // remove drops only the first equal element.
        if(objects.contains(object)){
            objects.remove(object);
        }
        objects.add(object);
        String jsonInfo = JSON.toJSONString(objects);

        preferences.edit().putString(key, jsonInfo).commit();
        return objects.size();
    }


    /**
     * 获取队列数据
     * @param key
     * @param clazz
     * @return
     */
    public<T> List<T> getList(String key, Class<T> clazz){
        List<T> objects = null;
        String jsonInfo = preferences.getString(key, "");
        if(!StringUtils.isEmpty(jsonInfo)){
            try{
                objects = JSON.parseArray(jsonInfo, clazz);
            }catch (Exception e){}
        }
        // Returns null, not an empty list, when nothing is stored or parsing fails.
        return objects;
    }

    /**
     * 删除对应key所对应的存储值
     * @param key
     */
    public void remove(String key){
        preferences.edit().remove(key).commit();
    }


    /**
     * 将指定字符串添加到字符串集合；<br>
     * 该集合存储在string中，逗号分隔；<br>
     * 每次添加，均会将新添加的字符串放在集合开始处，相同的字符串只会存在一个
     *
     * @param key 字符串集合的key
     * @param str 将要添加的字符串
     */
    public void putToStringSet(String key, String str, int... length) {
        // Stored form is each item followed by a comma, newest first. Example: with "b,a," stored,
        // str " a " trims to "a". The new set starts as "a,", then gets "b," from the old items
        // while the old "a" is skipped, so "a,b," is written.
        StringBuffer newSet = new StringBuffer();
        String oldStrSet = preferences.getString(key, "");
        String setSeparator = ",";

        // Only the new string is trimmed; a null str throws here.
        String insertStr = str.trim();
        // A blank string writes nothing.
        if (StringUtils.isNotEmpty(insertStr)) {
            newSet.append(insertStr);
            newSet.append(setSeparator);
            if (StringUtils.isNotEmpty(oldStrSet)) {
                // split drops trailing empty strings, so the trailing comma does not produce an
                // empty item.
                String oldStrSetTemp[] = oldStrSet.split(setSeparator);
                for (int i = 0; i < oldStrSetTemp.length; i++) {
                    if(!insertStr.equals(oldStrSetTemp[i])){
                        newSet.append(oldStrSetTemp[i]);
                        newSet.append(setSeparator);
                    }
                }
            }
            preferences.edit().putString(key, newSet.toString()).commit();
        }
    }

    /**
     * 从字符串集合中删除指定字符串
     *
     * @param key
     * @param str
     */
    public void removeFromStringSet(String key, String str) {
        // Rewrites the set with every item not equal to str, each followed by a comma: "a,b,"
        // minus "a" becomes "b,", and removing the last item stores an empty string. str is
        // compared untrimmed.
        String oldStrSet = preferences.getString(key, "");
        String setSeparator = ",";
        if (StringUtils.isNotEmpty(oldStrSet)) {
            StringBuffer newSet = new StringBuffer();
            String[] oldSet = oldStrSet.split(setSeparator);
            for (String item : oldSet)
                if (!item.equals(str)) newSet.append(item + setSeparator);
            if (newSet.length() >= 2)
                newSet.subSequence(0, newSet.length() - 2);
            preferences.edit().putString(key, newSet.toString()).commit();
        }
    }
}
