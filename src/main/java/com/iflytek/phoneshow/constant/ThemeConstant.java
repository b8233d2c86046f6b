package com.iflytek.phoneshow.constant;

/**
 * Names inside a theme package: its root folder, the folder of its media files and the media
 * file name prefixes.
 */
public class ThemeConstant {
    /** 主题包的根目录名 */
    public static final String THEME_ROOT_DIR_NAME = "theme";

    /** 主题资源文件的目录名 */
    public static final String THEME_RAW_DIR_NAME = "raw";

    /** 图片文件名前缀 */
    public static final String THEME_SINGLE_IMAGE_FILE_NAME_PREFIX = "image";

    /** 视频文件名前缀 */
    public static final String THEME_VIDEO_FILE_NAME_PREFIX = "video";
}
