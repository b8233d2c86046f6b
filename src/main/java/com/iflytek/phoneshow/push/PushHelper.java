/*
 * Empty placeholder class with no members or behaviour.
 */
package com.iflytek.phoneshow.push;

public class PushHelper {
	
}
