package com.iflytek.kystatistic.domain;

/**
 * Extra field of an event about a phone number.
 */
public class PnumExt extends Ext {
    public String pno;
}
