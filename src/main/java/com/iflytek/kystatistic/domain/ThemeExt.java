package com.iflytek.kystatistic.domain;

/**
 * Extra fields of a show event: where the show was opened from, and its price type and fee.
 */
public class ThemeExt extends Ext {
    public String fromId;
    public String fromNm;
    public int type;
    public String fee;
}
