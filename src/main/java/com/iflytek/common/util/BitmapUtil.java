/*
 * Bitmap helpers for scaling, centre-cropping, sampled decoding and saving as JPEG. The public
 * save methods build the target path under StorageDirUtil.getCropTmpDir, create missing folders
 * and the file, then write JPEG data at quality 100. cropAndSaveJpeg runs cropCenter350 first, and
 * scaleDownTo350 uses scaleAndConvert to resize and convert to RGB_565. compressImage chains
 * decodeSampledFile and scaleAndCenterCrop. Most paths recycle the bitmap they were given once a
 * new one replaces it, so callers must not use the input bitmap after a successful call.
 */
package com.iflytek.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**   
 * 
 * 类名称：BitmapUtil   
 * 类描述：Bitmap工具类.从最好的图片按比例缩放   
 * 
 */
public final class BitmapUtil {
	
	/**
	 * bitmap转换类型
	 */
	public enum EBitmap
	{
		RGB_565,
		ALPHA_8, 
		ARGB_4444,  
		ARGB_8888
	}
	
	/**
	 * 按照固定的比例缩小到350像素
	 * 根据bitmap宽高比，按小的一边等比例稀释到350.
	 * @param bitmap
	 * @return
	 */
	public static Bitmap scaleDownTo350(Bitmap bitmap) {
		// Sets the shorter side to 350 and scales the longer side to keep the aspect ratio:
		// 1000x700 becomes 500x350, and a smaller image such as 200x100 is enlarged to 700x350.
		Bitmap bmpTemp = bitmap;
		int tmpWidth = bitmap.getWidth();
		int tmpHeight = bitmap.getHeight();
		Bitmap scaledBitmap = null;
	
		final int LITTLE_PIC_STANDARD = 350;
		try {
			if (tmpWidth > tmpHeight) {
				scaledBitmap = scaleAndConvert(bitmap,
						tmpWidth * LITTLE_PIC_STANDARD / tmpHeight,
						LITTLE_PIC_STANDARD, BitmapUtil.EBitmap.RGB_565);
			} else {
				scaledBitmap = scaleAndConvert(bitmap, LITTLE_PIC_STANDARD,
						tmpHeight * LITTLE_PIC_STANDARD / tmpWidth,
						BitmapUtil.EBitmap.RGB_565);
			}
			// A null result, for example after an OutOfMemoryError inside scaleAndConvert, returns
			// the original bitmap without recycling it.
			if (scaledBitmap == null) {
				return bitmap;
			}
			bmpTemp = scaledBitmap;

			/* 释放放大或者缩小的Bitmap 防止内存溢出 */
			bitmap.recycle();
		} catch (OutOfMemoryError e) {
			bmpTemp = bitmap;
			e.printStackTrace();
		} catch (Exception e) {
			bmpTemp = bitmap;
			e.printStackTrace();
		}
		return bmpTemp;
	}

	
	/**
	 * 对原图进行中心裁剪。裁剪成350*350的图片。
	 * @param bitmap
	 * @return
	 */
	private static Bitmap cropCenter350(Bitmap bitmap) {
		
		// Cuts a 350x350 square from the middle; nX holds the vertical offset and nY the
		// horizontal one, as their use in createBitmap shows.
		Bitmap bmpTemp = bitmap;
		final int LITTLE_PIC_STANDARD = 350;
	
		int tmpWidth = bitmap.getWidth();
		int tmpHeight = bitmap.getHeight();
		
		Log.i("bmptest", "原始高度width"+tmpWidth+" height"+tmpHeight);
		
		// For an 800x600 image, nX = (600-350)/2 = 125 and nY = (800-350)/2 = 225, so the square
		// starts at x=225, y=125.
		int nX = (tmpHeight-LITTLE_PIC_STANDARD)/2;
		int nY = (tmpWidth-LITTLE_PIC_STANDARD)/2;
		
		try {
			if (nY >=0 && nX>=0) {	//图片宽和高都不小于350
				bmpTemp =  Bitmap.createBitmap(bitmap, nY, nX, LITTLE_PIC_STANDARD, LITTLE_PIC_STANDARD);
			} else if(nX >=0 && nY <0){ //高度不小于350，宽度小于350
				bmpTemp = Bitmap.createBitmap(bitmap, 0, nX, LITTLE_PIC_STANDARD, LITTLE_PIC_STANDARD);
			} else if(nX< 0 && nY >=0){	//高度小于350，宽度不小于350
				bmpTemp = Bitmap.createBitmap(bitmap, nY, 0, LITTLE_PIC_STANDARD, LITTLE_PIC_STANDARD);
			}else{	//宽和高都小于350，直接返回原图
				return bitmap;
			}
			
			/* 释放放大或者缩小的Bitmap 防止内存溢出 */
			if (bmpTemp != bitmap) {
				bitmap.recycle();
			}
		} catch (Exception e) {
			bmpTemp = bitmap;
			e.printStackTrace();
		} 
	
        return bmpTemp;
	}

	/**
	 * 将Bitmap存储为jpg文件，并将bitmap清除
	 * 
	 * @param bitmap
	 *            : 原Bitmap
	 * @param filename
	 *            : 存储的文件名
	 * @return 存储后的文件路径，失败返回null
	 * @throws IOException
	 *             :图片存储中的IO异常
	 */
	public static String saveBitmapAsJpeg(Bitmap bitmap, String filename)
			throws IOException {

		// The file is created before writing; the method returns null when the stream cannot be
		// opened or flushing fails, and in those cases the bitmap is not recycled.
		String strPath = StorageDirUtil.getCropTmpDir() + filename;
		File file = new File(strPath);
		if (!file.exists()) {
			File fileDir = new File(StorageDirUtil.getCropTmpDir());
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
		}
		file.createNewFile();

		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			strPath = null;
			return strPath;
		}

		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

		try {
			fileOutputStream.flush();
		} catch (IOException e) {
			strPath = null;

			return strPath;
		} finally {
			// The finally block also closes the stream on the early return after a failed flush.
			fileOutputStream.close();
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return strPath;
	}

	/**
	 * 裁剪并且根据中心进行裁剪并且将图片存储为jpg，裁剪成350*350
	 * 
	 * @param bitmap
	 * @return 裁剪后并且存储jpg后的文件
	 * @throws IOException
	 *             存储和裁剪的IO异常
	 */
	public static String cropAndSaveJpeg(Bitmap bitmap, String filename)
			throws IOException {

		// Creates the file before cropping, so the empty file remains even when the method returns
		// null.
		String strPath = StorageDirUtil.getCropTmpDir() + filename;
		File file = new File(strPath);
		if (!file.exists()) {
			File fileDir = new File(StorageDirUtil.getCropTmpDir());
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
		}
		file.createNewFile();

		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			strPath = null;
			return strPath;
		}
		//进行中心裁剪
		bitmap = cropCenter350(bitmap);

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

			try {
				fileOutputStream.flush();
			} catch (IOException e) {
				strPath = null;
				return strPath;
			} finally {
				fileOutputStream.close();
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} else {
			strPath = null;
		}

		return strPath;
	}

	/**
	 * 缩放Bitmap
	 * 
	 * @param bitmap
	 * @param newWidth
	 * @param newHeight
	 * @param picFormat
	 * @return
	 */
	private static Bitmap scaleAndConvert(Bitmap bitmap, int newWidth,
			int newHeight, BitmapUtil.EBitmap picFormat) {
		// Scales with a matrix whose factors are new size over old size, then copies into the
		// requested config; the intermediate scaled bitmap is recycled. It returns null for a null
		// or recycled input or when memory runs out.
		Bitmap scaledBmp = null;
		Bitmap newBitMap = null;

		if (null != bitmap && !bitmap.isRecycled()) {
			Matrix mamatrix = new Matrix();
			mamatrix.postScale((float) newWidth / (float) bitmap.getWidth(),(float) newHeight / (float) bitmap.getHeight());

			if (!bitmap.isRecycled()) {
				try {
					scaledBmp = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), mamatrix,
							true);
					switch (picFormat) {
					case ALPHA_8: {
						newBitMap = scaledBmp.copy(
								Bitmap.Config.ALPHA_8, false);
						break;
					}
					case ARGB_4444:
						newBitMap = scaledBmp.copy(
								Bitmap.Config.ARGB_4444, false);
						break;
					case ARGB_8888:
						newBitMap = scaledBmp.copy(
								Bitmap.Config.ARGB_8888, false);
						break;
					case RGB_565:
						newBitMap = scaledBmp.copy(Bitmap.Config.RGB_565,
								false);
						break;
					default:
						newBitMap = null;
						break;
					}
				} catch (OutOfMemoryError e) {
				}
			}
			/* 释放放大或者缩小的Bitmap 防止内存溢出 */
			if (scaledBmp != null) {
				scaledBmp.recycle();
			}
		}
		return newBitMap;
	}

	/**
	 * Decode and sample down a bitmap from a file, halving the sample until
	 * the longer side is no larger than maxLength.
	 * 
	 * @param filename
	 *            The full path of the file to decode
	 * @param maxLength
	 *            The maximum length of the longer side
	 * @return A bitmap sampled down from the original with the same aspect
	 *         ratio
	 */
	public static Bitmap decodeSampledFile(String filename, int maxLength) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image bounds and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		// h is the longer side; for an unreadable file the decoder sets both sizes to -1, so no
		// sampling is applied and the second decode returns null.
		int h = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
		
		// Decode bitmap with inSampleSize set
		options.inSampleSize = 1;

		// Doubles the sample size until the halved longer side fits: for 3000 and maxLength 800 it
		// goes 3000 -> 1500 -> 750, giving inSampleSize 4.
		for (; maxLength < h; h /= 2) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}


	/**
	 * Makes a JPEG at destPath from the picture at srcPath: scaled and centre-cropped to
	 * maxWidth wide with the aspect scaleW:scaleH, saved with the given quality (0-100).
	 *
	 * @return false when the picture cannot be read or the JPEG cannot be written
	 */
	public static boolean compressImage(String srcPath, String destPath, int quality,
			int maxWidth, int scaleW, int scaleH) {
		// For maxWidth 600 and aspect 4:3 the height is 600 * 3 / 4 = 450, and decoding samples
		// the image down to at most 1200 on its longer side before the exact scale and crop.
		int width = maxWidth;
		int height = (int) ((float) maxWidth * scaleH / scaleW);
		Bitmap bitmap = decodeSampledFile(srcPath, 2 * Math.max(width, height));
		if (bitmap == null) {
			return false;
		}
		Bitmap result = scaleAndCenterCrop(new Matrix(), bitmap, width, height);
		File destFile = new File(destPath);
		destFile.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(destFile);
			return result.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The result is recycled in finally, even after a failed open or compress, so it
			// cannot be used after this call.
			FileUtils2.closeQuietly(out);
			result.recycle();
		}
	}

	/**
	 * 给定一个矩阵和一张Bitmap，先缩小Bitmap，再中心裁剪
	 * @param matrix 用于缩放的矩阵
	 * @param bitmap  原图
	 * @param maxWidth  输出宽
	 * @param maxHeight 输出高
	 * @return
	 */
	public static Bitmap scaleAndCenterCrop(Matrix matrix, Bitmap bitmap,
			int maxWidth, int maxHeight) {
		// Scales so the image covers the target box, then crops the centre. The caller's matrix is
		// overwritten with the scale.
		Matrix tempMatrix = null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float vw = bitmap.getWidth();
		float vh = bitmap.getHeight();
		// A relatively wider image is scaled by height so the width overflows, and vice versa:
		// 1000x500 into 300x300 gives scale 0.6, so 600x300.
		if (vw / vh > maxWidth / (float) maxHeight) {
			float scale = maxHeight / vh;
			// Scales between 0.9 and 1 are skipped and the slightly larger image is only cropped;
			// this also avoids making a new bitmap.
			if (scale < 0.9F || scale > 1F) {
				matrix.setScale(scale, scale);
				tempMatrix = matrix;
			}
		} else {
			float scale = maxWidth / vw;
			if (scale < 0.9F || scale > 1F) {
				matrix.setScale(scale, scale);
				tempMatrix = matrix;
			}
		}
		Bitmap crudeBitmap = bitmap;
		if (tempMatrix != null) {
			crudeBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), tempMatrix, true);
		}
		// Recycles the input once a scaled copy exists.
		if(crudeBitmap!=bitmap){
			bitmap.recycle();
		}
		
		w = crudeBitmap.getWidth();
		h = crudeBitmap.getHeight();
		// Negative deltas become 0. In the 600x300 example deltaX = 300, so the crop starts at x =
		// 150.
		int deltaX = w - maxWidth;
		int deltaY = h - maxHeight;
		deltaX = Math.max(0, deltaX);
		deltaY = Math.max(0, deltaY);

		Bitmap finalBmp = Bitmap.createBitmap(crudeBitmap, deltaX / 2,
				deltaY / 2, maxWidth, maxHeight);
		// createBitmap can return its source when the crop equals the full size, so recycling only
		// a different bitmap keeps the result valid.
		if(finalBmp!=crudeBitmap){
			crudeBitmap.recycle();
		}
		
		return finalBmp;
	}

}
