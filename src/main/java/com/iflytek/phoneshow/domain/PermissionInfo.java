package com.iflytek.phoneshow.domain;

import java.io.Serializable;
import java.util.List;

/**
 * The permission guide of one group of phone models: the models it applies to (phonemodel, to be
 * matched ignoring case) and one help entry per guide step.
 */
public class PermissionInfo implements Serializable {

    /** 适用的机型 */
    public String phonemodel;

    /** 每一步的说明, 按步骤顺序 */
    public List<HelpInfo> help;

    /**
     * One guide step: its text and the address of its picture.
     */
    public static class HelpInfo implements Serializable {
        public String content;

        public String image;
    }
}
