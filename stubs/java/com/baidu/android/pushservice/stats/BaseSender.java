/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice, not served by any registry): the
 * base of its statistics senders, whose uploads NetworkSendTask runs.
 */
package com.baidu.android.pushservice.stats;

import android.content.Context;

/**
 * A statistics sender: its context, whether an upload is running, and the upload itself.
 */
public abstract class BaseSender {
    /** The context the sender works in. */
    protected Context context;
    /** True while an upload runs; NetworkSendTask clears it when the upload returns. */
    protected boolean isSending;

    /** Uploads the collected statistics; forceSend sends even what would otherwise wait. */
    abstract void sendStatistics(boolean forceSend);
}
