/*
 * Tells whether an InputStream holds a GIF by reading its first six bytes and checking,
 * case-insensitively, that they start with "GIF". isGifStream resets the instance fields and
 * stores the stream for readByte, so calls on one instance share that state.
 */
package com.iflytek.common.util;

import java.io.InputStream;
import java.util.Vector;

/**
 * 检测是否是GIF文件的工具类
 *
 */
public final class StreamValidator {

    /** inputStream 数据流 */
    protected InputStream inputStream;
    /** errorState 错误状态，读取出错时为1 */
    protected int errorState;
    /** frameCount 帧数 */
    protected int frameCount;
    /** frames 帧 */
    protected Vector<Object> frames;
    /** 全局颜色表 */
    protected int[] globalColorTable;
    /** 局部颜色表 */
    protected int[] localColorTable;
    protected int blockSize = 1;
    protected int lastDispose = 0;
    /** blockBuffer 数据块缓冲 */
    protected byte[] blockBuffer = new byte[256];
    protected int blockPos = 0;
    protected int blockLimit = 0;
    protected int bitPos = 0;
    protected boolean hasTransparency = false;
    /** transparentIndex 透明色索引 */
    protected int transparentIndex = 0;

    /**
     * 检测是否是GIF图片.<br>
     *
     * @param is InputStream对象
     * @return 是GIF返回true, 否则返回false
     */
    public final boolean isGifStream(InputStream is) {
        boolean isGif = false;
        errorState = 0;
        frameCount = 0;
        frames = new Vector<Object>();
        globalColorTable = null;
        localColorTable = null;

        // 初始化输入流
        inputStream = is;

        // 读取GIF的头
        String id = "";
        for (int i = 0; i < 6; i++) {
            // Six bytes are consumed whatever the result. readByte gives -1 at end of stream and 0
            // after a read error, so a short or failing stream yields a header that does not
            // match.
            id += (char)readByte();
        }
        if (id.toUpperCase().startsWith("GIF")) {
            try {
                // The stream is closed only when it is a GIF. Otherwise it is left open for the
                // caller, positioned six bytes further on.
                is.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            isGif = true;
        }
        // 如果解析的流不是GIF返回false.
        return isGif;
    }

    /**
     * 读一个字节，出错时记录错误状态并返回0<br>
     * 
     * @return int
     */
    private int readByte() {
        int curByte = 0;
        try {
            curByte = inputStream.read();
        }
        catch (Exception e) {
            // errorState records the failure, but isGifStream does not read it.
            errorState = 1;
        }
        return curByte;
    }
}
