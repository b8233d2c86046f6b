package com.iflytek.phoneshow.module.init;

/**
 * One configuration entry: key k and value v (a plain string, or JSON text for structured values).
 */
public class cfg {
    public String k;

    public String v;
}
