/*
 * Sets a ring file as the ringtone on a background task. setRingtone queues a runnable on
 * TaskExecutor, which runs a LocalRingtoneSetter with the file's absolute path and the ring's
 * name. The setter's success and failure callbacks are mapped onto SetRingtoneListener.
 */
package com.iflytek.phoneshow.diy;

import android.content.Context;

import com.iflytek.common.executor.TaskExecutor;
import com.iflytek.common.localring.internal.LocalRingtoneSetter;
import com.iflytek.common.localring.internal.RingtoneSetListener;
import com.iflytek.phoneshow.module.res.ring.SmartCallRingInfo;

import java.io.File;

public class SetRingtonLogic {
    public void setRingtone(final SmartCallRingInfo ringInfo, final File ringFile, final Context context, final SetRingtoneListener listener) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // When the file is null, nothing is set and the listener is never called.
                if (ringFile != null) {
                    String path = ringFile.getAbsolutePath();
                    // The setter's run is called directly inside the executor task, not on the
                    // caller's thread.
                    new LocalRingtoneSetter(context, path, ringInfo.name, new RingtoneSetListener() {
                        @Override
                        public void onRingtoneSetSuccess(int i, String s, String s1) {
                            // The code and strings passed to both callbacks are dropped; the
                            // listener only learns whether the call succeeded or failed.
                            listener.setRingSuccess();

                        }

                        @Override
                        public void onRingtoneSetFailed(int i, String s, String s1) {
                            listener.setRingFailed();
                        }
                    }).run();
                }
            }
        });

    }

    public static interface SetRingtoneListener{
        public void setRingSuccess();
        public void setRingFailed();
    }
}
