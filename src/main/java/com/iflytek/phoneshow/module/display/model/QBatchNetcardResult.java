package com.iflytek.phoneshow.module.display.model;

import com.iflytek.phoneshow.model.BaseSmartCallResult;

import java.util.List;

/**
 * Reply of q_batch_netcard: one card for each queried number that belongs to a user.
 */
public class QBatchNetcardResult extends BaseSmartCallResult {
    public List<SmartCallFriend> data;
}
