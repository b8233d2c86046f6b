/*
 * Reads a theme's theme.json to collect the media files and optional background music for one of
 * three show kinds, and builds NetShowBean records for local shows. parseThemeDetail finds the
 * theme folder through CacheUtil and theme.json through FileUtils.searchFile, parses it with
 * fastjson, and resolves each referenced file name against the folder that holds theme.json. The
 * createLocalShow overloads fill in the poster, resource type and a file name that NetShowBean
 * builds from the resource list, and some of them stamp uuid and createTime from the millisecond
 * clock. The methods share no state.
 */
package com.iflytek.phoneshow.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONReader;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.phoneshow.domain.Theme;
import com.iflytek.phoneshow.domain.ThemeDetailInfo;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.utils.CacheUtil;
import com.iflytek.phoneshow.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.List;

public class ThemeShowHelper {

    /**
     * parse theme.json to discover resource files and bgm files.
     * 
     * @param themeDetailInfo
     * @param resultFiles
     *            ensure empty
     * @param bgmFiles
     *            could be null
     * 
     * @return 1 video show, 2 multi image show, 3 single image show, other:0 resources none or
     *         unknown
     */
    public static int parseThemeDetail(ThemeDetailInfo themeDetailInfo,
            List<String> resultFiles, List<String> bgmFiles) {
        // The caller must pass a fresh, empty resultFiles list, so results from an earlier parse
        // can never mix with this one; a list that already holds entries throws instead.
        if (null == themeDetailInfo || null == resultFiles || !resultFiles.isEmpty()) {
            throw new IllegalArgumentException(
                    "parseThemeDetail: null == themeDetailInfo || null == resultFiles || !resultFiles.isEmpty()");
        }

        // 查找对应资源文件
        String themePath = CacheUtil.getThemePath(themeDetailInfo.uuid);
        // When the search returns several matches, only files[0] is read.
        File[] files = FileUtils.searchFile(new File(themePath), true, true, "theme.json", true);

        // type stays 0 when no theme.json is found, when the referenced media does not exist, or
        // when reading or parsing fails.
        int type = 0;
        if (!ArrayUtil.isEmpty(files)) {
            File file = files[0];
            if (file.exists() && file.isFile()) {
                // Names inside theme.json are relative to its own folder: a parent of /cache/abc
                // and a video named v.mp4 resolve to /cache/abc/v.mp4.
                String prefix = file.getParent() + "/";
                JSONReader reader = null;
                try {
                    reader = new JSONReader(new FileReader(file));
                    // readString reads the whole JSON text, which is then mapped onto a Theme.
                    Theme theme = JSON.parseObject(reader.readString(), Theme.class);
                    switch (theme.getType()) {
                        case VIDEO:
                            Theme.ThemeVideoInfo videoInfo = theme.getInfoVideo();
                            if (null != videoInfo) {
                                File video = new File(prefix + videoInfo.file);
                                // Type 1 depends only on the video file existing. The background
                                // music is recorded only if it exists too, and a missing music
                                // file does not change the type.
                                if (video.exists()) {
                                    resultFiles.add(video.getAbsolutePath());
                                    String bgm = theme.getAudioFile();
                                    if (!TextUtils.isEmpty(bgm)) {
                                        bgm = prefix + bgm;
                                        // bgmFiles may be null, and in that case the music is
                                        // skipped.
                                        if (null != bgmFiles && new File(bgm).exists()) {
                                            bgmFiles.add(bgm);
                                        }
                                    }
                                    type = 1;
                                }

                            }
                            break;

                        case MULTI_IMAGE:
                            Theme.ThemeMultiImageInfo imageInfo = theme.getInfoMultiImage();
                            if (null != imageInfo) {
                                boolean hasImage = false;
                                // Entries that are missing or are not regular files are skipped
                                // without notice, so resultFiles can list fewer images than
                                // fileList does.
                                for (int i = 0, size = imageInfo.fileList.size(); i < size; i++) {
                                    String f = imageInfo.fileList.get(i);
                                    f = prefix + f;
                                    File image = new File(f);
                                    if (image.exists() && image.isFile()) {
                                        resultFiles.add(image.getAbsolutePath());
                                        hasImage = true;
                                    } // end of if
                                } // end of for
                                // Music is looked up only after at least one image was found.
                                if (hasImage && null != bgmFiles) {
                                    String bgm = theme.getAudioFile();
                                    String bgmPath = prefix + bgm;
                                    if (!TextUtils.isEmpty(bgm) && new File(bgmPath).exists()) {
                                        bgmFiles.add(bgmPath);
                                    }
                                }
                                // A multi-image theme whose listed images are all missing leaves
                                // type at 0.
                                if (hasImage) {
                                    type = 2;
                                }
                            } // end of if
                            break;

                        case SIGNLE_IMAGE:

                            Theme.ThemeSingleImageInfo singleImageInfo = theme.getInfoSingleImage();
                            if (singleImageInfo != null) {
                                File imageFile = new File(prefix + singleImageInfo.file);
                                // Unlike the multi-image case, this checks only that the file
                                // exists, not that it is a regular file.
                                if (imageFile.exists()) {
                                    resultFiles.add(imageFile.getAbsolutePath());
                                    String bgm = theme.getAudioFile();
                                    String bgmPath = prefix + bgm;
                                    if (null != bgmFiles && !TextUtils.isEmpty(bgm)
                                            && new File(bgmPath).exists()) {
                                        bgmFiles.add(bgmPath);
                                    }
                                    type = 3;
                                }
                            } // end of if
                            break;
                        default:
                            // An unrecognised theme type returns 0 at once, and the finally block
                            // still closes the reader.
                            return 0;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Any failure while opening or parsing resets the result to 0.
                    type = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    type = 0;
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                }
            } // end of if
        } // end of if
        return type;
    }

    /**
     * 创建Local NetShow
     * 
     * @param name
     * @param poster
     * @param resType
     * @param resourceList
     * @return NetShowBean or <code>null</code>
     */
    public final static NetShowBean createLocalShow(String name, String poster, String resType,
            List<String> resourceList) {

        // Returns null when there is no resource type or no resource, so callers must check for
        // null.
        if (TextUtils.isEmpty(resType) || ArrayUtil.isEmpty(resourceList)) {
            return null;
        }

        NetShowBean data = new NetShowBean();
        data.name = name;
        data.poster = poster;
        data.resType = resType;
        // NetShowBean decides how the resource list is encoded into this single file name.
        data.fileName = NetShowBean.buildFileName(resourceList);
        return data;
    }

    /**
     * 创建Local NetShow
     * 
     * @param name
     * @param poster
     * @param resType
     * @param resourceList
     *            存放File
     * @return NetShowBean or <code>null</code>
     */
    public final static NetShowBean createLocalShowWithFile(String name, String poster,
            String resType, List<File> resourceList) {

        // Same rules as the String-list variant, but it takes File objects and encodes them with
        // buildFileNameWithFile.
        if (TextUtils.isEmpty(resType) || ArrayUtil.isEmpty(resourceList)) {
            return null;
        }

        NetShowBean data = new NetShowBean();
        data.name = name;
        data.poster = poster;
        data.resType = resType;
        data.fileName = NetShowBean.buildFileNameWithFile(resourceList);
        return data;
    }

    /**
     * 创建Local NetShow
     * 
     * @param poster
     * @param resType
     * @param resPaths
     *            resource data pathList
     * @return
     */
    public final static NetShowBean createLocalShow(String poster, String resType,
            String... resPaths) {
        // Unlike the list overloads, this one has no empty check and never returns null. An empty
        // resPaths still produces a bean, and name, uuid and createTime are left unset.
        NetShowBean data = new NetShowBean();
        data.poster = poster;
        data.resType = resType;
        data.fileName = NetShowBean.buildFileName(resPaths);
        return data;
    }

    /**
     * 创建Local NetShow, uuid与createTime取当前时间
     * 
     * @param poster
     * @param resType
     * @param resPaths
     *            resource data pathList
     * @return NetShowBean or <code>null</code>
     */
    public final static NetShowBean createLocalShow(String poster, String resType,
            List<String> resPaths) {
        if (TextUtils.isEmpty(resType) || ArrayUtil.isEmpty(resPaths)) {
            return null;
        }
        NetShowBean data = new NetShowBean();
        // uuid and createTime come from two separate clock reads, so they can differ by a
        // millisecond.
        data.uuid = getCurTime();
        data.createTime = getCurTime();
        data.poster = poster;
        data.resType = resType;
        data.fileName = NetShowBean.buildFileName(resPaths);
        return data;
    }

    /**
     * 将相关信息赋值到NetShowBean
     * 
     * @param netShowBean
     * @param resPaths
     * @return netShowBean or <code>null</code>
     */
    public final static NetShowBean createLocalShow(NetShowBean netShowBean, List<String> resPaths) {

        // netShowBean must be non-null and must already carry a resType. It is changed in place
        // and returned, not copied.
        if (TextUtils.isEmpty(netShowBean.resType) || ArrayUtil.isEmpty(resPaths)) {
            return null;
        }
        netShowBean.createTime = getCurTime();
        // The first resource path becomes the poster and replaces any poster set before.
        netShowBean.poster = resPaths.get(0);
        netShowBean.fileName = NetShowBean.buildFileName(resPaths);
        return netShowBean;
    }

    /**
     * 获取当前时间的值
     */
    private static String getCurTime() {
        // Milliseconds since the epoch, written as a decimal string.
        return System.currentTimeMillis() + "";
    }
}
