/*
 * Keeps a local store of preset push messages in step with a server list and schedules one alarm
 * per message at a random moment inside its display window. A periodic driver calls init once,
 * which reschedules stored unshown messages, then calls onLoop repeatedly. When the DAO's interval
 * has passed since the last query, onLoop posts a query to the main-thread handler. The HTTP
 * response posts updatePushAlarm back onto that same handler, so store and alarm updates run on
 * the main thread. A response with a nonzero mark is retried after 500 ms, and retryCount caps one
 * round at five attempts.
 */
package com.iflytek.phoneshow.services.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.DateUtil;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.libframework.alarm.compat.AlarmCompat;
import com.iflytek.libframework.periodic.PeriodicTask;
import com.iflytek.phoneshow.helper.Empty;
import com.iflytek.phoneshow.model.SmartCallGetRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.display.model.QPresetPushResult;
import com.iflytek.phoneshow.module.display.model.presetpush;
import com.iflytek.phoneshow.module.display.model.q_presetpush;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.push.PrePushReceiver;
import com.iflytek.phoneshow.push.PushInfoDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 *
 *  数据平台预置推送消息任务
 */

public class UpdatePrePushTask implements HttpRequestListener, PeriodicTask {
    private SmartCallGetRequest<q_presetpush> request;
    private Context context;
    private PushInfoDao pushInfoDao;
    private Random random;
    /**
     * Written in onLoop before the query is posted, so the next loop compares against this time
     * even if the posted query has not run yet.
     */
    private volatile long lastQueryPushTime = 0;
    /**
     * Counts attempts in the current query round; it is reset to 0 by onLoop, by a successful
     * response, and when the cap is passed.
     */
    private int retryCount = 0;
    private AlarmManager alarmManager;

    /**
     * Bound to the main looper, so posted queries, retries and alarm updates run one at a time on
     * the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void init(Context context, Random random) {
        pushInfoDao = new PushInfoDao(context);
        this.context = context;
        this.random = random;

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        initPushAlarm();
    }

    @Override
    public void onLoop(int loopCount) {
        if (context != null) {
            long lPushTime = lastQueryPushTime;
            // Example: with an interval of 3,600,000 ms and a last query at 10:00, a loop at 10:30
            // does nothing and a loop at 11:00 or later posts a query.
            long interval = pushInfoDao.getInterval();
            long now = System.currentTimeMillis();
            if (now - lPushTime >= interval) {
                lastQueryPushTime = now;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        retryCount = 0;
                        onQueryPushInfo();
                    }
                });
            }
        }
    }

    private void onQueryPushInfo() {
        //移除所有未执行的查询
        handler.removeCallbacksAndMessages(null);
        retryCount++;
        // onLoop resets the count to 0, so the first call makes it 1 and retries make it 2 to 5; a
        // sixth call resets it and ends the round.
        if (retryCount > 5) {
            retryCount = 0;
            return;
        }
        // The previous request is cancelled and dropped, so the field always refers to the latest
        // request.
        if (request != null) {
            request.cancelReq();
            request = null;
        }
        q_presetpush params = new q_presetpush();
        SmartCallReqParamsUtils.setCommonParams(params, context);
        params.systp = "1";

        pushInfoDao.getRV();

        request = new SmartCallGetRequest<>(SIDManager.getSID(context), this, params);
        request.startRequest(context);
    }

    /**
     * 应用启动时，将本地数据库中未展示的推送消息，重新随机展示时间并统一再设置一遍定时任务
     */
    private void initPushAlarm() {
        List<presetpush> list = pushInfoDao.queryNotShow();
        if (!ArrayUtil.isEmpty(list)) {
            long now = System.currentTimeMillis();
            for (presetpush presetpush: list) {
                // Messages whose end time has passed are left as stored; only those still inside
                // their window get a new random time.
                if (now <= presetpush.getEndTime()) {
                    presetpush.showedTime = DateUtil.randomTimeBetween(presetpush.stime, presetpush.etime, "yyyy-MM-dd HH:mm:ss", random);
                    // A non-positive result is stored as -1. updatePushAlarm keeps any negative
                    // showedTime for that id and sets no alarm for it.
                    if (presetpush.showedTime <= 0) {
                        presetpush.showedTime = -1;
                        pushInfoDao.replace(presetpush);
                    } else {
                        pushInfoDao.replace(presetpush);
                        setPushAlarm(presetpush);
                    }
                }
            }
        }
    }

    /**
     * 取消定时任务
     */
    private void cancelPushAlarm(presetpush presetpush) {
        Intent intent = new Intent("push.send." + presetpush.type);
        intent.setClass(context, PrePushReceiver.class);
        intent.putExtra("info", presetpush);
        // Cancel and set must build the same action, receiver and request code (id plus
        // 200000000), or AlarmManager will not match the alarm. Extras are not part of the match.
        int requestCode = NumberUtils.parseInt(presetpush.id) + 200000000;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent != null)
        {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * 设置定时任务
     */
    private void setPushAlarm(presetpush presetpush) {
        Intent intent = new Intent("push.send." + presetpush.type);
        // No manifest filter can match the "push.send." prefix, so the broadcast names its receiver.
        intent.setClass(context, PrePushReceiver.class);
        intent.putExtra("info", presetpush);
        // The request code is the numeric id plus 200000000; for example, id "42" gives 200000042.
        // cancelPushAlarm builds the same code so it can find this alarm later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NumberUtils.parseInt(presetpush.id) + 200000000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent != null)
        {
            // Cancelling first clears any alarm already set for this id, so rescheduling a message
            // leaves one pending alarm.
            alarmManager.cancel(pendingIntent);
        }

        //重新设定定时任务
        long trigger = presetpush.showedTime;

        pendingIntent = PendingIntent.getBroadcast(context, NumberUtils.parseInt(presetpush.id) + 200000000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmCompat.getInstance(context).scheduleAlarm(trigger, pendingIntent);
    }

    /**
     * Reconciles the server list with the store. Ids in both lists keep a negative showedTime,
     * expired messages are only stored, live ones get a fresh random time and an alarm, and stored
     * ids missing from the server list are deleted and their alarms cancelled.
     */
    private void updatePushAlarm(List<presetpush> pushlist) {
        List<presetpush> list = pushInfoDao.queryAll();
        Map<String, presetpush> listmap = new HashMap<>();
        for (presetpush presetpush: list) {
            listmap.put(presetpush.id, presetpush);
        }

        for (presetpush presetpush: pushlist) {
            // Uses remove rather than get, so afterwards listmap holds only the stored ids that
            // are absent from the server list.
            presetpush oldpush = listmap.remove(presetpush.id);
            if (oldpush != null) {
                // A negative showedTime marks a message that must not be scheduled. It is copied
                // onto the new server copy so the new copy is not rescheduled.
                if (oldpush.showedTime < 0) {
                    presetpush.showedTime = oldpush.showedTime;
                    pushInfoDao.replace(presetpush);
                    continue;
                }
            }
            long now = System.currentTimeMillis();
            // Expired messages are saved without a new showedTime and get no alarm.
            if (now > presetpush.getEndTime()) {
                pushInfoDao.replace(presetpush);
                continue;
            }
            long stimeMillis = presetpush.getStartTime();
            // The start is clamped to now so the chosen time is never in the past; for example, a
            // 09:00 to 12:00 window seen at 10:00 draws from 10:00 to 12:00.
            if (stimeMillis < now) {
                stimeMillis = now;
            }
            long surplustime = presetpush.getEndTime() - stimeMillis;
            // Guards the modulo below: when the end equals the clamped start, dividing by zero
            // would throw, so now is used directly.
            if (surplustime == 0) {
                presetpush.showedTime = now;
            } else {
                long randomnum = Math.abs(random.nextLong());
                // Example: with start 1,000,000 and end 1,600,000, surplustime is 600,000; a
                // random value of 1,250,000 gives 1,000,000 + 50,000 = 1,050,000.
                presetpush.showedTime = stimeMillis + randomnum % surplustime;
            }
            pushInfoDao.replace(presetpush);
            setPushAlarm(presetpush);
        }

        if (!listmap.isEmpty()) {
            Set<String> keys = listmap.keySet();
            for (String key: keys) {
                presetpush delpush = listmap.get(key);
                pushInfoDao.delete(delpush.id);
                cancelPushAlarm(delpush);
            }
        }

        pushInfoDao.trim();
    }

    @Override
    public void onRequestResponse(HttpResult httpResult, int mark) {
        if (mark == 0 && httpResult != null && httpResult.requestSuc()) {
            retryCount = 0;
            final QPresetPushResult QPresetPushResult = (QPresetPushResult) httpResult;
            // Both branches post to the handler, so updatePushAlarm runs on the main thread
            // whatever thread delivers the response.
            if (ArrayUtil.isEmpty(QPresetPushResult.data)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePushAlarm(Empty.PRESET_EMPTY);
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePushAlarm(QPresetPushResult.data);
                    }
                });
            }
        } else if (mark != 0) {
            //查询出错，重试
            Log.d("devtag", "查询出错,正在重试");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onQueryPushInfo();
                }
            }, 500);
        }
    }
}
