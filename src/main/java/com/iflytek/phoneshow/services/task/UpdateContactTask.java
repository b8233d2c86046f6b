package com.iflytek.phoneshow.services.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.libframework.periodic.AbstractLoopService;
import com.iflytek.libframework.periodic.LoopTask;
import com.iflytek.phoneshow.module.display.model.Contacters;
import com.iflytek.phoneshow.module.display.model.QNetcardPresenter;
import com.iflytek.phoneshow.module.display.model.SmartCallFriend;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.services.UpdatePhoneShowService;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Keeps the cards of the phone's contacts current: reads the contacts and asks the server for
 * their cards (q_batch_netcard, with the black list), which QNetcardPresenter stores. Runs at once
 * when the user triggers it (type 0, e.g. the contacts permission was just granted) and otherwise
 * at most once an hour. After a refresh, UpdatePhoneShowService is asked to update the friends'
 * shows from the new cards.
 */
public class UpdateContactTask extends LoopTask implements QNetcardPresenter.OnQueryNetcardResultListener {

    private static final long REFRESH_INTERVAL = 60 * 60 * 1000L;
    private static final int QUERY_TIMEOUT = 60 * 1000;

    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private QNetcardPresenter presenter;
    private long lastRefreshTime;
    /** Whether the current refresh has already asked for the shows' update. */
    private boolean updateRequested;

    @Override
    public void init(Context context, Random random) {
        this.context = context;
    }

    @Override
    public synchronized void onLoop(int type) {
        // Loops come from several threads at once; only one of them starts a refresh.
        if (context == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (type == AbstractLoopService.UPDATE_TYPE_USER_TRIGGER || now - lastRefreshTime >= REFRESH_INTERVAL) {
            lastRefreshTime = now;
            // Requests need a looper, and loops may come from worker threads.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    private void refresh() {
        if (presenter == null) {
            presenter = new QNetcardPresenter();
        }
        updateRequested = false;
        presenter.startRequest(context, false, QUERY_TIMEOUT, this);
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
        // Only fresh cards count; offline the presenter answers from what is stored.
        if (success && !isCache && !updateRequested) {
            updateRequested = true;
            Intent intent = new Intent(context, UpdatePhoneShowService.class);
            intent.setAction(UpdatePhoneShowService.ACTION_UPDATE);
            context.startService(intent);
        }
    }
}
