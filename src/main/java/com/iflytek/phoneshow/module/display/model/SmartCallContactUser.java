/*
 * Serializable holder with public fields for one contact's phone, ids, card type, resource URL
 * list and card version.
 */
package com.iflytek.phoneshow.module.display.model;

import java.io.Serializable;
import java.util.List;

public class SmartCallContactUser implements Serializable {
    public String phone;
    public String id;
    public String scid;
    public String type;
    public List<String> rsurl;
    public String scversion;
}
