package com.iflytek.phoneshow.services.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.libframework.periodic.PeriodicTask;
import com.iflytek.phoneshow.module.display.model.Contacters;
import com.iflytek.phoneshow.module.display.model.QNetcardPresenter;
import com.iflytek.phoneshow.module.display.model.SmartCallFriend;
import com.iflytek.phoneshow.module.update.PhoneShowUpdateItem;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.services.DownloadPhoneShowResManager;
import com.iflytek.phoneshow.services.UpdatePhoneShowService;
import com.iflytek.phoneshow.upload.UpdataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Updates the friends' network shows of UpdatePhoneShowService: from the stored contact cards it
 * finds the friends whose show is new or changed and not yet on the phone, records how many (for
 * the update tip) and queues their shows in DownloadPhoneShowResManager's automatic list. Also
 * runs the preset-push task on every loop.
 */
public class UpdatePhoneShowTask implements PeriodicTask, QNetcardPresenter.OnQueryNetcardResultListener {

    private static final int QUERY_TIMEOUT = 60 * 1000;

    private final UpdatePhoneShowService service;
    private final UpdatePrePushTask prePushTask = new UpdatePrePushTask();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private QNetcardPresenter presenter;

    /**
     * A task of service.
     */
    public UpdatePhoneShowTask(UpdatePhoneShowService service) {
        this.service = service;
    }

    @Override
    public void init(Context context, Random random) {
        prePushTask.init(context, random);
    }

    @Override
    public void onLoop(int type) {
        prePushTask.onLoop(type);
    }

    /**
     * Queues the friends' shows that need downloading. type 0: the update loop starts (service
     * start); type 1: the cards were just refreshed.
     */
    public void startUpdateLoop(int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (presenter == null) {
                    presenter = new QNetcardPresenter();
                }
                // Answers from the stored cards; only without any stored card are they fetched.
                presenter.startRequest(service, true, QUERY_TIMEOUT, UpdatePhoneShowTask.this);
            }
        });
    }

    @Override
    public void onQueryContactStarted(QNetcardPresenter presenter) {
    }

    @Override
    public void onQueryContactFinish(QNetcardPresenter presenter, List<Contacters> result) {
    }

    @Override
    public void onQueryNetcardResult(QNetcardPresenter presenter, boolean success, boolean isCache,
                                     List<Contacters> updateUsers, List<Contacters> newUsers,
                                     List<Contacters> syncUsers, List<Contacters> newSyncUsers,
                                     List<Contacters> notUseUsers, List<Contacters> blackUsers,
                                     Map<String, SmartCallFriend> resultIndex,
                                     Map<String, NetShowBean> netShowIndex) {
        if (!success) {
            return;
        }
        // One answer per run: the black list reply would split the same cards again.
        presenter.cancel();
        List<PhoneShowUpdateItem> items = new ArrayList<PhoneShowUpdateItem>();
        int updateCount = addToDownload(updateUsers, items);
        int newCount = addToDownload(newUsers, items);
        UpdataManager updataManager = UpdataManager.getInstance(service);
        updataManager.savaUpdataUserNum(updateCount);
        updataManager.savaNewUserNum(newCount);
        DownloadPhoneShowResManager.getInstance(service).download("UpdatePhoneShowTask", 2, 0, items);
    }

    /**
     * Adds the show of each friend that needs fetching (status 2) to items; returns how many.
     */
    private static int addToDownload(List<Contacters> users, List<PhoneShowUpdateItem> items) {
        int count = 0;
        if (users != null) {
            for (Contacters user : users) {
                if (user.status == 2 && user.smartCallFriend != null) {
                    items.add(new PhoneShowUpdateItem(user.smartCallFriend));
                    count++;
                }
            }
        }
        return count;
    }
}
