/*
 * Shared constants for the show update, upload and download flows: who-triggered and
 * operation-type codes, action strings, string keys for extra values, list status codes and
 * free-space thresholds in bytes, where 1024 * 1024 * 30L is 31457280 and 1024 * 1024 * 10L is
 * 10485760. Some keys share a value; for example, the two item keys are both "item". Two static
 * formatters turn three counts (new friends, pending show updates and shows already updated) into
 * notification text and tip text, and give null when all counts are zero.
 */
package com.iflytek.phoneshow.module.update;

public class UpdateConstats {

    /**
     * 用户操作
     */
    public static final int WHO_USER = 1;

    /**
     * 系统操作
     */
    public static final int WHO_SYSTEM = 2;

    /**
     * 系统清空列表
     */
    public static final int OPT_TYPE_CLEAR_ALL = 1;

    /**
     * 添加进入列表
     */
    public static final int OPT_TYPE_MERGE_ALL = 2;

    /**
     * 手动添加
     */
    public static final int OPT_TYPE_MANUAL = 3;

    /**
     * 配置发生变更
     */
    public static final String ACTION_CFG_CANGED = "cfg.changed";

    /**
     * 文件上传开始
     */
    public static final String ACTION_UPLOAD_START = "upload.start";

    /**
     * 文件上传进度
     */
    public static final String ACTION_UPLOAD_PROGRESS = "upload.progress";

    /**
     * 文件上传完成
     */
    public static final String ACTION_UPLOAD_FINISH = "upload.finish";

    /**
     * 文件上传列表数量发生变化
     */
    public static final String ACTION_UPLOAD_LIST_CHANGED = "upload.list.changed";

    /**
     * 用于显示上传文件列表数目
     */
    public static final String KEY_UPLOAD_LIST_INFO = "key.upload.list.info";

    /**
     * 文件上传错误
     */
    public static final String ACTION_UPLOAD_ERROR = "upload.error";

    /**
     * 单个上传完成
     */
    public static final String ACTION_SINGLE_UPLOAD_FINISH = "single.upload.finish";

    /**
     * 单个上传完成 带有url数组
     */
    public static final String ACTION_SINGLE_UPLOAD_URLS = "single.upload.finish.urls";

    /**
     * 单个上传开始
     */
    public static final String ACTION_SINGLE_UPLOAD_START = "single.upload.start";

    /**
     * 当前上传项目
     */
    public static final String KEY_CURUPLOAD_ITEM = "item";

    /**
     * 单个上传进度
     */
    public static final String ACTION_SINGLE_UPLOAD_PROGRESS = "single.upload.progress";

    /**
     * 上传错误
     */
    public static final String ACTION_SINGLE_UPLOAD_ERROR = "single.upload.error";

    /**
     * 单个进度key :百分比
     */
    public static final String KEY_SINGLE_PROGRESS_PERCENT = "single.total.percent";

    /**
     * SD卡空间大小
     */
    public static final String KEY_SDCARD_SIZE = "sdcard.size";

    /**
     * 单项下载成功
     */
    public static final String ACTION_DOWNLOAD_ITEM_SUCCESS = "down.item.succ";

    /**
     * 单项下载失败
     */
    public static final String ACTION_DOWNLOAD_ITEM_FAILED = "down.item.fail";

    /**
     * 成功的个数
     */
    public static final String KEY_SUCCESS_COUNT = "succ";

    /**
     * 失败的个数
     */
    public static final String KEY_FAILED_COUNT = "fail";

    /**
     * 开始下载
     */
    public static final String ACTION_DOWNLOAD_START = "download.start";

    /**
     * 下载进度
     */
    public static final String ACTION_DOWNLOAD_PROGRESS = "download.progress";

    /**
     * 下载完成
     */
    public static final String ACTION_DOWNLOAD_FINISH = "download.finish";

    /**
     * 显示提示信息
     */
    public static final String ACTION_DOWNLOAD_SHOW_TIP = "download.showtip";

    /**
     * 客户端启动
     */
    public static final String ACTION_CLIENT_STARTUP = "client.start.up";

    /**
     * 客户端退出
     */
    public static final String ACTION_CLIENT_EXIT = "client.exit";

    /**
     * 显示红点的ACTION
     */
    public static final String ACTION_SHOW_UPDATE_INFO = "download.show.red.point";

    /**
     * 点击通知栏的ACTION
     */
    public static final String ACTION_OPEN_FRIEND_ACTIVITY = "download.user.click.notify";

    /**
     * 下载等待用户询问
     */
    public static final String ACTION_DOWNLOAD_ASK_USER = "download.ask.user";

    /**
     * 下载状态发生变化
     */
    public static final String ACTION_DOWNLOAD_STATUS_CHANGED = "download.status.changed";

    /**
     * 用户取消提示
     */
    public static final String ACTION_DOWNLOAD_CANCEL_ASK_USER = "download.cancel.ask.user";

    /**
     * 用户确定下载
     */
    public static final String ACTION_USER_SELECT_OK = "download.user.select.ok";

    /**
     * 用户点击取消
     */
    public static final String ACTION_USER_SELECT_CANCEL = "download.user.select.cancel";

    /**
     * 获取网络标志
     */
    public static final String KEY_NET_UC = "net.uc";

    /**
     * 下载总大小
     */
    public static final String KEY_DOWNLOAD_PROGRESS_TOTAL = "prog.total";

    /**
     * 当前下载的大小
     */
    public static final String KEY_DOWNLOAD_PROGRESS_CURRENT = "prog.cur";

    /**
     * item
     */
    public static final String KEY_DOWNLOAD_ITEM = "item";

    /**
     * 错误码
     */
    public static final String KEY_DOWNLOAD_ERRCODE = "error.code";


    /**
     * item key : show bean
     */
    public static final String KEY_DOWNLOAD_SHOW_BEAN = "item.showbean";

    /**
     * 是否点击通知栏进入的秀友信息页面
     */
    public static final String EXTRA_ENTER_FRIEND = "extra_enter_friend";

    /**
     * 空间较少
     */
    public static final String ACTION_SDCARD_WARNNING = "sdcard.warning";

    /**
     * 空间不足
     */
    public static final String ACTION_SDCARD_TOO_SMALL = "sdcard.small";

    /**
     * 警告空间大小
     */
    public static final long SDCARD_WARNING_SIZE = 1024 * 1024 * 30L;

    /**
     * 停止空间大小
     */
    public static final long SDCARD_STOP_SIZE = 1024 * 1024 * 10L;

    /**
     * 获取空间失败的个数
     */
    public static final String KEY_FAILED_COUNT_FOR_SPACE = "count";

    /**
     * 当前空闲状态
     */
    public static final int LIST_STATUS_NONE = 0;

    /**
     * 当前为空状态
     */
    public static final int LIST_STATUS_EMPTY = 1;

    /**
     * 当前为下载状态
     */
    public static final int LIST_STATUS_DOWNLOADING = 2;

    /**
     * 当前为等待状态
     */
    public static final int LIST_STATUS_WAITING = 3;

    /**
     * key : list.status state
     */
    public static final String KEY_LIST_STATUS = "list.status";

    /**
     * 更新提示消息
     */
    public static final String ACTION_UPDATA_INFO = "action_updata_info";

    /**
     * extra: 新好友数量
     */
    public static final String EXTRA_NEW_USER_NUM = "extra_new_user_num";

    /**
     * extra:更新好友数量
     */
    public final static String EXTRA_UPDATA_USER_NUM = "extra_updata_user_num";

    /**
     * 联系人权限验证成功后广播
     */
    public final static String ACTION_VERIFY_CONTACT_PERMISSION_SUCCESS = "action.verify.contact.permission.success";

    /**
     * 来电响铃的广播
     */
    public final static String ACTION_PHONE_RINGING = "action.phone.ring";

    /**
     * 挂断的广播
     */
    public final static String ACTION_PHONE_CALLOFF = "action.phone.ring.off";

    /**
     * 离开好友详情页面
     */
    public final static String ACTION_LEAVE_FRIEND = "leave.friend";

    /**
     * Builds the notification text. When hasShowUpdateCount is positive, the message reports shows
     * already updated and updateCount is ignored; otherwise it reports pending updates and invites
     * the user to update. Returns null when no branch fits.
     */
    public static String formatUpdateShowNotifyContent(int newCount, int updateCount, final int hasShowUpdateCount) {
        String msg = null;
        // All three zero gives null. Negative counts also pass this check, but then no positive
        // branch matches, so (-1, 0, 0) still returns null.
        if (0 != newCount || 0 != updateCount || 0 != hasShowUpdateCount) {
            // 是否包含更新数目
            final boolean hasUpdateCount = (hasShowUpdateCount > 0);
            if (hasUpdateCount) {
                if (newCount > 0) {
                    // Example (2, 5, 3): 3 shows already updated and 2 new friends joined; the 5
                    // pending updates are not shown.
                    msg = String.format("已为您更新%1$s个好友电话秀, 有%2$s个新好友加入，点击查看", hasShowUpdateCount, newCount);
                } else if (hasShowUpdateCount > 0) {
                    msg = String.format(" 您有%s个好友更新电话秀 ，点击查看", hasShowUpdateCount);
                }
            } else {//不包含更新
                if (newCount > 0) {
                    if (updateCount > 0) {
                        // Example (2, 5, 0): 5 friends updated their shows and 2 new friends
                        // joined.
                        msg = String.format("您有%1$s个好友更新电话秀，有%2$s个新好友加入，点击去更新", updateCount, newCount);
                    } else {
                        // For (2, 0, 0), the text only invites updating the 2 new friends.
                        msg = String.format("您有%s个新加入好友，点击去更新", newCount);
                    }
                } else if (updateCount > 0) {
                    // The leading space is part of the text, as in the earlier update-only
                    // message.
                    msg = String.format(" 您有%s个好友更新电话秀，点击去更新", updateCount);
                }
            }
        }
        return msg;
    }

    /**
     * 封装更新ui 红点提示 信息
     * 
     * @param newCount 新加入个数
     * @param updateCount 更新个数
     * @param hasShowUpdateCount 已经更新个数
     * @return 提示信息, 三个数都为0时为null
     */
    public static String formatUpdateShowTip(int newCount, int updateCount, final int hasShowUpdateCount) {
        // Uses the same counts and null rule as the notification text, but each branch reports
        // only one count, and new friends win over updated or pending counts.
        String msg = null;
        if (0 != newCount || 0 != updateCount || 0 != hasShowUpdateCount) {
            //是否包含更新数
            final boolean hasUpdateCount = hasShowUpdateCount > 0;

            // With shows already updated, new friends are reported if there are any; for example,
            // (2, 0, 3) names only the 2 new friends. Otherwise the updated count is reported.
            if (hasUpdateCount) {//包含更新
                if (newCount > 0) {
                    msg = String.format("%s个新好友加入，去看看ta们的秀吧", newCount);
                } else if (hasShowUpdateCount > 0) {
                    msg = String.format("已为您更新%s个电话秀，去看看吧", hasShowUpdateCount);
                }
            } else {//不包含更新
                // Without updated shows, (0, 4, 0) invites updating 4 friends' shows, while (1, 4,
                // 0) mentions only the 1 new friend.
                if (newCount > 0) {
                    msg = String.format("%s个新好友加入，去更新ta们的秀吧~", newCount);
                } else if (updateCount > 0) {
                    msg = String.format("%s个好友更新电话秀，去更新下吧~", updateCount);
                }
            }
        }
        return msg;
    }

}
