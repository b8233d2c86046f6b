/*
 * Throws IllegalArgumentException with a String.format message when the condition is false.
 */
package com.iflytek.reflect;

final class Preconditions {
	static void checkArgument(boolean expression,
			String errorMessageTemplate,
			Object... errorMessageArgs) {
		if (!expression) {
			throw new IllegalArgumentException(String.format(errorMessageTemplate, errorMessageArgs));
		}
	}
}
