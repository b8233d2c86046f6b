package com.iflytek.phoneshow.domain;

/**
 * The latest number-location database the service offers: its version and the address of its 7z
 * file (absolute, or relative to the call-show service).
 */
public class TelNoVersionInfo {
    public int version;

    public String zipFile;
}
