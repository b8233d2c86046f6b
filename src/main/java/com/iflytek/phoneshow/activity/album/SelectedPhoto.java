/*
 * Holds the editing state of one picked photo: the source Photo, a working and a base Matrix, a
 * rotation value, the crop output path and a PhotoProcessConfig. Every field is read and written
 * through plain getters and setters with no checks or copying, so callers share the stored
 * objects.
 */
package com.iflytek.phoneshow.activity.album;

import android.graphics.Matrix;

public class SelectedPhoto
{

    private Photo photo;

    /**
     * Both matrices start as identity matrices, so their getters return a non-null Matrix until a
     * setter stores null.
     */
    private Matrix matrix = new Matrix();

    private Matrix baseMatrix = new Matrix();

    /**
     * 可以进行角度的旋转
     */
    private int rotate = 0;

    /**
     * 当前的裁剪路径
     */
    private String destinationPath;

    private PhotoProcessConfig mDefaultConfig;

    /**
     * Only photo and destination path are set here; rotate stays 0 and the config stays null until
     * their setters run.
     */
    public SelectedPhoto(Photo photo, String destinationPath)
    {
        this.photo = photo;
        this.destinationPath = destinationPath;
    }

    public Photo getPhoto()
    {
        return photo;
    }

    public void setPhoto(Photo photo)
    {
        this.photo = photo;
    }

    public String getDestinationPath()
    {
        return destinationPath;
    }

    public void setDestinationPath(String destinationPath)
    {
        this.destinationPath = destinationPath;
    }

    public Matrix getMatrix()
    {
        return matrix;
    }

    public void setMatrix(Matrix matrix)
    {
        this.matrix = matrix;
    }

    public int getRotate()
    {
        return rotate;
    }

    public void setRotate(int rotate)
    {
        this.rotate = rotate;
    }

    public Matrix getBaseMatrix()
    {
        return baseMatrix;
    }

    public void setBaseMatrix(Matrix baseMatrix)
    {
        this.baseMatrix = baseMatrix;
    }

    public void setDefaultConfig(PhotoProcessConfig mDefaultConfig)
    {
        this.mDefaultConfig = mDefaultConfig;
    }

    public PhotoProcessConfig getDefaultConfig()
    {
        return mDefaultConfig;
    }

}
