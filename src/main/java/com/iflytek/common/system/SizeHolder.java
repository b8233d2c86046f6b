/*
 * Holds a mutable width and height pair, both 0 until set.
 */
package com.iflytek.common.system;

/**
 * 用于传递大小信息
 */
public final class SizeHolder {
	/**
	 * 宽高定义
	 */
    public static final class Size {
    	public int width;
    	public int height;
    }
}
