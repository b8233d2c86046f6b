package com.iflytek.kystatistic.domain;

/**
 * One recorded statistics event; its public fields are what the upload body carries (as JSON).
 */
public abstract class BaseStat {
}
