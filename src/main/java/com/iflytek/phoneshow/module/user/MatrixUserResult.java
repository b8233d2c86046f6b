package com.iflytek.phoneshow.module.user;

import com.iflytek.phoneshow.model.BaseSmartCallResult;

/**
 * A reply that carries a user's account and profile.
 */
public class MatrixUserResult extends BaseSmartCallResult {
    public MatrixUser data;
}
