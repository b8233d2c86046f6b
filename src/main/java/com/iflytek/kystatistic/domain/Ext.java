package com.iflytek.kystatistic.domain;

import java.io.Serializable;

/**
 * Extra fields of an event; subclasses add them. Serializable so it can travel in the intent that
 * hands the event to the statistics service.
 */
public class Ext implements Serializable {
}
