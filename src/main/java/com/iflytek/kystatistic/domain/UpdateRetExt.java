package com.iflytek.kystatistic.domain;

/**
 * Extra fields of a friend update check: how many new friends and how many updated shows.
 */
public class UpdateRetExt extends Ext {
    public String newuser;
    public String update;
}
