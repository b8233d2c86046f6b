package com.iflytek.libframework.periodic;

/**
 * Told of every minute tick that UpdatePhoneShowTickReceiver receives.
 */
public interface TimeTickListener {

    void onTimeTick();
}
