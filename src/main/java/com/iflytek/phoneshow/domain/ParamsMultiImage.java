package com.iflytek.phoneshow.domain;

import java.util.List;

/**
 * What a multi-image theme is built from: the images (local paths or network urls) shown in turn,
 * the switch timing, whether it loops and its background audio.
 */
public class ParamsMultiImage {
    private List<String> fileList;
    private boolean loop;
    private String audioFile;
    /** 切换动画时长, 毫秒 */
    private int animDuration = 500;
    /** 每张图片的显示时长, 毫秒 */
    private int interval = 3000;

    public ParamsMultiImage(List<String> fileList) {
        this.fileList = fileList;
    }

    public List<String> getFileList() {
        return fileList;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public int getAnimDuration() {
        return animDuration;
    }

    public int getInterval() {
        return interval;
    }

    public Theme.TypeEnum getType() {
        return Theme.TypeEnum.MULTI_IMAGE;
    }
}
