/*
 * Loads the device's contacts, looks up each contact's card on the server in pages of 500 numbers
 * while the blacklist is fetched in parallel, and sorts the contacts into groups for a listener.
 * startRequest or startRequestAndCheckPermission resets state and queries contacts, then either
 * reuses cached card state through queryCache or pages through queryNextPage. Each page reply in
 * onRequestResponse triggers the next page until the last one, which merges the collected cards
 * into FriendStatusDao. startSplitResult then rebuilds the grouping on a background thread from
 * FriendStatusDao, the local preview records and the blacklist, and reports it to the weakly held
 * listener. cancel drops the requests in flight, so replies that arrive later no longer match.
 */
package com.iflytek.phoneshow.module.display.model;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.widget.Toast;

import com.iflytek.common.executor.TaskExecutor;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.utility.StringUtils;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.helper.CommonCache;
import com.iflytek.phoneshow.helper.QueryContactHelper;
import com.iflytek.phoneshow.model.SmartCallGetRequest;
import com.iflytek.phoneshow.model.SmartCallPostRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.netshow.NetShowDao;
import com.iflytek.phoneshowbase.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 查询联系人的卡片并对结果进行拆分的presenter
 */
public class QNetcardPresenter implements HttpRequestListener {
    /**
     * Request for the page in flight. onRequestResponse matches replies by identity against this
     * field, so once it is replaced or nulled, replies to older requests are ignored.
     */
    private SmartCallPostRequest<q_batch_netcard> request;
    /**
     * 批量查询卡片的结果
     */
    private QBatchNetcardResult result;

    /**
     * Filled by QueryContactHelper. queryNextPage slices it into pages, and startSplitResult
     * classifies every entry.
     */
    private List<Contacters> systemContact;

    /**
     * 系统联系人总数
     */
    private int total = 0;

    /**
     * Held weakly so the presenter does not keep the listener alive. Once it is cleared,
     * onRequestResponse ignores every reply and no result is delivered.
     */
    private WeakReference<OnQueryNetcardResultListener> listenerRef;

    /**
     * 批量查询的页码
     */
    private int pageIndex;

    /**
     * 批量查询时总共分页的页数
     */
    private int pageCount;

    /**
     * 本次查询结束的时间
     */
    private long stopTime = 0L;

    /**
     * 查询卡片接口的分页大小
     */
    private int pageSize = 500;

    /**
     * Set at each start and used for requests, caches and DAOs, including on background tasks.
     */
    private Context context;

    /**
     * 黑名单结果
     */
    private QBlackListResult blackListResult;

    /**
     * 查询黑名单的请求
     */
    private SmartCallGetRequest<q_blacklist> blacklistRequest;

    private SmartCallGetRequest<q_batch_netcard> batchNetcardRequest;

    /**
     * 查询联系人及卡片结果的回调
     */
    public interface OnQueryNetcardResultListener {
        /**
         * 联系人查询结束
         */
        void onQueryContactFinish(QNetcardPresenter presenter, List<Contacters> result);

        /**
         * 卡片查询结果
         */
        void onQueryNetcardResult(QNetcardPresenter presenter, boolean success, boolean isCache,
                                  List<Contacters> updateUsers,
                                  List<Contacters> newUsers,
                                  List<Contacters> syncUsers,
                                  List<Contacters> newSyncUsers,
                                  List<Contacters> notUseUsers,
                                  List<Contacters> blackUsers,
                                  Map<String, SmartCallFriend> resultIndex,
                                  Map<String, NetShowBean> netShowIndex);

        /**
         * 联系人查询开始
         */
        void onQueryContactStarted(QNetcardPresenter presenter);
    }

    /**
     * 查询联系人及其卡片
     *
     * @param useCache          是否使用缓存数据
     */
    public void startRequest(final Context context, final boolean useCache, final int timeout,
                             OnQueryNetcardResultListener queryNetcardResultListener) {
        // Cancelling first nulls the old request fields, so replies from an earlier run match
        // nothing and are dropped.
        cancel();
        this.context = context;
        pageIndex = 0;
        result = null;
        stopTime = System.currentTimeMillis() + timeout;
        listenerRef = new WeakReference<>(queryNetcardResultListener);

        if (queryNetcardResultListener != null) {
            queryNetcardResultListener.onQueryContactStarted(QNetcardPresenter.this);
        }

        systemContact = new ArrayList<>();
        // In the callback systemContact holds the queried contacts. With zero contacts no card
        // query or split is started, but the blacklist request below still runs.
        QueryContactHelper.queryContact(context, systemContact, new Runnable() {
            @Override
            public void run() {
                final int size = systemContact.size();

                total = size;
                OnQueryNetcardResultListener cd = listenerRef.get();
                if (cd != null) {
                    cd.onQueryContactFinish(QNetcardPresenter.this, systemContact);
                }
                // Ceiling division: 1201 contacts give 1201 / 500 = 2 with remainder 201, so 3
                // pages, while exactly 1000 contacts give 2 pages.
                pageCount = size % pageSize == 0 ? size / pageSize : size / pageSize + 1;
                if (size > 0) {
                    if (useCache) {
                        queryCache(timeout, cd);
                    } else {
                        // The offline Toast is shown only when the context is not a Service.
                        queryNextPage(!(context instanceof Service));
                    }
                }
            }
        }, null, true);

        // Started right after the contact query, so the blacklist reply and the card replies may
        // arrive in either order.
        queryBlackList();
    }

    /**
     * 查询联系人（检查权限）及其卡片
     *
     * @param useCache   是否使用缓存数据
     */
    public void startRequestAndCheckPermission(final Activity activity, final boolean useCache, final int timeout,
                             OnQueryNetcardResultListener queryNetcardResultListener) {
        cancel();
        this.context = activity;
        pageIndex = 0;
        result = null;
        stopTime = System.currentTimeMillis() + timeout;
        listenerRef = new WeakReference<>(queryNetcardResultListener);

        if (queryNetcardResultListener != null) {
            queryNetcardResultListener.onQueryContactStarted(QNetcardPresenter.this);
        }

        systemContact = new ArrayList<>();
        // Same flow as startRequest, except that contacts are read through the permission-checking
        // helper and the offline Toast is never shown.
        QueryContactHelper.queryContactAndCheckPermission(activity, systemContact, new Runnable() {
            @Override
            public void run() {
                final int size = systemContact.size();

                total = size;
                OnQueryNetcardResultListener cd = listenerRef.get();
                if (cd != null) {
                    cd.onQueryContactFinish(QNetcardPresenter.this, systemContact);
                }
                pageCount = size % pageSize == 0 ? size / pageSize : size / pageSize + 1;
                if (size > 0) {
                    if (useCache) {
                        queryCache(timeout, cd);
                    } else {
                        queryNextPage(false);
                    }
                }
            }
        }, null, true);

        queryBlackList();
    }

    /**
     * 从缓存读取结果，无缓存时重新发起网络查询
     */
    private void queryCache(final int timeout, OnQueryNetcardResultListener queryNetcardResultListener) {
        final OnQueryNetcardResultListener listenerTemp = queryNetcardResultListener;
        // Runs on a background task. Without a FriendStatusDao cache it restarts the whole flow
        // uncached, which resets state and queries contacts and the blacklist again. Otherwise the
        // cached blacklist stands in until the server reply arrives, and the split is reported as
        // coming from the cache.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<String> blackListCache = CommonCache.queryBlackList(context);
                boolean hasFriendStatusCache = FriendStatusDao.getInstance(context).hasCache();
                if (!hasFriendStatusCache) {
                    startRequest(context, false, timeout, listenerTemp);
                } else {
                    blackListResult = new QBlackListResult();
                    blackListResult.data = blackListCache;
                    // A missing cached blacklist becomes an empty list, so the split treats nobody
                    // as blocked.
                    if (blackListResult.data == null) {
                        blackListResult.data = new ArrayList<>();
                    }
                    startSplitResult(true);
                }
            }
        });
    }

    /**
     * 获取云端黑名单
     */
    private void queryBlackList() {
        q_blacklist req = new q_blacklist();
        SmartCallReqParamsUtils.setCommonParams(req, context);
        // Replies come back to this presenter's onRequestResponse and are told apart from card
        // pages by request identity.
        blacklistRequest = new SmartCallGetRequest<>(SIDManager.getSID(context),
                this, req);
        blacklistRequest.startRequest(context);
    }

    @Override
    public void onRequestResponse(HttpResult hr, int tag) {
        // Nothing is handled once the listener is gone, including paging and caching of the
        // blacklist.
        OnQueryNetcardResultListener cd = listenerRef.get();
        if (cd != null && hr != null) {
            // 1）如果是request类型的
            if (request == hr.getHttpRequest()) {
                // 卡片结果--成功
                if (tag == 0 && hr != null) {
                    QBatchNetcardResult netcardResult = (QBatchNetcardResult) hr;
                    if (netcardResult.requestSuc()) {
                        // The first successful page becomes the accumulator, and later pages
                        // append their data to it.
                        if (result == null) {
                            // 如果结果为空，则记录此结果
                            result = netcardResult;
                            if (result.data == null) {
                                result.data = new ArrayList<>();
                            }
                        } else if (ArrayUtil.isNotEmpty(netcardResult.data)) {
                            result.data.addAll(netcardResult.data);
                        }
                        // pageIndex runs from 0 to pageCount - 1. With 3 pages, the replies at
                        // index 0 and 1 fetch the next page and the reply at index 2 finishes the
                        // run.
                        if (pageIndex < pageCount - 1) {
                            pageIndex++;
                            queryNextPage(false);
                        } else {
                            // startSplitResult reads its cards back from FriendStatusDao, so this
                            // merge has to happen before the split.
                            FriendStatusDao.getInstance(context).merge(result.data);
                            startSplitResult(false);
                        }
                    } else {
                        // 请求成功，但是结果返回失败
                        if ("2000".equals(netcardResult.retcode)) {
                            // 错误码2000，这种情况仍然需要返回给上层
                            if (pageIndex < pageCount - 1) {
                                pageIndex++;
                                queryNextPage(false);
                            } else {
                                if (result == null) {
                                    result = netcardResult;
                                    if (result.data == null) {
                                        result.data = new ArrayList<>();
                                    }
                                }
                                FriendStatusDao.getInstance(context).merge(result.data);
                                startSplitResult(false);
                            }
                        } else {
                            // Other failure codes end in a split only if earlier pages collected
                            // cards. Otherwise all requests are cancelled and a failure with
                            // all-null arguments is reported.
                            if (pageIndex < pageCount - 1) {
                                pageIndex++;
                                queryNextPage(false);
                            } else {
                                if (result != null && ArrayUtil.isNotEmpty(result.data)) {
                                    FriendStatusDao.getInstance(context).merge(result.data);
                                    startSplitResult(false);
                                } else {
                                    cancel();
                                    cd.onQueryNetcardResult(null, false, false, null, null, null,
                                            null, null, null, null, null);
                                }
                            }
                        }
                    }
                }
                // 卡片结果--失败
                else {
                    // A failed page is skipped, not retried. The last page follows the same rules
                    // as the non-2000 failure branch.
                    if (pageIndex < pageCount - 1) {
                        pageIndex++;
                        queryNextPage(false);
                    } else {
                        // 最后一页
                        if (result != null && ArrayUtil.isNotEmpty(result.data)) {
                            FriendStatusDao.getInstance(context).merge(result.data);
                            startSplitResult(false);
                        } else {
                            cancel();
                            cd.onQueryNetcardResult(null, false, false, null, null, null, null, null, null, null, null);
                        }
                    }
                }
            }
            // 2）如果是黑名单的request结果
            else if (blacklistRequest == hr.getHttpRequest()) {
                // 成功
                if (tag == 0 && hr.requestSuc()) {
                    // On success the list is cached, so a later queryCache run can reuse it
                    // without waiting for the server.
                    blackListResult = (QBlackListResult) hr;
                    if (blackListResult.data == null) {
                        blackListResult.data = new ArrayList<>();
                    }
                    // 将黑名单存入缓存
                    CommonCache.putBlackList(context, blackListResult.data);

                    // 如果已存在好友结果，重新获取更改后结果
                    if (result != null) {
                        // If card results already exist, the split is redone so that blocked
                        // contacts move into blackUsers. Otherwise the card flow picks up
                        // blackListResult when it splits.
                        startSplitResult(false);
                    }
                }
                // 失败
                else {
                    // A failed blacklist reply also cancels card paging and reports a failure to
                    // the listener.
                    cancel();
                    if (cd != null) {
                        cd.onQueryNetcardResult(this, false, false, null, null, null, null, null, null, null, null);
                    }
                }
            }
        }
    }

    /**
     * 查询下一页自迭代模块
     *
     * @param isShowToast 是否在无网时提示用户
     */
    private void queryNextPage(boolean isShowToast) {
        // When offline, no request is sent, and whatever FriendStatusDao already holds is split
        // and marked as cached.
        if (!com.iflytek.http.downloader.NetworkUtils.isNetworkAvailable(context)) {
            if (isShowToast) {
                Toast.makeText(context, R.string.check_internet_and_reload, Toast.LENGTH_LONG).show();
            }
            // 直接完成处理
            startSplitResult(true);
        } else {
            q_batch_netcard req = new q_batch_netcard();
            SmartCallReqParamsUtils.setCommonParams(req, context);
            // With pageCount 0 nothing is sent.
            if (pageIndex <= pageCount - 1) {
                req.phones = new ArrayList<>();
                int size = systemContact.size();
                // Page window: with 1201 contacts, page 2 covers indices 1000 up to min(1500,
                // 1201) = 1201, which is 201 contacts.
                int fromIndex = pageSize * pageIndex;
                int toIndex = pageSize * (pageIndex + 1);
                toIndex = size >= toIndex ? toIndex : size;

                ArrayList<Contacters> batchList = new ArrayList<>();
                batchList.addAll(systemContact.subList(fromIndex, toIndex));
                // Contacts without a phone are skipped, so a page may send fewer than pageSize
                // numbers.
                for (Contacters item : batchList) {
                    if (StringUtils.isNotEmpty(item.phone)) {
                        req.phones.add(item.phone);
                    }
                }
                request = new SmartCallPostRequest<>(SIDManager.getSID(context),
                        this, req);
                request.startRequest(context);
            }
        }
    }

    /**
     * Cancels and nulls every request in flight. The listener and the collected results are left
     * as they are.
     */
    public void cancel() {
        if (request != null) {
            request.cancelReq();
            request = null;
        }
        if (blacklistRequest != null) {
            blacklistRequest.cancel();
            blacklistRequest = null;
        }
        if(batchNetcardRequest!=null) {
            batchNetcardRequest.cancel();
            batchNetcardRequest = null;
        }
    }

    /**
     * 根据结果对数据进行拆分以及回调
     *
     * @param isCache 结果是否来自于缓存
     */
    private void startSplitResult(final boolean isCache) {
        // These containers are filled on the background task and handed to the listener only on
        // completion. blackUsers is the only list that is never sorted.
        final List<Contacters> updateUsers = new ArrayList<>();
        final List<Contacters> newUsers = new ArrayList<>();
        final List<Contacters> syncUsers = new ArrayList<>();
        final List<Contacters> newSyncUsers = new ArrayList<>();
        final List<Contacters> notUseUsers = new ArrayList<>();
        final List<Contacters> blackUsers = new ArrayList<>();
        final Map<String, SmartCallFriend> resultIndex = new HashMap<>();
        final Map<String, NetShowBean> netShowIndex = new HashMap<>();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 上次离开的时间
                long leaveTime = CommonCache.getLeaveTime(context);

                // 将本地预览记录转化为以号码为键的索引
                NetShowDao netShowDao = new NetShowDao(context);
                // Local preview records are indexed by phone number, so a later record with the
                // same number overwrites an earlier one.
                netShowDao.trim();
                List<NetShowBean> netShowList = netShowDao.queryAll();
                for (NetShowBean item : netShowList) {
                    netShowIndex.put(item.phoneNumber, item);
                }
                Set<String> blackSets = new HashSet<>();
                if (blackListResult != null && blackListResult.data != null) {
                    for (String item : blackListResult.data) {
                        blackSets.add(item);
                    }
                }
                // Classification reads every card stored in FriendStatusDao, not only this run's
                // replies, so earlier cached cards count too.
                List<SmartCallFriend> result = FriendStatusDao.getInstance(context).queryAllForList();
                FriendStatusDao.getInstance(context).list2map(result, resultIndex);

                // Each contact lands in exactly one list. Blacklisted numbers are checked first,
                // and contacts without a card go to notUseUsers.
                for (Contacters item : systemContact) {
                    // 清空更新标记
                    item.isNewUpdated = false;
                    if (blackSets.contains(item.phone)) {
                        blackUsers.add(item);
                    } else {
                        // 展示用户结果
                        SmartCallFriend jsob = resultIndex.get(item.phone);
                        // 本地对应的预览内容
                        NetShowBean showBean = netShowIndex.get(item.phone);

                        item.smartCallFriend = jsob;
                        item.netShowBean = showBean;
                        // status is reset to 0 on every run, and the branches below raise it to 1
                        // or 2.
                        item.status = 0;
                        // 有好友卡片信息
                        if (jsob != null) {
                            // 拥有卡片
                            if (StringUtils.isNotEmpty(jsob.scid) &&
                                    ArrayUtil.isNotEmpty(jsob.scurls)) {
                                // 卡片状态为0
                                if (jsob.status == 0) {
                                    newUsers.add(item);
                                    // 本地scid和远端一致，且文件存在
                                    if (showBean != null && showBean.scid != null
                                            && showBean.scid.equalsIgnoreCase(jsob.scid) && showBean.isLocalShowExists()) {
                                        item.status = 1;
                                    } else {
                                        // 类型为 本地无预览文件
                                        item.status = 2;
                                    }
                                }
                                // 卡片状态不为0
                                else {
                                    // 当前有预览文件记录且本地版本号存在，scid和云端一致
                                    if (showBean != null && StringUtils.isNotEmpty(showBean.version)
                                            && showBean.scid.equalsIgnoreCase(jsob.scid)) {
                                        if (showBean.isLocalShowExists()) {
                                            // Downloads finished at or after the last leave time
                                            // count as new. With leaveTime 1000, a
                                            // downloadCompleteTime of 1500 gives newSyncUsers with
                                            // isNewUpdated set, and 900 gives syncUsers.
                                            if (leaveTime <= showBean.downloadCompleteTime) {
                                                item.isNewUpdated = true;
                                                newSyncUsers.add(item);
                                            } else {
                                                syncUsers.add(item);
                                            }
                                        } else {
                                            // 若本地资源文件不存在,那么是更新可拉取
                                            updateUsers.add(item);
                                            item.status = 2;
                                        }
                                    } else {
                                        // 1）本地无预览记录
                                        // 2）本地记录与云端不一致
                                        updateUsers.add(item);
                                        item.status = 2;
                                    }
                                }
                            }
                            // 拥有卡片信息，但是卡片数据结构不完整
                            else {
                                // 卡片状态为0
                                if (jsob.status == 0) {
                                    newUsers.add(item);
                                    item.status = 1;
                                } else {
                                    // 当前有预览文件记录
                                    if (item.netShowBean != null && item.netShowBean.version != null) {
                                        if (leaveTime <= showBean.downloadCompleteTime) {
                                            item.isNewUpdated = true;
                                            newSyncUsers.add(item);
                                        } else {
                                            syncUsers.add(item);
                                        }
                                    }
                                    // 未找到预览文件
                                    else {
                                        syncUsers.add(item);
                                    }
                                }
                            }
                        } else {
                            notUseUsers.add(item);
                        }
                    }
                }

                // Sorting uses the natural ordering of Contacters.
                Collections.sort(updateUsers);
                Collections.sort(newUsers);
                Collections.sort(syncUsers);
                Collections.sort(newSyncUsers);
                Collections.sort(notUseUsers);
            }
        }, new TaskExecutor.ExecuteCallback() {
            @Override
            public void onExecuteComplete() {
                // Results are delivered in the completion callback. If the listener was collected
                // in the meantime, they are dropped.
                OnQueryNetcardResultListener cd = listenerRef.get();
                if (cd != null) {
                    cd.onQueryNetcardResult(QNetcardPresenter.this, true, isCache, updateUsers, newUsers, syncUsers, newSyncUsers,
                            notUseUsers, blackUsers, resultIndex, netShowIndex);
                }
            }
        });
    }

    /**
     * 将某个好友从黑名单列表移除
     * @param friend 被移除的好友信息
     * @param jsob   对应的好友卡片信息
     */
    public void addRemovedBlackItemAsync(final Contacters friend,
                                         final List<Contacters> updateUsers, final List<Contacters> newUsers, final List<Contacters> syncUsers, final List<Contacters> newSyncUsers,
                                         final SmartCallFriend jsob,
                                         TaskExecutor.ExecuteCallback cd) {
        final String phone = friend.phone;
        // For a contact without a phone nothing runs, and cd is never called.
        if (phone != null) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // With a card, the contact is queued for download with status 2 and its card
                    // is stored in FriendStatusDao. Without one, it joins syncUsers. The caller's
                    // lists are changed on the background task.
                    if (jsob != null) {
                        friend.smartCallFriend = jsob;
                        updateUsers.add(friend);
                        friend.status = 2;
                        Collections.sort(updateUsers);

                        // 存储该好友的卡片信息
                        List<SmartCallFriend> oneData = new ArrayList<>(1);
                        oneData.add(jsob);
                        FriendStatusDao.getInstance(context).merge(oneData);
                    } else {
                        syncUsers.add(friend);
                        Collections.sort(syncUsers);
                    }
                    List<String> blackListCache = CommonCache.queryBlackList(context);
                    // The cached blacklist is written back only if the number was actually in it.
                    if (blackListCache.remove(phone)) {
                        CommonCache.putBlackList(context, blackListCache);
                    }
                }
            }, cd);
        }
    }
}
