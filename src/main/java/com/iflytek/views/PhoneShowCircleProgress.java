/*
 * Circular progress view that draws up to three arcs in one oval. A grey full-circle track is
 * drawn only when no background is set. A translucent secondary arc and an opaque main arc both
 * start at the top and sweep clockwise in proportion to progress/maxProgress. ProgressPaints holds
 * the paints and the oval geometry, which onSizeChanged recomputes. ProgressAnimator drives
 * mainProgress from a Handler loop, either by counting ticks or by polling a ProgressProvider, and
 * replaces maxProgress while it runs.
 */
package com.iflytek.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.common.ResourceIds;
import com.iflytek.common.util.DensityUtil;

import java.lang.ref.WeakReference;

/**
 * 进度条的自定义组件
 * 
 */
public class PhoneShowCircleProgress extends View {
	/** 画笔组 */
	private ProgressPaints paints;
	/** 当前主进度值 */
	private int mainProgress;
	/** 当前副进度值 */
	private int subProgress;
	/** 进度条最大值 */
	private int maxProgress;
	
	/**
	 * Cached by onMeasure; when it is non-null, onDraw skips the track ring.
	 */
	private Drawable backgroundDrawable;
	
	/**
	 * 自己动画效果的生成
	 */
	public ProgressAnimator animator;
	
	public PhoneShowCircleProgress(Context context) {
		super(context);
		init();
	}

	/**
	 * 从xml属性初始化
	 */
	public PhoneShowCircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

		// XML attributes override the defaults from init(). The stroke width is applied only in
		// stroke mode, so filled mode keeps a zero-width stroke.
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.PhoneShowCircleProgressBar);

		// 最大值
		maxProgress = a.getInteger(ResourceIds.Styleable.PhoneShowCircleProgressBar_max, 100);
		// 内填充描边
		boolean fill = a.getBoolean(ResourceIds.Styleable.PhoneShowCircleProgressBar_fill, true);
		// The attribute is in dp and converted to pixels; the default is 2 dp.
		int strokeWidth = DensityUtil.dpToPx(
				a.getInt(ResourceIds.Styleable.PhoneShowCircleProgressBar_Paint_Width, 2), context);
		paints.setFill(fill);
		if (!fill)
			paints.setStrokeWidth(strokeWidth);

		// color
		int color = a.getColor(
				ResourceIds.Styleable.PhoneShowCircleProgressBar_Paint_Color, 0xFFF349A6);
		// setColor also sets the secondary paint to the same RGB at reduced alpha.
		paints.setColor(color);
		paints.setColor(Color.parseColor("#ffda44"));
		int insetGap = DensityUtil.dpToPx(
				a.getInt(ResourceIds.Styleable.PhoneShowCircleProgressBar_Inside_Interval, 2), context);
		// The inset is always assigned here, so views created from XML take the inset branch of
		// onSizeChanged, which ignores padding, unless the attribute is 0.
		paints.setInset(insetGap);
		a.recycle();
	}

	private void init() {
		paints = new ProgressPaints();
		// The animator holds only a weak reference back to this view, so a pending tick does not
		// keep it alive.
		animator = new ProgressAnimator(this);
		this.maxProgress = 100;
		this.mainProgress = 0;
		this.subProgress = 0;
	}

	/**
	 * 基本尺寸，采用背景图的最低尺寸，否则按正方形
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is square, because the same size is resolved for both dimensions. When there is
		// a background, its minimum width replaces the spec size, and resolveSize then fits that
		// value to each spec.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		backgroundDrawable = getBackground();
		if (backgroundDrawable != null) {
			w = backgroundDrawable.getMinimumWidth();
		}
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(w, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 重设椭圆矩形尺寸
		if (paints.inset != 0) {
			// The oval is inset by half the stroke so that a stroked ring stays inside the view,
			// plus the inset gap. For example, w = 100, stroke 4 and inset 2 give left 4 and right
			// 96.
			paints.oval.set(paints.strokeWidth / 2 + paints.inset, paints.strokeWidth / 2
					+ paints.inset,
					w - paints.strokeWidth / 2 - paints.inset,
					h - paints.strokeWidth / 2 - paints.inset);
		} else {
			// With no inset, padding takes its place.
			int left = getPaddingLeft();
			int right = getPaddingRight();
			int top = getPaddingTop();
			int bottom = getPaddingBottom();
			paints.oval.set(left + paints.strokeWidth / 2, top + paints.strokeWidth / 2, w - right
					- paints.strokeWidth / 2, h - bottom - paints.strokeWidth / 2);
		}
	}

	/**
	 * 分别绘制三个圆环
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//若设置了背景，则不绘制底色圆环
		if (backgroundDrawable == null) {
			// paints.fill is passed as useCenter, so filled mode draws a disc and stroke mode
			// draws a ring.
			canvas.drawArc(paints.oval, 0, 360, paints.fill, paints.trackPaint);
		}
		// 画圆环
		float temp = 360 * ((float) subProgress / maxProgress);
		canvas.drawArc(paints.oval, paints.startAngle, temp, paints.fill, paints.subPaint);
		temp = 360 * ((float) mainProgress / maxProgress);
		// The main arc is drawn last so that it covers the secondary arc where they overlap.
		canvas.drawArc(paints.oval, paints.startAngle, temp, paints.fill, paints.mainPaint);
	}

	/**
	 * 设置当前值
	 */
	public synchronized void setMainProgress(int progress) {
		// Clamped to the range [0, maxProgress] before redrawing.
		mainProgress = progress;
		if (mainProgress < 0) {
			mainProgress = 0;
		}
		if (mainProgress > maxProgress) {
			mainProgress = maxProgress;
		}
		invalidate();
	}

	public synchronized int getMainProgress() {
		return mainProgress;
	}

	/**
	 * Clamped the same way as the main progress.
	 */
	public synchronized void setSubProgress(int progress) {
		subProgress = progress;
		if (subProgress < 0) {
			subProgress = 0;
		}
		if (subProgress > maxProgress) {
			subProgress = maxProgress;
		}
		invalidate();
	}

	public synchronized int getSubProgress() {
		return subProgress;
	}

	/**
	 * 定义接口获取进度
	 */
	public interface ProgressProvider {
		/** 总时长，以毫秒为单位 */
		int getMaxProgressInMilli();

		/** 当前进度，以毫秒为单位 */
		int getCurProgressInMilli();
	}

	/**
	 * 进度条接口，即可以选择实现接口， 也可以传入进度
	 */
	private ProgressProvider provider;

	/**
	 * 设置view的关联的进度接口
	 * 
	 * @param provider
	 */
	public void setProvider(ProgressProvider provider) {
		// When a provider is set, each animator tick reads both the current and the maximum
		// progress from it instead of counting ticks.
		this.provider = provider;
	}

	/**
	 * 实现view的进度动画
	 */
	public static final class ProgressAnimator {
		/** View支持，WeakReference防止内存泄漏 */
		WeakReference<PhoneShowCircleProgress> viewRef;
		/** 经过的时间 */
		public int elapsed;
		/**
		 * Created without a Looper argument, so it is bound to the thread that constructs the
		 * view, and ticks arrive there as message 16.
		 */
		public Handler handler;
		/** 标识是否处于动画实行过程中 */
		public boolean running;
		/** 原始的最大值，在停止动画时要复原此效果 */
		public int savedMax;
		/** 按什么频率绘制(毫秒) */
		public int intervalMs;

		public ProgressAnimator(PhoneShowCircleProgress view) {
			viewRef = new WeakReference<PhoneShowCircleProgress>(view);
			handler = new Handler() {
				@Override
				public final void handleMessage(Message msg) {
					// If the view has been collected, the loop ends.
					PhoneShowCircleProgress psp = viewRef.get();
					if (psp == null) {
						stopAnimation();
						return;
					}
					switch (msg.what) {
					case 16:
						if (!running) {
							return;
						}
						// Without a provider, elapsed counts ticks, one per intervalMs. With a
						// provider, it mirrors the provider's milliseconds, and maxProgress is
						// refreshed on every tick.
						if (psp.provider == null) {
							elapsed += 1;
						} else {
							elapsed = psp.provider.getCurProgressInMilli();
							psp.maxProgress = psp.provider.getMaxProgressInMilli();
						}
						psp.setMainProgress(elapsed);
						// Reaching the maximum stops the animation, which restores savedMax and
						// resets both progress values to 0.
						if (elapsed >= psp.maxProgress) {
							stopAnimation();
							break;
						}
						// Schedule the next tick.
						Message newMsg = handler.obtainMessage(16);
						handler.sendMessageDelayed(newMsg, intervalMs);
						break;
					default:
						break;
					}
				}
			};
			this.running = false;
			this.savedMax = 0;
			this.intervalMs = 300;
			this.elapsed = 0;
		}

		/**
		 * start a future animation
		 * 
		 * @param duration
		 *            动画时长
		 */
		public final synchronized void startAnimation(int duration) {
			// Any running loop is cancelled first, so calling start again restarts from zero.
			stopAnimation();
			PhoneShowCircleProgress view = viewRef.get();
			if ((duration > 0) && (!running) && (view != null)) {
				running = true;
				view.setMainProgress(0);
				view.setSubProgress(0);
				savedMax = view.maxProgress;
				// Sets the tick count over duration seconds. With intervalMs 300, integer math
				// gives 1000/300 = 3, so a duration of 10 gives a maximum of 30 ticks.
				view.maxProgress = 1000 / intervalMs * duration;// 在intervalMs间隔下的绘制次数，即最大值
				elapsed = 0;
				Message msg = handler.obtainMessage(16);
				// The first tick arrives one interval after start.
				handler.sendMessageDelayed(msg, intervalMs);
			}
		}

		/**
		 * stop the animation in running
		 */
		public final synchronized void stopAnimation() {
			PhoneShowCircleProgress view = viewRef.get();
			// Acts only while running, so calling it when idle leaves maxProgress and both
			// progress values untouched.
			if ((running) && (view != null)) {
				running = false;
				view.maxProgress = savedMax;
				view.setMainProgress(0);
				view.setSubProgress(0);
				if (this.handler != null) {
					// A null token removes every pending tick message.
					this.handler.removeCallbacksAndMessages(null);
				}
			}
		}
	}

	/**
	 * Paints for the Progress support
	 * 
	 * 
	 */
	final class ProgressPaints {
		/** 橢圓邊界 */
		public RectF oval;
		/** 描边还是填充 */
		public boolean fill;
		/** 本身的间隙 */
		public int inset;
		/** 笔划的宽度 */
		public int strokeWidth;
		/** 默认颜色 */
		public int defaultColor = 0xFFF349A6;
		/** 开始绘制的角度,default 为负的90°，即上方 */
		public int startAngle;
		/** 画笔：主进度 */
		public Paint mainPaint;
		/** 画笔：副进度 */
		public Paint subPaint;
		/** 画笔：底色圆环 */
		public Paint trackPaint;

		public ProgressPaints() {
			this.oval = new RectF();
			this.fill = true;
			this.inset = 2;
			this.strokeWidth = 0;
			this.defaultColor = 0xFFF349A6;
			this.startAngle = -90;
			this.mainPaint = new Paint();
			this.mainPaint.setAntiAlias(true);
			this.mainPaint.setStyle(Paint.Style.FILL);
			this.mainPaint.setStrokeWidth(strokeWidth);
			this.mainPaint.setColor(defaultColor);
			this.subPaint = new Paint();
			this.subPaint.setAntiAlias(true);
			this.subPaint.setStyle(Paint.Style.FILL);
			this.subPaint.setStrokeWidth(strokeWidth);
			this.subPaint.setColor(defaultColor);
			this.trackPaint = new Paint();
			this.trackPaint.setAntiAlias(true);
			this.trackPaint.setStyle(Paint.Style.FILL);
			this.trackPaint.setStrokeWidth(strokeWidth);
			this.trackPaint.setColor(Color.GRAY);
		}

		/**
		 * The secondary paint takes the same RGB with a fixed alpha of 0x66 out of 0xFF, so the
		 * secondary arc appears as a faded version of the main colour. The track paint keeps its
		 * own colour.
		 */
		public final void setColor(int color) {
			this.mainPaint.setColor(color);
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			//主副色的透明度
			int alpha = 0x66;
			this.subPaint.setColor(Color.argb(alpha, red, green, blue));
		}

		/**
		 * Applied to all three paints. onSizeChanged reads this value when it positions the oval,
		 * so a change only moves the oval at the next size change.
		 */
		void setStrokeWidth(int strokeWidth) {
			this.strokeWidth = strokeWidth;
			this.mainPaint.setStrokeWidth(strokeWidth);
			this.subPaint.setStrokeWidth(strokeWidth);
			this.trackPaint.setStrokeWidth(strokeWidth);
		}

		void setFill(boolean fill) {
			this.fill = fill;
			if (fill) {
				this.mainPaint.setStyle(Paint.Style.FILL);
				this.subPaint.setStyle(Paint.Style.FILL);
				this.trackPaint.setStyle(Paint.Style.FILL);
			} else {
				this.mainPaint.setStyle(Paint.Style.STROKE);
				this.subPaint.setStyle(Paint.Style.STROKE);
				this.trackPaint.setStyle(Paint.Style.STROKE);
			}
		}

		/**
		 * The value is only stored here and takes effect at the next onSizeChanged.
		 */
		void setInset(int inset) {
			this.inset = inset;
		}

	}

}
