/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth, not served by any registry): the
 * callback a QQ share answers through.
 */
package com.tencent.tauth;

/**
 * Hears how a QQ share ended.
 */
public interface IUiListener {

    /** The user left QQ without sharing. */
    void onCancel();
}
