package com.iflytek.phoneshow.module.user;

/**
 * Value of the "smartcall:userconfig" user configuration entry: opennet "1" shows the user's
 * network show to friends, "0" hides it.
 */
public class OpenNet {
    public String opennet;
}
