/*
 * Draws a horizontal slide-to-unlock bar: a block bitmap in the centre with optional text and
 * bitmaps on each side, and the text is painted through a moving gradient. onTouchEvent decides
 * whether the block was grabbed, follows the finger and fades the text on the side being pulled
 * towards. On release it either reports an unlock to OnUnLockListener or starts a spring-back.
 * UnlockHandler runs both animations by re-posting itself: message 1 steps currentX back to downX,
 * and message 2 shifts the gradients every 50 ms for as long as the handler runs. state, currentX,
 * downX, textAlpha and animating are shared between the touch code, the handler and onDraw.
 */
package com.iflytek.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.common.ResourceIds;

import java.lang.ref.WeakReference;

/**
 * 滑动解锁条控件。包括滑块、左文本、右文本。<br>
 * 两侧文本都支持文字和左右图片，并支持文字的渐变效果。
 */
public class SlideUnlockView2 extends View {
	/**
	 * Holds the view only through a WeakReference, so delayed messages still queued do not keep
	 * the view reachable; once it has been collected, incoming messages are ignored.
	 */
	private static final class UnlockHandler extends Handler {
		private WeakReference<SlideUnlockView2> viewRef;

		public UnlockHandler(SlideUnlockView2 view) {
			viewRef = new WeakReference<SlideUnlockView2>(view);
		}

		public final void handleMessage(Message message) {
			super.handleMessage(message);
			SlideUnlockView2 view = viewRef.get();
			if (view != null) {
				// 滑块回弹动画
				if (message.what == 1) {
					// Spring-back step: each run moves currentX a fixed amount towards downX and
					// re-posts itself until the gap closes.
					boolean end = true;
					int velocity = view.getWidth();
					float dis = view.currentX - view.downX;
					float disX = 0;
					if (dis > 0) { // 向右拉
						// The step is 2% of the view width per run, for example 10 px for a 500 px
						// wide bar, repeated every 5 ms.
						view.currentX -= velocity * 2.0f / 100;
						disX = view.currentX - view.downX;
						// Overshooting past downX is snapped back to exactly downX, so the block
						// ends at its default centred position.
						if (disX <= 0) { // 移动到头
							end = true;
							disX = 0;
							view.currentX = view.downX;
						} else {
							end = false;
						}
						// 更新透明值
						view.updateAlpha(disX, view.getRightWidth() + view.blockPadding);
						view.postInvalidate();
					} else if (dis < 0) { // 向左拉
						view.currentX += velocity * 2.0f / 100;
						disX = view.currentX - view.downX;
						if (disX >= 0) { // 移动到头
							end = true;
							disX = 0;
							view.currentX = view.downX;
						} else {
							end = false;
						}
						// 更新透明值
						view.updateAlpha(-disX, view.getLeftWidth() + view.blockPadding);
					}
					// The animating flag stays true between steps so that ACTION_DOWN is ignored
					// until the block has settled.
					if (!end) {
						view.handler.sendEmptyMessageDelayed(1, 5);
						view.animating = true;
					} else {
						view.handler.removeMessages(1);
						// Once settled, the bar returns to the initial state, which lets the next
						// touch grab the block again.
						view.state = 1;
						view.animating = false;
						view.postInvalidate();
					}
				} else if (message.what == 2) { // 文字渐变的滑动动画
					// Gradient sweep: the left shader moves left and the right shader moves right
					// by the same offset, so the highlight runs outward from the block on both
					// sides.
					float leftTranslate = -view.shaderOffset;
					view.leftMatrix.setTranslate(leftTranslate, 0);
					view.rightMatrix.setTranslate(view.shaderOffset, 0);
					view.leftShader.setLocalMatrix(view.leftMatrix);
					view.rightShader.setLocalMatrix(view.rightMatrix);
					view.invalidate();
					view.shaderOffset += view.shaderStep;
					// Wraps the offset back to 0 before int overflow; because the gradient tiles
					// with MIRROR, a reset only causes a single jump in the highlight.
					if (view.shaderOffset < 0 || view.shaderOffset >= Integer.MAX_VALUE - 1000) {
						view.shaderOffset = 0;
					}
					// Re-posts itself unconditionally, so this sweep keeps running from the
					// constructor onwards.
					view.handler.sendEmptyMessageDelayed(2, 50);
				}
			}
		}
	}

	private Bitmap leftBitmap;
	private Bitmap rightBitmap;

	private CharSequence leftText;
	private CharSequence rightText;
	
	private boolean blockPressed;
	private float leftTextWidth;
	private float rightTextWidth;
	private int edgePadding;
	private int textSize;
	private int textColor;
	private int textPadding;
	private int blockPadding;
	/**
	 * Finger x of the latest down or move event; onDraw offsets the block by currentX - downX, and
	 * the handler rewrites it during spring-back.
	 */
	public float currentX;
	private float currentY;
	/**
	 * x of the last accepted ACTION_DOWN, the reference point for every drag distance.
	 */
	public float downX;

	private Bitmap blockImage;

	/** 标识当前状态。1：初始状态 3：拖动滑块时 2：滑到头后 */
	public int state;
	private Paint leftPaint;
	private Paint rightPaint;
	private LinearGradient leftShader;
	private LinearGradient rightShader;
	private Matrix leftMatrix = new Matrix();
	private Matrix rightMatrix = new Matrix();
	private float shaderStep;
	private int shaderOffset = 0;

	/** 标识当前是否正在动画 */
	public boolean animating = false;

	/**
	 * Set on the first accepted ACTION_DOWN; until then onDraw keeps both text sides fully opaque
	 * regardless of textAlpha.
	 */
	private boolean touching = false; // 标识手指是否已按下过本控件

	/** 用来控制两侧文字透明度变化值 区间为[0,255]。数值小代表文字透明效果，即move的距离小于释放手指后可解锁的距离时，文字的透明效果。*/
	public int textAlpha = 255;
	/**
	 * Created during field initialisation, before the constructor body, which lets the constructor
	 * post the first gradient message.
	 */
	Handler handler = new UnlockHandler(this);

	/**
	 * 创建滑块实例。
	 * 
	 * @param context
	 */
	public SlideUnlockView2(Context context) {
		this(context, null);
	}

	/**
	 * 创建滑块实例。
	 * 
	 * @param context
	 * @param attrs
	 */
	public SlideUnlockView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideUnlockView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Both gradients span 100 dp, going from grey until 70% to white, and mirror-tile beyond
		// that, which gives a repeating shimmer band across the text.
		float density = getResources().getDisplayMetrics().density;
		int dimTextColor = Color.argb(0xFF, 0x78, 0x78, 0x78);
		int normalTextColor = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
		int[] colors = { dimTextColor, dimTextColor, normalTextColor };
		leftShader = new LinearGradient(0f, 0f, 100f * density, 0f, colors, new float[] { 0f, 0.7f, 1f }, Shader.TileMode.MIRROR);
		rightShader = new LinearGradient(0f, 0f, 100f * density, 0f, colors, new float[] { 0f, 0.7f, 1f }, Shader.TileMode.MIRROR);
		// The gradient advances 5 dp every 50 ms.
		shaderStep = 5 * density;
		leftPaint = new Paint();
		rightPaint = new Paint();
		state = 1;

		int blockImage = 0, leftImage = 0, rightImage = 0;
		int defaultTextPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		CharSequence leftText = null;
		CharSequence rightText = null;
		this.edgePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		this.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
		this.textPadding = defaultTextPadding;
		this.blockPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		this.textColor = 0xFFFFFFFF;

		// 读取属性
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.Styleable.SlideUnlockView2, defStyle, 0);

		// Only attributes actually present are visited; anything not set in XML or the style keeps
		// the defaults assigned above.
		int count = a.getIndexCount();
		for (int i = 0; i < count; i++) {
			int attr = a.getIndex(i);
			if (attr == ResourceIds.Styleable.SlideUnlockView2_blockImage) {
				blockImage = a.getResourceId(attr, 0);
			} else if (attr == ResourceIds.Styleable.SlideUnlockView2_leftImage) {
				leftImage = a.getResourceId(attr, 0);
			} else if (attr == ResourceIds.Styleable.SlideUnlockView2_rightImage) {
				rightImage = a.getResourceId(attr, 0);
			} else if (attr == ResourceIds.Styleable.SlideUnlockView2_leftText) {
				leftText = a.getText(attr);
			} else if (attr == ResourceIds.Styleable.SlideUnlockView2_rightText) {
				rightText = a.getText(attr);
			} else if (attr == ResourceIds.Styleable.SlideUnlockView2_textPadding) {
				textPadding = a.getDimensionPixelSize(attr, defaultTextPadding);
			} else if (attr == ResourceIds.Styleable.SlideUnlockView2_slideUnlockView2TextSize) {
				textSize = a.getDimensionPixelSize(attr, textSize);
			} else if (attr == ResourceIds.Styleable.SlideUnlockView2_slideUnlockView2TextColor) {
				textColor = a.getColor(attr, 0xFFFFFFFF);
			} else if (attr == ResourceIds.Styleable.SlideUnlockView2_blockPadding) {
				blockPadding = a.getDimensionPixelSize(attr, blockPadding);
			}
		}
		a.recycle();

		// Resource ids of 0 mean "not set", so those images stay null and the sizing methods treat
		// them as zero width.
		setBlockImage(blockImage);
		if (leftImage > 0)
			this.leftBitmap = BitmapFactory.decodeResource(getResources(), leftImage);
		if (rightImage > 0)
			this.rightBitmap = BitmapFactory.decodeResource(getResources(), rightImage);
		this.postInvalidate();
		this.leftText = leftText;
		this.rightText = rightText;
		// Text widths must be measured after the texts are stored, because getLeftWidth and
		// getRightWidth read the cached values.
		updateTextWidths();
		this.postInvalidate();
		setBlockPadding(blockPadding);
		setTextSize(textSize);
		setTextColor(textColor);
		setTextPadding(textPadding);

		// 启动文字渐变动画。
		handler.sendEmptyMessageDelayed(2, 50);
	}

	/********************************************************************************
	 * 重载
	 ********************************************************************************/
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Widths are re-measured on every frame, so changes to textSize or the texts take effect
		// without a separate call.
		updateTextWidths();
		// 左侧文字
		leftPaint.reset();
		leftPaint.setColor(this.textColor);
		leftPaint.setTextSize(this.textSize);
		leftPaint.setShader(leftShader);
		// Only the side being dragged towards is faded by textAlpha; the other side, and both
		// sides before any touch, draw at full opacity.
		if (touching && currentX < downX) {
			leftPaint.setAlpha(textAlpha);
		}else{
			leftPaint.setAlpha(255);
		}
		leftPaint.setAntiAlias(true);
		if (leftText != null) {
			Paint.FontMetrics fm = leftPaint.getFontMetrics();
			// 文字垂直居中
			Rect bounds = new Rect(0, 0, getWidth(), getHeight());
			// Centres the text baseline vertically: fm.top is negative, so (height - bottom - top)
			// / 2 places the glyph box mid-height.
			int y = (int) ((bounds.top + bounds.bottom - fm.bottom - fm.top) / 2);
			canvas.drawText(leftText.toString(), 0, leftText.length(), 0, y, leftPaint);
		}

		if (leftBitmap != null && !leftBitmap.isRecycled()) {
			// The left bitmap is drawn after the left text, offset by its measured width plus
			// textPadding.
			int x = (int) (leftTextWidth + this.textPadding);
			int y = (getHeight() - leftBitmap.getHeight()) / 2;
			canvas.drawBitmap(leftBitmap, x, y, leftPaint);
		}

		// 右侧
		rightPaint.reset();
		rightPaint.setColor(this.textColor);
		rightPaint.setTextSize(this.textSize);
		rightPaint.setShader(rightShader);
		if (touching && currentX > downX) {
			rightPaint.setAlpha(textAlpha);
		}else{
			rightPaint.setAlpha(255);
		}
		rightPaint.setAntiAlias(true);
		if (rightText != null) {
			Paint.FontMetrics fm = rightPaint.getFontMetrics();
			// 文字垂直居中
			Rect bounds = new Rect(0, 0, getWidth(), getHeight());
			int y = (int) ((bounds.top + bounds.bottom - fm.bottom - fm.top) / 2);
			// Right content starts just past the block's right edge plus blockPadding; the right
			// bitmap comes first, and the text follows it after textPadding.
			int x = getWidth() / 2 + this.getBlockWidth() / 2 + this.blockPadding + (rightBitmap == null ? 0 : rightBitmap.getWidth()) + textPadding;
			canvas.drawText(rightText.toString(), 0, rightText.length(), x, y, rightPaint);
		}
		if (rightBitmap != null && !rightBitmap.isRecycled()) {
			int x = getWidth() / 2 + this.getBlockWidth() / 2 + this.blockPadding;
			int y = (getHeight() - rightBitmap.getHeight()) / 2;
			canvas.drawBitmap(rightBitmap, x, y, rightPaint);
		}
		// 滑块
		if (blockImage != null && !blockImage.isRecycled()) {
			int top = this.getDefaultBlockY();
			switch (state) {
			case 1:// 初始状态
			case 3:// 拖动滑块时
			{
				// Block x is its centred position plus the drag distance, clamped to [0, width -
				// blockWidth] so it never leaves the bar.
				int left = (int) (currentX - downX) + this.getDefaultBlockX();
				if (left > getWidth() - this.getBlockWidth()) {
					left = getWidth() - this.getBlockWidth();
				} else if (left < 0) {
					left = 0;
				}
				canvas.drawBitmap(blockImage, left, top, null);
			}
				break;
			// After a completed slide the block is drawn at the far left whichever direction
			// triggered it.
			case 2:// 滑到头后，滑块直接到左侧。
				canvas.drawBitmap(blockImage, 0, top, null);
				break;
			}
		}
	}

	/**
	 * 滑块图片。
	 * 
	 * @param blockImage
	 *            图片资源ID。
	 */
	public void setBlockImage(int blockImage) {
		// Ids of 0 or less are ignored and keep the current block bitmap.
		if (blockImage > 0) {
			this.blockImage = BitmapFactory.decodeResource(getResources(), blockImage);
			postInvalidate();
		}
	}

	public void setBlockPadding(int blockPadding) {
		this.blockPadding = blockPadding;
	}

	// 更新左右文字的宽度
	private void updateTextWidths() {
		leftPaint.setColor(this.textColor);
		leftPaint.setTextSize(this.textSize);
		// Null texts measure as an empty string, giving a width of 0.
		leftTextWidth = leftPaint.measureText(leftText == null ? "" : leftText.toString());
		rightPaint.setColor(this.textColor);
		rightPaint.setTextSize(this.textSize);
		rightTextWidth = rightPaint.measureText(rightText == null ? "" : rightText.toString());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = 0;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = 0;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// 处理宽度
		if (widthMode == MeasureSpec.AT_MOST) {
			if (getLeftWidth() > getRightWidth()) {
				widthSize = (int) (getLeftWidth() + getLeftWidth() + (blockImage == null ? 0 : blockImage.getWidth()) + blockPadding * 2);
			} else if (getRightWidth() > getLeftWidth()) {
				widthSize = (int) (getRightWidth() + getRightWidth() + (blockImage == null ? 0 : blockImage.getWidth()) + blockPadding * 2);
			} else {
				widthSize = (int) (getLeftWidth() + getRightWidth() + (blockImage == null ? 0 : blockImage.getWidth()) + blockPadding * 2);
			}
		}
		// 处理高度
		if (heightMode == MeasureSpec.AT_MOST) {
			int l = leftBitmap == null ? 0 : leftBitmap.getHeight();
			int r = rightBitmap == null ? 0 : rightBitmap.getHeight();
			int blk = blockImage == null ? 0 : blockImage.getHeight();
			heightSize = Math.max(Math.max(l, r), blk);
		}
		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touches are ignored while the spring-back runs, because downX is the handler's
			// target.
			if (!animating) {
				touching = true;
				downX = event.getX();
				if (state != 3) {
					currentX = event.getX();
					currentY = event.getY();

					int x0 = getWidth() / 2;
					int y0 = getHeight() / 2;
					float l = (float) Math.sqrt(Math.abs(x0 - currentX) * Math.abs(x0 - currentX) + Math.abs(y0 - currentY) * Math.abs(y0 - currentY));
					// The block counts as grabbed only when the finger lands within half the block
					// width of the view centre. For example, a 60 px block accepts downs up to 30
					// px from the centre.
					blockPressed = l <= getBlockWidth() / 2;
					Log.i("SlideUnlockView", "down......................");
					this.postInvalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Release acts only if a drag actually moved the block; a plain tap leaves state
			// unchanged.
			if (state == 3) {
				float disX = event.getX() - downX;
				disX += getDefaultBlockX();
				// disX becomes the block's left edge after the drag. When dragging right, it
				// unlocks only if that edge is at least edgePadding from the right end. For
				// example, width 400, block 60 and edgePadding 20 put the threshold at 320; with
				// default x 170, a drag of 120 springs back and a drag of 160 unlocks.
				if ((event.getX() - downX) > 0) {
					if ((disX) < getWidth() - edgePadding - getBlockWidth()) {
						state = 1;
						handler.sendEmptyMessageDelayed(1, 5);
						animating = true;
					} else {
						state = 2;
						if (unLockListener != null)
							unLockListener.onSetUnLocked(this, false);
					}
				} else {
					// When dragging left, it unlocks once the left edge is within edgePadding of
					// 0. With default x 170, a drag of -160 gives 10 and unlocks, reporting true,
					// whereas the right side reports false.
					if (disX > edgePadding) {
						state = 1;
						handler.sendEmptyMessageDelayed(1, 5);
						animating = true;
					} else {
						state = 2;
						if (unLockListener != null)
							unLockListener.onSetUnLocked(this, true);
					}
				}
				blockPressed = false;
				this.postInvalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves are followed only after a grabbed down; each one switches to the dragging
			// state and updates the fade for the current direction.
			if (blockPressed == true) {
				state = 3;
				currentX = event.getX();
				currentY = event.getY();
				float dis = currentX - downX;
				if (dis > 0) {
					updateAlpha(dis, getRightWidth() + this.blockPadding);
				} else {
					updateAlpha(-dis, getLeftWidth() + this.blockPadding);
				}
				this.postInvalidate();
			}
			break;
		}
		return true;
	}

	private OnUnLockListener unLockListener;
	public void setOnUnLockListener(OnUnLockListener listener) {
		unLockListener = listener;
	}

	public interface OnUnLockListener {
		void onSetUnLocked(SlideUnlockView2 v, boolean unlock);
	}

	private void updateAlpha(float dis, float width) {
		if (width <= 0)
			return;
		// Fades linearly over the distance to that side's content width. For example, dis 50 over
		// width 100 gives 255 - 127 = 128, and dis at or past the width clamps to 0.
		textAlpha = 255 - (int) (255 * dis / width);
		if (textAlpha < 0)
			textAlpha = 0;
		else if (textAlpha > 255)
			textAlpha = 255;
	}

	/** 设置文字的颜色 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		updateTextWidths();
		requestLayout();
		postInvalidate();
	}

	/** 设置左右文字与图片间的间隔 */
	public void setTextPadding(int textPadding) {
		this.textPadding = textPadding;
		requestLayout();
		postInvalidate();
	}

	/** 设置文字大小，单位px */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		requestLayout();
		postInvalidate();
	}

	/**
	 * 获取左侧两部分宽度
	 * 
	 * @return
	 */
	public float getLeftWidth() {
		// Content width of the left side: bitmap plus text plus one textPadding. It is used both
		// as the fade distance and in measuring.
		return (leftBitmap == null ? 0 : leftBitmap.getWidth()) + leftTextWidth + this.textPadding;
	}

	/**
	 * 获取右侧两部分宽度
	 * 
	 * @return
	 */
	public float getRightWidth() {
		return (rightBitmap == null ? 0 : rightBitmap.getWidth()) + rightTextWidth + this.textPadding;
	}

	private int getBlockWidth() {
		return blockImage == null ? 0 : blockImage.getWidth();
	}
	
	private int getBlockHeight() {
		return blockImage == null ? 0 : blockImage.getHeight();
	}

	private int getDefaultBlockX() {
		// Block x when centred; integer division rounds odd differences down.
		return (getWidth() - getBlockWidth()) / 2;
	}
	
	private int getDefaultBlockY() {
		return (getHeight() - getBlockHeight()) / 2;
	}

}
