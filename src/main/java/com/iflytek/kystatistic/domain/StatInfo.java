package com.iflytek.kystatistic.domain;

/**
 * The place and object of events a screen hands to a dialog, which logs them with its own event
 * codes.
 */
public class StatInfo {
    public String loc;
    public String locId;
    public String locName;
    public String locType;
    public String obj;
    public String objtype;
    public int pos;
    public Ext ext;

    public StatInfo(String loc, String locId, String locName, String locType, String obj, String objtype, int pos) {
        this.loc = loc;
        this.locId = locId;
        this.locName = locName;
        this.locType = locType;
        this.obj = obj;
        this.objtype = objtype;
        this.pos = pos;
    }
}
