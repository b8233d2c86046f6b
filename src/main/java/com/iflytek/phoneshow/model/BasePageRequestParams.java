package com.iflytek.phoneshow.model;

import java.io.Serializable;

/**
 * Parameters of a paged list request. Serializable so a list screen can receive them in its
 * arguments.
 */
public abstract class BasePageRequestParams extends AbstractNoneCacheRequestParams implements Serializable {

    /**
     * The 0-based page index.
     */
    public int px;
}
