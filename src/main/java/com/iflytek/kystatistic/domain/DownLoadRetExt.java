package com.iflytek.kystatistic.domain;

/**
 * Extra fields of a download round: how many downloads succeeded and how many failed.
 */
public class DownLoadRetExt extends Ext {
    public String suc;
    public String fail;
}
