package com.iflytek.libframework.periodic;

import android.content.Context;

import java.util.Random;

/**
 * A task run by a loop service: init once when the service is created, then onLoop each time one
 * of the service's loop sources fires.
 */
public interface PeriodicTask {

    /**
     * Called once from the service's onCreate. random is shared by all tasks of the service.
     */
    void init(Context context, Random random);

    /**
     * Called for every loop; type is one of the AbstractLoopService.UPDATE_TYPE_* values.
     */
    void onLoop(int type);
}
