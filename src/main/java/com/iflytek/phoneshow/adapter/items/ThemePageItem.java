/*
 * Binds one theme entry (a SmartCallBaseInfo) to a list cell: inflateUI looks up the child views
 * and installs a throttled click handler, and refreshItem then fills in the name, count, type
 * badge, tag, thumbnail and price. The click handler reads info and the location fields at click
 * time, so it does nothing until refreshItem has run, and it logs with null location values unless
 * setLocInfo was called first. Thumbnails load through a postprocessor that tints the description
 * background with a colour sampled from the loaded bitmap.
 */
package com.iflytek.phoneshow.adapter.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.iflytek.common.util.CountFormatter;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.phoneshow.adapter.SimpleCacheAdapter;
import com.iflytek.phoneshow.adapter.SimpleRefreshItem;
import com.iflytek.phoneshow.detail.PhoneShowDetailActivity;
import com.iflytek.phoneshow.helper.ThumbHelper;
import com.iflytek.phoneshow.module.res.Icon;
import com.iflytek.phoneshow.module.res.SmartCallBaseInfo;
import com.iflytek.phresanduser.R;

import java.lang.ref.WeakReference;

public class ThemePageItem extends BaseItem implements SimpleCacheAdapter, SimpleRefreshItem {

	private Context context;
	private View itemView;
	private SimpleDraweeView themePic;
	private TextView tagIcon;
	private ImageView mThemeType;
	private TextView mThemeName;
	private View themeDesBg;
	private TextView themeCount;

	private BaseAdapter adapter;
	private String themeType;

	private SmartCallBaseInfo info;
	
	private static final int[] colors1 = { Color.parseColor("#e187ac"), Color.parseColor("#da8aab") };
	private static final int[] colors2 = { Color.parseColor("#188e2c"), Color.parseColor("#168125") };
	private static final int[] colors3 = { Color.parseColor("#64c8e4"), Color.parseColor("#69c9e5") };
	private static final int NO_DOUBLE_CLICK_TIME = 1000;
	private String mLocId;
	private String mLoc;
	private String mLocN;

	@Override
	public void initObj(Object... param) {
		// Only the first parameter is read and it is cast to String, so a non-String value throws
		// ClassCastException; a null or empty array leaves themeType unchanged.
		if(param != null && param.length>0)
			themeType = (String)param[0];
	}

	/**
	 * These values are passed on click to both the analytics event and the detail screen.
	 */
	@Override
	public void setLocInfo(String loc, String locN, String locId) {
		mLocId = locId;
		mLoc = loc;
		mLocN = locN;
	}
	
	@Override
	public void inflateUI(View item) {
		super.inflateUI(item);
		// The context is needed later for click handling, thumbnail sizing and resources, so
		// refreshItem must not run before inflateUI.
		this.context = item.getContext();
		themePic = (SimpleDraweeView) item.findViewById(R.id.themePic);
		tagIcon = (TextView) item.findViewById(R.id.tagIcon);
		mThemeType = (ImageView) item.findViewById(R.id.mThemeType);
		mThemeName = (TextView) item.findViewById(R.id.mThemeName);
		themeDesBg = item.findViewById(R.id.themeDesBg);
		themeCount = (TextView) item.findViewById(R.id.themeCount);

		itemView = item.findViewById(R.id.itemView);

		// The listener is created once per inflated view and reads info when clicked, so it always
		// acts on whichever item refreshItem bound last.
		itemView.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onViewClick() {
				if (info != null && context != null) {
					AnalyseEventPlatformManager.logEvent(context, mLoc, mLocId, mLocN, null, info.id, "3",
									"5", 0, null);
					PhoneShowDetailActivity.startActivity(context, info, mLoc, mLocId, mLocN);
				}
			}
		});

		// setPrice writes to these views, so they must be found here before any refreshItem call.
		mPriceLayout = item.findViewById(R.id.price_layout);
		mOldPrice = (TextView) item.findViewById(R.id.old_price);
		mPrice = (TextView) item.findViewById(R.id.cur_price);
		
	}
	
	/**
	 * curTime starts at 0, so the first click always passes. Example: clicks at 5000, 5800 and
	 * 6100 ms: the first runs, 5800 is dropped (800 is not above 1000), 6100 runs (1100 is above
	 * 1000); dropped clicks do not move the timer.
	 */
	abstract class NoDoubleClickListener implements View.OnClickListener {

		private long curTime = 0;

		@Override
		public void onClick(View v) {
			long tempTime = System.currentTimeMillis();
			long deltaTime = tempTime - curTime;
			if (deltaTime > NO_DOUBLE_CLICK_TIME) {
				curTime = tempTime;
				onViewClick();
			}
		}

		public abstract void onViewClick();
	}

	@Override
	public int layoutId() {
		return R.layout.phoneshow_theme_page_item;
	}

	@Override
	public void refreshItem(Object item, int position, int loadType) {
		// The item must be a non-null SmartCallBaseInfo, because info.name is read on the next
		// line.
		this.info = (SmartCallBaseInfo) item;
		mThemeName.setText(info.name);
		// When setnum is null, the count text is left as an earlier bind set it.
		if (info.setnum != null) {
			themeCount.setText(CountFormatter.format(info.setnum.trim()));
		}

		// Type "1" selects the video badge; any other value, including null, selects the image
		// badge.
		if (info != null && info.type != null && info.type.equals("1")) {
			mThemeType.setImageResource(R.drawable.phoneshow_theme_type_video);
		} else {
		    mThemeType.setImageResource(R.drawable.phoneshow_theme_type_img);
		}
		// Only the first icon is shown. If bg or fontc fails to parse, the exception is swallowed
		// and the tag is hidden.
		if (info.icon != null && !info.icon.isEmpty() && info.icon.get(0) != null) {
			Icon icon = info.icon.get(0);
			if (icon == null)
				return;
			// Casting the background to GradientDrawable can also throw, and that too ends in the
			// catch, which hides the tag.
			try {
				((GradientDrawable) tagIcon.getBackground()).setColor(Color.parseColor(icon.bg));
				tagIcon.setText(icon.nm);
				tagIcon.setTextColor(Color.parseColor(icon.fontc));
				tagIcon.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				tagIcon.setVisibility(View.GONE);
			}
		} else {
			tagIcon.setVisibility(View.GONE);
		}

		// Only http or https thumbnails are fetched, at the size ThumbHelper gives; anything else,
		// or null, shows the default picture.
		if (info.thumbnail != null) {
			if (info.thumbnail.startsWith("http://") || info.thumbnail.startsWith("https://")) {
				int width = ThumbHelper.getThumbWidth(context);
				int height = ThumbHelper.getThumbHeight(context);
				com.daimajia.slider.library.image.FrescoUtils.setProcessedImage(themePic, info.thumbnail, new MyPostprocessor(themeDesBg), width, height);
			} else {
				themePic.setImageDrawable(context.getResources().getDrawable(R.drawable.phoneshow_def_theme_pic));
			}
		} else {
			themePic.setImageDrawable(context.getResources().getDrawable(R.drawable.phoneshow_def_theme_pic));
		}

		// Gives the description background a gray default on each bind; the postprocessor may
		// later overwrite it with an image colour.
		try {
			((GradientDrawable) themeDesBg.getBackground()).setColor(context.getResources().getColor(
					R.color.phonwshow_gray));
		} catch (Exception e) {

		}
		
		setPrice(info);
	}
	
	/**
	 * It holds the view only weakly, so a pending image request does not keep the cell's view
	 * reachable; if the view has been collected, process changes nothing.
	 */
	private static class MyPostprocessor extends BasePostprocessor {

		private WeakReference<View> mRef;

		public MyPostprocessor(View view) {
			mRef = new WeakReference<View>(view);
		}

		@Override
		public String getName() {
			return "imgPostprocessor";
		}

		@Override
		public void process(Bitmap bitmap) {
			super.process(bitmap);
			// 给图片区域一个颜色值
			try {
				View themeDesBg = mRef.get();
				if (themeDesBg != null) {
					// A bitmap smaller than 21 by 21 pixels makes getPixel throw; the exception is
					// swallowed and the background keeps its gray.
					int color = bitmap.getPixel(20, 20);
					GradientDrawable drawable = (GradientDrawable) themeDesBg.getBackground();
					drawable.setColor(color);
					// An alpha of 150 out of 255 makes the sampled colour about 59% opaque.
					drawable.setAlpha(150);
				}
			} catch (Exception e) {

			}
		}
	}
	
	public View mPriceLayout;
	private TextView mOldPrice;
	private TextView mPrice;

	/**
	 * Case 1 shows "limited-time free", and case 3 strikes through the old price: oprice 6 and
	 * price 3 show "￥6" struck out beside "￥3". Any other ptype leaves both views as a previous
	 * bind set them.
	 */
	private void setPrice(SmartCallBaseInfo themeDetailInfo) {
		switch (themeDetailInfo.ptype) {
		case 1:
			mOldPrice.setVisibility(View.GONE);
			mPrice.setText("限时免费");
			break;
		case 2:// 直接购买
			mOldPrice.setVisibility(View.GONE);
			mPrice.setText("￥" + themeDetailInfo.price);
			break;
		case 3:
			mOldPrice.setVisibility(View.VISIBLE);
			// setFlags replaces the paint's whole flag set with strike-through only, and the flag
			// stays on this view's paint for later binds.
			mOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			mOldPrice.setText("￥" + themeDetailInfo.oprice);
			mPrice.setText("￥" + themeDetailInfo.price);
			break;
		case 4:// 所有用户免费
			mOldPrice.setVisibility(View.GONE);
			mPrice.setText("免费");
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing; the cell is only filled by refreshItem.
	 */
	@Override
	public void refreshVisibleItem(Object item, int position, int loadType) {
	}

	@Override
	public void adapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}
}
