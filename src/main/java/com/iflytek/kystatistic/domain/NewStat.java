package com.iflytek.kystatistic.domain;

/**
 * An event of the statistics platform: where it happened (page loc, spot locid / locn of type
 * loctype), on what (obj of type objtype), what (evt), the list position, extra fields and the
 * event's sequence number in the service.
 */
public class NewStat extends BaseStat {
    public String loc;
    public String locid;
    public String locn;
    public String loctype;
    public String obj;
    public String objtype;
    public String evt;
    public int pos;
    public Ext ext;
    public String seq;

    public NewStat(String loc, String locid, String locn, String loctype, String obj, String objtype,
                   String evt, int pos, Ext ext, String seq) {
        this.loc = loc;
        this.locid = locid;
        this.locn = locn;
        this.loctype = loctype;
        this.obj = obj;
        this.objtype = objtype;
        this.evt = evt;
        this.pos = pos;
        this.ext = ext;
        this.seq = seq;
    }
}
