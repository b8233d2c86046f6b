/*
 * Shows a caller's theme window for a phone number and later removes it. showPhoneShowWindow skips
 * landscape screens. startSearch then fills the shared event field on a background task with the
 * number's area, carrier type and contact name. When that finishes, the callback builds and plays
 * a ThemeShowView and posts its display to the handler after a delay. dismissFloatView closes the
 * current top window and, on Wi-Fi, asks the number-location manager to check for an update. Each
 * startSearch call replaces the event field, and only the delayed show runnable reads it.
 */
package com.iflytek.phoneshow.ipc.floatview;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.iflytek.common.util.Network;
import com.iflytek.common.util.log.Logger;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.libphoneshowcore.R;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.data.TelNoDB;
import com.iflytek.phoneshow.domain.TelNoItem;
import com.iflytek.phoneshow.services.PhoneNumberLocManager;
import com.iflytek.phoneshow.services.PhoneShowAlertWindowManager;
import com.iflytek.phoneshow.views.ThemeShowView;

public class FloatViewEvHandler {
	public static final String INTENT_ACTION_DISMISS_FLOATVIEW = "com.iflytek.floatview.dismiss";
	
	/**
	 * Used only to send the dismiss broadcast; the other methods use the context passed to them.
	 */
	private Context mContext;
	/**
	 * Runs the delayed show runnable; the service passes one bound to the main looper.
	 */
	private Handler handler;
	private final static String TAG_LOG = "FloatViewEvHandler";
	/**
	 * Contacts phone filter URI; the raw number is appended as the last path segment.
	 */
	private final static String ContactPath = "content://com.android.contacts/data/phones/filter/";
	
	/**
	 * Result of the latest startSearch. It is replaced on every call, so a show runnable still
	 * waiting out its delay reads whichever search ran last.
	 */
	private SearchResultEvent event;
	
	public FloatViewEvHandler(Context context, Handler handler) {
		mContext = context;
		this.handler = handler;
	}
	

	/**
	 * 显示秀相关的view
	 * 
	 * @param phoneNum
	 */
	public void showFloatView(Context context, String phoneNum) {
		// Entry point used by the service; all the work is in showPhoneShowWindow.
		showPhoneShowWindow(context, phoneNum);
	}

	/**
	 * 取消当前展示的秀
	 */
	public void dismissFloatView(Context context, String cancelTips) {
		AnalyseEventPlatformManager.logEvent(context,"1005", null
				,null,  null,  null,  "7",  "69",  0,  null);
		// Closes the window first, then calls updateDB with state 0, the only state that lets the
		// location data update.
		PhoneShowAlertWindowManager.clearCurrentTopWindow(context, cancelTips);
		updateDB(0,context);
	}

	/**
	 * 显示秀 showPhoneShowWindow
	 */
	public void showPhoneShowWindow(final Context context, final String phoneNum) {
		Logger.getDefaultLogger().error("展示","开始展现秀");
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// In landscape (rotation 90 or 270) nothing is searched or shown.
		int rotation = windowManager.getDefaultDisplay().getRotation();
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			// 横屏
			return;
		}
		startSearch(phoneNum, context, new ShowThemeInterface() {
			
			@Override
			public void showTheme() {
				// Runs from onPostExecute, so the view is built on the main thread after the
				// lookup has finished.
				final ThemeShowView view = new ThemeShowView(context);

				View.OnClickListener onClickListenerStop = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AnalyseEventPlatformManager.logEvent(context,"1005", null
								,null,  null,  null,  "7",  "70",  0,  null);
						// The stop button closes the window and broadcasts the dismiss action so
						// receivers of that action learn of it.
						PhoneShowAlertWindowManager.clearCurrentTopWindow(context, "主动取消");

						mContext.sendBroadcast(new Intent(
								INTENT_ACTION_DISMISS_FLOATVIEW));
					}
				};
				
				// Returns false if the theme could not start; then nothing is posted and no
				// statistics are sent.
				boolean isSucThemePlay = view.initAndPlay(1, null, null,
						phoneNum, "", onClickListenerStop, null);

				if (isSucThemePlay) {
					long intervalPostTime = 0;
					boolean hasPhoneShow = false;
					// Waits 500 ms normally, or 3000 ms when another phone show is active, before
					// the window is added.
					if (isSucThemePlay && !PhoneShowAPIImpl.getHaveOtherPhoneShow()) {
						hasPhoneShow = true;
						intervalPostTime = 500L;
					} else if (isSucThemePlay && PhoneShowAPIImpl.getHaveOtherPhoneShow()) {
						hasPhoneShow = true;
						intervalPostTime = 3000L;
					}
					if (hasPhoneShow) {
						Runnable showRunnable = new Runnable() {
							public void run() {
								// Reads the field at run time, so the view is filled from the
								// latest search.
								if (event != null) {
									updatePhoneNumberAndLocation(context, view, event);
								}
								
								PhoneShowAlertWindowManager
								.showTopWindow(
										context,
										view,
										PhoneShowAPIImpl
												.isPhoneShowWindowDraggable(),
										createShowAnimation());
							}
						};
						handler.postDelayed(showRunnable,
								intervalPostTime);
					}
					
					// 记录日志
					PhoneShowAPIImpl.EventStatistics es = new PhoneShowAPIImpl.EventStatistics(
							"action_phone_show_call_and_show");
					PhoneShowAPIImpl.sendBuryData(context, es);
				}
			}
		});

	}
	
	private Animation createShowAnimation() {
		// Fades the window in from transparent to opaque over 200 ms.
		Animation   animAlpha = new AlphaAnimation(0, 1);
		animAlpha.setDuration(200);
		return animAlpha;
	}
	
	/**
	 * Callback that lets startSearch hand control back once the lookup is done.
	 */
	private interface ShowThemeInterface {
		void showTheme();
	}
	
	/*
	 * 开始查询
	 */
	public void startSearch(final String inKeyword, final Context context, final ShowThemeInterface showThemeInterface) {
		
		//取得保存字段
		event = new SearchResultEvent();
		// Starts with the raw number as the name, so if both lookups fail the view still shows the
		// number.
		event.setName(inKeyword);
		
		/**查询通讯录和电话号码归属地*/
		AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				//查询区域和号码类型
				try{
					String temp = params[0];
					// Numbers shorter than seven characters skip the area lookup. Otherwise the
					// first seven characters form the prefix; an 11-digit number gives its first 7
					// digits.
					if(temp!=null&&temp.length()>=7) {
						TelNoItem item = new TelNoItem(); 
						item.setTelNo((String)temp.subSequence(0, 7));
						
						// findCity fills city and type into the same item it is given.
						TelNoDB.getInstance(context).findCity(item);
						
						String city = item.getTelCity();
						if(!TextUtils.isEmpty(city)) {
							event.setCity(city);
						}
						
						// Type is copied even if no city was found; 0 stays the default when this
						// lookup never runs.
						event.setType(item.getTelType());
					}
				}catch(Exception e1){
					// A failed area lookup is only printed, so the contact lookup below still
					// runs.
					e1.printStackTrace();
				}
				
				//查询通讯录
				Cursor cursor = null;  
		        try {
			        String number = params[0];  
			        Uri uri = Uri.parse(ContactPath + number);  
			        cursor = context.getContentResolver().query(uri,  
			                                             new String[]{"display_name"},
			                                             null,  
			                                             null,  
			                                             null);
			        // Only the first matching contact's display_name is used; with no match the
			        // name falls back to the number.
			        if (cursor != null && cursor.moveToFirst()) {  
			         	String name = cursor.getString(0); 
			         	Logger.getDefaultLogger().debug(TAG_LOG, "name : " + name);
			         	event.setName(name);
			        } else {
			        	event.setName(number);
			        }
		        } catch(Exception e) {
		        	e.printStackTrace();
		        } finally {
		            // Closed in finally so the cursor is released even when the query or read
		            // throws.
		            if (cursor != null) {  
		                cursor.close();
		            }
		        }
				return null;
			}			
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				// onPostExecute runs on the main thread, so showTheme may create views.
				showThemeInterface.showTheme();
			}
		};
		
		task.execute(inKeyword);
	}

	/**
	 * 更新号码信息
	 * @param context
	 * @param view
	 * @param event
	 */
	private void updatePhoneNumberAndLocation(Context context,
			ThemeShowView view, SearchResultEvent event) {
		if (view == null) {
			return;
		}

		// An empty name shows the unknown-number string instead.
		if (!TextUtils.isEmpty(event.getName())) {
			view.setPhoneNumber(event.getName());
		} else {
			String unKnowStrings = context.getString(R.string.phone_num_unknow);
			view.setPhoneNumber(unKnowStrings);
		}
		
		// city is either null or non-empty, because startSearch stores only a non-empty city; with
		// null the location text is left unchanged.
		if (event.getCity() != null) {
			StringBuffer allAddress = new StringBuffer(event.getCity());
			if (!TextUtils.isEmpty(allAddress)) {
				// The location reads as the city followed by the carrier name, or the city alone
				// when the type is not 1, 2 or 3.
				allAddress.append(getTelOperator(event.getType(), context));
			}
			view.setPhoneNumberLocation(allAddress.toString());
		}
		return;
	}
	
	private String getTelOperator(int type, Context context) {
		String str = "";
		// Maps type codes 1, 2 and 3 to carrier name resources; any other code, including the
		// default 0, gives an empty string.
		switch (type) {
		case 1:
			str = context.getString(R.string.phone_num_type_china_mobile);
			break;
		case 2:
			str = context.getString(R.string.phone_num_type_china_telecom);
			break;
		case 3:
			str = context.getString(R.string.phone_num_type_china_unicom);
			break;
		default:
			str = "";
			break;
			}
		return str;
		}
	
	/**
	 * 更新数据库
	 * @param mLastPhoneState
	 */
	private void updateDB(int mLastPhoneState,Context context) {
		Logger.getDefaultLogger().error("FloatViewEvHandler", "update db");
		
		// Creates the shared Network instance on first use so the Wi-Fi check below has a
		// connectivity manager.
		if (Network.instance == null) {
			Network.instance = new Network(context);
		}
		Network network = Network.instance;
		NetworkInfo networkInfo;
		boolean isWifi;
		// Wi-Fi counts only if the network has a context and a Wi-Fi NetworkInfo that reports
		// itself available.
		if (network.context != null && (networkInfo = network.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) != null) {
			isWifi = networkInfo.isAvailable();
		} else {
			isWifi = false;
		}
		// Location data is refreshed only on Wi-Fi with state 0; the callback ignores the result.
		if(isWifi&&mLastPhoneState==0){
			PhoneNumberLocManager.getInstance(context).checkAndUpdate(
					new PhoneNumberLocManager.Callback() {
						@Override
						public void callback(boolean isSuc) {
						}
					});
		}
	}
	
	/**
	 * 根据号码返回的查询结果
	 */
	public class SearchResultEvent {
		
		/**
		 * name starts null and startSearch sets it to the number or the contact name; type 0 means
		 * no carrier was found.
		 */
		private String name = null;
		private String city = null;
		private int type = 0;
		
		public SearchResultEvent(){
			
		}
		
		/**
		 * 初始化查询结果
		 * @param name 姓名
		 * @param city 号码归属地
		 */
		public SearchResultEvent(String name, String city) {
			this.name = name;
			this.city = city;
		}
		
		/**
		 * 初始化查询结果
		 * @param name 姓名
		 * @param city 号码归属地
		 * @param type 运营商类型
		 */
		public SearchResultEvent(String name, String city, int type) {
			this.name = name;
			this.city = city;
			this.type = type;
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}
		
		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return "SearchResultEvent [name=" + name + ", city=" + city + ", type=" + type + "]";
		}
	}
}
