/*
 * Serializable card record for one contact. QNetcardPresenter matches these records to contacts by
 * phone number.
 */
package com.iflytek.phoneshow.module.display.model;

import java.io.Serializable;
import java.util.List;

public class SmartCallFriend implements Serializable {
    public String id;
    // 标识一个卡片的id信息
    public String scid;
    public String sctype;
    /**
     * 卡片的版本
     */
    public String scversion;
    /**
     * 卡片状态
     */
    public int status = 0;
    /**
     * 卡片资源地址列表
     */
    public List<String> scurls;

    public String phone;
}
