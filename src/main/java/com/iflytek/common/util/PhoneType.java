package com.iflytek.common.util;

/**
 * Phone makers whose systems need their own permission and window handling.
 */
public enum PhoneType {
    PHONE_TYPE_HUAWEI,
    PHONE_TYPE_XIAOMI,
    PHONE_TYPE_OPPO,
    PHONE_TYPE_VIVO,
    PHONE_TYPE_MEIZU,
    PHONE_TYPE_SUMSUNG,
    PHONE_TYPE_GIONEE,
    PHONE_TYPE_COOLPAD,
    PHONE_TYPE_LENOVO,
    PHONE_TYPE_CHUIZI,
    PHONE_TYPE_LETV,
    /** Any other maker. */
    PHONE_TYPE_OTHER
}
