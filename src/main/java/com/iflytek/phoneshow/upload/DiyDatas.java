package com.iflytek.phoneshow.upload;

import com.iflytek.phoneshow.netshow.NetShowBean;

import java.util.List;

/**
 * The stored list of a user's DIY works (kept as JSON by DiyManager), newest first.
 */
public class DiyDatas {
    public List<NetShowBean> beans;
}
