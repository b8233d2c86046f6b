/*
 * Lets the user position and rotate an image inside a crop frame, then saves the cropped result to
 * a file for the launching activity. start2 passes the size, paths and format as extras, and
 * onCreate reads them and wires the buttons. The first window focus starts a worker thread that
 * decodes and pre-scales the image through decodeBitmap. Worker threads reach the UI only through
 * handler messages: msgSetBitmap shows the image and schedules the sliding hint, and the progress
 * messages wrap the save. Confirming crops the image, optionally rescales it to outputX by
 * outputY, compresses it on a worker thread, sets the result, recycles the bitmap and finishes.
 */
package com.iflytek.libframework.cropimage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.common.util.BitmapUtil;
import com.iflytek.utility.StringUtils;
import com.iflytek.common.util.UriPathResolver;
import com.iflytek.phoneshow.PhoneShowBaseActivity;
import com.iflytek.libkuyinframework.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class CropImageActivity extends PhoneShowBaseActivity{
	
	/**
	 * Set by the 2-second timer or by msgStopTip. Both animation listeners check it when a slide
	 * ends, and hide the tip instead of starting the next slide.
	 */
	boolean stopTipAnimation;
	
	/**
	 * Requested output width in pixels. If it or outputY is 0, the final rescale is skipped and
	 * the crop frame stays square.
	 */
	int outputX;
	
	int outputY;
	
	//输出格式：JPEG、PNG
	Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
	
	/**
	 * Decoded and reported as orgPath only when the Intent carries no data Uri.
	 */
	String inputPath;
	
	/**
	 * Destination file. When it is null nothing is written and no result is set.
	 */
	String outputPath;
	
	ViewGroup rootLayout;
	
	/**
	 * Takes precedence over inputPath, both for decoding and for the orgPath result.
	 */
	Uri inputUri;
	
	
	Handler handler;
	
	TextView tipView;
	
	RelativeLayout.LayoutParams tipLayoutParams;
	
	/**
	 * Ensures the hide steps (clearAnimation, GONE) run only once per showing.
	 */
	boolean tipShowing = false;
	
	/**
	 * Makes the decode thread start only on the first focus gain.
	 */
	private boolean started = false;
	
	/**
	 * Set on the first confirm tap and never cleared, so later taps do nothing while the save runs
	 * and the activity finishes.
	 */
	boolean isProcessing = false;
	
	ProgressDialog progressDialog;
	
	/**
	 * When true, the decoded bitmap is rotated by its EXIF orientation. start2 never sets it, so
	 * it is off for that entry point.
	 */
	private boolean dealRotate = false;
	
	 /**
	  * Never changed in this class. It lets decodeBitmap enlarge small images to cover the frame.
	  */
	 private boolean allowScale = true;
	
	private Button rotateRightButton = null;
	
	private Button rotateLeftButton = null;
	
	/**
	 * Starts cropping for a file path with request code 502, so the caller receives the result in
	 * onActivityResult under that code. The output format is always JPEG.
	 */
	public static void start2(Activity context,int outW,int outH, String inputPath,String outputPath) {
		Intent intent = new Intent(context,CropImageActivity.class);
		intent.putExtra("outputX",outW);
		intent.putExtra("outputY", outH);
		intent.putExtra("input", inputPath);
        intent.putExtra("output", outputPath);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		context.startActivityForResult(intent, 502);
	}
	

	
	@Override
	protected int onGetLayoutId() {
		return R.layout.activity_crop_image;
	}
	



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		contentResolver = getContentResolver();
		
		rootLayout = (ViewGroup)findViewById(R.id.cropRoot);
		
		cropView = (ViewCropImage) findViewById(R.id.corp_iamge);
		confirmButton = (TextView) findViewById(R.id.rightBtn);
		backButton = findViewById(R.id.backBtn);
		titleView = (TextView) findViewById(R.id.titleView);
		rotateRightButton = (Button) findViewById(R.id.rightRotateBtn);
		rotateLeftButton = (Button) findViewById(R.id.leftRotateBtn);
		
		
		confirmButton.setText( "完成");
		titleView.setText("裁剪图片");
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if(extras != null) {
		    inputPath = extras.getString("input");
		    outputPath = extras.getString("output");
		    // The format is read only when an output path exists. Enum valueOf throws for any name
		    // that is not a CompressFormat constant such as JPEG or PNG.
		    if(outputPath!=null){
		    	String format = extras.getString("outputFormat");
		    	if(format!=null){
		    		outputFormat = Bitmap.CompressFormat.valueOf(format);
		    	}
		    }
		    
		    // Missing ints default to 0, which disables the final rescale.
		    outputX = extras.getInt("outputX");
			outputY = extras.getInt("outputY");
			
			dealRotate = extras.getBoolean("dealRotate", false);
		}
		inputUri = intent.getData();
		
		
		// Bound to the main looper so that messages sent from the decode and save threads update
		// views on the UI thread.
		if(handler==null){
			handler = new Handler(getMainLooper()){

				@Override
				public final void dispatchMessage(Message msg) {
					// Posted runnables always run.
					if (msg.getCallback() != null) {
						super.dispatchMessage(msg);
						return;
					}
					// Other messages arriving after finish() has been called are dropped.
					if (isFinishing()) {
						return;
					}
					switch(msg.what) {
					// bitmap was assigned by the decode thread before it sent this message. The
					// tip is scheduled 200 ms after the image is set.
					case msgSetBitmap:
						cropView.setImageBitmap(bitmap);
						handler.sendMessageDelayed(handler.obtainMessage(msgStartTip), 200);
						break;
					case msgShowProgress:
						// Indeterminate and not cancelable, so Back cannot dismiss it while
						// saving.
						progressDialog = ProgressDialog.show(CropImageActivity.this, "", (String) msg.obj, true, false);
						break;
					case msgHideProgress:
						if(progressDialog !=null){
							progressDialog.dismiss();
						}
						break;
					case msgStartTip:
						if(isFinishing()){
							return;
						}

						stopTipAnimation = false;

						//启动动画
						if (leftToRightAnim == null) {
							leftToRightAnim = AnimationUtils.loadAnimation(CropImageActivity.this, R.anim.cropimage_translate_left_right);
							leftToRightAnim.setAnimationListener(new RightToLeftAnimListener());
						}
						if (rightToLeftAnim == null) {
							rightToLeftAnim = AnimationUtils.loadAnimation(CropImageActivity.this, R.anim.cropimage_translate_right_left);
							rightToLeftAnim.setAnimationListener(new LeftToRightAnimListener());
						}

						// The tip view is built and added once. Later runs only make it visible
						// again.
						if(tipView==null){
							Context context = getApplicationContext();
							tipView = new TextView(context);
							tipView.setGravity(Gravity.CENTER);
							tipView.setTextColor(Color.parseColor("#754e2d"));
							tipView.setTextSize(13);
							tipView.setBackgroundResource(R.drawable.phoneshow_yellow_box_arrow_up);
							tipView.setText("移动或拖动图片");

							Rect bounds = cropView.getCropFrameRect();
							tipLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							tipLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.cropGroup);
							tipLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
							// Aligned to the top of cropGroup and pushed down by the frame's
							// bottom coordinate, so the arrow box appears under the frame.
							tipLayoutParams.setMargins(0, bounds.bottom, 0, 0);
							rootLayout.addView(tipView,tipLayoutParams);
							tipView.setVisibility(View.VISIBLE);

							rootLayout.invalidate();
						}else{
							tipView.setVisibility(View.VISIBLE);
						}
						tipView.startAnimation(leftToRightAnim);

						// Hides the tip after 2 seconds. tipShowing is set to true just below,
						// before this runs, so the hide branch executes.
						tipView.postDelayed(new Runnable() {

							@Override
							public void run() {
								if(isFinishing()){
									return;
								}
								stopTipAnimation = true;
								if (tipShowing) {
									tipView.clearAnimation();
									if (View.GONE != tipView.getVisibility()) {
										tipView.setVisibility(View.GONE);
									}
									tipShowing = false;
								}
							}
						}, 2000);
						tipShowing = true;
						break;
					// Hides the tip at once, with the same steps as the 2-second timer.
					case msgStopTip:
						if(isFinishing()){
							return;
						}
						stopTipAnimation = true;
						if (tipShowing) {
							tipView.clearAnimation();
							if (View.GONE != tipView.getVisibility()) {
								tipView.setVisibility(View.GONE);
							}
							tipShowing = false;
						}
						break;
					}
				}

			};
		}
		
	
		
		confirmButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public final void onClick(View v) {
				if(isProcessing){
					return;
				}
				
				isProcessing = true;
				
				// A null or recycled crop closes the screen without a setResult call, so the
				// caller gets the default RESULT_CANCELED.
				final Bitmap map = cropView.getCroppedBitmap();

				if(map==null || map.isRecycled()){
					System.gc();

					finish();
					return;
				}
				
				
				// 图片解码之后做拉伸裁切
				Bitmap scaled = map;

				// Both sizes must be non-zero. For example, 200 and 100 ask BitmapUtil for a 200
				// by 100 stretch and center crop, while a 0 keeps the crop at its own size.
				if(outputX!=0 && outputY!=0){
					scaled =  BitmapUtil.scaleAndCenterCrop(new Matrix(), map, outputX, outputY);
				}

				// The save thread compresses this same scaled bitmap, and the runnable it posts
				// recycles it afterwards.
				cropView.setCroppedBitmap(scaled, true);
				// 裁切完成，设置给裁切框之前，要做重置逻辑
				cropView.reset(true, true);
				
				final Bitmap bitmap = scaled;

				// The save runs off the UI thread. Showing and hiding progress go through handler
				// because this thread must not touch views.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Log.i("crop",String.format("w:%d h:%d", bitmap.getWidth(),bitmap.getHeight()));
						Message msg = handler.obtainMessage();
						msg.what = msgShowProgress;
						msg.obj = "保存中...";
						handler.sendMessage(msg);
						if(outputPath!=null){
							//保存文件，返回调用者
							OutputStream outStream = null;
							boolean saved = false;
							try{
								// The path is wrapped as a file Uri so the ContentResolver can
								// open it. Quality 75 applies to JPEG and is ignored for PNG.
								Uri uri = Uri.fromFile(new File(outputPath));
								outStream = contentResolver.openOutputStream(uri);
								if(outStream!=null){
									saved = bitmap.compress(outputFormat, 75, outStream);
								 }
							} catch (IOException ex) {
								   ex.printStackTrace();
							}finally{
								try {
									outStream.close();
								} catch (Exception e) {
									e.printStackTrace();
								} 
							}
							
							// orgPath is resolved from inputUri when one is present, otherwise it
							// is inputPath. If resolving fails, orgPath is left out.
							Bundle data = new Bundle();
							if(inputUri!=null){
								try {
									String path = UriPathResolver.getPathFromUri(CropImageActivity.this,inputUri);
									data.putString("orgPath", path);
								} catch (Exception e) {
									e.printStackTrace();
								} 
							}else{
								data.putString("orgPath", inputPath);
							}
							
							// The output path becomes the Intent's action string. RESULT_OK is set
							// only when compress reported success.
							Intent intent = new Intent(outputPath).putExtras(data);
							
							if(saved){
								setResult(RESULT_OK, intent);
							}
							
						}
						
						
						
						// Runs on the main thread. It clears cropView first so the view never
						// draws a recycled bitmap, and the isRecycled check prevents a second
						// recycle.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if(bitmap.isRecycled()){
									return;
								}
								cropView.setImageBitmap(null);
							    bitmap.recycle();
							
							}
						});
						
						handler.sendEmptyMessage(msgHideProgress);
						
						finish();
						
					}

				}).start();

				
				
			}
		});
		
		// Sets an explicit cancel result before closing.
		backButton.setOnClickListener(new View.OnClickListener(){

			public final void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				
			}
		});

		// Ignored while finishing. Right rotates by +90 degrees and left by -90.
		rotateRightButton.setOnClickListener(new View.OnClickListener(){
			public final void onClick(View v) {
				if (!isFinishing()) {
					cropView.rotate(90);
				}
			}
		});

		rotateLeftButton.setOnClickListener(new View.OnClickListener(){
			public final void onClick(View v) {
				if (!isFinishing()) {
					cropView.rotate(-90);
				}
			}
		});
	}
	


	/**
	 * Decoding waits for the first focus gain, not onCreate, and started makes later focus changes
	 * skip it. The worker tries inputUri first and then inputPath. It finishes the activity when
	 * no bitmap results, otherwise it sends msgSetBitmap.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			if(!started){
				started = true;
				new Thread(new Runnable(){

					@Override
					public final void run() {
						if(bitmap == null) {
							if(inputUri != null) {
								try {
									bitmap = decodeBitmap(UriPathResolver.getPathFromUri(CropImageActivity.this,inputUri));
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else if(StringUtils.isNotEmpty(inputPath)) {
								bitmap = decodeBitmap(inputPath);
							}
						}
						
						if(bitmap == null) {
							finish();
						}else {
							handler.sendMessage(Message.obtain(handler,msgSetBitmap));
							System.gc();
						}
					}}).start();
			}
		}
	}
	
	/**
	 * Maps the EXIF orientation to degrees for Matrix.postRotate. ROTATE_90 and TRANSVERSE give
	 * 90, ROTATE_180 and FLIP_VERTICAL give 180, and ROTATE_270 and TRANSPOSE give 270. Any other
	 * value, a missing tag or an IOException gives 0.
	 */
	private static int getExifRotation(String imageUri) {

		ExifInterface exif;
		int rotation = 0;
		try {
			exif = new ExifInterface(imageUri);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
				case ExifInterface.ORIENTATION_TRANSPOSE:
					rotation = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
				case ExifInterface.ORIENTATION_FLIP_VERTICAL:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
				case ExifInterface.ORIENTATION_TRANSVERSE:
					rotation = 90;
					break;
				default:
					break;
			}
			return rotation;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotation;
	}
	
	/**
	 * Loaded on the first tip and reused on later ones.
	 */
	Animation leftToRightAnim;
	Animation rightToLeftAnim;
	
	ViewCropImage cropView = null;
	
	private TextView confirmButton = null;
	private View backButton = null;
	private TextView titleView = null;
	/**
	 * Captured in onCreate for use by the save thread.
	 */
	ContentResolver contentResolver = null;
	
	/**
	 * Path of the last decoded file, read again for the EXIF rotation.
	 */
	private String currentPath;
	
	/**
	 * Written by the decode thread and then shown by msgSetBitmap on the main thread.
	 */
	Bitmap bitmap;
	
	/**
	 * The message codes only need to differ from one another; the other four follow this one in
	 * sequence.
	 */
	private final int msgSetBitmap = 0x101;
	private final int msgShowProgress = msgSetBitmap + 1;
	private final int msgHideProgress = msgSetBitmap + 2;
	private final int msgStartTip = msgSetBitmap + 3;
	private final int msgStopTip = msgSetBitmap + 4;
	
	/**
	 * Views are bound in onCreate, so this base-class hook stays empty.
	 */
	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void onInitViews() {
		
	}
	
	/**
	 * Decodes in two passes, first reading only the bounds and then decoding subsampled. It then
	 * sizes the crop frame from the screen width and the output ratio, and enlarges the bitmap
	 * until it covers the frame. Any exception returns null.
	 */
	private Bitmap decodeBitmap(String path){
		try {
			currentPath = path;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			
			options.inJustDecodeBounds = true;
			// Uses 2 bytes per pixel with no alpha, which halves memory compared with ARGB_8888.
			// The setting is kept for the second pass because options is reused.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			BitmapFactory.decodeFile(currentPath, options);

			options.inJustDecodeBounds = false;
			float IMAGE_CROP_WH_MAX = 640.0f;
			float w = options.outWidth;
			float h = options.outHeight;

			// Only the width is considered. For example, 2000 px wide gives 3.125, so inSampleSize
			// is 3, which the decoder may round down to a power of two. Widths under 640 decode at
			// full size.
			float scale = w/IMAGE_CROP_WH_MAX;
			scale = scale < 1 ? 1 : scale;
			options.inSampleSize = (int) scale;
			Bitmap map = BitmapFactory.decodeFile(currentPath,options);
			// From here on, w and h hold the decoded size, not the file's size.
			w = map.getWidth();
			h = map.getHeight();
			//裁切范围的宽高
			ScreenAdapter screenAdapter = ScreenAdapter.getInstance(this);
			float cw = screenAdapter.widthPixels;
			float ch = screenAdapter.widthPixels;
			// 根据比例自适应裁切框的大小
			if(outputX!=0 && outputY !=0) {
				// Example: a 1080 px screen with outputX 200 and outputY 100 gives a ratio of 0.5
				// and a 1080 by 540 frame. When outputY is at least outputX, the frame stays
				// square.
				if(outputY < outputX) {
					float ratio = outputY / (outputX * 1.0f);
					ch = cw * ratio;
				}
			}

			cropView.setCropRectWidth((int)cw);
			cropView.setCropRectHeight((int)ch);
			cropView.setInitEmptyMarginBottom(-1);
			float crop_scale = 1;

			//长图 宽图处理
			if(w < cw) {
				crop_scale = cw/w;
			}

			float crop_scale1 = 1;

			if(h < ch) {
				crop_scale1 = ch/h;
			}


			crop_scale = crop_scale > crop_scale1 ? crop_scale : crop_scale1;

			Matrix m = null;
			
			
			if(dealRotate){
				m = new Matrix();
				int degree = getExifRotation(currentPath);
				
				m.postRotate(degree);//旋转图片
			}

			if(allowScale) {
				if (crop_scale > 1) {
					if (m == null) {
						m = new Matrix();
					}
					m.postScale(crop_scale, crop_scale);
				}
			}

			// A new bitmap is created only when a matrix was built, that is for rotation or
			// upscaling. The filter flag smooths the resampling.
			if(m!=null){
				map=Bitmap.createBitmap(map, 0, 0, map.getWidth(),map.getHeight(), m, true);
			}
			
			return map;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Dismisses the progress dialog and drops every pending handler message and posted runnable,
	 * so none of them runs against the destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if(progressDialog !=null){
			progressDialog.dismiss();
		}
		
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
			
		}
		super.onDestroy();
	}



	/**
	 * Attached to leftToRightAnim. When that slide ends it starts rightToLeftAnim, or hides the
	 * tip if stopTipAnimation is set.
	 */
	final class RightToLeftAnimListener implements Animation.AnimationListener{

		public final void onAnimationStart(Animation animation) {
			
			
		}

		public final void onAnimationEnd(Animation animation) {
			if(stopTipAnimation){
				if(isFinishing()){
					return;
				}
				
				stopTipAnimation = true;
				if (tipShowing) {
					tipView.clearAnimation();
					if (View.GONE != tipView.getVisibility()) {
						tipView.setVisibility(View.GONE);
					}
					tipShowing = false;
				}
				
			}else{
				tipView.startAnimation(rightToLeftAnim);
			}
		}

		public final void onAnimationRepeat(Animation animation) {
			
			
		}
		
	}
	
	/**
	 * Attached to rightToLeftAnim. It mirrors the listener above and restarts leftToRightAnim
	 * unless stopping.
	 */
	final class LeftToRightAnimListener implements Animation.AnimationListener{
		

		public final void onAnimationStart(Animation animation) {
			
		}

		public final void onAnimationEnd(Animation animation) {
			
			if(stopTipAnimation){
				if(isFinishing()){
					return;
				}
				
				stopTipAnimation = true;
				if (tipShowing) {
					tipView.clearAnimation();
					if (View.GONE != tipView.getVisibility()) {
						tipView.setVisibility(View.GONE);
					}
					tipShowing = false;
				}
				
			}else{
				tipView.startAnimation(leftToRightAnim);
				
			}
		}

		public final void onAnimationRepeat(Animation animation) {
		
		}
		
	}

	
	
}
