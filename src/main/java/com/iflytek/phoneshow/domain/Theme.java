package com.iflytek.phoneshow.domain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * The content of a theme package's theme.json: the kind of show (stored as the ordinal of
 * TypeEnum), whether it loops, its background audio and the media of its kind, with file names
 * relative to the theme folder.
 */
public class Theme {

    /** The kinds of show; the ordinal is what theme.json stores. */
    public enum TypeEnum {
        MULTI_IMAGE, SIGNLE_IMAGE, VIDEO
    }

    /** Media of a multi-image show. */
    public static class ThemeMultiImageInfo {
        public List<String> fileList;
        /** 切换动画时长, 毫秒 */
        public int animDuration;
        /** 每张图片的显示时长, 毫秒 */
        public int interval;
    }

    /** Media of a single-image show. */
    public static class ThemeSingleImageInfo {
        public String file;
    }

    /** Media of a video show. */
    public static class ThemeVideoInfo {
        public String file;
        public boolean isEnableAudio;
    }

    private int type;
    private boolean isLoop;
    private String audioFile;
    private ThemeMultiImageInfo infoMultiImage;
    private ThemeSingleImageInfo infoSingleImage;
    private ThemeVideoInfo infoVideo;

    /**
     * Sets the kind as a TypeEnum ordinal.
     */
    public void setType(int type) {
        this.type = type;
    }

    public TypeEnum getType() {
        return TypeEnum.values()[type];
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public ThemeMultiImageInfo getInfoMultiImage() {
        return infoMultiImage;
    }

    public void setInfoMultiImage(ThemeMultiImageInfo infoMultiImage) {
        this.infoMultiImage = infoMultiImage;
    }

    public ThemeSingleImageInfo getInfoSingleImage() {
        return infoSingleImage;
    }

    public void setInfoSingleImage(ThemeSingleImageInfo infoSingleImage) {
        this.infoSingleImage = infoSingleImage;
    }

    public ThemeVideoInfo getInfoVideo() {
        return infoVideo;
    }

    public void setInfoVideo(ThemeVideoInfo infoVideo) {
        this.infoVideo = infoVideo;
    }

    /**
     * The theme as the JSON object written to theme.json; parsing that text with fastjson gives
     * the theme back.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("isLoop", isLoop);
        json.put("audioFile", audioFile);
        json.put("infoMultiImage", JSON.toJSON(infoMultiImage));
        json.put("infoSingleImage", JSON.toJSON(infoSingleImage));
        json.put("infoVideo", JSON.toJSON(infoVideo));
        return json;
    }
}
