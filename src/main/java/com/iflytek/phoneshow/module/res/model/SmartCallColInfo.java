package com.iflytek.phoneshow.module.res.model;

import java.io.Serializable;

/**
 * One catalogue column: its id (sent as q_col_sclist.id) and its name.
 */
public class SmartCallColInfo implements Serializable {
    public String id;

    public String name;
}
