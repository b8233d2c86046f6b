package com.iflytek.libframework.periodic;

/**
 * Base class of the tasks a loop service keeps in its task array; each one gets init once and
 * then every onLoop of the service.
 */
public abstract class LoopTask implements PeriodicTask {
}
