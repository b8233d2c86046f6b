/*
 * Sets a phone show, and optionally its ringtone, as the user's local show, starting from either a
 * NetShowBean or a SmartCallInfo. A SmartCallInfo that is not the user's own work and is free or
 * has ispay "0" first goes through an order request. For a non-free one, a pay-type dialog comes
 * before that request, and onPaySuccess continues into doAfterPayed. doAfterPayed builds the
 * download items. It then either sets the show at once from files already present, or starts a
 * DownloadGroup whose DownloadCallback events, matched by identity against curDownloadAble, report
 * progress and finally build and store the show. The target-file fields and saveFiles are filled
 * while the download lists are built, so that must happen before the cache checks and result
 * assembly read them. Download-driven listener calls are posted to the main thread through a weak
 * reference.
 */
package com.iflytek.phoneshow.detail;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.common.localring.internal.LocalRingtoneSetter;
import com.iflytek.common.localring.internal.RingtoneSetListener;
import com.iflytek.common.executor.TaskExecutor;
import com.iflytek.common.system.CacheDirManager;
import com.iflytek.common.system.CacheDirManager.CacheResult;
import com.iflytek.common.system.NetworkUtils;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.FileUtils2;
import com.iflytek.utility.StringUtils;
import com.iflytek.common.util.UrlFileNameHelper;
import com.iflytek.http.downloader.DownloadCallback;
import com.iflytek.http.downloader.DownloadExtra;
import com.iflytek.http.downloader.DownloadGroup;
import com.iflytek.http.downloader.DownloadItem;
import com.iflytek.http.downloader.DownloadManager;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.dialog.BaseDialog;
import com.iflytek.phoneshow.dialog.PayDialogLogic;
import com.iflytek.phoneshow.dialog.TwoSelectionDialog;
import com.iflytek.phoneshow.helper.FrescoCompatThirdImageLoaderCache;
import com.iflytek.phoneshow.helper.ThemeShowHelper;
import com.iflytek.phoneshow.helper.ThumbHelper;
import com.iflytek.phoneshow.module.pay.MVOrderInfo;
import com.iflytek.phoneshow.module.pay.MVOrderInfoResult;
import com.iflytek.phoneshow.module.res.SmartCallInfo;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.pay.BasePayPresenter;
import com.iflytek.phoneshow.pay.PayPresenterFactory;
import com.iflytek.phoneshow.services.download.PhoneShowResDownloadItem;
import com.iflytek.phresanduser.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SetLocalShowPresenter extends BaseNeedLoginPresenter implements DownloadCallback, BasePayPresenter.OnPayListener {
    // 设置作品给外面
    public interface OnSetLocalShowListener {

        /**
         * Sent at most once per setLocalShow call, because hasNotifyStart is reset there and set
         * on the first matching start event.
         */
        public void onDownloadStarted(SetLocalShowPresenter presenter, Object userData);

        /**
         * progress is a percentage that never goes down within one request; see
         * onComDownloadProgress.
         */
        public void onDownloadProgress(SetLocalShowPresenter presenter, Object userData, int progress);

        public void onDownloadSuccess(SetLocalShowPresenter presenter, Object userData);

        public void onGetOrderInfo(SetLocalShowPresenter presenter, MVOrderInfo orderInfo);

        public void onPaySuccess(SetLocalShowPresenter presenter, MVOrderInfo orderInfo);

        /**
         * downloadFailed is true only when it comes from onComDownloadError. hasRing receives the
         * setRing flag of the current request. successed reflects the UserManager.setLocalShow
         * result and, on the cached NetShowBean path with a ring file, also the ringtone result.
         */
        public void onSetLocalShowResult(SetLocalShowPresenter presenter, Object userData, boolean downloadFailed, boolean successed,
                boolean hasRing);
    }

    /**
     * Only assigned in clean(), which fetches the DownloadManager singleton the first time it runs
     * and cancels the current group on later runs; doTask uses this field to start downloads.
     */
    private DownloadManager downloadManager;

    private FragmentActivity activity;
    /**
     * Local resource files gathered by initSmartCallDownloadList; after a download completes they
     * are turned into the stored show. Cleared by the SmartCallInfo entry and by cancel(), not by
     * the NetShowBean entry.
     */
    private List<File> saveFiles = new ArrayList<File>();
    /**
     * Target ringtone file, chosen while a download list is built; null means no ringtone is
     * involved in this request.
     */
    private File ringSaveFile = null;
    /**
     * Target cover file under path, set by initSmartCallDownloadList and written by the cache
     * checks when the thumbnail is already cached.
     */
    private File thumbSaveFile = null;
    /**
     * Copied from smartCallInfo.type by the SmartCallInfo entry and used only when the show is
     * assembled after a download.
     */
    private String localShowType;
    private boolean setRing = false;
    /**
     * Each setLocalShow entry sets one of smartCallInfo and netShowBean and nulls the other, so
     * later steps branch on which is non-null.
     */
    private SmartCallInfo smartCallInfo;
    private NetShowBean netShowBean;
    /**
     * True when a NetShowBean with a scid needs its resource files checked and downloaded; false
     * for a local show that only needs its ringtone.
     */
    private boolean netshowDownloadRes;

    /**
     * Bound to the main looper, so callbacks from download and executor threads reach the listener
     * on the main thread.
     */
    private Handler handler;
    /**
     * Held weakly so this presenter does not keep the listener alive; when it has been collected,
     * download callbacks cancel the download instead of reporting.
     */
    private WeakReference<OnSetLocalShowListener> lRef;
    private boolean hasNotifyStart = false;

    /**
     * The group started by doTask; every DownloadCallback compares its argument against this by
     * identity and ignores events from older groups.
     */
    private DownloadGroup curDownloadAble = null;
    /**
     * Directory that all downloaded and copied files are saved under.
     */
    private String path;
    private Object userData;
    /**
     * Highest percentage reported so far, reset by clean().
     */
    private int downloadPercent = 0;
    /**
     * Created lazily for a pay type and replaced when the user picks a different type; onResume
     * and onDestroy forward to it.
     */
    private BasePayPresenter payPresenter;
    private PostSetPresenter postSetPresenter;
    /**
     * When true, the payment branch is skipped and the flag is also passed to requestOrderInfo.
     */
    private boolean isMyWork;

    /**
     * userData is passed back unchanged in every listener call, so the caller can tell which item
     * a result belongs to.
     */
    public SetLocalShowPresenter(String path, OnSetLocalShowListener listener, Object userData, String pageTag, boolean isMyWork) {
        super(pageTag);

        this.path = path;
        handler = new Handler(Looper.getMainLooper());
        lRef = new WeakReference<SetLocalShowPresenter.OnSetLocalShowListener>(listener);
        this.userData = userData;
        this.isMyWork = isMyWork;
    }

    /**
     * Entry for a NetShowBean. Without a scid the show must already exist locally: with no
     * ringtone it is stored at once and reported synchronously, and with a ringtone it goes
     * through doAfterPayed to fetch the ring. With a scid its resources may need downloading.
     */
    public void setLocalShow(FragmentActivity activity, NetShowBean localShow, boolean setRing) {
        if (localShow == null || activity == null) {
            return;
        }

        // Destroys any pay presenter from an earlier request before this one replaces the shared
        // fields.
        onDestroy();

        ringSaveFile = null;
        thumbSaveFile = null;
        this.activity = activity;
        this.smartCallInfo = null;
        this.netShowBean = localShow;
        this.setRing = setRing;
        hasNotifyStart = false;

        OnSetLocalShowListener l = lRef.get();

        if (StringUtils.isEmpty(localShow.scid)) {
            if (!localShow.isLocalShowExists()) {
                Toast.makeText(activity, "作品文件已经被删除", Toast.LENGTH_LONG).show();
                return;
            }
            // The listener gets the result directly here, on the calling thread, with
            // downloadFailed false.
            if (!setRing) {
                boolean ret = UserManager.getInstance(getContext()).setLocalShow(localShow);
                if (l != null) {
                    l.onSetLocalShowResult(this, userData, false, ret, setRing);
                }
            } else {
                netshowDownloadRes = false;
                doTaskWhenLogin(false);
            }
        } else {
            // Calls doTaskWhenLogin directly; because smartCallInfo was nulled above, the payment
            // branch is skipped and doAfterPayed runs.
            netshowDownloadRes = true;
            doTaskWhenLogin(false);
        }
    }

    /**
     * Entry for a SmartCallInfo. rsurl must be non-empty because later steps size lists from it
     * and read rsurl.get(0); activity is not checked here.
     */
    public void setLocalShow(FragmentActivity activity, SmartCallInfo smartCallInfo, boolean setRing) {
        if (smartCallInfo == null || ArrayUtil.isEmpty(smartCallInfo.rsurl)) {
            return;
        }

        onDestroy();

        saveFiles.clear();
        ringSaveFile = null;
        thumbSaveFile = null;
        this.activity = activity;
        this.smartCallInfo = smartCallInfo;
        this.netShowBean = null;
        this.setRing = setRing;
        hasNotifyStart = false;
        this.localShowType = smartCallInfo.type;

        // Stops a group still running from an earlier request so its files do not mix into the new
        // saveFiles.
        if (curDownloadAble != null) {
            DownloadManager.getInstance().cancelGroup(curDownloadAble);
            curDownloadAble = null;
        }

        // Goes through the base class's checkAndLogin instead of calling doTaskWhenLogin directly
        // as the NetShowBean entry does.
        checkAndLogin();
    }

    /**
     * Stores the show and, when hasRing is set and the ring file exists, also sets it as the
     * ringtone. The result is reported synchronously to the listener.
     */
    private void setLocalShowAndRingUseNetshowBean(NetShowBean netShowBean, boolean hasRing) {
        String ringPath = netShowBean.ringPath;

        // One-element array so the anonymous RingtoneSetListener can write back a result; it
        // starts at 0, so it counts as success unless onRingtoneSetFailed runs.
        final int[] numArray = new int[1];
        final OnSetLocalShowListener l = lRef.get();
        if (hasRing && ringPath != null && new File(ringPath).exists()) {
            boolean ret = UserManager.getInstance(getContext()).setLocalShow(netShowBean);

            String name = netShowBean.name;
            if (StringUtils.isEmpty(name)) {
                name = "嗨宝来电";
            }

            LocalRingtoneSetter setLocalRing = new LocalRingtoneSetter(activity, ringPath, name, new RingtoneSetListener() {

                @Override
                public void onRingtoneSetSuccess(int ringtoneType, String ringtoneFilePath, String ringtoneName) {
                    numArray[0] = 0;
                }

                @Override
                public void onRingtoneSetFailed(int ringtoneType, String ringtoneFilePath, String ringtoneName) {
                    numArray[0] = 1;
                }
            });

            // run() is called directly on the current thread and numArray is read right after, so
            // only a callback made during run() affects the result.
            setLocalRing.run();

            if (l != null) {
                // Parses as ret & (numArray[0] == 0); the result is true only when both the show
                // was stored and the ringtone did not report failure.
                l.onSetLocalShowResult(this, userData, false, ret & numArray[0] == 0, setRing);
            }
        } else {
            boolean ret = UserManager.getInstance(getContext()).setLocalShow(netShowBean);
            if (l != null) {
                l.onSetLocalShowResult(this, userData, false, ret, setRing);
            }
        }
    }

    @Override
    protected Context getContext() {
        return activity;
    }

    /**
     * Cancels the current group, or on the first call only obtains the DownloadManager, then
     * cancels any pending post-set request and forgets the target files. saveFiles and
     * curDownloadAble are left as they are.
     */
    @Override
    protected void clean() {
        if (downloadManager != null) {
            downloadManager.cancelGroup(curDownloadAble);
        } else {
            downloadManager = DownloadManager.getInstance();
        }

        if (postSetPresenter != null) {
            postSetPresenter.cancel();
        }
        ringSaveFile = null;
        thumbSaveFile = null;

        downloadPercent = 0;
    }

    /**
     * The name comes from the resized thumbnail URL plus ".jpg", so it matches the item name
     * initSmartCallDownloadList gives the thumbnail download.
     */
    private static final String getThumbSaveName(Context context, String originalUrl) {
        String url = getThumbUrl(context, originalUrl);
        String thumbName = UrlFileNameHelper.getFileName(url);
        thumbName += ".jpg";
        return thumbName;
    }

    /**
     * Resizes to the width and height that ThumbHelper reports for this context; both the download
     * URL and the first cache lookup use this form.
     */
    private static final String getThumbUrl(Context context, String originalUrl) {
        int width = ThumbHelper.getThumbWidth(context);
        int height = ThumbHelper.getThumbHeight(context);

        String url = com.daimajia.slider.library.image.FrescoUtils.buildResizedUrl(originalUrl, width, height);
        return url;
    }

    /**
     * Builds a NetShowBean from a SmartCallInfo whose files are already on disk. It uses the same
     * name rules as initSmartCallDownloadList, so the paths match the files that the cache checks
     * wrote.
     */
    private NetShowBean convert(SmartCallInfo smartCallInfo) {
        String thumbPath = null;
        String smartCallName = smartCallInfo.name;

        if (!TextUtils.isEmpty(smartCallInfo.thumbnail)) {
            String thumbName = getThumbSaveName(getContext(), smartCallInfo.thumbnail);
            thumbPath = new File(path, thumbName).getAbsolutePath();
        }

        List<String> fileList = initSmartCallFileListWithoutThumbAndRing(smartCallInfo);
        NetShowBean localShow = ThemeShowHelper.createLocalShow(smartCallName, thumbPath, smartCallInfo.type, fileList);
        localShow.ringurl = smartCallInfo.ringurl;
        localShow.scid = smartCallInfo.id;
        // The ring path is set only if ringSaveFile, chosen by initSmartCallDownloadList, exists
        // on disk.
        localShow.ringPath = (ringSaveFile != null && ringSaveFile.exists()) ? ringSaveFile.getAbsolutePath() : null;
        return localShow;
    }

    /**
     * Does nothing when canceled. A free item or an ispay "0" item that is not the user's own work
     * needs an order first; everything else, including every NetShowBean, goes to doAfterPayed.
     * Example: ispay "1" and not free gives doAfterPayed directly.
     */
    @Override
    protected void doTaskWhenLogin(boolean canceled) {
        if (!canceled) {
            boolean isFree = smartCallInfo != null && smartCallInfo.isFree();
            if (smartCallInfo != null && !isMyWork && (isFree || "0".equalsIgnoreCase(smartCallInfo.ispay))) {
                if (isFree) {
                    if (payPresenter == null) {
                        // Free items use pay type "0" without asking the user.
                        payPresenter = PayPresenterFactory.createPayPresenter(activity, "0", this);
                    }

                    if (payPresenter != null) {
                        // "1" asks for show and ringtone, "2" for show only, the same codes
                        // requestSet sends.
                        payPresenter.requestOrderInfo(smartCallInfo.id, setRing ? "1" : "2", smartCallInfo.ressrc, isMyWork);
                    }
                } else {
                    // For a paid item the user picks a pay type in a bottom dialog; the order
                    // request starts only after onConfirm.
                    new BaseDialog(getContext(), R.layout.pay_select_layout, new PayDialogLogic(getContext(),
                            new PayDialogLogic.OnConfirmClickListener() {

                                @Override
                                public void onConfirm(String payType) {
                                    if (payPresenter == null) {
                                        payPresenter = PayPresenterFactory.createPayPresenter(activity, payType, SetLocalShowPresenter.this);
                                    } else if (!payType.equals(payPresenter.getPayType())) {
                                        payPresenter.onDestroy();
                                        payPresenter = PayPresenterFactory.createPayPresenter(activity, payType, SetLocalShowPresenter.this);
                                    }

                                    if (payPresenter != null) {
                                        payPresenter.requestOrderInfo(smartCallInfo.id, setRing ? "1" : "2", smartCallInfo.ressrc, isMyWork);
                                    }
                                }
                            }), R.style.PSRES_AnimationStyleDialogPopwindow_frombottom).show();
                }
            } else {
                doAfterPayed();
            }
        }
    }

    /**
     * Continues after payment or when none is needed. It builds the download list, checks whether
     * everything is already on disk, and then sets the show at once or downloads the missing
     * items.
     */
    private void doAfterPayed() {
        List<DownloadItem> downloadList = null;
        boolean exists = false;
        if (smartCallInfo != null) {
            // Marked paid before requestSet reads ispay, so the server request carries "1".
            smartCallInfo.ispay = "1";
            // Must run before the exists checks and convert, because it sets thumbSaveFile,
            // ringSaveFile and saveFiles, which they read.
            downloadList = initSmartCallDownloadList();
            // Type "1" is handled as video, checked by its first file only; other types are
            // checked as images, file by file.
            if ("1".equals(smartCallInfo.type)) {
                exists = checkVideoSmartcallExists(smartCallInfo);
            } else {
                exists = checkImageSmartcallExists(smartCallInfo);
            }
        } else if (netShowBean != null) {
            downloadList = initNetshowBeanDownloadList();
            if (downloadList != null) {
                // exists starts false and this loop only writes false, so a non-empty NetShowBean
                // list is sent to downloadAskNetwork.
                for (DownloadItem item : downloadList) {
                    if (!item.isFileExist()) {
                        exists = false;
                        break;
                    }
                }
            }
        }

        // An empty list happens for a NetShowBean with nothing missing and no ring, or when
        // initNetshowBeanDownloadList gives up; the show is then set from what is on disk.
        if (ArrayUtil.isEmpty(downloadList)) {
            if (netShowBean != null) {
                setLocalShowAndRingUseNetshowBean(netShowBean, setRing);
            }
        } else if (exists) {
            if (smartCallInfo != null) {
                NetShowBean localShow = convert(smartCallInfo);
                // Already-cached SmartCallInfo resources are still reported to the server before
                // being stored, like the download path in doTask.
                requestSet();
                setLocalShowAndRingUseNetshowBean(localShow, setRing);
            } else if (netShowBean != null) {
                setLocalShowAndRingUseNetshowBean(netShowBean, setRing);
            }
        } else {
            downloadAskNetwork(downloadList);
        }
    }

    /**
     * Returns true only if every image URL, the thumbnail and, when a ringtone is wanted, the ring
     * are all found in a cache. Cached copies from source 2 are copied into the app's own files
     * along the way.
     */
    private boolean checkImageSmartcallExists(SmartCallInfo smartCallInfo) {
        boolean exists = true;
        List<CacheResult> imageCacheList = null;

        if (ArrayUtil.isNotEmpty(smartCallInfo.rsurl)) {
            imageCacheList = new ArrayList<CacheDirManager.CacheResult>(smartCallInfo.rsurl.size());
            for (String url : smartCallInfo.rsurl) {
                CacheDirManager.getInstance();
                // The first URL not found in the image cache stops the loop and makes the whole
                // check fail.
                CacheResult result = CacheDirManager.findImageCache(url, FrescoCompatThirdImageLoaderCache.getInstance());
                if (result != null) {
                    CacheDirManager.getInstance();
                    result.data = CacheDirManager.getImageFile(url);
                    imageCacheList.add(result);
                } else {
                    exists = false;
                    break;
                }
            }

            // Copies happen only after every image was found, so a failed check leaves no partial
            // copies; results with another source are left where they are.
            if (exists) {
                for (CacheResult cacheResult : imageCacheList) {
                    if (cacheResult.source == 2) {
                        cacheResult.copyTo((File) cacheResult.data);
                    }
                }
            }
        }

        if (!exists) {
            return exists;
        }

        // The resized thumbnail URL is tried first, then the original. Either hit is copied to the
        // cover file that convert names, unless it is that file already.
        String resizedUrl = getThumbUrl(getContext(), smartCallInfo.thumbnail);
        CacheDirManager.getInstance();
        CacheResult cacheResult = CacheDirManager.findImageCache(resizedUrl, FrescoCompatThirdImageLoaderCache.getInstance());
        if (cacheResult == null) {
            CacheDirManager.getInstance();
            cacheResult = CacheDirManager.findImageCache(smartCallInfo.thumbnail, FrescoCompatThirdImageLoaderCache.getInstance());
        }

        if (cacheResult == null) {
            exists = false;
        } else {
            if (!cacheResult.file.equals(thumbSaveFile)) {
                CacheDirManager.getInstance();
                cacheResult.copyTo(thumbSaveFile);
            }

            if (exists) {
                // The ringtone is checked only when one is wanted and the item has a ringurl;
                // otherwise a found thumbnail is enough.
                if (setRing && StringUtils.isNotEmpty(smartCallInfo.ringurl)) {
                    CacheDirManager.getInstance();
                    cacheResult = CacheDirManager.findAudioCache(smartCallInfo.ringurl);
                    if (cacheResult == null) {
                        exists = false;
                    } else {
                        if (cacheResult.source == 2) {
                            CacheDirManager.getInstance();
                            // A source-2 audio hit is copied to the MP3 path CacheDirManager gives
                            // for that ringurl.
                            cacheResult.copyTo(CacheDirManager.getMp3File(smartCallInfo.ringurl));
                        }
                    }
                }
            }
        }
        return exists;
    }

    /**
     * Only the first rsurl entry is checked, and only as a video file already at CacheDirManager's
     * video path; a found file is wrapped as a source-1 result. The thumbnail and ring checks then
     * follow the same rules as in the image check.
     */
    private boolean checkVideoSmartcallExists(SmartCallInfo smartCallInfo) {
        CacheResult cacheResult = null;
        boolean exists = true;

        CacheDirManager.getInstance();
        String firstUrl = smartCallInfo.rsurl.get(0);
        if (!StringUtils.isEmpty(firstUrl)) {
            File file = CacheDirManager.getVideoFile(firstUrl);
            if (file.exists()) {
                cacheResult = new CacheResult(1, file);
            }
        }

        // Also true when firstUrl is empty, since no result is created then.
        if (cacheResult == null || cacheResult.source != 1) {
            exists = false;
        } else {
            String resizedUrl = getThumbUrl(getContext(), smartCallInfo.thumbnail);
            CacheDirManager.getInstance();
            cacheResult = CacheDirManager.findImageCache(resizedUrl, FrescoCompatThirdImageLoaderCache.getInstance());
            if (cacheResult == null) {
                CacheDirManager.getInstance();
                cacheResult = CacheDirManager.findImageCache(smartCallInfo.thumbnail, FrescoCompatThirdImageLoaderCache.getInstance());
            }

            if (cacheResult == null) {
                exists = false;
            } else {
                if (!cacheResult.file.equals(thumbSaveFile)) {
                    CacheDirManager.getInstance();
                    cacheResult.copyTo(thumbSaveFile);
                }

                if (exists) {
                    if (setRing && StringUtils.isNotEmpty(smartCallInfo.ringurl)) {
                        CacheDirManager.getInstance();
                        cacheResult = CacheDirManager.findAudioCache(smartCallInfo.ringurl);
                        if (cacheResult == null) {
                            exists = false;
                        } else {
                            if (cacheResult.source == 2) {
                                CacheDirManager.getInstance();
                                cacheResult.copyTo(CacheDirManager.getMp3File(smartCallInfo.ringurl));
                            }
                        }
                    }
                }
            }
        }
        return exists;
    }

    /**
     * On a mobile network, while the static tipNetworkForDetail flag is set, the user must confirm
     * before downloading. Confirming clears the flag for the whole process, so later downloads
     * start without asking.
     */
    private void downloadAskNetwork(final List<DownloadItem> list) {
        if (!NetworkUtils.isWifiConnected(activity) && PhoneShowAPIImpl.tipNetworkForDetail) {
            // If the activity is finishing no dialog is shown and nothing is downloaded.
            if (!activity.isFinishing()) {
                TwoSelectionDialog.showRightClickDialog(activity, "您在移动网络环境下，设置电话秀需要下载消耗流量，是否确认下载?", "否", "是",
                        new TwoSelectionDialog.IOnSelectListener() {

                            @Override
                            public void onSelected(TwoSelectionDialog dialog) {
                                PhoneShowAPIImpl.tipNetworkForDetail = false;
                                dialog.dismissAllowingStateLoss();
                                doTask(list);
                            }
                        });
            }

        } else {
            doTask(list);
        }
    }

    /**
     * Reports the set action to the server through a reused PostSetPresenter; it does nothing for
     * a NetShowBean, since only smartCallInfo has an id to send.
     */
    private void requestSet() {
        if (postSetPresenter == null) {
            postSetPresenter = new PostSetPresenter();
        }
        String type = "2";
        if (setRing) {
            type = "1";
        }

        if (smartCallInfo != null) {
            postSetPresenter.request(activity, smartCallInfo.id, smartCallInfo.ispay, type, null);
        }
    }

    /**
     * Wraps the list in a new DownloadGroup and keeps it in curDownloadAble before starting, so
     * the callbacks can recognise events from this group.
     */
    private void doTask(final List<DownloadItem> list) {
        requestSet();
        curDownloadAble = new DownloadGroup() {
            @Override
            public List<DownloadItem> getDownloadItemList() {
                return list;
            }
        };
        downloadManager.startDownload(activity, curDownloadAble, this);
    }

    /**
     * Returns the items missing for a NetShowBean. It returns null when resources should be
     * downloaded but there are no URLs, when the URL list changes size mid-loop, or when a
     * ringtone is wanted but ringurl is null.
     */
    private List<DownloadItem> initNetshowBeanDownloadList() {
        List<DownloadItem> downloadItemList = new ArrayList<DownloadItem>();
        if (netshowDownloadRes) {
            int fileCount = ArrayUtil.size(netShowBean.url);
            if (fileCount == 0) {
                return null;
            }

            // Local file paths are matched to URLs by index, so fileName must split into at least
            // as many entries as url has.
            List<String> realFileList = NetShowBean.splitFileName1(netShowBean.fileName);
            // resType is 1 when resType is "2" and 3 otherwise, the same pairing
            // initSmartCallDownloadList uses for type "2" and other types.
            int resType = "2".equals(netShowBean.resType) ? 1 : 3;
            for (int i = 0; i < fileCount; i++) {
                File resFile = new File(realFileList.get(i));
                if (!resFile.exists()) {
                    int newCount = ArrayUtil.size(netShowBean.url);
                    if (fileCount != newCount) {//操作不一致
                        return null;
                    }
                    DownloadItem item = new PhoneShowResDownloadItem(netShowBean.url.get(i), resFile.getName(), path, resType);
                    downloadItemList.add(item);
                }
            }
        }
        if (setRing) {
            if (netShowBean.ringurl == null) {
                return null;
            } else {
                // Without a URL extension the suffix falls back to ".aac" if the URL contains
                // ".aac" in any case, else ".mp3"; for example, a URL with no extension and no
                // ".aac" becomes getFileName(url) + ".mp3".
                String ringName = FileUtils2.getUrlExtension(netShowBean.ringurl);
                if (TextUtils.isEmpty(ringName)) {
                    if (netShowBean.ringurl.toLowerCase().contains(".aac")) {
                        ringName = ".aac";
                    } else {
                        ringName = ".mp3";
                    }
                }

                String diyRingFileName = UrlFileNameHelper.getFileName(netShowBean.ringurl);
                diyRingFileName += ringName;
                // Set even when the ring file is already on disk, because the ring item is always
                // queued here.
                ringSaveFile = new File(path, diyRingFileName);
                DownloadItem item = new PhoneShowResDownloadItem(netShowBean.ringurl, diyRingFileName, path, 2);
                downloadItemList.add(item);
            }
        }

        return downloadItemList;
    }

    /**
     * Gives the absolute local paths of the resource files, applying the same de-duplication and
     * naming as initSmartCallDownloadList, so convert points at the files that list downloads.
     */
    private List<String> initSmartCallFileListWithoutThumbAndRing(SmartCallInfo callInfo) {
        int size = callInfo.rsurl.size();
        Set<String> recordSet = new HashSet<String>(size);
        List<String> fileList = new ArrayList<String>(size);

        for (String fileUrl : callInfo.rsurl) {
            if (recordSet.contains(fileUrl)) {
                continue;
            }

            recordSet.add(fileUrl);
            String suffix = FileUtils2.getUrlExtension(fileUrl);
            // Fallback suffix by type: "1" gets ".mp4", "2" gets ".jpg", anything else ".unknown".
            // Example: a type "1" URL with no extension is saved as getFileName(url) + ".mp4".
            if (TextUtils.isEmpty(suffix)) {
                if ("1".equals(callInfo.type)) {
                    suffix = ".mp4";
                } else if ("2".equals(callInfo.type)) {
                    suffix = ".jpg";
                } else {
                    suffix = ".unknown";
                }
            }

            String diyFileName = UrlFileNameHelper.getFileName(fileUrl);
            diyFileName += suffix;
            String realFileName = new File(path, diyFileName).getAbsolutePath();
            fileList.add(realFileName);
        }
        return fileList;
    }

    /**
     * Builds the SmartCallInfo items: each distinct resource URL, then the ringtone when wanted,
     * then the resized thumbnail. It fills saveFiles, ringSaveFile and thumbSaveFile as it goes.
     */
    private List<DownloadItem> initSmartCallDownloadList() {
        // Two extra slots leave room for the ring and thumbnail items.
        int size = smartCallInfo.rsurl.size() + 2;
        Set<String> recordSet = new HashSet<String>(size);
        List<DownloadItem> downloadItemList = new ArrayList<DownloadItem>(size);

        for (String fileUrl : smartCallInfo.rsurl) {
            if (recordSet.contains(fileUrl)) {
                continue;
            }

            recordSet.add(fileUrl);
            String suffix = FileUtils2.getUrlExtension(fileUrl);
            if (TextUtils.isEmpty(suffix)) {
                if ("1".equals(smartCallInfo.type)) {
                    suffix = ".mp4";
                } else if ("2".equals(smartCallInfo.type)) {
                    suffix = ".jpg";
                } else {
                    suffix = ".unknown";
                }
            }

            String diyFileName = UrlFileNameHelper.getFileName(fileUrl);
            diyFileName += suffix;
            File realFile = new File(path, diyFileName);
            // Appends without clearing, so each call adds the resource files again.
            saveFiles.add(realFile);

            // resType 1 goes with type "2" and with the thumbnail, 2 with the ring, 3 with other
            // resources.
            int resType = "2".equals(smartCallInfo.type) ? 1 : 3;
            DownloadItem item = new PhoneShowResDownloadItem(fileUrl, diyFileName, path, resType);
            downloadItemList.add(item);
        }

        if (!TextUtils.isEmpty(smartCallInfo.ringurl) && setRing) {
            String ringName = FileUtils2.getUrlExtension(smartCallInfo.ringurl);
            if (TextUtils.isEmpty(ringName)) {
                if (smartCallInfo.ringurl.toLowerCase().contains(".aac")) {
                    ringName = ".aac";
                } else {
                    ringName = ".mp3";
                }
            }

            String diyRingFileName = UrlFileNameHelper.getFileName(smartCallInfo.ringurl);
            diyRingFileName += ringName;
            ringSaveFile = new File(path, diyRingFileName);
            // ringSaveFile is set even when the ring URL is also a resource URL; only the
            // duplicate download item is skipped.
            if (!recordSet.contains(smartCallInfo.ringurl)) {
                DownloadItem item = new PhoneShowResDownloadItem(smartCallInfo.ringurl, diyRingFileName, path, 2);
                downloadItemList.add(item);
            }
        }

        if (!TextUtils.isEmpty(smartCallInfo.thumbnail)) {
            String thumbName = getThumbSaveName(getContext(), smartCallInfo.thumbnail);
            String url = getThumbUrl(getContext(), smartCallInfo.thumbnail);

            thumbSaveFile = new File(path, thumbName);
            // Only resource URLs are in recordSet, so the thumbnail item is skipped only when its
            // resized URL equals one of them.
            if (!recordSet.contains(url)) {
                DownloadItem item = new PhoneShowResDownloadItem(url, thumbName, path, 1);
                downloadItemList.add(item);
            }
        }

        return downloadItemList;
    }

    /**
     * Cancels the current group and forgets it and the collected files; the other fields stay for
     * the next setLocalShow to reset.
     */
    public void cancel() {
        if (downloadManager != null) {
            downloadManager.cancelGroup(curDownloadAble);
            curDownloadAble = null;
        }

        saveFiles.clear();
    }

    /**
     * Posts cancel to the main thread, so download-thread callbacks change curDownloadAble and
     * saveFiles only on the main thread.
     */
    private void cancelAsync() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                cancel();
            }
        });
    }

    @Override
    public void onComDownloadStart(DownloadGroup downloadAble, DownloadExtra extra) {
        // Events from a group that is not the current one, such as one already cancelled or
        // replaced, are ignored here and in the other callbacks.
        if (curDownloadAble != downloadAble) {
            return;
        }

        final OnSetLocalShowListener l = lRef.get();
        if (l == null) {
            cancelAsync();
            return;
        }
        // Only the first start event of a request is forwarded.
        if (!hasNotifyStart) {
            hasNotifyStart = true;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    l.onDownloadStarted(SetLocalShowPresenter.this, userData);
                }
            });
        }

    }

    @Override
    public void onComDownloadProgress(DownloadGroup downloadAble, final long receiveBytes, final long totalBytes, DownloadExtra extra) {
        if (curDownloadAble != downloadAble) {
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                final OnSetLocalShowListener l = lRef.get();

                if (l == null) {
                    cancelAsync();
                    return;
                }

                // Percentage of bytes received, 0 when the total is unknown. Example: 512 of 2048
                // bytes gives 25; a later report of 20 still sends 25, because only a higher value
                // replaces downloadPercent.
                int percent = (int) ((totalBytes == 0 ? 0 : (receiveBytes * 100 / totalBytes)));
                if (percent > downloadPercent) {
                    downloadPercent = percent;
                }
                l.onDownloadProgress(SetLocalShowPresenter.this, userData, downloadPercent);
            }
        });
    }

    /**
     * On the main thread this reports the finished download. It then sets the ringtone and builds
     * the show on a TaskExecutor thread, stores it in the completion callback, and posts the final
     * result back to the main thread.
     */
    @Override
    public void onComDownloadComplete(DownloadGroup downloadAble, DownloadExtra extra) {
        if (curDownloadAble != downloadAble) {
            return;
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                OnSetLocalShowListener l = lRef.get();
                if (l != null) {
                    l.onDownloadSuccess(SetLocalShowPresenter.this, userData);
                }
                // A list and a one-element array let the anonymous Runnable hand values to the
                // code outside it.
                final List<NetShowBean> tempList = new ArrayList<NetShowBean>(1);

                final int[] index = new int[1];
                TaskExecutor.execute(new Runnable() {

                    @Override
                    public void run() {

                        NetShowBean localShow = null;
                        if (ringSaveFile != null) {
                            if (!ringSaveFile.exists()) {
                                index[0] = 1;
                            } else {
                                // Name fallback order: "铃声", then the SmartCallInfo or NetShowBean
                                // name, then "嗨宝来电" if that name is empty.
                                String name = "铃声";
                                if (smartCallInfo != null) {
                                    name = smartCallInfo.name;
                                } else if (netShowBean != null) {
                                    name = netShowBean.name;
                                }

                                if (StringUtils.isEmpty(name)) {
                                    name = "嗨宝来电";
                                }

                                String path = ringSaveFile.getAbsolutePath();
                                LocalRingtoneSetter setLocalRing = new LocalRingtoneSetter(activity, path, name, new RingtoneSetListener() {

                                    @Override
                                    public void onRingtoneSetSuccess(int ringtoneType, String ringtoneFilePath, String ringtoneName) {
                                        index[0] = 0;
                                    }

                                    @Override
                                    public void onRingtoneSetFailed(int ringtoneType, String ringtoneFilePath, String ringtoneName) {
                                        index[0] = 1;
                                    }
                                });
                                // Runs synchronously on the executor thread; its callbacks only
                                // write index.
                                setLocalRing.run();
                            }
                        } else {
                            index[0] = 2;
                        }

                        // A SmartCallInfo show is built from the downloaded saveFiles and
                        // thumbSaveFile; a NetShowBean is reused with only its ringPath updated.
                        if (smartCallInfo != null) {
                            localShow = ThemeShowHelper.createLocalShowWithFile(smartCallInfo.name,
                                    thumbSaveFile == null ? null : thumbSaveFile.getAbsolutePath(), localShowType, saveFiles);
                            localShow.scid = smartCallInfo.id;
                            localShow.ringurl = smartCallInfo.ringurl;
                            localShow.scid = smartCallInfo.id;
                            localShow.ringPath = (ringSaveFile != null && ringSaveFile.exists()) ? ringSaveFile.getAbsolutePath() : null;
                            tempList.add(localShow);
                        } else if (netShowBean != null) {
                            netShowBean.ringPath = (ringSaveFile != null && ringSaveFile.exists()) ? ringSaveFile.getAbsolutePath() : null;
                            tempList.add(netShowBean);
                        }
                    }
                }, new TaskExecutor.ExecuteCallback() {
                    @Override
                    public void onExecuteComplete() {
                        boolean ret = false;
                        final OnSetLocalShowListener l = lRef.get();
                        if (l != null) {

                            // tempList holds at most one show; if neither request object was set,
                            // nothing is stored and false is reported. The ringtone outcome does
                            // not affect success here.
                            if (tempList.size() == 1) {
                                NetShowBean localShow = tempList.get(0);
                                ret = UserManager.getInstance(getContext()).setLocalShow(localShow);
                            }
                            final boolean success = ret;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    l.onSetLocalShowResult(SetLocalShowPresenter.this, userData, false, success, setRing);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * A failed group is reported with downloadFailed true and success false; no files are cleaned
     * up here.
     */
    @Override
    public void onComDownloadError(DownloadGroup downloadAble, int errorCode, DownloadExtra extra) {
        if (curDownloadAble != downloadAble) {
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                OnSetLocalShowListener l = lRef.get();
                if (l != null) {
                    l.onSetLocalShowResult(SetLocalShowPresenter.this, userData, true, false, setRing);
                }
            }
        });
    }

    @Override
    public void onGetOrderInfo(MVOrderInfo orderInfo) {
        OnSetLocalShowListener listener = lRef.get();
        if (listener != null) {
            listener.onGetOrderInfo(this, orderInfo);
        }
    }

    @Override
    public void onQueryPrePayResult(MVOrderInfo orderInfo, int statusCode) {

    }

    /**
     * Tells the listener about the payment, then continues the same request through doAfterPayed,
     * which marks the item paid and downloads or sets it.
     */
    @Override
    public void onPaySuccess(MVOrderInfoResult result, int action) {
        MVOrderInfo orderInfo = result.data;
        OnSetLocalShowListener listener = lRef.get();
        if (listener != null) {
            listener.onPaySuccess(this, orderInfo);
        }
        doAfterPayed();
    }

    /**
     * Forwards to the pay presenter, whose pay flow may have left this screen.
     */
    @Override
    public void onResume() {
        if (payPresenter != null) {
            payPresenter.onResume();
        }
    }

    /**
     * Destroys the pay presenter before the base class runs its own cleanup; the field keeps its
     * reference afterwards.
     */
    @Override
    public void onDestroy() {
        if (payPresenter != null) {
            payPresenter.onDestroy();
        }
        super.onDestroy();
    }

}
