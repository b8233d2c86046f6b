package com.iflytek.common.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.lang.reflect.Method;

/**
 * Get a file path from a Uri. This will get the the path for Storage Access
 * Framework Documents, as well as the _data field for the MediaStore and other
 * file-based ContentProviders.
 * <p />
 * 描述：获取图片的path<br>
 * <br>
 */
public class UriPathResolver {

    /** class名称 */
    private static final String TAG = UriPathResolver.class.getSimpleName();

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context
     *            context
     * @param contextUri
     *            contentUri
     * @param selection
     *            selection
     * @param selectionArgs
     *            selectionArgs
     * @return 路径path
     */
    private static String queryDataColumn(
            Context context, Uri contextUri, String selection, String[] selectionArgs) {
        // This reads the "_data" column from the first row only. It returns null when there is no
        // cursor or no rows. Query exceptions propagate, but the cursor is still closed.
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {
            column
        };

        try {
            cursor = context.getContentResolver().query(contextUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // This throws IllegalArgumentException when the provider does not expose "_data".
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    private static String getDocumentId(Uri uri) throws Exception {
        // DocumentsContract is reached by reflection, and getDocumentId is static, so invoke gets
        // a null receiver. A missing class or method throws out to the caller.
        Class<?> DocumentsContract = Class.forName("android.provider.DocumentsContract");

        // 参数类型：Uri
        Class<?>[] types = new Class<?>[] {
            Uri.class
        };
        Object[] results = new Object[] {
            uri
        };
        Method method = DocumentsContract.getDeclaredMethod("getDocumentId", types);
        method.setAccessible(true);

        return (String)method.invoke(null, results);
    }

    /**
     * Get a file path from a Uri. This will get the the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.
     *
     * @param context The context.
     * @param contextUri The Uri to query.
     */
    @TargetApi(19)
    public static String getPathFromUri(Context context, Uri contextUri) throws Exception {
        // DocumentProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? true : false) {
            // get Class
            Class<?> DocumentsContract = Class.forName("android.provider.DocumentsContract");

            // results类型需要是Object数组
            Class<?>[] types = new Class<?>[] {
                Context.class, Uri.class
            };
            Object[] results = new Object[] {
                context, contextUri
            };
            // get the declared method,方法有多个重载方法时可以用这个
            Method method = DocumentsContract.getDeclaredMethod("isDocumentUri", types);
            method.setAccessible(true);

            // Document
            if ((Boolean)method.invoke(null, results)) {
                // For this authority, the document id is returned as the path itself.
                if ("com.ianhanniballake.localstorage.documents".equals(contextUri.getAuthority())) {
                    return getDocumentId(contextUri);
                }
                // ExternalStorageProvider
                else if ("com.android.externalstorage.documents".equals(contextUri.getAuthority())) {
                    final String docId = getDocumentId(contextUri);
                    // A docId such as "primary:DCIM/a.jpg" maps to the external root plus
                    // "/DCIM/a.jpg". An id without ':' throws ArrayIndexOutOfBoundsException.
                    // Other volumes return null.
                    final String[] split = docId.split(":", 2);
                    final String type = split[0];

                    if ("primary".equalsIgnoreCase(type)) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                }
                // DownloadsProvider
                else if ("com.android.providers.downloads.documents".equals(contextUri.getAuthority())) {
                    final String id = getDocumentId(contextUri);
                    if (id.startsWith("raw:")) {
                        return id.substring(4);
                    }
                    // A raw-path id is returned as the path itself. Otherwise the document id
                    // must be numeric; any other id returns null.
                    final Uri path;
                    try {
                        path = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    }
                    catch (NumberFormatException e) {
                        return null;
                    }

                    return queryDataColumn(context, path, null, null);
                }
                // MediaProvider
                else if ("com.android.providers.media.documents".equals(contextUri.getAuthority())) {

                    final String docId = getDocumentId(contextUri);
                    final String[] split = docId.split(":");
                    // A docId such as "image:42" queries the images table with _id=42. A type
                    // other than image, video or audio returns null.
                    final String type = split[0];

                    Uri Media = null;
                    if ("image".equals(type)) {
                        Media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    }
                    else if ("video".equals(type)) {
                        Media = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    }
                    else if ("audio".equals(type)) {
                        Media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    if (Media == null) {
                        return null;
                    }

                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[] {
                        split[1]
                    };

                    return queryDataColumn(context, Media, selection, selectionArgs);
                }
                // 其他Document无法解析
                return null;
            }
        }

        // MediaStore (and general)
        if ("content".equalsIgnoreCase(contextUri.getScheme())) {

            // Google Photos 直接返回最后一段路径
            if ("com.google.android.apps.photos.content".equals(contextUri.getAuthority())) {
                // For these authorities the last path segment or path is returned as-is, without
                // querying the provider.
                return contextUri.getLastPathSegment();
            }
            // Root Explorer 直接返回路径
            if ("com.speedsoftware.rootexplorer.content".equals(contextUri.getAuthority())) {
                return contextUri.getPath();
            }

            // Before API 19, document URIs are handled here as plain content URIs.
            return queryDataColumn(context, contextUri, null, null);
        }

        // File
        else if ("file".equalsIgnoreCase(contextUri.getScheme())) { return contextUri.getPath(); }

        // Any scheme other than content or file gives null.
        return null;
    }
}
