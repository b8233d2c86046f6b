package com.iflytek.phoneshow.activity.album;

import com.iflytek.common.system.CacheDirManager;

import java.io.File;
import java.io.Serializable;

/**
 * How picked photos are prepared: JPEG quality, output width in pixels and the aspect ratio
 * scaleW:scaleH (1:1 or 16:9). Two configs with the same values are equal.
 */
public class PhotoProcessConfig implements Serializable {

    private final int quality;
    private final int maxWidth;
    private final int scaleW;
    private final int scaleH;

    /**
     * A config with the given JPEG quality, output width and aspect ratio scaleW:scaleH.
     */
    public PhotoProcessConfig(int quality, int maxWidth, int scaleW, int scaleH) {
        this.quality = quality;
        this.maxWidth = maxWidth;
        this.scaleW = scaleW;
        this.scaleH = scaleH;
    }

    /**
     * The JPEG quality (0-100).
     */
    public int getQuality() {
        return quality;
    }

    /**
     * The output width in pixels.
     */
    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * The width part of the aspect ratio.
     */
    public int getScaleW() {
        return scaleW;
    }

    /**
     * The height part of the aspect ratio.
     */
    public int getScaleH() {
        return scaleH;
    }

    /**
     * The path the crop of the prepared photo at path is saved to: a file of the same name in the
     * crop folder.
     */
    public String getDestPath(String path) {
        return CacheDirManager.getCropImageDir() + new File(path).getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoProcessConfig)) {
            return false;
        }
        PhotoProcessConfig other = (PhotoProcessConfig) o;
        return quality == other.quality && maxWidth == other.maxWidth && scaleW == other.scaleW
                && scaleH == other.scaleH;
    }

    @Override
    public int hashCode() {
        return ((quality * 31 + maxWidth) * 31 + scaleW) * 31 + scaleH;
    }
}
