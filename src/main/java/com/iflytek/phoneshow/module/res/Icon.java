package com.iflytek.phoneshow.module.res;

import java.io.Serializable;

/**
 * A corner tag shown on a show's card: label nm in colour fontc on background bg ("#rrggbb").
 */
public class Icon implements Serializable {
    public String bg;

    public String nm;

    public String fontc;
}
