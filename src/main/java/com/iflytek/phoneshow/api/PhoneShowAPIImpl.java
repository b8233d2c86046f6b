/*
 * Static entry point of the incoming-call display module. init stores the host's IAppInfo and
 * application context, then on background threads sets up image and request helpers, picks the
 * storage root, reloads three persisted window flags and loads the phone-number database. Many
 * public methods call checkInitState first, so they throw until that init thread has set isInited.
 * The theme-creation methods build a package with ThemeBuilder, unzip it into a per-UUID theme
 * directory from CacheUtil and copy a local poster there. The cache methods delete downloaded
 * files except those listed as kept, then clear ThemeHelper history.
 */
package com.iflytek.phoneshow.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.daimajia.slider.library.image.FrescoUtils;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.FileUtils2;
import com.iflytek.utility.StringUtils;
import com.iflytek.common.util.log.Logger;
import com.iflytek.phoneshow.PhoneShowBaseActivity;
import com.iflytek.phoneshow.config.URLConfig;
import com.iflytek.phoneshow.constant.FileConstant;
import com.iflytek.phoneshow.domain.BaseDomain;
import com.iflytek.phoneshow.domain.ParamsMultiImage;
import com.iflytek.phoneshow.domain.ParamsSingleImage;
import com.iflytek.phoneshow.domain.ParamsVideo;
import com.iflytek.phoneshow.domain.ThemeDetailInfo;
import com.iflytek.phoneshow.http.PhoneShowRequestController;
import com.iflytek.phoneshow.services.PhoneNumberLocManager;
import com.iflytek.phoneshow.services.ThemeBuilder;
import com.iflytek.phoneshow.services.ThemeHelper;
import com.iflytek.phoneshow.task.resmovetask.CallShowResFilter;
import com.iflytek.phoneshow.utils.AppPreferences;
import com.iflytek.phoneshow.utils.CacheUtil;
import com.iflytek.phoneshow.utils.FileUtils;
import com.iflytek.phoneshow.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 个性设计平台接口类
 */
public final class PhoneShowAPIImpl {

    /**
     * Holds an application-level context, set by init or initContext; isPkgInstalled,
     * checkAndMkdir's fallback and MoveTask's broadcast read it, so one of those two must run
     * first.
     */
    private static Context mContext = null;
    /**
     * Host-supplied app and channel information; init rejects null, so once set it stays non-null,
     * and the accessors below only fall back while it is still unset.
     */
    private static IAppInfo mAppInfo;

    // 主进程打开应用
    public static final int PROCESS_TYPE_MAIN = 1;
    // 悬浮窗进程打开应用
    public static final int PROCESS_TYPE_FLOAT_VIEW = 3;
    // 其他进程打开
    public static final int PROCESS_TYPE_OTHERS = 0;

    // 软件是否已经初始化
    private static boolean isInited = false;
    // 是否显示“分享”按钮，默认不显示
    private static boolean isShareBtnVisible = false;
    // 来电秀窗口是否可拖动，默认不可拖动
    private static boolean isPhoneShowWindowDraggable = false;

    // 来电秀窗口拖动是否限制在屏幕内，默认限制在屏幕内
    private static boolean isPhoneShowWindowDragScreenLimit = true;

    // 是否安装相同类型的来电秀
    private static boolean haveOtherPhoneShow = true;
    //联系我们activity的class
    public static Class<? extends Activity> contactUsActivity = null;

    public static boolean hasTip30MDialog = false;

    public static boolean hasTip10MDialog = false;

    public static boolean hasNotify10M = false;

    /**
     * 是否网络访问详情的时候需要显示提示过内容
     */
    public static boolean tipNetworkForDetail = true;

    /**
     * 是否已将来电秀资源复制完成
     */
    public static boolean mFinishedCopyRes = false;
    /**
     * Broadcast action strings shared with the float-window side; receivers must match these exact
     * values.
     */
    public static final String ACTION_SHOW_FLOAT_VIEW = "action_show_float_view";
    public static final String ACTION_DISMISS_FLOAT_VIEW = "action_dismiss_float_view";
    //来电显示出现异常时的广播action
    public static final String ACTION_SHOW_FLOAT_VIEW_ERROR = "action_show_float_view_error";
    /**
     * Intent extra key paired with ACTION_DISMISS_FLOAT_VIEW or the error action.
     */
    public static final String EXTRA_VIEW_CLOSE_TYPE = "extra_view_close_type";
    //异常种类
    public static final String EXTRA_VIEW_SHOW_ERROR_PHONE_TYPE = "extra_view_show_error_phone_type";

    /**
     * 已打开的PhoneShowBaseActivity列表
     */
    public static ArrayList<PhoneShowBaseActivity> activitieList = new ArrayList<>();


    // 监听选中照片后返回的广播
    public static final String ACTION_SELECTED_PHOTO_CALLBACK = "action_selected_photo_callback";
    // 自定义图铃合一发送开启相册选择界面的intent额外传递数据的key
    public static final String SELECTED_PHOTO_EXTRA = "selected_photo_extra";

    // 发送统计数据的广播事件
    public static final String ACTION_SEND_BURY_DATA = "action_send_bur_data";
    // 发送统计数据广播的额外数据key
    public static final String SEND_BUR_DATA_EXTRA = "send_bur_data_extra";

    // 主动发送在广播app升级的广播
    public static final String ACTION_SEND_APP_UPDATA = "action_send_app_updata";

    // 用于判断是否安装了其他来电秀
    private static String[] PHONESHOW_APPS = {
            "com.huimao.bobo",//小扒
            "com.jiexun.hishow",//今秀
            "com.hongda.ccd",//稗官来电
            "com.syezon.pingke",//品咖来电秀
            "com.qihoo360.contacts",//360来电秀
            "com.tencent.qqpimsecure"//腾讯手机管家
    };

    /**
     * ApplicationContext
     */
    public static Context getApplicationContext() {
        return mContext;
    }

    /**
     * true 当前为测试环境
     */
    public static boolean isMock() {
        // Like the other accessors down to isAppForeground, answers false or null while init has
        // not yet stored mAppInfo, rather than throwing.
        return mAppInfo == null ? false : mAppInfo.isMock();
    }

    /**
     * appid
     */
    public static String getAppid() {
        return mAppInfo == null ? null : mAppInfo.getAppId();
    }

    /**
     * an
     */
    public static String getAn() {
        return mAppInfo == null ? null : mAppInfo.getAn();
    }

    /**
     * product_id
     */
    public static String getProductId() {
        return mAppInfo == null ? null : mAppInfo.getProductId();
    }

    /**
     * channel_id
     */
    public static String getChannelId() {
        return mAppInfo == null ? null : mAppInfo.getChannelId();
    }

    /**
     * baseUrl
     */
    public static String getBaseUrl() {
        return mAppInfo == null ? null : mAppInfo.getBaseUrl();
    }

    /**
     * 客户端是否启动
     */
    public static boolean isClientRunning() {
        return mAppInfo == null ? false : mAppInfo.isClientRunning();
    }

    /**
     * 当前的activity
     */
    public static Activity getCurrentActivity() {
        return mAppInfo == null ? null : mAppInfo.getCurActivity();
    }

    /**
     * 设置客户端是否启动
     */
    public static void setClientRunning(boolean isClientRunning) {
        // Before init this call does nothing, so the running state is not recorded anywhere.
        if (mAppInfo != null) {
            mAppInfo.setClientRunning(isClientRunning);
        }
    }

    /**
     * APP是否在前台
     */
    public static boolean isAppForeground() {
        return mAppInfo == null ? false : mAppInfo.isAppForeground();
    }

    /**
     * PhoneShowAPI初始化
     *
     * @param context
     * @param processType int 当前进程类型
     * @param runnable    Runnable PhoneShowAPI初始化完成后执行的任务
     */
    public static void init(final Context context, final int processType, final Runnable runnable, IAppInfo appInfo) {
        // Both arguments are checked before any static state is touched, so a rejected call leaves
        // a previous init's context and app info in place.
        if (context == null) {
            throw new IllegalArgumentException("PHoneShowAPI init context不能为null");
        }
        if (appInfo == null) {
            throw new IllegalArgumentException("PHoneShowAPI init 必须提供渠道信息");
        }
        // Stored synchronously, before either thread starts, so the accessors work as soon as init
        // returns, even though isInited is set later.
        mAppInfo = appInfo;
        mContext = context.getApplicationContext();
        // True only for the three PROCESS_TYPE constants (1, 3 and 0); any other value skips this
        // helper setup while the rest of init still runs.
        if (processType == PROCESS_TYPE_MAIN || processType == PROCESS_TYPE_FLOAT_VIEW || processType == PROCESS_TYPE_OTHERS) {
            // This thread and the one below run with no ordering between them, so nothing in the
            // second thread may assume FrescoUtils or the request controller is ready.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FrescoUtils.init(context);
                    PhoneShowRequestController.initial(context);
                }
            }).start();
        }

        // Checked synchronously and only in the float-window process; elsewhere haveOtherPhoneShow
        // keeps its default of true.
        if (processType == PROCESS_TYPE_FLOAT_VIEW) {
            haveOtherPhoneShow = InstalledPhoneShow();
        }

        // isInited is set only at the end of the background thread, so checkInitState keeps
        // throwing until that thread has run the caller's runnable.
        if (!isInited) {
            new Thread(new Runnable() {
                public void run() {
                    // 检查存储路径
                    checkAndMkdir(processType);

                    // 初始化分享按钮是否显示的配置
                    isShareBtnVisible = AppPreferences.instance(context.getApplicationContext()).getBoolean("is_share_button_visible", false);
                    // 初始化来电秀窗口拖动的配置
                    isPhoneShowWindowDraggable = AppPreferences.instance(context.getApplicationContext()).getBoolean("is_phone_show_window_draggable", false);
                    // 初始化来电秀窗口拖动是否限制在屏幕的配置
                    isPhoneShowWindowDragScreenLimit = AppPreferences.instance(context.getApplicationContext()).getBoolean("is_phone_show_window_drag_screen_limit", true);

                    PhoneNumberLocManager.getInstance(mContext).initTelNoDB();
                    // The caller's task runs on this background thread and before isInited becomes
                    // true, so calling any checkInitState-guarded method from it throws
                    // IllegalStateException.
                    runnable.run();
                    // Setting the flag before the defaults below is required, because each config
                    // method calls checkInitState and would throw otherwise.
                    isInited = true;

                    // 主进程下的默认配置
                    if (processType == PROCESS_TYPE_MAIN) {
                        // On every init in the main process these calls overwrite the three flags
                        // just loaded, and persist share hidden, drag on and no screen limit.
                        PhoneShowAPIImpl.configShareButtonVisible(false);
                        PhoneShowAPIImpl.configPhoneShowWindowDraggable(true);
                        PhoneShowAPIImpl.configPhoneShowWindowDragScreenLimit(false);
                    }

                }
            }).start();
        }
    }


    /**
     * 检查sdcard，设置根目录
     */
    public static void checkAndMkdir(int processType) {
        // 优先使用download目录
        String dir = null;
        // Picks the storage root in three tiers: the public Downloads directory plus "/phoneshow",
        // else the external storage root plus "/phoneShow", else internal files plus "/phoneShow".
        // For example, an existing Downloads at /sdcard/Download gives /sdcard/Download/phoneshow.
        File downloadsDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        if (downloadsDir != null && downloadsDir.exists()) {
            dir = downloadsDir.getAbsolutePath();
        }
        // 不存在download目录,则使用外部存储根目录，再不行则使用应用内部目录
        if (TextUtils.isEmpty(dir)) {
            File files = Environment.getExternalStorageDirectory();
            if (files != null) {
                dir = files.getAbsolutePath() + "/phoneShow";
                FileConstant.setRootFilePath(dir);
            } else {
                // Reached only when getExternalStorageDirectory returns null; if getFilesDir is
                // also null, no root path is set.
                File file = mContext.getFilesDir();
                if (file != null) {
                    dir = file.getAbsolutePath() + "/phoneShow";
                    FileConstant.setRootFilePath(dir);
                }
            }
        } else {
            // The Downloads branch uses lowercase "phoneshow", while the other two branches use
            // "phoneShow"; these are distinct directories on case-sensitive storage.
            dir = dir + "/phoneshow";
            FileConstant.setRootFilePath(dir);
        }
    }

    /**
     * 本地已有资源检查&存储
     *
     * @param context
     */
    public static void checkAndMoveResource(final Context context, String newResPath) {
        // getExternalCacheDir can return null when external storage is unavailable; MoveTask
        // checks for that and still reports completion.
        File dirFile = context.getExternalCacheDir();
        // Copying runs on its own thread and the method returns at once; callers learn it has
        // finished through mFinishedCopyRes or the "copy_res_finished" broadcast.
        new Thread(new MoveTask(dirFile, newResPath)).start();
    }

    /**
     * 复制本地资源的线程
     */
    private static class MoveTask implements Runnable {
        /**
         * Source directory scanned for entries accepted by CallShowResFilter; each entry is copied
         * under newResPath with its own name.
         */
        private File oldDirFile;
        private String newResPath;

        public MoveTask(File dirFile, String path) {
            this.oldDirFile = dirFile;
            this.newResPath = path;
        }

        @Override
        public void run() {
            // 将来电秀中的资源复制到新目录中
            if (oldDirFile != null && oldDirFile.exists() && oldDirFile.isDirectory()) {
                // Locks on the File instance built for this call, so it only serialises threads
                // that share that exact object.
                synchronized (oldDirFile) {
                    File[] oldFiles = oldDirFile.listFiles(new CallShowResFilter());
                    if (oldFiles != null && oldFiles.length > 0) {
                        for (File file : oldFiles) {
                            File newFile = new File(newResPath, file.getName());
                            try {
                                // A failed entry is logged and the loop moves on, so one bad
                                // directory does not stop the rest from being copied.
                                FileUtils.copyDirectory(file, newFile, true, true);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Set, and the broadcast sent, even when the source is missing or empty or some copies
            // failed, so it signals that the attempt ended, not that files arrived.
            mFinishedCopyRes = true;
            Intent intent = new Intent();
            intent.setAction("copy_res_finished");
            // The broadcast is skipped when no context has been stored yet, but mFinishedCopyRes
            // is still set.
            if (mContext != null) mContext.sendBroadcast(intent);
        }
    }

    /**
     * APP传入的context
     */
    public static void initContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("PHoneShowAPI init context不能为null");
        }
        // An Application is already the application-level context and is kept as is; any other
        // context is reduced to its application context so no Activity is held statically.
        if (context instanceof Application) {
            mContext = context;
        } else {
            mContext = context.getApplicationContext();
        }
    }


    /**
     * 设置来电秀窗口拖动是否限制在屏幕内
     *
     * @param isPhoneShowWindowDragScreenLimit 是否限制拖动范围
     */
    public static void configPhoneShowWindowDragScreenLimit(boolean isPhoneShowWindowDragScreenLimit) {
        // Updates the in-memory flag and persists it under the key init reads back. Unlike the
        // getter below, the query method for this flag does not call checkInitState.
        checkInitState();
        PhoneShowAPIImpl.isPhoneShowWindowDragScreenLimit = isPhoneShowWindowDragScreenLimit;
        AppPreferences.instance(getApplicationContext()).putBoolean("is_phone_show_window_drag_screen_limit", isPhoneShowWindowDragScreenLimit);
    }

    /**
     * 查询是否限制悬浮窗口拖动范围在屏幕内
     */
    public static boolean isPhoneShowWindowDragScreenLimit() {
        return isPhoneShowWindowDragScreenLimit;
    }

    /**
     * 设置来电秀窗口是否可以拖动
     *
     * @param isCanDraggable
     */
    public static void configPhoneShowWindowDraggable(boolean isCanDraggable) {
        // Same pattern as the other config methods: the field changes immediately and
        // AppPreferences stores the value for the next init.
        checkInitState();
        PhoneShowAPIImpl.isPhoneShowWindowDraggable = isCanDraggable;
        AppPreferences.instance(getApplicationContext()).putBoolean("is_phone_show_window_draggable", isCanDraggable);
    }

    /**
     * 是否可以拖动来电秀预览窗口
     */
    public static boolean isPhoneShowWindowDraggable() {
        checkInitState();
        return isPhoneShowWindowDraggable;
    }

    /**
     * 设置是否显示“分享”按钮
     *
     * @param showFlag
     */
    public static void configShareButtonVisible(boolean showFlag) {
        // Persisted under "is_share_button_visible", the key init loads with a default of false.
        checkInitState();
        PhoneShowAPIImpl.isShareBtnVisible = showFlag;
        AppPreferences.instance(getApplicationContext()).putBoolean("is_share_button_visible", showFlag);
    }

    /**
     * 分享按钮是否显示
     */
    public static boolean isShareButtonVisible() {
        checkInitState();
        return isShareBtnVisible;
    }

    /**
     * 配置是否打印日志
     *
     * @param debug
     */
    public static void configDebugLogEnable(boolean debug) {
        // Does not call checkInitState, so logging can be switched on before init.
        Logger.setEnabled(debug);
    }

    /**
     * 配置APP的渠道号
     *
     * @param channel
     */
    public static void configChannel(String channel) {
        // A null channel is ignored and the previous URLConfig.channel is kept.
        checkInitState();
        if (channel != null) {
            URLConfig.channel = channel;
        }
    }

    /**
     * 配置当前用户的身份信息
     *
     * @param userInfo
     */
    public static void configUserMap(Map<String, String> userInfo) {
        checkInitState();
        if (userInfo != null) {
            // Merges into the existing map: keys already present are overwritten, and keys absent
            // from userInfo are kept from earlier calls.
            URLConfig.userInfo.putAll(userInfo);
        }
    }

    /**
     * 查询当前设置的铃声
     */
    public static ThemeDetailInfo getCurrentTheme() {
        checkInitState();
        // Returns whatever ThemeHelper reports as in use; callers should handle null.
        return ThemeHelper.getInstance().findUse();
    }

    /**
     * 停用个性铃声
     */
    public static void disablePhoneShow() {
        checkInitState();
        ThemeHelper.getInstance().closeTheme();
    }

    /**
     * 创建单图铃声
     *
     * @param themeName
     * @param themeDescription
     * @param posterPath
     * @param imagePic
     * @return
     */
    public static ThemeDetailInfo createSingleImageToTheme(String themeName, String themeDescription, String posterPath, final String imagePic) {
        // Creates a custom theme from one image. The poster is kept as a URL when it is one;
        // otherwise it points to poster.jpg inside the new theme directory. Returns null if
        // building or unzipping fails.
        checkInitState();
        ThemeDetailInfo builderTheme = null;
        ThemeDetailInfo info = new ThemeDetailInfo();
        // A fresh random UUID names the theme directory, so repeated calls never unzip into the
        // same folder.
        info.uuid = UUID.randomUUID().toString();
        info.name = themeName;
        info.description = themeDescription;
        info.poster = URLUtil.isNetworkUrl(posterPath) ? posterPath : CacheUtil.getThemePath(info.uuid) + "/poster.jpg";
        info.isCustom = ThemeDetailInfo.STATE_TRUE;
        // ThemeBuilder returns the path of a built package, or null on failure; null skips
        // straight to returning null.
        String destFile = convertSingleImageToTheme(imagePic);
        if (destFile != null) {
            if (ZipUtils.unzip(destFile, CacheUtil.getThemePath(info.uuid))) {
                if (!URLUtil.isNetworkUrl(posterPath)) {
                    // The built package is deleted here only when the poster is local; with a
                    // network poster the package file is left on disk.
                    new File(destFile).delete();
                    try {
                        // A copy failure is only logged, and the theme is still returned with a
                        // poster path that may not exist.
                        FileUtils.copy(new File(posterPath), new File(info.poster));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                builderTheme = info;
            } else {
                // On unzip failure the package file is removed and builderTheme stays null.
                new File(destFile).delete();
            }
        }
        return builderTheme;
    }

    /**
     * 创建多图铃声
     *
     * @param themeName
     * @param themeDes
     * @param posterPath
     * @param singleImg
     * @return
     */
    public static ThemeDetailInfo createMultiImageToTheme(String themeName, String themeDes, String posterPath, ParamsMultiImage singleImg) {
        checkInitState();
        ThemeDetailInfo info = new ThemeDetailInfo();
        info.uuid = UUID.randomUUID().toString();
        info.name = themeName;
        info.description = themeDes;
        // An empty or null poster path gives a theme with no poster, and the copy below is
        // skipped.
        if (!TextUtils.isEmpty(posterPath)) {
            info.poster = URLUtil.isNetworkUrl(posterPath) ? posterPath : CacheUtil.getThemePath(info.uuid) + "/poster.jpg";
        } else {
            info.poster = null;
        }
        info.isCustom = ThemeDetailInfo.STATE_TRUE;
        String destFile = convertMultiImageToTheme(singleImg);
        // Short-circuits on a null package path, so unzip is never called with null; either
        // failure returns null.
        if (destFile != null && ZipUtils.unzip(destFile, CacheUtil.getThemePath(info.uuid))) {
            // URLUtil.isNetworkUrl is false for null or empty input, so a theme without a poster
            // still deletes its package file here.
            if (!URLUtil.isNetworkUrl(posterPath)) {
                FileUtils2.deleteFile(destFile);
                // 没有海报时不复制
                if (!TextUtils.isEmpty(posterPath)) {
                    try {
                        FileUtils.copy(new File(posterPath), new File(info.poster));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return info;
        }
        return null;
    }

    /**
     * 创建多图铃声
     *
     * @param themeName
     * @param themeDes
     * @param posterPath
     * @param imgPaths
     * @return
     */
    public static ThemeDetailInfo createMultiImageToTheme(String themeName, String themeDes, String posterPath, List<String> imgPaths) {
        checkInitState();
        // Adapts a plain list of image paths into looping ParamsMultiImage with an empty audio
        // file, then delegates to the overload above.
        ParamsMultiImage p = new ParamsMultiImage(imgPaths);
        p.setLoop(true);
        p.setAudioFile("");
        return createMultiImageToTheme(themeName, themeDes, posterPath, p);
    }

    /**
     * 创建视频铃声
     *
     * @param themeName
     * @param themeDes
     * @param posterPath
     * @param p
     * @return
     */
    public static ThemeDetailInfo createVideoToTheme(String themeName, String themeDes, String posterPath, ParamsVideo p) {
        checkInitState();
        // Same flow as the single-image method, but the caller supplies the full ParamsVideo, so
        // looping and audio settings are theirs.
        ThemeDetailInfo info = new ThemeDetailInfo();
        info.uuid = UUID.randomUUID().toString();
        info.name = themeName;
        info.description = themeDes;
        info.poster = URLUtil.isNetworkUrl(posterPath) ? posterPath : CacheUtil.getThemePath(info.uuid) + "/poster.jpg";
        info.isCustom = ThemeDetailInfo.STATE_TRUE;
        String destFile = convertVideoToTheme(p);
        if (destFile != null && ZipUtils.unzip(destFile, CacheUtil.getThemePath(info.uuid))) {

            // As in the image methods, the package is deleted and the poster copied only for a
            // local poster path.
            if (!URLUtil.isNetworkUrl(posterPath)) {
                new File(destFile).delete();
                try {
                    FileUtils.copy(new File(posterPath), new File(info.poster));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return info;
        }
        return null;
    }

    /* ----------------清理缓存---------------- */

    /**
     * 缓存清理
     */
    public static void clearCacheTheme() {
        // Shortcut that always deletes files as well as history.
        clearThemeCache(true);
    }

    /**
     * 清理主题相关缓存，包括历史记录及缓存下载目录下的资源（当前使用的主题除外）
     * <p>
     * <strong>非特殊需求，建议使用{@link #clearCacheTheme()}</strong>
     *
     * @param isDeleteFile 是否需要删除文件
     */
    public static void clearThemeCache(boolean isDeleteFile) {
        checkInitState();
        // 删除DB信息前，先拿到当前使用的
        List<String> filterSet = new ArrayList<>();
        // 清理缓存数据
        if (isDeleteFile) {
            // Only the directory of the theme currently in use is added to the kept list, so every
            // other entry under the download cache path is removed.
            ThemeDetailInfo use = ThemeHelper.getInstance().findUse();
            if (use != null) {
                String currentUsePath = CacheUtil.getThemePath(use.uuid);
                File currentUseFile = new File(currentUsePath);
                filterSet.add(currentUseFile.getAbsolutePath());
            }
            FileUtils.delAllFile(CacheUtil.getCacheDownloadPath(), filterSet);
        }

        // History is cleared even when isDeleteFile is false, which leaves the theme files on
        // disk.
        ThemeHelper.getInstance().clearHistory();
    }

    /**
     * 清空自定义铃声的历史记录
     * <p>
     * <strong>非特殊需求，建议使用{@link #clearCacheTheme()}</strong>
     *
     * @param isDeleteFile 是否删除文件
     */
    public static void clearCustomThemeCache(boolean isDeleteFile) {
        checkInitState();
        // 删除DB信息前，先拿到当前使用的
        List<String> filterSet = new ArrayList<>();
        // 清理缓存数据
        if (isDeleteFile) {
            ThemeDetailInfo use = ThemeHelper.getInstance().findUse();
            if (use != null) {
                String currentUsePath = CacheUtil.getThemePath(use.uuid);
                File currentUseFile = new File(currentUsePath);
                filterSet.add(currentUseFile.getAbsolutePath());
            }
            // Each custom history theme directory is added to the same kept list as the current
            // theme, so these directories are spared while other downloaded entries are deleted.
            List<ThemeDetailInfo> allCustomHistories = ThemeHelper.getInstance().findHistoryCustomAll();
            if (ArrayUtil.isNotEmpty(allCustomHistories)) {
                for (ThemeDetailInfo info : allCustomHistories) {
                    String path = CacheUtil.getThemePath(info.uuid);
                    File file = new File(path);
                    filterSet.add(file.getAbsolutePath());
                }
            }
            FileUtils.delAllFile(CacheUtil.getCacheDownloadPath(), filterSet);
        }

        // Only the custom history records are cleared here; the general history is not touched.
        ThemeHelper.getInstance().clearCustomHistory();
    }


    /**
     * Wraps a video path as a looping, muted package with an empty audio file. Like each convert
     * helper, it returns ThemeBuilder's package path, or null on failure.
     */
    private static String convertVideoToTheme(String videoFile) {
        ParamsVideo ps = new ParamsVideo(videoFile);
        ps.setLoop(true);
        ps.setAudioFile("");
        ps.setEnableAudio(false);
        String destFile = ThemeBuilder.build(ps);
        return destFile;
    }

    private static String convertVideoToTheme(ParamsVideo ps) {
        String destFile = ThemeBuilder.build(ps);
        return destFile;
    }

    /**
     * Single-image variant with looping on and an empty audio file; the String-based create method
     * uses the ParamsSingleImage built here.
     */
    private static String convertSingleImageToTheme(String imagePath) {
        ParamsSingleImage ps = new ParamsSingleImage(imagePath);
        ps.setLoop(true);
        ps.setAudioFile("");
        String destFile = ThemeBuilder.build(ps);
        return destFile;
    }

    private static String convertSingleImageToTheme(ParamsSingleImage ps) {
        String destFile = ThemeBuilder.build(ps);
        return destFile;
    }

    /**
     * Multi-image variant that builds looping parameters with an empty audio file from the path
     * list.
     */
    private static String convertMultiImageToTheme(List<String> imagePaths) {
        ParamsMultiImage ps = new ParamsMultiImage(imagePaths);
        ps.setLoop(true);
        ps.setAudioFile("");
        String destFile = ThemeBuilder.build(ps);
        return destFile;
    }

    private static String convertMultiImageToTheme(ParamsMultiImage ps) {
        String destFile = ThemeBuilder.build(ps);
        return destFile;
    }

    public static void checkInitState() {
        // Guards most public operations. It throws until the init background thread has finished
        // the caller's runnable and set isInited.
        if (!isInited) {
            throw new IllegalStateException("请先调用PhoneShowAPI.init进行初始化");
        }
    }

    /**
     * 检测是否安装了以下第三方来电秀
     * 1. 小扒  com.huimao.bobo
     * 2. 品咖来电秀 com.syezon.pingke
     * 3. 稗官来电 com.hongda.ccd
     * 4. 今秀 com.jiexun.hishow
     * 5. 360来电秀 com.qihoo360.contacts
     * 6. 腾讯手机管家 com.tencent.qqpimsecure
     *
     * @param context
     * @return true 未安装上述任何一个, false 至少安装了其中一个
     */
    private static boolean checkNoDelayShow(Context context) {
        List<String> apps = getCustomInstallAppInfo(context);
        // Returns true only if none of the six packages appears among the user-installed packages.
        // Any single match makes the result false.
        return !(apps.contains("com.huimao.bobo") ||
                apps.contains("com.jiexun.hishow") ||
                apps.contains("com.hongda.ccd") ||
                apps.contains("com.syezon.pingke") ||
                apps.contains("com.qihoo360.contacts") ||
                apps.contains("com.tencent.qqpimsecure"));
    }

    /**
     * 获得非系统应用的包名
     *
     * @param context
     * @return
     */
    private static List<String> getCustomInstallAppInfo(Context context) {
        ArrayList<String> appInfos = new ArrayList<String>();
        try {
            // Lists packages visible to PackageManager; any exception is logged and yields the
            // packages collected so far, possibly none.
            List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(
                    PackageManager.GET_ACTIVITIES);
            // 获取非系统装的程序
            for (PackageInfo p : packageInfos) {
                // Keeps only packages whose application is not flagged FLAG_SYSTEM.
                if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    appInfos.add(p.packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appInfos;
    }

    /**
     * 该应用程序是否已经安装
     *
     * @param pkgName
     * @return
     */
    public static boolean isPkgInstalled(String pkgName) {
        PackageInfo packageInfo = null;
        try {
            // Uses the stored mContext, so init or initContext must have run. An absent package
            // raises NameNotFoundException, which is logged and turned into false.
            packageInfo = mContext.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * 是否安装了其他来电秀
     *
     * @return
     */
    private static boolean InstalledPhoneShow() {
        // Stops at the first installed package from PHONESHOW_APPS, so at most one lookup fails
        // fast and the rest are skipped.
        for (String pkg : PHONESHOW_APPS) {
            if (isPkgInstalled(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取是否安装任意来电秀
     *
     * @return
     */
    public static boolean getHaveOtherPhoneShow() {
        // Answers from the value computed at float-process init; in other processes it stays true.
        return haveOtherPhoneShow;
    }


    /**
     * 返回到指定的activity，将后续有的activity清除
     */
    public static void backToActivity(Class<? extends PhoneShowBaseActivity> clazz) {
        // Walks activitieList in order and compares class names. Once an entry of clazz is seen,
        // each later entry of another class is finished and removed. For example, [A, B, C, D]
        // with clazz B leaves [A, B] after finishing C and D.
        if (clazz != null) {
            Iterator<PhoneShowBaseActivity> iterator = activitieList.iterator();
            boolean isFind = false;
            while (iterator.hasNext()) {
                PhoneShowBaseActivity activity = iterator.next();
                if (activity.getClass().getName().equals(clazz.getName())) {
                    isFind = true;
                } else if (isFind) {
                    activity.finish();
                    // Removal goes through the iterator, which keeps the loop valid while the list
                    // shrinks. Entries of clazz itself are never removed, even after the first
                    // match.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 通过广播发送统计数据
     */
    public static void sendBuryData(Context context, EventStatistics data) {
        // A null context or payload sends nothing, without an error.
        if (data == null || context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_SEND_BURY_DATA);
        // The whole EventStatistics object travels as the single extra under SEND_BUR_DATA_EXTRA;
        // receivers read it back with that key.
        intent.putExtra(SEND_BUR_DATA_EXTRA, data);
        context.sendBroadcast(intent);
    }

    /**
     * 事件统计的容器类
     */
    public static class EventStatistics implements BaseDomain {
        public static final String BROADCAST_ACTION_NAME = "broad_cast_action_name";
        //判断主题View对用户是否可见
        public final static String CURRENT_FRAGMET_SHOW_TO_USER = "current_fragment_show_to_user";

        //button显示
        public static final String ACTION_ONKEY_SET_BUTTON_SHOW = "action_onekey_set_button_show";
        //ButtonView与主題List的位置
        public static final String ONEKEY_SET_SHOW_POSITION = "onekey_set_show_position";
        //一键设置跳转
        public static final String ACTION_ONEKEY_SET_JUMP = "action_onekey_set_jump";
        //主題設置
        public static final String ACTION_PHONE_SHOW_SETTING_THEME = "action_phone_show_setting_theme";
        //更多按钮
        public static final String ACTION_PHONE_SHOW_CLICK_MORE = "action_phone_show_click_more";
        //My_PhoneShowActivity跳转MINE_ACTIVITY
        public static final String ACTION_My_PHONE_SHOW__INTO_MINEACTIVITY = "action_my_phone_show_into_mineactivity";
        //PhoneShow_MINE_ACTIVITY中跳转权限界面
        public static final String ACTION_PHONE_SHOW_MINEACTIVITY__INTO_PERMISSION = "action_phone_show_mineactivity_into_permission";
        //home 中跳转用户权限界面
        public static final String ACTION_PHONE_SHOW_HOME__INTO_PERMISSION = "action_phone_show_home_into_permission";

        //home中跳转联系我们界面
        public static final String ACTION_CLICK_CONTACT_US_TO_CONTACTUSACTIVITY = "action_click_contact_us_to_contactusactivity";


        //权限界面跳转成功与否
        public static final String PERMISSION_JUMP_RESULT = "permission_jump_result";
        //权限界面是否点击跳转
        public static final String IS_INITIIATIVE = "is_initiative";
        //我的来电秀左上角显示
        public static final String HOME_TITTLE_COLUMNS_NAME = "home_tittle_columns_names";
        //分类主题 显示
        public static final String SET_THEME_LOC = "set_theme_loc";
        //试用主题显示
        public static final String ACTION_SELECTE_THEME_COLUMNS = "select_theme_columns";

        //铃声试用统计
        public static final String ACTION_PHONE_SHOW_PREVIEW_THEME = "action_phone_show_preview_theme";
        //个性设置主题页面
        public static final String ACTION_PHONE_SHOW_HOME_ACTIVITY_ENTER = "action_phone_show_home_activity_enter";
        public static final String ACTION_PHONE_SHOW_HOME_ACTIVITY_EXIT = "action_phone_show_home_activity_exit";
        //守护服务拉起来电秀服务
        public static final String DAEMONSERVICE_PULL_CALLSHOWSERVICE = "daemservice_pull_callshowservice";
        //广播拉起服务
        public static final String BROAD_CAST_PULL_CALLSHOWSERVICE = "broad_cast_pull_callshowservice";
        //关闭主题
        public static final String ACTION_PHONE_SHOW_SHUTDOWN_THEME = "action_phone_show_shutdown_theme";
        //启动接口参数
        public static final String EXTRA_PHONE_NUMBER = "extra_phone_number";
        //启动接口统计
        public static final String ACTION_PHONE_SHOW_CALL_AND_SHOW = "action_phone_show_call_and_show";
        public static final String ACTION_PHONE_SHOW_CALL_RINGING = "action_phone_show_call_ringing";
        public static final String ACTION_PHONE_SHOW_CALL_OFFHOOK = "action_phone_show_call_offhook";
        public static final String ACTION_PHONE_SHOW_CALL_IDLE = "action_phone_show_call_idle";
        //windowManager没有显示
        public static final String ACTION_PHONE_SHOW_CALL_IDLE_AND_OFFHOOK = "action_phone_show_call_idle_and_offhook";
        //外拨状态弹窗消失
        public static final String WINDOW_DISAPPEAR = "window_disappear";
        //主题统计参数
        public static final String EXTRA_THEME_NAME = "extra_theme_name";
        public static final String EXTRA_THEME_TYPE = "extra_theme_type";

        //征询提示框是否出现过
        public static final String ACTION_PERMISSION_FRAGMENT_SHOW_TO_USER = "action_permission_fragment_show_to_user";

        public static final String EXTRA_THEME_UUID = "extra_theme_uuid";

        /**
         * Action the statistics receiver dispatches on, usually one of the constants above.
         */
        private String action;  // 发送广播的action
        /**
         * Starts as an empty map so getData never hits null. A map passed to the constructor is
         * stored as the same object, so later changes by the caller show through.
         */
        private Map<String, Object> datas = new HashMap<>();

        public EventStatistics(String action) {
            this(action, null);
        }

        /**
         * A null map keeps the empty default.
         */
        public EventStatistics(String action, Map<String, Object> datas) {
            this.action = action;
            if (datas != null) {
                this.datas = datas;
            }
        }

        public String getAction() {
            return action;
        }

        /**
         * Returns null for a key that was never put, same as for a key stored with a null value.
         */
        public Object getData(String key) {
            return datas.get(key);
        }

    }

    /**
     * 接受主页被创建的消息
     */
    public static class EventHomeActivityCreated implements BaseDomain {

        /**
         * Public field carrying the activity that was created, for whoever receives this event.
         */
        public Activity activity;

        public EventHomeActivityCreated(Activity activity) {
            this.activity = activity;
        }

    }

    /**
     * 获取默认的分享根 url
     */
    public static String getDefaultShareRoot(String defaultValue) {
        // Falls back to defaultValue both before init and when the host returns an empty string.
        // For example, an empty share root with defaultValue "x" returns "x".
        String ret = mAppInfo == null ? defaultValue : mAppInfo.getDefaultShareRoot();
        if (StringUtils.isEmpty(ret)) {
            return defaultValue;
        }
        return ret;
    }

    /**
     * 获取默认具体广告的根网址
     */
    public static String getDefaultAdvUrl(String defaultValue) {
        // Same two-step fallback as getDefaultShareRoot, using the host's advertising root
        // instead.
        String ret = mAppInfo == null ? defaultValue : mAppInfo.getDefaultAdvUrl();
        if (StringUtils.isEmpty(ret)) {
            return defaultValue;
        }
        return ret;
    }

}
