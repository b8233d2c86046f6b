package com.iflytek.phoneshow.domain;

import java.io.Serializable;

/**
 * Marks the SDK's data objects; they are Serializable so they can travel in intents.
 */
public interface BaseDomain extends Serializable {
}
