package com.iflytek.phoneshow.module.display;

import com.iflytek.phoneshow.netshow.NetShowBean;

/**
 * Outcome of looking up a caller's network show: errorCode 0 with the show in netShowBean, or
 * the reason none can be shown (see DisplayNetShowFetcher.queryNetShow).
 */
public class NetPhoneShowStatus {
    public NetShowBean netShowBean;

    public int errorCode;

    public NetPhoneShowStatus(NetShowBean netShowBean, int errorCode) {
        this.netShowBean = netShowBean;
        this.errorCode = errorCode;
    }
}
