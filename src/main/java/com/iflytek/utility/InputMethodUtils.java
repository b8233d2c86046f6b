/*
 * Declares an empty final utility class with no members or behavior.
 */
package com.iflytek.utility;

public final class InputMethodUtils {
}
