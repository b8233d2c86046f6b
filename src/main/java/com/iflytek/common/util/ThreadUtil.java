/*
 * Sleeps the current thread for the given milliseconds, returning true if it finishes and false if
 * it is interrupted or the time is negative.
 */
package com.iflytek.common.util;

public final class ThreadUtil
{
    public final static boolean sleepSafely(long time)
    {
        boolean beginSuccess = false;
        try
        {
            Thread.sleep(time);
            beginSuccess = true;
        }
        catch (Exception ex)
        {
        }
        return beginSuccess;
    }
}
