/*
 * Shows the user's friends who use the phone-show feature in a sectioned, indexed contact list,
 * and drives the download of each friend's show through a remote updater service. The fragment
 * binds that service, keeps a phone-number index of system contacts, and listens for download
 * broadcasts that rewrite each contacter's status code (1 view, 2 awaiting update, 3 downloading,
 * 4 waiting, 5 failed) and progress before refreshing the adapter. Row buttons and the floating
 * update button start single or bulk downloads. Each download first checks free storage, then the
 * friend-show switch, then mobile-data consent. The service's own download states are mapped onto
 * those row codes in two places: compareStatus and updateContacterStatus.
 */
package com.iflytek.phoneshow.friend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.common.executor.TaskExecutor;
import com.iflytek.common.system.NetworkUtils;
import com.iflytek.common.system.StorageUtils;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.utility.StringUtils;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.dialog.TwoSelectionDialog;
import com.iflytek.phoneshow.helper.CommonCache;
import com.iflytek.phoneshow.helper.Empty;
import com.iflytek.phoneshow.module.display.model.Contacters;
import com.iflytek.phoneshow.module.display.model.FriendStatusDao;
import com.iflytek.phoneshow.module.display.model.SmartCallFriend;
import com.iflytek.phoneshow.module.update.PhoneShowUpdateItem;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.netshow.NetShowDao;
import com.iflytek.phoneshow.service.IPhoneShowUpdater;
import com.iflytek.phoneshow.settings.PhoneShowSettings;
import com.iflytek.phresanduser.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowFriendFragment extends BaseContactFragment
{

    /**
     * Index label of the section that holds the update and new-user rows. It matches the first
     * entry of getAlphabets, so the side index can jump to it through adapter.getPosition.
     */
    private static final String EXPAND_INDEX = "☆";
    private ContactsAdapter adapter;
    /**
     * Set only at the end of setDatas. The progress broadcast and updateDownloadStatus check it,
     * so they do not notify an adapter that is not yet attached to the list.
     */
    private boolean hasSetAdapter = false;
    /**
     * Tracks the slide state of the floating update button, so each animation starts only when the
     * state actually changes.
     */
    private boolean isUpdateViewVisible = true;
    /**
     * Binder proxy to the updater service. It is null until onServiceConnected, and again after a
     * disconnect or a binder death. Every remote call here first checks it or catches the failure.
     */
    private IPhoneShowUpdater phoneShowUpdater;
    /**
     * Download request deferred by setDatas while the service is not yet bound. onServiceConnected
     * runs it once the proxy exists.
     */
    private Runnable asyncTask = null;
    /**
     * Maps a phone number to its contact, so broadcasts carrying only an update item's phone can
     * find the row object to change. onQueryContactFinish rebuilds it.
     */
    private Map<String, Contacters> systemContactIndex = new HashMap<String, Contacters>();
    /**
     * Contact whose detail screen was opened last. onActivityResult writes the returned friend
     * data into it.
     */
    private Contacters mDetailContacter;
    /**
     * Tag values stored on the update button's view. "1" means the button currently offers
     * download-all, and "2" means it offers cancel-all.
     */
    public static final String TAG_DOWNLOAD_ALL = "1";
    public static final String TAG_CANCEL_ALL = "2";
    /**
     * Row tags stored in ContactData.userData. Update and new rows show status-dependent button
     * text and can start downloads. New-sync rows always show the view action.
     */
    public static final String TAG_UPDATE = "1";
    public static final String TAG_NEW = "2";
    public static final String TAG_NEW_SYNC = "3";

    private List<Contacters> updateUsers;
    private List<Contacters> newUsers;
    private List<Contacters> syncUsers;
    private List<Contacters> newSyncUsers;

    /**
     * When the service process dies, the proxy is dropped and the fragment binds again. The
     * service then reconnects through the same ServiceConnection.
     */
    private IBinder.DeathRecipient recipient = new IBinder.DeathRecipient()
    {

        @Override
        public void binderDied()
        {
            if (phoneShowUpdater != null)
            {
                // Unlinks before nulling, so the old binder no longer holds this recipient.
                phoneShowUpdater.asBinder().unlinkToDeath(recipient, 0);
                phoneShowUpdater = null;
            }
            checkAndBindService();
        }
    };

    /**
     * Applies download events from the updater service to the row objects, found through
     * systemContactIndex by phone number. After handling any recognised action, it also refreshes
     * the update button from the broadcast's list status.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null)
            {
                return;
            }
            String action = intent.getAction();
            if (action != null)
            {
                Log.e("LOOP", "GET ACTION: " + action);

                if ("sdcard.small".equals(action))
                {
                    // Low storage triggers a full status reload from the service rather than a
                    // change to one row.
                    updateDownloadStatus();
                }
                else if ("sdcard.warning".equals(action))
                {

                }
                else if ("download.start".equals(action))
                {
                    PhoneShowUpdateItem item = intent.getParcelableExtra("item");
                    if (item != null && item.phone != null)
                    {
                        if (systemContactIndex != null)
                        {
                            Contacters contacter = systemContactIndex.get(item.phone);
                            if (contacter != null)
                            {
                                // A started download marks the row downloading at 0%.
                                // updateDownloadingStatus then recomputes any other row still
                                // showing code 3, so at most this row stays in the downloading
                                // state.
                                contacter.status = 3;
                                contacter.downloadProgress = 0;
                                updateDownloadingStatus(contacter);
                            }
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                }
                else if ("download.finish".equals(action))
                {
                    //更新所有条目的状态
                    updateDownloadStatus();
                }
                else if ("down.item.succ".equals(action))
                {
                    //更新单一联系人条目的状态
                    PhoneShowUpdateItem item = intent.getParcelableExtra("item");
                    NetShowBean showBean = (NetShowBean) intent.getSerializableExtra("item.showbean");
                    if (item != null && item.phone != null)
                    {
                        if (systemContactIndex != null)
                        {
                            Contacters contacter = systemContactIndex.get(item.phone);
                            if (contacter != null)
                            {
                                // Success sets the row to view with full progress and stores the
                                // received show bean. That bean is later needed for the detail
                                // screen and for compareStatus.
                                contacter.status = 1;
                                contacter.downloadProgress = 100;
                                contacter.netShowBean = showBean;
                                if (adapter != null)
                                {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        }
                    }
                }

                else if ("down.item.fail".equals(action))
                {
                    //更新单一联系人条目的状态
                    PhoneShowUpdateItem item = intent.getParcelableExtra("item");
                    if (item != null && item.phone != null)
                    {
                        if (systemContactIndex != null)
                        {
                            Contacters contacter = systemContactIndex.get(item.phone);
                            if (contacter != null)
                            {
                                // Failure returns the row to awaiting update, so the row button
                                // can start the download again.
                                contacter.status = 2;
                                contacter.downloadProgress = 0;
                            }
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                }
                else if ("download.progress".equals(action))
                {
                    //更新单一条目的进度
                    PhoneShowUpdateItem item = intent.getParcelableExtra("item");
                    if (item != null && item.phone != null)
                    {
                        if (systemContactIndex != null)
                        {
                            Contacters contacter = systemContactIndex.get(item.phone);
                            // An unknown phone leaves the method here, so this broadcast also
                            // skips the update-button refresh at the end.
                            if (contacter == null)
                            {
                                return;
                            }
                            // Progress resets only when the row is entering the downloading state.
                            // This prevents updateProgress from refusing new values because a
                            // stale higher percentage is still stored.
                            if (contacter.status != 3)
                            {
                                contacter.downloadProgress = 0;
                            }
                            contacter.status = 3;
                            updateDownloadingStatus(contacter);
                            //更新组件的进度
                            long totalSize = intent.getLongExtra("prog.total", 0);
                            long curSize = intent.getLongExtra("prog.cur", 0);
                            updateProgress(totalSize, curSize, contacter);
                            Log.d("FriendShow", "PROGRESS UI: " + contacter.downloadProgress);
                            if (adapter != null && hasSetAdapter)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                else if ("download.status.changed".equals(action))
                {
                    //更新当前的更新状态
                    updateDownloadStatus();
                }
                // A missing extra yields 0, which makes updateDownloadAllViewStatus ask the
                // service for the current list status instead.
                int listStatus = intent.getIntExtra("list.status", 0);
                updateDownloadAllViewStatus(listStatus);
            }
        }
    };

    /**
     * Clears downloading markers left on other rows in the update and new lists. Each row other
     * than newComing that still shows code 3 is re-derived through compareStatus. Sync lists are
     * not touched. A contact with an empty phone is ignored.
     */
    private void updateDownloadingStatus(Contacters newComing)
    {
        if (StringUtils.isEmpty(newComing.phone))
        {
            return;
        }
        if (ArrayUtil.isNotEmpty(updateUsers))
        {
            for (Contacters contacter : updateUsers)
            {
                // Compared by reference, so the row that just started downloading keeps its
                // status.
                if (contacter != newComing && contacter.status == 3)
                {
                    contacter.status = compareStatus(contacter, contacter.netShowBean, contacter.smartCallFriend);
                }
            }
        }

        if (ArrayUtil.isNotEmpty(newUsers))
        {
            for (Contacters contacter : newUsers)
            {
                if (contacter != newComing && contacter.status == 3)
                {
                    contacter.status = compareStatus(contacter, contacter.netShowBean, contacter.smartCallFriend);
                }
            }
        }
    }

    /**
     * Derives a row status from the stored show bean, the friend record, and the service queue. No
     * bean and no friend gives 1. A friend without a bean gives 2. A bean without a friend gives
     * 1. With both present, a queued service item decides, using the mapping 0→4, 1→3, 2→1, 3→5,
     * 4→2. With no queued item, a bean whose scid equals the friend's scid (case ignored) and
     * whose local show exists gives 1, otherwise 2.
     */
    private int compareStatus(Contacters contacter, NetShowBean showBean, SmartCallFriend smartCallFriend)
    {
        int status = 1;
        if (showBean == null && smartCallFriend == null)
        {

            status = 1;
        }
        else if (showBean == null && smartCallFriend != null)
        {
            status = 2;
        }
        else if (showBean != null && smartCallFriend == null)
        {
            status = 1;
        }
        else
        {
            //查找该联系人正在更新的条目
            PhoneShowUpdateItem item = null;
            // Any remote failure, or an unbound service, leaves item null. The status then comes
            // from the local scid comparison.
            try
            {
                if (phoneShowUpdater != null)
                {
                    List<PhoneShowUpdateItem> itemList = phoneShowUpdater.getDownloadItems();
                    // The first queue entry with the same phone wins. Null entries are skipped.
                    for (PhoneShowUpdateItem i : itemList)
                    {
                        if (i == null)
                        {
                            continue;
                        }
                        if (contacter.phone.equals(i.phone))
                        {
                            item = i;
                            break;
                        }
                    }
                }
            }
            catch (Exception e)
            {

            }

            if (item != null)
            {
                // A service code outside 0 to 4 leaves status at its initial value of 1.
                int downloadStatus = item.downloadStatus;
                if (downloadStatus == 0)
                {
                    status = 4;
                }
                else if (downloadStatus == 1)
                {
                    status = 3;
                }
                else if (downloadStatus == 2)
                {
                    status = 1;
                }
                else if (downloadStatus == 3)
                {
                    status = 5;
                }
                else if (downloadStatus == 4)
                {
                    status = 2;
                }
            }
            else
            {
                if (showBean != null && showBean.scid != null && showBean.scid.equalsIgnoreCase(smartCallFriend.scid) && showBean.isLocalShowExists())
                {
                    status = 1;
                }
                else
                {
                    status = 2;
                }
            }
        }
        return status;
    }

    /**
     * Registers for the eight download actions handled by broadcastReceiver. It needs a non-null
     * activity, which onActivityCreated provides.
     */
    private void registerBR()
    {
        if (activity != null)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("sdcard.small");
            filter.addAction("sdcard.warning");
            filter.addAction("download.start");
            filter.addAction("download.finish");
            filter.addAction("down.item.succ");
            filter.addAction("down.item.fail");
            filter.addAction("download.progress");
            filter.addAction("download.status.changed");
            activity.registerReceiver(broadcastReceiver, filter);
        }
    }

    /**
     * Pairs with registerBR. onDestroy calls it once when the fragment is destroyed.
     */
    private void unRegisterBR()
    {
        if (activity != null)
        {
            activity.unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When the caller passes Key_loc, statistics events use it with a suffix as location and
        // the friend-tab label as name. Otherwise mLoc and mLocN keep their inherited values.
        Bundle argument = getArguments();
        if (argument != null)
        {
            String loc = argument.getString("Key_loc");
            if (StringUtils.isNotEmpty(loc))
            {
                this.mLoc = loc + "|3005";
                this.mLocN = "好友tab";
            }
        }
    }

    @Override
    public void setActivity(FriendActivity activity)
    {
        super.setActivity(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Binding and receiver registration happen here because both use the activity field set
        // through setActivity before this point.
        checkAndBindService();
        registerBR();
    }

    /**
     * On connect, the proxy is stored, the service is told the friend screen is open, and a death
     * link is added. Any deferred download runs only once an adapter exists. Row statuses and the
     * update button are then refreshed. Any exception in these steps is swallowed, leaving the
     * proxy set.
     */
    private ServiceConnection connection = new ServiceConnection()
    {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            phoneShowUpdater = IPhoneShowUpdater.Stub.asInterface(service);
            Log.e("LOOP", "GET UPDATE SERVICE");
            try
            {
                phoneShowUpdater.setIsInFriendActivity(true);
                phoneShowUpdater.asBinder().linkToDeath(recipient, 0);
                if (adapter != null)
                {
                    if (asyncTask != null)
                    {
                        asyncTask.run();
                    }
                }
                updateDownloadStatus();
                // Passing 0 makes the button state come from the service's own list status.
                updateDownloadAllViewStatus(0);
            }
            catch (Exception e)
            {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the proxy is cleared. Rebinding after a crash is left to the death recipient.
            phoneShowUpdater = null;
        }
    };

    /**
     * Resolves the service class by name at runtime and binds with BIND_AUTO_CREATE, so the
     * service starts if it is not running. A missing class or a bind failure is ignored, and the
     * proxy then stays null.
     */
    private void checkAndBindService()
    {
        Class service;
        try
        {
            service = Class.forName("com.iflytek.phoneshow.services.UpdatePhoneShowService");
            Intent intent = new Intent(activity, service);
            activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The floating update button hides while the list is dragged or flinging and slides back
        // once scrolling stops.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    //列表已经停止滚动
                    showUpdateView();
                }
                else if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                {
                    //列表被拖动
                    hideUpdateView();
                }
                else if (newState == RecyclerView.SCROLL_STATE_SETTLING)
                {
                    //惯性滑动中
                    hideUpdateView();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return view;
    }

    /**
     * Stores the four lists, builds the section rows and a new adapter, then attaches it. With
     * isFirstTime false, every update or new row in status 2 is queued for download: immediately
     * if the service is bound, otherwise through asyncTask. The status sync before setAdapter uses
     * the service queue only when the proxy exists.
     */
    public void setDatas(List<Contacters> updateUsers, List<Contacters> newUsers, List<Contacters> syncUsers, List<Contacters> newSyncUsers, boolean isFirstTime)
    {
        this.updateUsers = updateUsers;
        this.newUsers = newUsers;
        this.syncUsers = syncUsers;
        this.newSyncUsers = newSyncUsers;

        List<ContactData> dataList = createExpandData(updateUsers, newUsers, syncUsers, newSyncUsers);

        adapter = new ContactsAdapter(activity, this.syncUsers, new ContactsAdapter.ContactItemBehavior()
        {

            @Override
            public String getText(int pos, Contacters contacter, ContactData data)
            {
                String text = "";
                String tag = (String) data.userData;
                if (TAG_UPDATE.equals(tag) || TAG_NEW.equals(tag))
                {
                    int status = contacter.status;
                    if (status == 1)
                    {
                        text = "查看";
                    }
                    else if (status == 2)
                    {
                        text = "待更新";
                    }
                    else if (status == 3)
                    {
                        text = "正在下载";
                    }
                    else if (status == 4)
                    {
                        text = "等待下载";
                    }
                    else if (status == 5)
                    {
                        text = "更新失败";
                    }
                    else
                    {
                        throw new IllegalStateException("出错");
                    }
                }
                else
                {
                    text = "查看";
                }
                return text;
            }

            @Override
            public boolean isRedPointVisible(int pos, Contacters contacter, ContactData data)
            {
                return contacter.isNewUpdated;
            }

            @Override
            public Integer getItemBackground(int pos, Contacters contacter, ContactData data)
            {
                Integer id = null;
                String tag = (String) data.userData;
                if (TAG_NEW.equals(tag))
                {
                    id = R.drawable.psres_contact_newitem_bg;
                }
                return id;
            }

            @Override
            public void onRightButtonClicked(int position, Contacters contacter, ContactData data)
            {
                ShowFriendFragment.this.onRightButtonClicked(position, contacter, data);

            }
        }, dataList, EXPAND_INDEX);

        // Status-2 users are also skipped when their download is first requested. The deferred
        // Runnable reads the fields when it runs, so it sees any lists replaced in the meantime.
        if (!isFirstTime)
        {

            if (phoneShowUpdater == null)
            {
                asyncTask = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateDownloadList();
                    }
                };
            }
            else
            {
                Log.d("LOOP", "更新数据.................");
                updateDownloadList();
            }
        }
        updateDownloadStatus();
        setAdapter(adapter);
        hasSetAdapter = true;

    }

    /**
     * Without an adapter, this falls back to setDatas as a first load, which queues no downloads.
     * Otherwise it swaps the lists into the existing adapter and shows the empty layout when the
     * adapter reports no items.
     */
    public void replaceData(List<Contacters> updateUsers, List<Contacters> newUsers, List<Contacters> syncUsers, List<Contacters> newSyncUsers)
    {

        if (adapter == null)
        {
            setDatas(updateUsers, newUsers, syncUsers, newSyncUsers, true);
        }
        else
        {
            this.updateUsers = updateUsers;
            this.newUsers = newUsers;
            this.syncUsers = syncUsers;
            this.newSyncUsers = newSyncUsers;

            List<ContactData> dataList = createExpandData(updateUsers, newUsers, syncUsers, newSyncUsers);
            adapter.replaceData(syncUsers, dataList, EXPAND_INDEX);
            if (adapter.getItemCount() <= 0)
            {
                setEmptyLayoutOrNot(true);
            }
            else
            {
                setEmptyLayoutOrNot(false);
            }
        }

    }

    /**
     * Builds the rows of the expanded section: header rows (type 1) and contact rows (type 2)
     * tagged with their group. For example, 2 update users, 1 new user, some sync users and 3
     * new-sync users give: header, 2 rows, header, 1 row, the synced header, 3 rows, which is 10
     * entries. Entries of syncUsers are not added here. ContactsAdapter receives them as a
     * separate argument, and they only decide whether the synced header appears.
     */
    private List<ContactData> createExpandData(List<Contacters> updateUsers, List<Contacters> newUsers, List<Contacters> syncUsers, List<Contacters> newSyncUsers)
    {
        int updateSize = ArrayUtil.size(updateUsers);
        int newSize = ArrayUtil.size(newUsers);

        boolean hasUpdate = false;
        // The capacity covers the two group headers, not the synced header or the new-sync rows.
        // The list grows as needed anyway.
        List<ContactData> dataList = new ArrayList<ContactData>(updateSize + newSize + 2);
        if (updateSize > 0)
        {
            hasUpdate = true;
            ContactData updateHeader = new ContactData();
            updateHeader.type = 1;
            updateHeader.obj = "待更新";
            dataList.add(updateHeader);

            for (Contacters user : updateUsers)
            {
                ContactData contacterItem = new ContactData();
                contacterItem.type = 2;
                contacterItem.obj = user;
                contacterItem.userData = TAG_UPDATE;
                dataList.add(contacterItem);
            }
        }
        if (newSize > 0)
        {
            hasUpdate = true;
            ContactData updateHeader = new ContactData();
            updateHeader.type = 1;
            updateHeader.obj = "新用户";
            dataList.add(updateHeader);

            for (Contacters user : newUsers)
            {
                ContactData contacterItem = new ContactData();
                contacterItem.type = 2;
                contacterItem.obj = user;
                contacterItem.userData = TAG_NEW;
                dataList.add(contacterItem);
            }
        }

        // The synced header appears only when an update or new group precedes it. New-sync rows
        // alone get no header.
        if (hasUpdate && (ArrayUtil.isNotEmpty(syncUsers) || ArrayUtil.isNotEmpty(newSyncUsers)))
        {
            ContactData sepratorData = new ContactData();
            sepratorData.type = 1;
            sepratorData.obj = "已同步";
            dataList.add(sepratorData);
        }

        if (newSyncUsers != null)
        {
            for (Contacters newSyncUser : newSyncUsers)
            {
                ContactData sync = new ContactData();
                sync.type = 2;
                sync.obj = newSyncUser;
                sync.userData = TAG_NEW_SYNC;
                dataList.add(sync);
            }
        }

        return dataList;
    }

    @Override
    protected int getCharIndex(String index)
    {
        // Before an adapter exists, the base class resolves the index.
        if (adapter != null)
        {
            return adapter.getPosition(index);
        }
        else
        {
            return super.getCharIndex(index);
        }
    }

    @Override
    protected boolean isFreshVisible()
    {
        return true;
    }

    /**
     * Handles a row button. It does nothing without row data, a friend record, or a bound service.
     * For update or new rows: downloading or waiting shows a toast, awaiting update starts the
     * download flow, and any other status opens the detail screen. New-sync rows open the detail
     * screen directly.
     */
    private void onRightButtonClicked(final int i, final Contacters user, ContactData data)
    {
        if (data == null || user == null || user.smartCallFriend == null || phoneShowUpdater == null)
        {
            return;
        }
        Object tag = data.userData;
        if (TAG_UPDATE.equals(tag) || TAG_NEW.equals(tag))
        {
            if (user.status == 4 || user.status == 3)
            {
                Toast.makeText(activity, "正在下载，请稍后查看", Toast.LENGTH_SHORT).show();
                return;
            }
            else if (user.status == 2)
            {
                long remainSize = StorageUtils.getAvailableSize();
                Log.d("FriendShow", "sdcard size: " + remainSize);

                // Free space up to 10 MiB (10485760 bytes) blocks the download with a notice. Up
                // to 30 MiB (31457280 bytes) asks for confirmation first. More space proceeds
                // without asking.
                if (remainSize <= 10485760L)
                {
                    TwoSelectionDialog.showSingleSelDialog(activity, "存储空间严重不足，请清理手机后更新", "知道了", null);
                }
                else if (remainSize <= 31457280L)
                {
                    TwoSelectionDialog.showRightClickDialog(activity, "您的存储空间剩余不多，可能造成更新失败，请尽快清理", "取消", "仍然更新", new TwoSelectionDialog.IOnSelectListener()
                    {

                        @Override
                        public void onSelected(TwoSelectionDialog dialog)
                        {
                            downloadAskNetShowSwitch(i, user);
                        }
                    });
                }
                else
                {
                    downloadAskNetShowSwitch(i, user);
                }
            }
            else
            {
                gotoFriendShowDetail(i, user);
            }
        }
        else
        {
            gotoFriendShowDetail(i, user);
        }
    }

    /**
     * Second check in the single-row flow. If the friend-show switch is off, the user must agree
     * to turn it on before the download continues. Cancelling stops the flow.
     */
    private void downloadAskNetShowSwitch(final int i, final Contacters user)
    {
        final PhoneShowSettings settings = PhoneShowSettings.getInstance(activity);
        final boolean needSwitch = !settings.isTaNetShowOn();
        //未开启好友网络秀
        if (needSwitch)
        {
            TwoSelectionDialog.showRightClickDialog(activity, "您未开启显示好友网络秀，将无法使用该功能，是否立即开启并更新", "取消", "是的", new TwoSelectionDialog.IOnSelectListener()
            {

                @Override
                public void onSelected(TwoSelectionDialog dialog)
                {
                    PhoneShowSettings.getInstance(activity).setTaNetShowSwitch(true);
                    downloadItemAndAskNetwork(i, user);

                }
            });
        }
        else
        {
            downloadItemAndAskNetwork(i, user);
        }
    }

    /**
     * Last step of the single-row flow. On a non-Wi-Fi network, when the service asks for a
     * network check, the user must confirm mobile data, and accepting calls forceDownloadManal.
     * Otherwise the one-item list is passed straight to the service's download call. Each outcome
     * logs its own statistics event.
     */
    private void downloadItemAndAskNetwork(final int i, final Contacters user)
    {
        final PhoneShowUpdateItem item = new PhoneShowUpdateItem(user.smartCallFriend);
        String networkType = NetworkUtils.getActiveNetworkName(activity);
        boolean isWifi = NetworkUtils.isWifiType(networkType);

        // If the service cannot be asked, the check stays on, so a non-Wi-Fi connection always
        // prompts in that case.
        boolean checkNetwork = true;
        try
        {
            checkNetwork = phoneShowUpdater.isCheckNetworkForManualDownload();
        }
        catch (Exception e)
        {
            checkNetwork = true;
        }
        List<PhoneShowUpdateItem> list = new ArrayList<PhoneShowUpdateItem>(1);
        list.add(item);
        if (!isWifi && checkNetwork)
        {
            TwoSelectionDialog.showRightClickDialog(activity, "是否要使用流量进行更新？", "取消", "是的", new TwoSelectionDialog.IOnTwoSelectionDialogListener()
            {
                @Override
                public void onClickMessage(TwoSelectionDialog dialog)
                {

                }

                @Override
                public void onClickLeft(TwoSelectionDialog dialog)
                {
                    dialog.dismissAllowingStateLoss();

                    AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, mLocN, null, user.phone, "7", "36", i, null);
                }

                @Override
                public void onClickRight(TwoSelectionDialog dialog)
                {
                    dialog.dismissAllowingStateLoss();
                    try
                    {
                        phoneShowUpdater.forceDownloadManal("onRightButtonClicked", item);
                        AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, mLocN, null, user.phone, "7", "35", i, null);
                    }
                    catch (RemoteException e)
                    {
                    }
                }

                @Override
                public void onDismiss(TwoSelectionDialog dialog)
                {

                }
            });
        }
        else
        {
            try
            {
                phoneShowUpdater.download("onRightButtonClicked", 3, 1, list);
                AnalyseEventPlatformManager.logEvent(this.getActivity(), mLoc, null, mLocN, null, user.phone, "7", "31", i, null);
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * Opens the detail screen for a contact. If the row shows the new-update red point and has a
     * show bean, the point is cleared at once. The bean's downloadCompleteTime is reset to 0 and
     * persisted on a background executor.
     */
    private void gotoFriendShowDetail(int i, Contacters user)
    {
        if (user.isNewUpdated)
        {
            if (user.netShowBean != null)
            {
                user.isNewUpdated = false;
                adapter.notifyItemChanged(i);
                final Contacters contacter = user;
                TaskExecutor.execute(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        contacter.netShowBean.downloadCompleteTime = 0;
                        NetShowDao.getInstance(activity).updateOrInsert(contacter.netShowBean);
                    }
                });


            }
        }
        // Remembered so onActivityResult can update the same object the list displays.
        mDetailContacter = user;
        Intent intent = new Intent(getActivity(), FriendShowDetailActivity.class);
        intent.putExtra("key_show", user);
        intent.putExtra("Key_loc", this.mLoc);
        // Request code 200 is the one onActivityResult checks.
        startActivityForResult(intent, 200);
        AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, mLocN, null, user.phone, "7", "32", i, null);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the detail screen is handled. The returned friend replaces
        // mDetailContacter's friend record and is merged into FriendStatusDao off the main thread.
        // A delete flag also drops the stored show bean.
        if (resultCode == Activity.RESULT_OK && requestCode == 200)
        {
            final SmartCallFriend friend = (SmartCallFriend) data.getSerializableExtra("key_smartcall_friend");
            boolean friendDelete = data.getBooleanExtra("key_smartcall_friend_DEL", false);
            if (friendDelete)
            {
                mDetailContacter.smartCallFriend.scid = "null";
                mDetailContacter.netShowBean = null;
            }
            mDetailContacter.smartCallFriend = friend;
            TaskExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    List<SmartCallFriend> list = new ArrayList<SmartCallFriend>(1);
                    list.add(friend);
                    FriendStatusDao.getInstance(getActivity()).merge(list);
                }
            }, null);
        }
    }

    @Override
    protected String[] getAlphabets()
    {
        // The first entry is the expand-section index EXPAND_INDEX, then A to Z, then "#".
        String[] abs = new String[]{"☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
        return abs;
    }

    private void hideUpdateView()
    {
        if (isUpdateViewVisible)
        {
            // fillAfter keeps the button at its slid-out position after the animation ends. The
            // flag is set immediately, so repeated drag events do not restart the animation.
            Animation anim = AnimationUtils.loadAnimation(activity, com.iflytek.libkuyinframework.R.anim.slide_out_to_bottom);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            anim.setInterpolator(linearInterpolator);
            anim.setFillAfter(true);
            updateView.startAnimation(anim);
            isUpdateViewVisible = false;
        }
    }

    private void showUpdateView()
    {

        if (!isUpdateViewVisible)
        {
            Animation anim = AnimationUtils.loadAnimation(activity, com.iflytek.libkuyinframework.R.anim.slide_in_from_bottom);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            anim.setInterpolator(linearInterpolator);
            anim.setFillAfter(true);
            updateView.startAnimation(anim);
            isUpdateViewVisible = true;
        }
    }

    @Override
    public void setFriendTip(TextView emptyView)
    {
        // Empty system contacts, or a zero total across the four lists, both show the invite text.
        // Otherwise the text reports how many address-book friends use the app.
        if (ArrayUtil.isEmpty(systemContacts))
        {
            emptyView.setText("您还有没好友哦，快去邀请小伙伴吧。");

        }
        else
        {
            int userCount = ArrayUtil.totalSize(new List[]{this.updateUsers, this.newUsers, this.syncUsers, this.newSyncUsers});
            if (userCount == 0)
            {
                emptyView.setText("您还有没好友哦，快去邀请小伙伴吧。");

            }
            else
            {
                emptyView.setText("您在嗨宝来电有" + userCount + "个通讯录好友");
            }

        }
    }

    @Override
    public void onQueryContactFinish(List<Contacters> phoneContact)
    {
        super.onQueryContactFinish(phoneContact);
        // The index is rebuilt from scratch on each query. A number that appears twice keeps the
        // contact seen last.
        systemContactIndex.clear();
        if (ArrayUtil.isEmpty(phoneContact))
        {
            // With no contacts, an empty first-time load is shown. With contacts, the lists are
            // not set here.
            setDatas(null, null, null, null, true);
        }
        else
        {
            for (Contacters c : phoneContact)
            {
                systemContactIndex.put(c.phone, c);
            }
        }
    }

    @Override
    protected String getEmptyTip()
    {
        return "邀请好友一起来玩吧！";
    }

    /**
     * The button's tag chooses the action. A missing tag or "1" downloads all, anything else
     * cancels all. Both need a bound service and an adapter.
     */
    @Override
    protected void onClickUpdateView(View view)
    {
        if (phoneShowUpdater != null && adapter != null)
        {
            Object tag = view.getTag();
            if (tag == null || "1".equals(tag.toString()))
            {
                downloadAll(view);
                AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, mLocN, null, null, null, "33", 0, null);
            }

            else
            {
                cancelAll(view);
                AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, mLocN, null, null, null, "34", 0, null);

            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // On leaving, the service is told the friend screen is closed. If its list status is 2, a
        // toast says updating will continue. A failed status query keeps 1, so no toast appears.
        if (phoneShowUpdater != null)
        {
            try
            {
                phoneShowUpdater.setIsInFriendActivity(false);
            }
            catch (RemoteException e)
            {
            }
            int status = 1;
            try
            {
                status = phoneShowUpdater.getListStatus();
            }
            catch (Exception e)
            {

            }
            if (status == 2)
            {
                Toast.makeText(activity, "嗨宝将为您持续更新", Toast.LENGTH_SHORT).show();
            }

        }
        // unbindService throws IllegalArgumentException when the connection is not bound, for
        // example after a failed bind, so that case is caught.
        try
        {
            this.activity.unbindService(connection);
        }
        catch (IllegalArgumentException e)
        {
        }
        unRegisterBR();
        CommonCache.saveLeaveTime(PhoneShowAPIImpl.getApplicationContext(), System.currentTimeMillis());
    }

    /**
     * Queues every update and new row in status 2 in one service download call. Sync rows are not
     * included. An unbound proxy throws inside the try, and the request is then dropped.
     */
    private void updateDownloadList()
    {
        List<PhoneShowUpdateItem> updateItems = new ArrayList<PhoneShowUpdateItem>();
        if (ArrayUtil.isNotEmpty(updateUsers))
        {
            for (Contacters user : updateUsers)
            {
                if (user.status == 2)
                {
                    updateItems.add(new PhoneShowUpdateItem(user.smartCallFriend));
                }
            }
        }
        if (ArrayUtil.isNotEmpty(newUsers))
        {
            for (Contacters user : newUsers)
            {
                if (user.status == 2)
                {
                    updateItems.add(new PhoneShowUpdateItem(user.smartCallFriend));
                }
            }
        }
        try
        {
            phoneShowUpdater.download("updateDownloadList", 1, 2, updateItems);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Indexes the service queue by phone and applies it to the update and new lists. A null queue
     * is replaced by the shared empty list and map, so every row takes the no-item branch of
     * updateContacterStatus.
     */
    private void updateDownloadStatus(List<PhoneShowUpdateItem> items)
    {
        Map<String, PhoneShowUpdateItem> contactsDLIndex;
        if (items == null)
        {
            items = Empty.PSUI_EMPTY_LIST;
            contactsDLIndex = Empty.PSUI_MEPTY_MAP;
        }
        else
        {
            contactsDLIndex = new HashMap<String, PhoneShowUpdateItem>();
            for (PhoneShowUpdateItem item : items)
            {
                if (item != null && item.phone != null)
                {
                    contactsDLIndex.put(item.phone, item);
                }
            }

        }
        updateContacterStatus(contactsDLIndex, updateUsers);
        updateContacterStatus(contactsDLIndex, newUsers);
        if (hasSetAdapter && adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets each row's status from its queue entry. Without an entry, 0 becomes 1, 3, 4 and 5
     * become 2, and 1 and 2 are kept. With an entry, the service code maps as 0→4, 1→3 (with
     * progress copied), 2→1, 3→5, 4→2, and any other code throws IllegalStateException. Rows with
     * a null contacter or phone are skipped.
     */
    private void updateContacterStatus(Map<String, PhoneShowUpdateItem> contactsDLIndex, List<Contacters> list)
    {
        if (!ArrayUtil.isEmpty(list))
        {
            for (Contacters contacter : list)
            {
                if (contacter == null || contacter.phone == null)
                {
                    continue;
                }
                PhoneShowUpdateItem item = contactsDLIndex.get(contacter.phone);
                if (item == null)
                {
                    if (contacter.status == 0)
                    {
                        contacter.status = 1;
                    }
                    else if (contacter.status == 1 || contacter.status == 2)
                    {
                        //nothing
                    }
                    else if (contacter.status == 3)
                    {
                        contacter.status = 2;
                    }
                    else if (contacter.status == 4)
                    {
                        //此刻为等待状态，重置
                        contacter.status = 2;
                    }
                    else if (contacter.status == 5)
                    {
                        contacter.status = 2;
                    }
                }
                else
                {
                    int status = item.downloadStatus;
                    Log.d("FriendShow", "状态:" + status);
                    if (status == 0)
                    {
                        contacter.status = 4;
                    }
                    else if (status == 1)
                    {
                        contacter.status = 3;
                        updateProgress(item.total, item.current, contacter);
                    }
                    else if (status == 2)
                    {
                        contacter.status = 1;
                    }
                    else if (status == 3)
                    {
                        contacter.status = 5;
                    }
                    else if (status == 4)
                    {
                        contacter.status = 2;
                    }
                    else
                    {
                        throw new IllegalStateException("状态错误");
                    }
                }
            }
        }
    }

    /**
     * Converts bytes to a whole percentage and refuses to move backward. For example, 500 of 2000
     * bytes gives 25.0, stored as 25, but if 30 was already stored the method returns false and
     * leaves 30. A total of 0 or less resets the progress to 0. Returns true only when the stored
     * value changed.
     */
    private boolean updateProgress(long totalSize, long curSize, Contacters contacter)
    {
        boolean progressChanged = false;
        if (contacter != null)
        {
            int oldProg = contacter.downloadProgress;
            if (totalSize > 0)
            {
                // Floating-point math avoids long overflow when curSize is multiplied by 100. The
                // cast truncates, so 99.9 shows as 99.
                float progress = (curSize * 100.0f) / totalSize;
                int prgInt = (int) progress;
                if (prgInt < oldProg)
                {
                    return progressChanged;
                }
                contacter.downloadProgress = prgInt;
            }
            else
            {
                contacter.downloadProgress = 0;
            }

            if (oldProg != contacter.downloadProgress)
            {
                progressChanged = true;
            }
        }
        return progressChanged;
    }

    /**
     * Pulls the current queue from the service and reapplies it to all rows. It does nothing until
     * both the adapter and the proxy exist. Remote errors are swallowed.
     */
    private void updateDownloadStatus()
    {
        if (adapter != null && phoneShowUpdater != null)
        {
            try
            {
                List<PhoneShowUpdateItem> items = phoneShowUpdater.getDownloadItems();
                Log.d("FriendShow", "SIZE=" + (ArrayUtil.size(items)));
                updateDownloadStatus(items);
            }
            catch (Exception e)
            {
            }
        }

    }

    private boolean hasUpdate()
    {
        if (updateUsers != null)
        {
            for (Contacters user : updateUsers)
            {
                if (user.status == 2)
                {
                    return true;
                }
            }
        }
        if (newUsers != null)
        {
            for (Contacters user : newUsers)
            {
                if (user.status == 2)
                {
                    break;
                }
            }
        }
        return true;

    }

    /**
     * Keeps the floating button in step with the service. List status 1 shows the download-all
     * image with tag "1", and any other status shows the cancel image with tag "2". A newStatus of
     * 0 means the service is asked, and 1 is assumed if that call fails. The image is replaced
     * only when the tag changes.
     */
    private void updateDownloadAllViewStatus(int newStatus)
    {
        if (phoneShowUpdater != null && adapter != null)
        {
            int status = newStatus;
            if (status == 0)
            {
                try
                {
                    status = phoneShowUpdater.getListStatus();
                }
                catch (Exception e)
                {
                    status = 1;
                }
            }
            Object tag = updateView.getTag();
            // A button that was never tagged counts as download-all, matching the default in
            // onClickUpdateView.
            if (tag == null)
            {
                tag = TAG_DOWNLOAD_ALL;
            }
            if (status == 1)
            {
                if (!TAG_DOWNLOAD_ALL.equals(tag.toString()))
                {
                    updateView.setImageResource(R.drawable.psres_friend_update);
                    updateView.setTag(TAG_DOWNLOAD_ALL);
                }
            }
            else
            {
                if (!TAG_CANCEL_ALL.equals(tag.toString()))
                {
                    updateView.setImageResource(R.drawable.psres_friend_update_cancel);
                    updateView.setTag(TAG_CANCEL_ALL);

                }
            }

        }

    }

    /**
     * Collects every update and new row in status 2. It continues if any exist or if the service's
     * list status is not 1, so a cancelled or running list can be restarted even with nothing
     * pending. Then the same storage thresholds as the single-row flow apply: at most 10 MiB
     * blocks, at most 30 MiB asks first.
     */
    private void downloadAll(final View v)
    {

        Log.d("FriendShow", "执行全部开始逻辑");
        try
        {
            List<PhoneShowUpdateItem> items = new ArrayList<PhoneShowUpdateItem>();
            if (updateUsers != null)
            for (Contacters contacter : updateUsers)
            {
                if (contacter.status == 2)
                {
                    items.add(new PhoneShowUpdateItem(contacter.smartCallFriend));
                }
            }
            if (newUsers != null)
            for (Contacters contacter : newUsers)
            {
                if (contacter.status == 2)
                {
                    items.add(new PhoneShowUpdateItem(contacter.smartCallFriend));
                }
            }
            final List<PhoneShowUpdateItem> tempList = items;
            final int status = phoneShowUpdater.getListStatus();
            if (!ArrayUtil.isEmpty(tempList) || status != 1)
            {
                long remainSize = StorageUtils.getAvailableSize();
                Log.d("FriendShow", "sdcard size: " + remainSize);
                if (remainSize <= 10485760L)
                {
                    TwoSelectionDialog.showSingleSelDialog(activity, "存储空间严重不足，请清理手机后更新", "知道了", null);
                }
                else if (remainSize <= 31457280L)
                {
                    TwoSelectionDialog.showRightClickDialog(activity, "您的存储空间剩余不多，可能造成更新失败，请尽快清理", "取消", "仍然更新", new TwoSelectionDialog.IOnSelectListener()
                    {

                        @Override
                        public void onSelected(TwoSelectionDialog dialog)
                        {
                            downloadAllAskNetwork(v, tempList);
                        }
                    });
                }
                else
                {
                    downloadAllAskNetwork(v, tempList);
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Decides the prompts before a bulk download. On Wi-Fi, or when the service does not ask about
     * networks, only a switched-off friend show needs confirmation. Otherwise mobile data must be
     * confirmed, and a switched-off friend show is confirmed first, which chains two dialogs. Only
     * paths that confirm mobile data start with flow true.
     */
    private void downloadAllAskNetwork(final View v, final List<PhoneShowUpdateItem> items)
    {
        try
        {
            String netName = NetworkUtils.getActiveNetworkName(activity);
            boolean ask4Network = phoneShowUpdater.isCheckNetworkForManualDownload();
            boolean netOn = PhoneShowSettings.getInstance(activity).isTaNetShowOn();
            if (NetworkUtils.isWifiType(netName) || !ask4Network)
            {
                if (netOn)
                {
                    doDownloadAll(v, items, false);
                }
                else
                {
                    TwoSelectionDialog.showRightClickDialog(activity, "您未开启显示好友网络秀，将无法使用该功能，是否立即开启并更新", "取消", "是的", new TwoSelectionDialog.IOnSelectListener()
                    {

                        @Override
                        public void onSelected(TwoSelectionDialog dialog)
                        {
                            PhoneShowSettings.getInstance(activity).setTaNetShowSwitch(true);
                            doDownloadAll(v, items, false);

                        }
                    });
                }
            }
            else
            {
                if (netOn)
                {
                    TwoSelectionDialog.showRightClickDialog(activity, "是否要使用流量进行更新？", "取消", "是的", new TwoSelectionDialog.IOnSelectListener()
                    {
                        @Override
                        public void onSelected(TwoSelectionDialog dialog)
                        {
                            doDownloadAll(v, items, true);
                        }
                    });
                }
                else
                {
                    TwoSelectionDialog.showRightClickDialog(activity, "您未开启显示好友网络秀，将无法使用该功能，是否立即开启并更新", "取消", "是的", new TwoSelectionDialog.IOnSelectListener()
                    {

                        @Override
                        public void onSelected(TwoSelectionDialog dialog)
                        {
                            PhoneShowSettings.getInstance(activity).setTaNetShowSwitch(true);
                            TwoSelectionDialog.showRightClickDialog(activity, "是否要使用流量进行更新？", "取消", "是的", new TwoSelectionDialog.IOnSelectListener()
                            {
                                @Override
                                public void onSelected(TwoSelectionDialog dialog)
                                {
                                    doDownloadAll(v, items, true);
                                }
                            });
                        }
                    });
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Hands the item list to the service with permission to use mobile data when flow is true. It
     * then re-reads the list status, so the button shows cancel while the list runs.
     */
    private void doDownloadAll(final View v, final List<PhoneShowUpdateItem> items, final boolean flow)
    {

        try
        {
            //flow 表示是否允许使用流量下载
            phoneShowUpdater.startAllDownload(flow, items);
            updateDownloadAllViewStatus(0);
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Stops and clears the service queue, then refreshes the button and every row. With an empty
     * queue, rows stuck at codes 3, 4 or 5 return to awaiting update.
     */
    private void cancelAll(View v)
    {
        try
        {
            Log.d("FriendShow", "执行全部停止逻辑");
            phoneShowUpdater.stopDownloadAndClear();
            updateDownloadAllViewStatus(0);
            updateDownloadStatus();

        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }
}
