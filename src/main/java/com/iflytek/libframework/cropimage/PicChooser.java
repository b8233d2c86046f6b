/*
 * Shows a choice of picture source and, on a tap, launches either the camera or the gallery with
 * startActivityForResult, so results come back through the host activity's result handling. Before
 * either launch it builds picFile in the crop temp directory with a time-stamped name, and for the
 * camera that file becomes the capture target. The caller has to set dialog, the view fields and
 * listener, because onClick matches the tapped view by identity and returns early when there is no
 * listener. After a result arrives, decodeBitmap turns a content Uri into a Bitmap and retries at
 * reduced size if memory runs out.
 */
package com.iflytek.libframework.cropimage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.iflytek.common.localring.internal.RomChecker;
import com.iflytek.common.system.CacheDirManager;
import com.iflytek.libframework.MyDialog;
import com.iflytek.libkuyinframework.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Lets the user choose the picture source: the camera or the gallery.
 */
@SuppressWarnings("deprecation")
public final class PicChooser implements
        DialogInterface.OnDismissListener, View.OnClickListener {
    /**
     * Host used to launch intents, show toasts and reach the ContentResolver; decodeBitmap
     * dereferences it without a null check.
     */
    public Activity activity;
    /**
     * Cleared to null by dismissDialog at the end of every onClick, so it has to be assigned again
     * before the chooser is shown another time.
     */
    public MyDialog dialog;
    public OnSelectPicListener listener;
    public View rootView;
    public View cameraView;
    public View picBrowserView;
    public View cancelView;
    public View titleView;
    /**
     * Target of the next capture; reassigned on every camera or gallery tap and null until the
     * first one.
     */
    public File picFile = null;
    /**
     * Default crop size in pixels, set again in the constructor; startCrop takes its own width and
     * height instead of these fields.
     */
    public int cropWidth = 100;
    public int cropHeight = 100;

    public PicChooser(Activity activity) {
        this.activity = activity;
        cropWidth = 100;
        cropHeight = 100;

    }

    /**
     * Nulling the field after dismissing makes a second call a no-op.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Every path ends with the dialog dismissed, including the early return without a listener and
     * taps on views other than the camera and gallery ones.
     */
    @Override
    public void onClick(View view) {
        if (listener == null) {
            dismissDialog();
            return;
        }
        if (view == cameraView) {
            // The capture target lives in the cache directory, and the launch is skipped with a
            // toast unless external storage reports MEDIA_MOUNTED.
            String state = android.os.Environment.getExternalStorageState();
            if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
                final String filepath = CacheDirManager.getInstance().getCropTempDir();
                // createImageName has one-second resolution, so two taps within the same second
                // produce the same file name.
                String filename = createImageName();
                picFile = new File(filepath, filename);
                // start To amera app
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT the camera writes the full image to picFile. Request
                    // code 501 identifies the camera result and 503 the gallery result.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
                    activity.startActivityForResult(intent, 501);
                } catch (Exception e) {
                    // Reached when no activity handles ACTION_IMAGE_CAPTURE or the launch fails
                    // for another reason.
                    showToast(R.string.cant_open_camera);
                }
            } else {
                showToast(R.string.sd_inexistence_tips);
            }
        } else if (view == picBrowserView) {
            try {
                // start To gallery
                final String filepath = CacheDirManager.getInstance().getCropTempDir();
                String filename = createImageName();
                // picFile is also reset for the gallery, although the gallery intent is not given
                // this file.
                picFile = new File(filepath, filename);
                Intent intent;
                // RomChecker decides per device between the generic content picker filtered to
                // image types and a direct pick from the external MediaStore images table.
                if (RomChecker.shouldUseGetContent()) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                    intent.setType("image/*");
                } else {
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    intent = new Intent(Intent.ACTION_PICK, uri);
                }
                activity.startActivityForResult(intent, 503);
            } catch (Exception e) {
                showToast(R.string.cant_open_DCIM);
            }
        }
        dismissDialog();
    }

    public final void showToast(int resId) {
        if (activity != null) {
            Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Get a new name of picture
     *
     * @return a new name of picture
     */
    private static String createImageName() {
        // The quoted IMG is literal text, so names are IMG_ followed by eight date digits, an
        // underscore, six time digits and .jpg.
        final Date date = new Date(System.currentTimeMillis());
        final SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Start cropping pictures
     *
     * @param width  output width
     * @param height output height
     * @param path   The path of the picture
     */
    public final void startCrop(final int width, final int height, final String path) {
        // start to crop
        CropImageActivity.start2(activity, width, height, path, path);
    }

    /**
     * Get Bitmap from uri
     *
     * @param uri the uri of picture
     */
    public final Bitmap decodeBitmap(final Uri uri) {
        // Returns null when the Uri cannot be opened or nothing decodes. A failed decode or a
        // second out-of-memory shows get_pic_failed, while a missing file on the first open
        // returns null without a toast.
        Bitmap result = null;
        InputStream is = null;
        ContentResolver resolver = activity.getContentResolver();
        Bitmap bitmap;
        try {
            try {
                // The first attempt decodes at full resolution with four bytes per pixel, so a
                // 4000x3000 image needs about 48 MB.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inPurgeable = true;
                options.inInputShareable = true;
                is = resolver.openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(is, null, options);
            } catch (OutOfMemoryError oom) {
                // Out of memory: decode again with a smaller sample size
                try {
                    // The first stream is partly consumed, so it is closed and reopened from the
                    // Uri before the retry.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        is = null;
                        is = resolver.openInputStream(uri);
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    // A sample size of 4 keeps every fourth pixel in each direction: 4000x3000
                    // decodes as 1000x750, about 3 MB instead of 48 MB.
                    options.inSampleSize = 4;
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    bitmap = null;
                } catch (OutOfMemoryError e) {
                    // A second out-of-memory gives up with a toast; the finally below still closes
                    // the stream.
                    showToast(R.string.get_pic_failed);
                    return result;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                            is = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return result;
        } finally {
            // Closes the stream after a first-pass decode; after a retry, the inner finally has
            // normally closed it already and set it to null.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // decodeStream returns null for data it cannot decode, and the retry's missing-file case
        // also ends here.
        if (null == bitmap) {
            showToast(R.string.get_pic_failed);
            return result;
        }
        result = bitmap;
        return result;
    }

    /**Listener for a selected picture*/
    public static interface OnSelectPicListener {

        /**
         * When the picture is selected call it
         *
         * @param bm Selected bitmap
         * @param fp the path of the picture
         */
        public void onSelectPicSuccess(final Bitmap bm,
                                       final String fp);

    }
}
