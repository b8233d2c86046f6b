/*
 * Reacts to broadcasts about friend-show updates, storage space, upgrades and notifications,
 * deciding for each whether to address the visible app or the notification bar. In the foreground
 * it forwards counts as in-app broadcasts or opens UpdateShowTipActivity. In the background it
 * posts notifications, and their click comes back here as "download.user.click.notify". Counts
 * come from UpdataManager and are cleared once a notification is posted, and static flags on
 * PhoneShowAPIImpl stop the storage tips from repeating. A main-looper handler delays the space
 * warning while a splash screen is current.
 */
package com.iflytek.phoneshow.receiver;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.utility.StringUtils;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.kystatistic.domain.UpdateRetExt;
import com.iflytek.libappupdate.UpgradeManager;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.friend.FriendActivity;
import com.iflytek.phoneshow.module.update.UpdateConstats;
import com.iflytek.phoneshow.notify.NotifyManager;
import com.iflytek.phoneshow.upload.UpdataManager;

/**
 * 秀表情下载完成的广播
 * 1:客户端不在前台，发送一个提示更新表情完成的通知
 * 2：客户端在前台，发送一个广播，首页接收后显示提示
 */
public class UpdateShowTipReceiver extends BroadcastReceiver
{
    /**
     * Bound to the main looper so delayed retries in showSpaceWarningDialog run on the UI thread;
     * removeCallbacksAndMessages only affects messages posted through this same Handler object.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public UpdateShowTipReceiver()
    {
        
    }
    
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        if(intent != null)
        {
            String action = intent.getAction();
            if("download.finish"
                    .equals(action))
            {
                // All three counts are read before the foreground check, so both branches report
                // the same values.
                int newUserNum = UpdataManager.getInstance(context).getNewUserNum();
                int updataUserNum = UpdataManager.getInstance(context).getUpdataUserNum();
                int updataSucNum = UpdataManager.getInstance(context).getUpdataSucNum();
                if(PhoneShowAPIImpl.isAppForeground())
                {
                        // In the foreground the counts are only forwarded, not cleared, so they
                        // remain stored in UpdataManager.
                        Intent i = new Intent("download.showtip");
                        i.putExtra("extra_updata_user_num", updataUserNum);
                        i.putExtra("extra_new_user_num", newUserNum);
                        i.putExtra("succ", updataSucNum);
                        context.sendBroadcast(i);
                }
                //客户端不在前台
                else
                { 
                    // An empty content string means nothing is reported; then no notification is
                    // shown and the saved counts are kept.
                    String content = UpdateConstats.formatUpdateShowNotifyContent(newUserNum,
                            updataUserNum, updataSucNum);
                    if (!StringUtils.isEmpty(content)) {
                        // The click PendingIntent uses request code 1 with FLAG_UPDATE_CURRENT, so
                        // every notification posted this way shares one PendingIntent. Tapping any
                        // of them broadcasts the click action that this same receiver handles
                        // further down.
                        NotifyManager.showUpdateUserShowNotification(
                                context, content, null, content,
                                PendingIntent.getBroadcast(
                                        context,
                                        1,
                                        new Intent("download.user.click.notify"),
                                        PendingIntent.FLAG_UPDATE_CURRENT),
                                null);

                        // Reset only after a notification is posted, so counts keep accumulating
                        // across runs that produced no content.
                        UpdataManager.getInstance(context).clearSavaNum();
                    }
                }
            }
            else if("action_updata_info"
                    .equals(action))
            {
                int newUserNum = UpdataManager.getInstance(context).getNewUserNum();
                int updataUserNum = UpdataManager.getInstance(context).getUpdataUserNum();
                if(PhoneShowAPIImpl.isAppForeground())
                {
                    // Statistics are wrapped in try/catch so a logging failure cannot stop the
                    // broadcast that follows; "75" here and "73" in the background branch keep the
                    // two paths apart in the event.
                    try {
						UpdateRetExt ext = new UpdateRetExt();
						ext.newuser = String.valueOf(newUserNum);
						ext.update = String.valueOf(updataUserNum);
						AnalyseEventPlatformManager.logEvent(context, "1010", null, null, null,
								null, null, "75", 0, ext);
					} catch (Exception e) {
						e.printStackTrace();
					}
                    //客户端在前台，发送一个广播给首页展示信息
                    UpdataManager.getInstance(context).savaUpdataSucNum(0);
                    Intent i = new Intent("download.show.red.point");
                    i.putExtra("extra_updata_user_num", updataUserNum);
                    i.putExtra("extra_new_user_num", newUserNum);
                    context.sendBroadcast(i);
                }
                else
                {
                    // Success is given as 0, so the text is built from just the new and updated
                    // user counts.
                    String content = UpdateConstats.formatUpdateShowNotifyContent(newUserNum, updataUserNum, 0);
                    if (!StringUtils.isEmpty(content)) {
                       
                        try {
							UpdateRetExt ext = new UpdateRetExt();
							ext.newuser = String.valueOf(newUserNum);
							ext.update = String.valueOf(updataUserNum);
							AnalyseEventPlatformManager.logEvent(context, "1010", null, null, null,
									null, null, "73", 0, ext);
						} catch (Exception e) {
							e.printStackTrace();
						}
                        //客户端不在前台,更新前发送一个通知
                        NotifyManager.showUpdateUserShowNotification(context, content, null, content, 
                                PendingIntent.getBroadcast(context, 
                                        1, 
                                        new Intent("download.user.click.notify"), 
                                        PendingIntent.FLAG_UPDATE_CURRENT),
                                        null);
                        
                        UpdataManager.getInstance(context).clearSavaNum();
                    }
                    
                }
            }
            else if("download.ask.user".equals(action))
            {
                // In the foreground the user is asked directly. The tip activity's left button
                // broadcasts the cancel choice and its right button the ok choice, as handled in
                // UpdateShowTipActivity.onClickNetworkSwitch. It is started with the application
                // context, which is why startTipActivity adds FLAG_ACTIVITY_NEW_TASK.
                if(PhoneShowAPIImpl.isAppForeground())
                {
                    Context appContext = context.getApplicationContext();
                    UpdateShowTipActivity.startTipActivity(appContext,
                            UpdateShowTipActivity.ACT_TYPE_NETWORK_SWITCH,
                            "\u5df2\u5207\u6362\u81f3\u6d41\u91cf\uff0c\u662f\u5426\u7ee7\u7eed\u66f4\u65b0\uff1f",
                            "\u53d6\u6d88",
                            "\u7ee7\u7eed\u66f4\u65b0"
                    );
                }
                else
                {
                    NotifyManager.showUpdateTipNotification(context);
                }
            }
            else if("download.user.click.notify".equals(action))
            {
            	AnalyseEventPlatformManager.logEvent(context, "1006", null, null, null,
						null, null, "74", 0, null);
                // If the client is not running, the app is started through its splash activity by
                // class name with extra_enter_friend set to true; otherwise FriendActivity opens
                // directly with "1006" as Key_loc. Both intents need FLAG_ACTIVITY_NEW_TASK
                // because a receiver's context is not an activity.
                if(!PhoneShowAPIImpl.isClientRunning())
                {
                    Intent it = new Intent(Intent.ACTION_MAIN);
                    it.addCategory(Intent.CATEGORY_LAUNCHER);
                    it.setClassName(context.getPackageName(), "com.iflytek.phoneshow.app.SplashActivity");
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtra("extra_enter_friend", true);
                    context.startActivity(it);
                }
                else
                {
                    Intent i = new Intent(context, FriendActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("Key_loc", "1006");
                    context.startActivity(i);
                }
            }
            else if("sdcard.small".equals(action))
            {
                if(PhoneShowAPIImpl.isAppForeground())
                {
                    // The foreground dialog has no once-only flag; it appears each time the count
                    // extra is positive.
                    showSpaceTooSmallDialog(context, intent);
                }
                else
                {
                    // hasNotify10M is set before posting and nothing in this file resets it, so
                    // the background notice appears at most once while that static stays true.
                    if(!PhoneShowAPIImpl.hasNotify10M)
                    {
                        PhoneShowAPIImpl.hasNotify10M = true;
                        NotifyManager.showUpdateUserShowNotification(
                                context, 
                                "\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3", 
                                null, 
                                "\u60a8\u7684\u7a7a\u95f4\u4e25\u91cd\u4e0d\u8db3\uff0c\u5c06\u5f71\u54cd\u5c0f\u79c0\u7684\u6b63\u5e38\u4f7f\u7528\uff0c\u8bf7\u7acb\u523b\u6e05\u7406\u5783\u573e\u6587\u4ef6", 
                                null, 
                                null);
                        // Saved update counts are cleared here too, although this notification
                        // does not report them.
                        UpdataManager.getInstance(context).clearSavaNum();
                    }
                }
            }
            else if("sdcard.warning".equals(action))
            {
                if(PhoneShowAPIImpl.isAppForeground())
                {
                    // showSpaceWarningDialog checks hasTip30MDialog itself, after any splash
                    // delay.
                    showSpaceWarningDialog(context);
                }
                else
                {
                    // The same flag guards this notification and the foreground dialog, so once
                    // either has been shown, neither appears again from this receiver while the
                    // flag stays true.
                    if(!PhoneShowAPIImpl.hasTip30MDialog)
                    {
                        NotifyManager.showUpdateUserShowNotification(
                                context, 
                                "\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3", 
                                null, 
                                "\u60a8\u7684\u624b\u673a\u95f2\u7f6e\u5b58\u50a8\u7a7a\u95f4\u8fc7\u5c11\uff0c\u4e3a\u4e0d\u5f71\u54cd\u7535\u8bdd\u79c0\u4f7f\u7528\uff0c\u8bf7\u5c3d\u5feb\u6e05\u7406\u5783\u573e\u6587\u4ef6", 
                                null, 
                                null);
                        PhoneShowAPIImpl.hasTip30MDialog = true;
                    }
                }
            }
            else if("action.upgrade.cancel".equals(action))
            {
                // Delegates entirely to UpgradeManager, with no foreground check.
                UpgradeManager.getInstance(context).cancelUpgrade();
            }
            else if("action_clear_notify".equals(action))
            {
                // Defaults to -1 when the extra is missing, and any negative id is ignored.
                int notifyId = intent.getIntExtra("key_notify_id", -1);
                if(notifyId >=0 )
                {
                    NotifyManager.cancelNotify(context, notifyId);
                }
            }
        }
    }
    
    private void showSpaceWarningDialog(final Context context)
    {
        // A null application context skips the tip entirely.
        Context appContext = context.getApplicationContext();
        if(appContext != null)
        {
            // A null current activity counts as not a splash screen; the match is a
            // case-insensitive "splash" in its class name.
            Activity act = PhoneShowAPIImpl.getCurrentActivity();
            boolean isSplashAvtivity = false;
            if(act != null)
            {
                String name = act.getClass().getName();
                if(name != null && name.toLowerCase().contains("splash"))
                    isSplashAvtivity = true;
            }
            
            if(isSplashAvtivity)
            {
                // 闪屏页时延后再提示
                handler.removeCallbacksAndMessages(null);
                // Pending retries are removed first so at most one delayed check is queued on this
                // handler. After 3000 ms the method runs again and re-checks, repeating for as
                // long as a splash screen stays current.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showSpaceWarningDialog(context);
                    }
                }, 3000);
            }
            else if(!PhoneShowAPIImpl.hasTip30MDialog)
            {
                handler.removeCallbacksAndMessages(null);
                // The flag is set before the activity starts, so a later warning is dropped. The
                // null right label is never shown because ACT_TYPE_WARNNING_SPACE is a one-button
                // type.
                PhoneShowAPIImpl.hasTip30MDialog = true;
                UpdateShowTipActivity.startTipActivity(appContext,
                        UpdateShowTipActivity.ACT_TYPE_WARNNING_SPACE,
                        "\u60a8\u7684\u5b58\u50a8\u7a7a\u95f4\u5269\u4f59\u4e0d\u591a\uff0c\u53ef\u80fd\u9020\u6210\u66f4\u65b0\u5931\u8d25\uff0c\u8bf7\u5c3d\u5feb\u6e05\u7406",
                        "\u77e5\u9053\u4e86",
                        null
                );
            }
        }
    }
    
    /**
     * 更新的用户秀数量小于当前可更新的数量
     * 
     */
    private void showSpaceTooSmallDialog(Context context, Intent intent)
    {
        Context appContext = context.getApplicationContext();
        if(appContext != null)
        {
            // A missing count defaults to 0, and a zero or negative count shows nothing. For a
            // count of 3, the message is the first fixed text, then "3", then the second fixed
            // text.
            int num = intent.getIntExtra("count", 0);
            if(num > 0)
            {
                String msg = "\u7531\u4e8e\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3\uff0c"
                        +num+"\u4e2a\u597d\u53cb\u79c0\u66f4\u65b0\u5931\u8d25\uff0c\u8bf7\u6e05\u7406\u624b\u673a\u540e\u91cd\u8bd5";
                
                // The empty right label is never shown because ACT_TYPE_SPACE_TOOSMALL hides the
                // right button.
                UpdateShowTipActivity.startTipActivity(appContext,
                        UpdateShowTipActivity.ACT_TYPE_SPACE_TOOSMALL,
                        msg,
                        "\u77e5\u9053\u4e86",
                        ""
                );
            }
        }
    }
}
