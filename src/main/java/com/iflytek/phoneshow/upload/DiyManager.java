/*
 * Keeps a per-user list of saved DIY show items as fastjson text in a multiprocess
 * shared-preferences file, under a key built from upload_list plus the current user's usid. Each
 * write method reads the stored JSON, changes the parsed list and writes it back with apply. The
 * synchronized methods and the async delete's lock on the instance keep these read-modify-write
 * cycles from interleaving within a process. New items go to the front, so the list is newest
 * first. Reading the list filters out entries whose local show is gone and deletes their folders,
 * but does not rewrite the stored JSON.
 */
package com.iflytek.phoneshow.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.iflytek.common.executor.TaskExecutor;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.multiprocess.MultiprocessSharedPreferences;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DIY视频保存记录管理
 *
 */
public class DiyManager {
    
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    public static volatile DiyManager mInstance;
    
    private static final String FILE_NAME = "upload_file";
    private static final String DIY_LIST = "upload_list";
    private Context mContext;
    private SharedPreferences mDiydSp;
    /**
     * Holds the list parsed by the most recent write method; each method reparses it from
     * preferences before use.
     */
    private DiyDatas diyDatas;
    
    public static DiyManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DiyManager.class) {
                if (mInstance == null) {
                    mInstance = new DiyManager(context);
                }
            }
        }
        return mInstance;
    }

    public DiyManager(Context context) {
        mContext = context.getApplicationContext();
        mDiydSp = MultiprocessSharedPreferences.getSharedPreferences(mContext, FILE_NAME);
    }
    
    public synchronized void savaDiyItem(NetShowBean bean) {
        if (mDiydSp == null || bean == null|| mContext == null) {
            return;
        }
        // For example, usid "u1" gives the key upload_listu1, so each user has a separate list.
        String listKey = DIY_LIST + UserManager.getInstance(mContext).getUsid();
        String json = mDiydSp.getString(listKey, null);
        // With nothing stored, json is null and parsing yields null, which the branch below
        // handles by starting a new list.
        diyDatas = com.alibaba.fastjson.JSONObject.parseObject(json, DiyDatas.class);
        if (diyDatas==null || diyDatas.beans == null) {
            diyDatas = new DiyDatas();
            diyDatas.beans = new ArrayList<>();
            // Index 0 keeps the list newest first.
            diyDatas.beans.add(0, bean);
        } else {
            diyDatas.beans.add(0, bean);
        }
        json = JSON.toJSONString(diyDatas);
        mDiydSp.edit().putString(listKey, json).apply();
    }
    
    public synchronized void savaDiyIfNotExist(NetShowBean bean) {
        if (mDiydSp == null || bean == null|| mContext == null) {
            return;
        }
        String listKey = DIY_LIST + UserManager.getInstance(mContext).getUsid();
        String json = mDiydSp.getString(listKey, null);
        diyDatas = com.alibaba.fastjson.JSONObject.parseObject(json, DiyDatas.class);
        if (diyDatas==null || diyDatas.beans == null) {
            diyDatas = new DiyDatas();
            diyDatas.beans = new ArrayList<>();
            diyDatas.beans.add(0, bean);
        } else {
            // Duplicates are found with contains, which uses NetShowBean.equals, while the loop
            // matches uuid ignoring case. When a duplicate is found, only that entry's name is
            // updated in place.
            if (diyDatas.beans.contains(bean)) {
                for (NetShowBean b : diyDatas.beans) {
                    if (bean.uuid.equalsIgnoreCase(b.uuid)) {
                        b.name = bean.name;
                        break;
                    }
                }
            } else {
                diyDatas.beans.add(0, bean);
            }
        }
        json = JSON.toJSONString(diyDatas);
        mDiydSp.edit().putString(listKey, json).apply();
    }
    
    public synchronized void delDiyItem(NetShowBean bean) {
        if (mDiydSp == null || bean == null || bean.uuid == null|| mContext == null) {
            return;
        }
        boolean isChanged = false;
        String listKey = DIY_LIST + UserManager.getInstance(mContext).getUsid();
        String json = mDiydSp.getString(listKey, null);
        diyDatas = com.alibaba.fastjson.JSONObject.parseObject(json, DiyDatas.class);
        if (diyDatas != null && ArrayUtil.isNotEmpty(diyDatas.beans)) {
            Iterator<NetShowBean> iterator = diyDatas.beans.iterator();
            while (iterator.hasNext()) {
                NetShowBean next = iterator.next();
                if (next != null && bean.uuid.equals(next.uuid)) {
                    // The loop breaks right after removing through the list, so the iterator is
                    // never advanced after the list changed.
                    diyDatas.beans.remove(next);
                    isChanged = true;
                    break;
                }
            }
        }
        // Writes only when an entry was removed, so deleting an unknown item leaves the stored
        // text untouched.
        if (isChanged) {
            json = JSON.toJSONString(diyDatas);
            mDiydSp.edit().putString(listKey, json).apply();
        }

    }

    /**
     * Same steps as delDiyItem, but matches on a bare uuid string.
     */
    public synchronized void delDiyItemByUUID(String uuid) {
        if (mDiydSp == null || uuid == null || mContext == null) {
            return;
        }
        boolean isChanged = false;
        String listKey = DIY_LIST + UserManager.getInstance(mContext).getUsid();
        String json = mDiydSp.getString(listKey, null);
        diyDatas = com.alibaba.fastjson.JSONObject.parseObject(json, DiyDatas.class);
        if (diyDatas != null && ArrayUtil.isNotEmpty(diyDatas.beans)) {
            Iterator<NetShowBean> iterator = diyDatas.beans.iterator();
            while (iterator.hasNext()) {
                NetShowBean next = iterator.next();
                if (next != null && uuid.equals(next.uuid)) {
                    diyDatas.beans.remove(next);
                    isChanged = true;
                    break;
                }
            }
        }
        if (isChanged) {
            json = JSON.toJSONString(diyDatas);
            mDiydSp.edit().putString(listKey, json).apply();
        }

    }

    /**
     * The null checks run on the caller's thread. The read-modify-write runs on TaskExecutor while
     * holding the same monitor as the synchronized methods.
     */
    public void delDiyItemByUUIDAsync(final String uuid) {
        if (mDiydSp == null || uuid == null || mContext == null) {
            return;
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DiyManager.this) {
                boolean isChanged = false;
                String listKey = DIY_LIST + UserManager.getInstance(mContext).getUsid();
                String json = mDiydSp.getString(listKey, null);
                diyDatas = com.alibaba.fastjson.JSONObject.parseObject(json, DiyDatas.class);
                if (diyDatas != null && ArrayUtil.isNotEmpty(diyDatas.beans)) {
                    Iterator<NetShowBean> iterator = diyDatas.beans.iterator();
                    while (iterator.hasNext()) {
                        NetShowBean next = iterator.next();
                        if (next != null && uuid.equals(next.uuid)) {
                            diyDatas.beans.remove(next);
                            isChanged = true;
                            break;
                        }
                    }
                }
                if (isChanged) {
                    json = JSON.toJSONString(diyDatas);
                    mDiydSp.edit().putString(listKey, json).apply();
                }
                }
            }
        });
    }
    
    /**
     * No null checks here; delDiyItem performs them on the executor thread.
     */
    public void delDiyItemAsync(final NetShowBean bean) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                delDiyItem(bean);
            }
        });
    }
    
    /**
     * Returns null when nothing is stored. This method is not synchronized and never saves the
     * filtered list, so removed entries stay in preferences and are filtered again on each call.
     */
    public List<NetShowBean> getDiyInfoList() {
        if (mDiydSp == null || mContext == null) {
            return null;
        }
        String listKey = DIY_LIST + UserManager.getInstance(mContext).getUsid();
        String json = mDiydSp.getString(listKey, null);
        DiyDatas datas = com.alibaba.fastjson.JSONObject.parseObject(json, DiyDatas.class);
        if (datas != null && datas.beans != null) {
            Iterator<NetShowBean> iterator = datas.beans.iterator();
            while (iterator.hasNext()) {
                NetShowBean next = iterator.next();
                if (!next.isLocalShowExists()) {
                    iterator.remove();
                    // The poster's parent folder is treated as the item's folder: its contents are
                    // deleted, then the folder itself.
                    File file = new File(next.poster);
                    String dir = file.getParent();
                    FileUtils.delAllFile(dir);
                    FileUtils.delFile(dir);
                }
            }
            return datas.beans;
        }
        return null;
    }
}
