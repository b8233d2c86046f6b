/*
 * Decides whether a caller's number has a network show stored locally and ready to display. It
 * returns a NetPhoneShowStatus that pairs the matching NetShowBean with a result code, and the
 * bean is non-null only on success. The checks run in a fixed order: the length and normalization
 * of the number, the setting that turns others' shows on, the blacklist, the database lookup, and
 * finally whether every referenced file exists on disk. The first check that fails picks the code:
 * 6, 1, 2, 3, 4 or 5, with 0 for success.
 */
package com.iflytek.phoneshow.module.display;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.common.util.log.Logger;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.helper.CommonCache;
import com.iflytek.phoneshow.helper.QueryContactHelper;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.netshow.NetShowDao;
import com.iflytek.phoneshow.settings.PhoneShowSettings;

import java.io.File;

public class DisplayNetShowFetcher {
    public static final NetPhoneShowStatus queryNetShow(Context context, String phone) {
        // Numbers shorter than 11 characters are rejected before normalization, and code 6 covers
        // both this case and a null normalized number.
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            Logger.getDefaultLogger().error("展示", "号码不对");
            return new NetPhoneShowStatus(null, 6);
        }
        String normalNo = QueryContactHelper.normalizeNo(phone);
        if (normalNo == null) {
            Logger.getDefaultLogger().error("展示", "号码不对");
            return new NetPhoneShowStatus(null, 6);
        }

        PhoneShowSettings phoneShowSettings = PhoneShowSettings.getInstance(context);
        if (!phoneShowSettings.isTaNetShowOn()) {
            Logger.getDefaultLogger().error("展示", "把对方的关闭了");
            return new NetPhoneShowStatus(null, 1);
        }

        // The blacklist lookup and the analytics event both use the normalized number, not the raw
        // input.
        if (CommonCache.isInBlackList(context, normalNo)) {
            Logger.getDefaultLogger().error("展示", "在黑名单中");
            NetPhoneShowStatus netPhoneShowStatus = new NetPhoneShowStatus(null, 2);
            AnalyseEventPlatformManager.logEvent(PhoneShowAPIImpl.getApplicationContext(), "1005", null, null, null, normalNo, "7", "66", 0, null);
            return netPhoneShowStatus;
        }

        NetShowDao netShowDao = new NetShowDao(context);

        NetShowBean netShowBean = netShowDao.queryByPhoneNumber(normalNo);
        if (netShowBean == null) {
            Logger.getDefaultLogger().error("展示", "没找到号码对应的秀");
            return new NetPhoneShowStatus(null, 3);
        }

        // One stored fileName can name several files, and splitFileName2 yields their paths; a
        // null or empty result gives code 4.
        String[] filePaths = NetShowBean.splitFileName2(netShowBean.fileName);
        if (filePaths == null || filePaths.length <= 0) {
            Logger.getDefaultLogger().error("展示", "没找到号码对应的秀");
            return new NetPhoneShowStatus(null, 4);
        }
        // Every file must exist. The first missing one deletes the record for this number, so a
        // later call for the same number finds no record and returns 3 instead of 5.
        for (String filePath : filePaths) {
            File netShowFile = new File(filePath);
            if (!netShowFile.exists()) {
                netShowDao.delete(normalNo);
                Logger.getDefaultLogger().error("展示", "没找到号码对应的秀");
                NetPhoneShowStatus netPhoneShowStatus = new NetPhoneShowStatus(null, 5);
                AnalyseEventPlatformManager.logEvent(PhoneShowAPIImpl.getApplicationContext(), "1005", null, null, null, normalNo, "7", "63", 0, null);
                return netPhoneShowStatus;
            }
        }
        Logger.getDefaultLogger().error("展示", "找到号码对应的秀");
        return new NetPhoneShowStatus(netShowBean, 0);
    }
}
