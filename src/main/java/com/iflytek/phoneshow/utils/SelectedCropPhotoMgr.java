/*
 * Drives picking a photo from the camera or an album, cropping it in CropImageActivity and turning
 * the result into a JPEG file path. State passes between the steps through the public static
 * fields, so one flow runs at a time and the steps must run in order. onSelectCamera or
 * getAlbumPhoto set mPhotoSaveUri, startCropPhoto sets mCurrentUri and mPhotoUploadPath, and
 * getCropPhoto reads both URIs. Activities are started for results with request code 3382 for the
 * camera and 3383 for the crop.
 */
package com.iflytek.phoneshow.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.iflytek.common.system.CacheDirManager;
import com.iflytek.common.util.BitmapUtil;
import com.iflytek.common.util.UriPathResolver;
import com.iflytek.libframework.cropimage.CropImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectedCropPhotoMgr {

    /** 截图文件名. */
    public static String mPhotoName;

    /** 相机拍照保存路径. */
    public static String mPhotoSavePath;

    /** 相机拍之后的照片保存路径. */
    public static Uri mPhotoSaveUri;

    /** 裁剪结果保存路径. */
    public static String mPhotoUploadPath;

    /** 裁剪结果保存路径URI。 */
    public static Uri mCurrentUri;

    /**
     * Crop output edge in pixels, used when a requested size is 0.
     */
    public static final int BITMAP_WIDTH = 400;


    /**
     * 调用系统相机.
     */
    public static void onSelectCamera(Context ctx) {
        // With no Fragment, ctx must be an Activity, since it is cast to start the camera.
        onSelectCamera(ctx, null);
    }

    public static void onSelectCamera(Context ctx, Fragment frag) {

        //策略：
        //开启相机，则是用缓存目录中的Temp的文件夹，然后截图，保存到UPLOAD 文件中
        mPhotoName = getFileName();
        // The name has one-second resolution, so two captures within the same second share a file,
        // and the second capture deletes the first.
        mPhotoSavePath = CacheDirManager.getInstance().getImageTempDir() + mPhotoName;

        //相机路径其实就是temp路径
        String tempFilePath = CacheDirManager.getInstance().getImageTempDir();
        File tempDir = new File(tempFilePath);
        if (!tempDir.exists())
        {
            tempDir.mkdirs();
        }

        File dir = new File(mPhotoSavePath);
        // Deleting and recreating gives the camera an empty file at a known path; an IOException
        // is only printed and the URI is still built.
        if (dir.exists()) {
            dir.delete();
        }
        try {
            dir.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mPhotoSaveUri = Uri.fromFile(dir);

        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the photo to this file, so the picture is later
        // read through mPhotoSaveUri.
        it.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoSaveUri);
        // 3382：拍照请求码
        try {
            // Starting from the Fragment delivers the result to the Fragment's onActivityResult
            // instead of the Activity's.
            if (frag != null) {
                frag.startActivityForResult(it,
                        3382);
            } else {
                ((Activity) ctx).startActivityForResult(it,
                        3382);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // The toast is shown only when ctx is an Activity.
            if(ctx instanceof Activity)
                ToastMaker.showShortToast("获取图片失败");
        }
    }

    public static void getAlbumPhoto(Context ctx, Intent data) {
        // Zero sizes select the 400 by 400 default in startCropPhoto.
        getAlbumPhoto(ctx, data, null, 0, 0);
    }

    public static void getAlbumPhoto(Context ctx, Intent data, int cropSize) {
        getAlbumPhoto(ctx, data, null, cropSize);
    }

    public static void getAlbumPhoto(Context ctx, Intent data, int cropSizeX, int cropSizeY) {
        getAlbumPhoto(ctx, data, null, cropSizeX, cropSizeY);
    }

    public static void getAlbumPhoto(Context ctx, Intent data, Fragment frag, int cropSize) {
        // cropSize is used for both X and Y, so a cropSize of 200 gives a 200x200 output.
        getAlbumPhoto(ctx, data, frag, cropSize, cropSize);
    }


    public static void getAlbumPhoto(Context ctx, Intent data, Fragment frag, int cropSizeX, int cropSizeY) {
        // Null data, as when the picker returns nothing, leaves all state untouched and starts no
        // crop.
        if (data != null) {
            Uri uri = data.getData();
            // The picked URI is kept as the fallback source for getCropPhoto.
            mPhotoSaveUri = uri;
            try {
                // On failure, mPhotoSavePath keeps its previous value.
                mPhotoSavePath = UriPathResolver.getPathFromUri(ctx, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Names the JPEG that getCropPhoto saves.
            mPhotoName = getFileName();
            SelectedCropPhotoMgr.startCropPhoto(ctx, uri, frag, cropSizeX, cropSizeY);
        }
    }


    public static String getCropPhoto(Context ctx) {

        Bitmap decodeStream = null;
        InputStream inputStream = null;
        try {
            // 读取裁剪结果
            if (mCurrentUri != null) {
                // An empty crop file, left when the crop produced nothing, decodes to null and
                // selects the fallback below.
                inputStream = ctx
                        .getContentResolver().openInputStream(mCurrentUri);
                decodeStream = BitmapFactory.decodeStream(inputStream);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closed here because the same variable is reused for the fallback stream.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
                inputStream = null;
            }
        }

        try {
            // 如果裁剪后的图片为空则上传原始图片
            if (decodeStream == null) {
                // Fallback: the original photo is scaled with scaleDownTo350, cropped and saved as
                // a JPEG named mPhotoName. If there is no original URI either, mPhotoUploadPath
                // keeps the value startCropPhoto set.
                if (mPhotoSaveUri != null) {
                    inputStream = ctx.getContentResolver()
                            .openInputStream(mPhotoSaveUri);

                    Bitmap upload = BitmapFactory.decodeStream(inputStream);

                    upload = BitmapUtil.scaleDownTo350(upload);

                    String corp =  BitmapUtil.cropAndSaveJpeg(upload, mPhotoName);
                    mPhotoUploadPath = corp;
                }
            } else {
                // The returned path replaces the crop target path set in startCropPhoto.
                mPhotoUploadPath = BitmapUtil
                        .saveBitmapAsJpeg(decodeStream, mPhotoName);
            }
        } catch (OutOfMemoryError e) {
            // On any failure here, mPhotoUploadPath is cleared and null is returned.
            e.printStackTrace();
            mPhotoUploadPath = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mPhotoUploadPath = null;
        } catch (IOException e) {
            e.printStackTrace();
            mPhotoUploadPath = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return mPhotoUploadPath;
    }

    /**
     * Gives "image", then the current time in the yyyy-MM-dd-HH-mm-ss pattern, then ".jpg"; names
     * are unique only to the second.
     */
    public static String getFileName() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd-HH-mm-ss");
        String fileName = dateFormat.format(new Date());
        return "image" + fileName + ".jpg";
    }

    public static void startCropPhoto(Context ctx, Uri uri) {
        startCropPhoto(ctx, uri, null, 0, 0);
    }

    public static void startCropPhoto(Context ctx, Uri uri,  int cropSize) {
        startCropPhoto(ctx, uri, null, cropSize, cropSize);
    }

    public static void startCropPhoto(Context ctx, Uri uri,  int cropSizeX, int cropSizeY) {
        startCropPhoto(ctx, uri, null, cropSizeX, cropSizeY);
    }

    public static void startCropPhoto(Context ctx, Uri uri, Fragment frag, int cropSize) {
        startCropPhoto(ctx, uri, frag, cropSize, cropSize);
    }


    public static void startCropPhoto(Context ctx, Uri uri, Fragment frag,
                                      int cropSizeX, int cropSizeY) {
        //裁剪的时候，裁剪的路径，则是在UPLOAD的路径下面
        mPhotoUploadPath = CacheDirManager.getInstance().getCropImageDir() + getFileName();

        //裁剪图片所在目录
        String uploadFilePath = CacheDirManager.getInstance().getCropImageDir();
        File uploadDir = new File(uploadFilePath);
        if (!uploadDir.exists())
        {
            uploadDir.mkdirs();
        }

        // An empty file is created at the target path first, and its absolute path is passed as
        // the output extra.
        File dir = new File(mPhotoUploadPath);
        if (dir.exists()) {
            dir.delete();
        }

        try {
            dir.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // getCropPhoto reads the crop result from this URI.
            mCurrentUri = Uri.fromFile(dir);
            Intent it = new Intent(ctx, CropImageActivity.class);
            it.setData(uri);
            // 0 means the default: sizes (300, 0) request 300 by 400 output.
            it.putExtra("outputX", cropSizeX == 0 ? BITMAP_WIDTH : cropSizeX);
            it.putExtra("outputY", cropSizeY == 0 ? BITMAP_WIDTH : cropSizeY);
            it.putExtra("output", dir.getAbsolutePath());
            it.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());
            it.putExtra("dealRotate", true);

            // 3383：裁剪请求码
            if (frag != null) {
                frag.startActivityForResult(it, 3383);
            } else {
                ((Activity) ctx).startActivityForResult(it, 3383);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            if(ctx instanceof Activity)
                ToastMaker.showShortToast("获取图片失败");
        }
    }
}
