/*
 * Describes a contact for display: its phone, name and photo, plus its pinyin, linked show, friend
 * record, status code, update flag and download progress. Only phone and name are serialized to
 * JSON, because every other field is marked serialize=false. compareTo orders contacts by pinyin
 * so that lists can be sorted alphabetically.
 */
package com.iflytek.phoneshow.module.display.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.phoneshow.netshow.NetShowBean;

import java.io.Serializable;

/**
 * 联系人
 */
public class Contacters implements Serializable, Comparable<Contacters> {

    /**
     * status holds one of these codes. FriendStatusDao gives new friends STATUS_NONE, and its
     * updateStatus accepts only STATUS_NONE or STATUS_SEE.
     */
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_NONE = 0;
    public static final int STATUS_PENDING = 4;
    public static final int STATUS_SEE = 1;
    public static final int STATUS_UPDATE = 2;
    public static final int STATUS_DOWNLOAD_ERROR = 5;

    public String phone;
    public String name;

    @JSONField(serialize = false)
    public String photoUri;

    @JSONField(serialize = false)
    public String pinyin;

    @JSONField(serialize = false)
    public NetShowBean netShowBean;

    @JSONField(serialize = false)
    public SmartCallFriend smartCallFriend;

    @JSONField(serialize = false)
    public int status = STATUS_NONE;

    @JSONField(serialize = false)
    public boolean isNewUpdated = false;

    @JSONField(serialize = false)
    public int downloadProgress;

    public Contacters() {
    }

    public Contacters(String p, String n, String uri) {
        phone = p;
        name = n;
        photoUri = uri;
    }

    @Override
    public int compareTo(Contacters other) {
        // A null argument counts as smaller, and a null pinyin sorts before any non-null pinyin.
        if (other == null) {
            return 1;
        } else {
            int ret;

            String oPinyin = pinyin;
            String otherPinyin = other.pinyin;

            if (oPinyin == null && otherPinyin == null) {
                ret = 0;
            } else if (otherPinyin == null) {
                ret = 1;
            } else if (oPinyin == null) {
                ret = -1;
            } else {
                // Pinyin starting with "#" gets an "a" prefix. For example, with "a", "#x" and
                // "aa", the raw order puts "#x" first, since '#' is below 'a'; with the prefix,
                // "a#x" sorts between "a" and "aa".
                oPinyin = oPinyin.startsWith("#") ? "a" + oPinyin : oPinyin;
                otherPinyin = otherPinyin.startsWith("#") ? "a" + otherPinyin : otherPinyin;
                ret = oPinyin.compareTo(otherPinyin);
            }

            return ret;
        }
    }
}
