/*
 * Packages a call-show theme as a zip archive from one of three parameter kinds: several images,
 * one image, or one video. Each build overload asks cleanupWorkDir for a fresh root folder with a
 * raw subfolder under a random UUID directory. It copies local media into raw, leaves network URLs
 * as they are, and writes theme.json describing the theme. It then zips the root folder to <work
 * path>/<uuid>.zip and deletes the UUID directory. The zip path is returned, or null when
 * validation, copying or folder setup fails.
 */
package com.iflytek.phoneshow.services;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.iflytek.common.util.FileUtils2;
import com.iflytek.phoneshow.constant.FileConstant;
import com.iflytek.phoneshow.constant.ThemeConstant;
import com.iflytek.phoneshow.domain.ParamsMultiImage;
import com.iflytek.phoneshow.domain.ParamsSingleImage;
import com.iflytek.phoneshow.domain.ParamsVideo;
import com.iflytek.phoneshow.domain.Theme;
import com.iflytek.phoneshow.utils.FileUtils;
import com.iflytek.phoneshow.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Static-only builder; every overload creates its own UUID work directory, so concurrent builds do
 * not share files.
 */
public final class ThemeBuilder {

    /**
     * Returns null at once if any entry is neither a network URL nor an existing regular file, so
     * the copy loop only ever sees valid entries.
     */
    public static String build(ParamsMultiImage paramsUnit) {
        FileOutputStream output = null;
        List<String> fileList = paramsUnit.getFileList();
        // The work folder is created before validation runs, so a rejected list still leaves an
        // empty UUID directory behind.
        File workFileFile = cleanupWorkDir(UUID.randomUUID().toString());

        //校验参数
        for (String file : fileList) {
            if (!URLUtil.isNetworkUrl(file) && !new File(file).isFile()) {
                return null;
            }
        }

        if (workFileFile != null) {
            String zipFilePath = null;
            try {
                //step0. 把参数中的资源文件,复制到work文件夹中,网络路径除外
                List<String> newFileList = new ArrayList<String>();
                // The index i is the entry's position in the caller's list and names the copied
                // file. For example, a local "a.png" at index 0 becomes prefix+"1.png", a URL at
                // index 1 is kept unchanged, and an extension-less local file at index 2 becomes
                // prefix+"3.jpg".
                for (int i = 0; i < fileList.size(); ++i) {
                    String fromFilePath = fileList.get(i);

                    if (URLUtil.isNetworkUrl(fromFilePath)) {
                        newFileList.add(fromFilePath);
                    }else {
                        File fromFile = new File(fromFilePath);
                        if (fromFile.exists() && fromFile.isFile()) {
                            String fileSuffix = FileUtils2.getFileExtension(fromFile.getName());
                            // A file name with no extension falls back to jpg, so the packaged
                            // name always has a suffix.
                            if (TextUtils.isEmpty(fileSuffix)) {
                                fileSuffix = "jpg";
                            }
                            File toFile = new File(workFileFile.getAbsolutePath() + "/" + ThemeConstant.THEME_RAW_DIR_NAME + "/" + ThemeConstant.THEME_SINGLE_IMAGE_FILE_NAME_PREFIX + (i+1) + "." + fileSuffix);
                            FileUtils2.copyFile(fromFile, toFile); //复制到主题包中
                            // theme.json stores paths relative to the theme root, not absolute
                            // paths, so the archive stays valid wherever it is unpacked.
                            newFileList.add(ThemeConstant.THEME_RAW_DIR_NAME + "/" + ThemeConstant.THEME_SINGLE_IMAGE_FILE_NAME_PREFIX + (i+1) + "." + fileSuffix);
                        }
                    }
                }

                //step1. 封装theme.json
                Theme theme = new Theme();
                theme.setIsLoop(paramsUnit.isLoop());
                // The type is stored as the enum ordinal, so reordering that enum's constants
                // changes how existing theme.json files are read.
                theme.setType(paramsUnit.getType().ordinal());
                Theme.ThemeMultiImageInfo themeMultiImageInfo = new Theme.ThemeMultiImageInfo();
                themeMultiImageInfo.fileList = newFileList;
                themeMultiImageInfo.animDuration = paramsUnit.getAnimDuration();
                themeMultiImageInfo.interval = paramsUnit.getInterval();
                theme.setInfoMultiImage(themeMultiImageInfo);
                //audio
                theme.setAudioFile("");

                //step2. 文件输出到work文件夹
                File themeJsonFile = new File(workFileFile + "/" + "theme.json");
                output = new FileOutputStream(themeJsonFile);
                String themeJsonString = theme.toJSON().toJSONString();
                // Bytes are encoded with the platform default charset.
                output.write(themeJsonString.getBytes());

                //step3. 打包成zip文件
                String zipPath = FileConstant.getThemeBuilderWorkFilePath() + "/" + workFileFile.getParentFile().getName() + ".zip";
                ZipUtils.zipFileOrFolder(workFileFile.getAbsolutePath(), zipPath, true);
                // The path is set only after zipping returns. An exception raised earlier leaves
                // it null, while a failure in the later folder delete still returns the finished
                // zip.
                zipFilePath = zipPath;

                //step4. 清除work文件夹
                FileUtils.delFolder(workFileFile.getParent());

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                    }
                }
            }
            return zipFilePath;
        }
        return null;
    }

    /**
     * A network URL is written into theme.json as is. A local file is copied into raw as the
     * prefix plus its extension. A missing local file leaves the path empty, so no archive is
     * built.
     */
    public static String build(ParamsSingleImage paramsUnit) {
        FileOutputStream output = null;
        String path = paramsUnit.getFile();

        String workDir = UUID.randomUUID().toString();
        File workFileFile = cleanupWorkDir(workDir);
        if (workFileFile != null && !URLUtil.isNetworkUrl(path)) {
            File file = new File(paramsUnit.getFile());
            if (file.exists() && file.isFile()) {
                String fileSuffix = FileUtils2.getFileExtension(file.getName());
                if (TextUtils.isEmpty(fileSuffix)) {
                    fileSuffix = "jpg";
                }
                File toFile = new File(workFileFile.getAbsolutePath() + "/" + ThemeConstant.THEME_RAW_DIR_NAME + "/" + ThemeConstant.THEME_SINGLE_IMAGE_FILE_NAME_PREFIX + "." + fileSuffix);
                boolean ret = FileUtils2.copyFile(file, toFile); //复制到主题包中
                // A failed copy aborts with null and leaves the work directory in place.
                if (!ret) {
                    return null;
                }
                path = ThemeConstant.THEME_RAW_DIR_NAME + "/" + ThemeConstant.THEME_SINGLE_IMAGE_FILE_NAME_PREFIX + "." + fileSuffix;
            } else {
                path = "";
            }
        }
        // Only reached with a non-empty path: either the relative raw path or the unchanged
        // network URL.
        if (workFileFile != null && !TextUtils.isEmpty(path)) {
            String zipFilePath = null;

            try {
                //step1. 封装theme.json
                Theme theme = new Theme();
                theme.setIsLoop(paramsUnit.isLoop());
                theme.setType(paramsUnit.getType().ordinal());
                Theme.ThemeSingleImageInfo themeSingleImageInfo = new Theme.ThemeSingleImageInfo();
                themeSingleImageInfo.file = path;
                theme.setInfoSingleImage(themeSingleImageInfo);
                //audio
                theme.setAudioFile("");

                //文件输出到work文件夹
                File themeJsonFile = new File(workFileFile + "/" + "theme.json");
                output = new FileOutputStream(themeJsonFile);
                String themeJsonString = theme.toJSON().toJSONString();
                output.write(themeJsonString.getBytes());
                //打包成zip文件
                String zipPath = FileConstant.getThemeBuilderWorkFilePath() + "/" + workDir + ".zip";
                ZipUtils.zipFileOrFolder(workFileFile.getAbsolutePath(), zipPath, true);
                zipFilePath = zipPath;

                //清楚work文件夹
                FileUtils.delFolder(workFileFile.getParent());

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                    }
                }
            }
            return zipFilePath;
        }
        return null;
    }

    /**
     * Same flow as the single-image overload. The default extension is mp4, and the audio flag is
     * carried into the video info.
     */
    public static String build(ParamsVideo paramsUnit) {
        FileOutputStream output = null;
        String path = paramsUnit.getFile();

        String workDir = UUID.randomUUID().toString();
        File workFileFile = cleanupWorkDir(workDir);
        if (workFileFile != null && !URLUtil.isNetworkUrl(path)) {
            File file = new File(paramsUnit.getFile());
            if (file.exists() && file.isFile()) {
                String fileSuffix = FileUtils2.getFileExtension(file.getName());
                if (TextUtils.isEmpty(fileSuffix)) {
                    fileSuffix = "mp4";
                }
                File toFile = new File(workFileFile.getAbsolutePath() + "/" + ThemeConstant.THEME_RAW_DIR_NAME + "/" + ThemeConstant.THEME_VIDEO_FILE_NAME_PREFIX + "." + fileSuffix);
                boolean ret = FileUtils2.copyFile(file, toFile); //复制到主题包中
                if (!ret) {
                    return null;
                }
                path = ThemeConstant.THEME_RAW_DIR_NAME + "/" + ThemeConstant.THEME_VIDEO_FILE_NAME_PREFIX + "." + fileSuffix;
            }else {
                // A local video that does not exist returns null here, whereas the single-image
                // case clears the path.
                return null;
            }
        }

        if (workFileFile != null && !TextUtils.isEmpty(path)) {
            String zipFilePath = null;

            try {
                //step1. 封装theme.json
                Theme theme = new Theme();
                theme.setIsLoop(paramsUnit.isLoop());
                theme.setType(paramsUnit.getType().ordinal());
                Theme.ThemeVideoInfo themeSingleImageInfo = new Theme.ThemeVideoInfo();
                themeSingleImageInfo.file = path;
                themeSingleImageInfo.isEnableAudio = paramsUnit.isEnableAudio(); 
                theme.setInfoVideo(themeSingleImageInfo);
                //audio
                theme.setAudioFile("");

                //文件输出到work文件夹
                File themeJsonFile = new File(workFileFile + "/" + "theme.json");
                output = new FileOutputStream(themeJsonFile);
                String themeJsonString = theme.toJSON().toJSONString();
                output.write(themeJsonString.getBytes());
                //打包成zip文件
                String zipPath = FileConstant.getThemeBuilderWorkFilePath() + "/" + workDir + ".zip";
                ZipUtils.zipFileOrFolder(workFileFile.getAbsolutePath(), zipPath, true);
                zipFilePath = zipPath;

                //清楚work文件夹
                FileUtils.delFolder(workFileFile.getParent());

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                    }
                }
            }
            return zipFilePath;
        }
        return null;
    }


    /**
     * Returns <work path>/<workDir>/<root name> with an empty raw subfolder inside it, or null if
     * any step fails. An existing folder has its contents deleted and is then recreated, so each
     * build starts from an empty root.
     */
    private static File cleanupWorkDir(String workDir) {
        File workFileFile;
        workFileFile = new File(FileConstant.getThemeBuilderWorkFilePath() + "/" + workDir + "/" + ThemeConstant.THEME_ROOT_DIR_NAME);
        boolean ret = true;
        if (!workFileFile.exists()) {
            ret = workFileFile.mkdirs();
        } else {
            ret = FileUtils.delAllFile(workFileFile.getAbsolutePath());
            if (ret) {
                ret = FileUtils.createDirectory(workFileFile.getAbsolutePath());
            }
        }
        if (ret) {
            ret = FileUtils.createDirectory(workFileFile.getAbsolutePath() + "/" + ThemeConstant.THEME_RAW_DIR_NAME);
        }
        // Callers treat null as "no work folder" and return null themselves.
        if (!ret) {
            workFileFile = null;
        }
        return workFileFile;
    }
}
