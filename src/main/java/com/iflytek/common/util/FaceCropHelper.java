/*
 * Picks the top-left corner of an expectX by expectY crop window so that detected faces fall
 * inside it. getCropPoint runs Android's FaceDetector on an RGB_565 copy of the bitmap. With no
 * face it centres the window, and with one face it centres on that face's midpoint. With several,
 * it takes from computeFaceBounds the box around all midpoints and the largest eye distance,
 * widens that box and derives a centre from it. The centre becomes a corner clamped to the bitmap
 * edges, and the working copy is recycled on every path.
 */
package com.iflytek.common.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.media.FaceDetector.Face;

import com.iflytek.common.util.log.Logger;

/**
 * 检测用户人脸确定裁剪位置.
 *
 */
@SuppressWarnings("deprecation")
public final class FaceCropHelper {

    /**
     * 通过使用人脸识别算法获取用户人脸所在坐标.<br>
     * 
     * @param bitmap
     *        bitmap图像
     * @param expectX
     *        期望宽度
     * @param expectY
     *        期望高度
     * @return 获取xy坐标
     */
    public static Point getCropPoint(Bitmap bitmap, int expectX, int expectY) {
        Point point = new Point();
        Bitmap processBitmap = null;
        try {
            Config oldConfig = bitmap.getConfig();
            if (oldConfig.equals(Config.RGB_565)) {
                Logger.getDefaultLogger().error("测试", "解析出来的图片是RGB_565");
            }
            // FaceDetector only accepts RGB_565 bitmaps, so a mutable copy is made even when the
            // source already uses that config; the caller's bitmap is not recycled here.
            processBitmap = bitmap.copy(Config.RGB_565, true);
            
            // 识别最大人脸数
            final int numFaces = 10;

            FaceDetector faceDetector = new FaceDetector(processBitmap.getWidth(), processBitmap.getHeight(), numFaces);
            Face[] foundFaces = new Face[numFaces];
            // findFaces fills foundFaces from index 0 and returns how many entries it filled, at
            // most numFaces.
            int countFaces = faceDetector.findFaces(processBitmap, foundFaces);
            if (countFaces <= 0) {
                // With no face the window is centred, e.g. a 600-wide bitmap and expectX 400 give
                // x 100; a window larger than the bitmap gives a negative value.
                point.x = (processBitmap.getWidth() - expectX) / 2;
                point.y = (processBitmap.getHeight() - expectY) / 2;
            }
            else {
                PointF theCenterFace;
                if (countFaces == 1) {
                    theCenterFace = new PointF();
                    // getMidPoint gives the point between the eyes, which serves as the face
                    // centre.
                    foundFaces[0].getMidPoint(theCenterFace);
                }
                else if (countFaces > 1) {
                    PointF[] facesPoint = new PointF[2];
                    // The box around all face midpoints is widened on each side by 1.7 times the
                    // largest eye distance and clamped to the bitmap. For example, midpoints at x
                    // 100 and 300 with an eye distance of 40 widen by 68 to x 32..368.
                    float maxDistance = FaceCropHelper.computeFaceBounds(foundFaces, countFaces, facesPoint);

                    // 进行实际的坐标计算
                    facesPoint[0].x = (float)(facesPoint[0].x - 1.7 * maxDistance < 0 ? 0
                            : facesPoint[0].x - 1.7 * maxDistance);
                    facesPoint[0].y = (float)(facesPoint[0].y - 1.7 * maxDistance < 0 ? 0
                            : facesPoint[0].y - 1.7 * maxDistance);

                    facesPoint[1].x = (float)(facesPoint[1].x + 1.7 * maxDistance > processBitmap.getWidth() ? processBitmap.getWidth()
                            : facesPoint[1].x + 1.7 * maxDistance);
                    facesPoint[1].y = (float)(facesPoint[1].y + 1.7 * maxDistance > processBitmap.getHeight() ? processBitmap.getHeight()
                            : facesPoint[1].y + 1.7 * maxDistance);

                    // If the widened box fits, the window is centred on it. Along an axis where
                    // the box is too big, the window is pinned to the box's left or top edge
                    // instead. expectX / 2 uses integer division.
                    if (facesPoint[1].x - facesPoint[0].x <= expectX && facesPoint[1].y - facesPoint[0].y <= expectY) {
                        theCenterFace = new PointF((facesPoint[1].x + facesPoint[0].x) / 2, (facesPoint[1].y + facesPoint[0].y) / 2);
                    }
                    else if (facesPoint[1].x - facesPoint[0].x <= expectX && facesPoint[1].y - facesPoint[0].y > expectY) {
                        theCenterFace = new PointF((facesPoint[1].x + facesPoint[0].x) / 2, facesPoint[0].y + expectY / 2);
                    }
                    else if (facesPoint[1].x - facesPoint[0].x > expectX && facesPoint[1].y - facesPoint[0].y <= expectY) {
                        theCenterFace = new PointF(facesPoint[0].x + expectX / 2, (facesPoint[1].y + facesPoint[0].y) / 2);
                    }
                    else if (facesPoint[1].x - facesPoint[0].x > expectX && facesPoint[1].y - facesPoint[0].y > expectY) {
                        theCenterFace = new PointF(facesPoint[0].x + expectX / 2, facesPoint[0].y + expectY / 2);
                    }
                    else {
                        theCenterFace = null;
                    }
                }
                else {
                    return point;
                }

                Point newPoint = new Point();
                newPoint.x = (int)(theCenterFace.x - (double)expectX / 2);
                newPoint.y = (int)(theCenterFace.y - (double)expectY / 2);

                if (newPoint.x < 0) {
                    newPoint.x = 0;
                }
                if (newPoint.y < 0) {
                    newPoint.y = 0;
                }
                // Example: with bitmap width 800, expectX 400 and centre x 700, x is first 500.
                // This check then moves it to 400, so the window ends at 800.
                if (theCenterFace.x + (double)expectX / 2 > processBitmap.getWidth()) {
                    newPoint.x = processBitmap.getWidth() - expectX;
                }
                if (theCenterFace.y + (double)expectY / 2 > processBitmap.getHeight()) {
                    newPoint.y = processBitmap.getHeight() - expectY;
                }

                point = newPoint;
            }
        }
        catch (Exception e) {
            // An exception is only printed. point then keeps what it held: (0,0), unless the
            // no-face branch had already set it.
            e.printStackTrace();
        }
        finally {
            if (processBitmap != null) {
                // Only the private copy is recycled, which frees its pixels even when detection
                // throws.
                processBitmap.recycle();
            }
        }
        return point;
    }

    /**
     * 确定人脸边界范围.
     * 
     * @param facesIn
     *        人脸
     * @param length
     *        foundFaces中的有效人脸数
     * @param bounds
     *        输出的左上角和右下角坐标
     * @return 最大双眼间距
     */
    private static float computeFaceBounds(Face[] facesIn, int length, PointF[] bounds) {
        float maxBound = 0;
        // bounds[0] starts at 10000 and bounds[1] at 0, so the first midpoint with coordinates
        // below 10000 replaces both corners.
        bounds[0] = new PointF(10000, 10000);
        bounds[1] = new PointF(0, 0);

        // One PointF is reused, because getMidPoint writes into the object it is given.
        PointF point = new PointF();
        for (int i = 0; i < length; i++) {
            Face face = facesIn[i];
            face.getMidPoint(point);
            float eyesDis = face.eyesDistance();

            if (bounds[0].x > point.x) {
                bounds[0].x = point.x;
            }
            if (bounds[0].y > point.y) {
                bounds[0].y = point.y;
            }
            if (bounds[1].x < point.x) {
                bounds[1].x = point.x;
            }
            if (bounds[1].y < point.y) {
                bounds[1].y = point.y;
            }

            // Only the largest eye distance across the faces is kept; getCropPoint uses it to size
            // the margin.
            maxBound = maxBound < eyesDis ? eyesDis : maxBound;
        }

        return maxBound;
    }
}
