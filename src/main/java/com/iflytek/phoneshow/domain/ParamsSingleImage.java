package com.iflytek.phoneshow.domain;

/**
 * What a single-image theme is built from: one image (local path or network url), whether it
 * loops and its background audio.
 */
public class ParamsSingleImage {
    private String file;
    private boolean loop;
    private String audioFile;

    public ParamsSingleImage(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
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

    public Theme.TypeEnum getType() {
        return Theme.TypeEnum.SIGNLE_IMAGE;
    }
}
