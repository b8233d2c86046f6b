package com.iflytek.phoneshow.domain;

/**
 * What a video theme is built from: the video (local path or network url), whether it loops,
 * whether its own sound plays, and its background audio.
 */
public class ParamsVideo {
    private String file;
    private boolean loop;
    private boolean enableAudio;
    private String audioFile;

    public ParamsVideo(String file) {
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

    public boolean isEnableAudio() {
        return enableAudio;
    }

    public void setEnableAudio(boolean enableAudio) {
        this.enableAudio = enableAudio;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public Theme.TypeEnum getType() {
        return Theme.TypeEnum.VIDEO;
    }
}
