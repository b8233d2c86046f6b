/*
 * Concrete statistics service. logEvent packs the event fields into an Intent and starts this
 * service, and onStartCommand rebuilds a NewStat with a sequence number and passes it to
 * recordEvent. When a batch is ready, uploadStats sends it as a StatRequest to a URL signed with
 * the project id, a timestamp and the app key. The reply comes back through the inherited
 * responseListener.
 */
package com.iflytek.kystatistic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.common.system.DeviceUtils;
import com.iflytek.utility.StringUtils;
import com.iflytek.common.util.UrlFileNameHelper;
import com.iflytek.common.util.log.Logger;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.kystatistic.domain.Ext;
import com.iflytek.kystatistic.domain.NewStat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AnalyseEventPlatformManager extends AnalyseEventManager {

	/**
	 * Reset to 0 in onCreate and bumped once per logged event, so numbering restarts whenever the
	 * service is recreated.
	 */
	private int eventSeq;
	private String deviceId;
	private String proId = null;
	private String appKey = null;
	private String apiUrl = null;


	@Override
	public void onCreate() {
		// onCreate must run before any event, since the base class reads context for the network
		// type and uploads use these resource values.
		context = this;
		deviceId = DeviceUtils.getDeviceId(this);
		proId = getResources().getString(StatResources.StringRes.stat_platform_proid);
		appKey = getResources().getString(StatResources.StringRes.stat_platform_key);
		apiUrl = getResources().getString(StatResources.StringRes.stat_platform_api_url);
		eventSeq = 0;
	}

	@Override
	public final void uploadStats() {
		if (uploadingStats != null && !uploadingStats.isEmpty()) {
			String statUrl = apiUrl;
			statUrl = buildEventUrl(statUrl, proId, appKey);
			Logger.getDefaultLogger().error("Stat", statUrl);
			HttpRequestListener statListener = responseListener;
			StatRequest request = new StatRequest(statUrl,
					statListener,
					deviceId,
					StatConfig.getInstance().userId);
			request.statsList.addAll(uploadingStats);
			request.startRequest(this);
		}
	}

	private String buildEventUrl(String sUrl, String proId, String appKey) {
		String sCnid = StatConfig.getInstance().cnId;
		Locale locale = Locale.getDefault();

		// Seventeen digits: year, month, day, hour, minute, second and millisecond.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", locale);

		Date date = new Date();
		long currentTime = System.currentTimeMillis();
		date.setTime(currentTime);
		String sTs = sdf.format(date);

		// tk is the hash of proId, ts and appKey joined in that order; ts is sent alongside it in
		// the query.
		String sTk = UrlFileNameHelper.hash(proId + sTs + appKey);

		Uri.Builder uriBuilder = Uri.parse(sUrl).buildUpon();
		uriBuilder.appendQueryParameter("proid", proId).appendQueryParameter("cnid",
			sCnid).appendQueryParameter("gzip", "1").appendQueryParameter("ts",
			sTs).appendQueryParameter("tk", sTk);
		String url = uriBuilder.toString();
		return url;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent, which carries no event to record.
		if (intent == null) {
			return START_STICKY;
		}
		int rc = super.onStartCommand(intent, flags, startId);
		// Only mid 3 is handled; any other or missing value records nothing.
		switch (intent.getIntExtra("mid", -1)) {
			case KY_STAT_LOG_EVENT_V2:
				String loc = intent.getStringExtra("loc");
				String locId = intent.getStringExtra("locid");
				String locName = intent.getStringExtra("locn");
				String locType = intent.getStringExtra("loctype");
				String obj = intent.getStringExtra("obj");
				String objType = intent.getStringExtra("objtype");
				String evt = intent.getStringExtra("evt");
				int pos = intent.getIntExtra("pos", 0);
				// Null when logEvent was given no ext.
				Ext ext = (Ext) intent.getSerializableExtra("ext");
				NewStat stat = new NewStat(loc, locId, locName, locType,
						obj, objType, evt, pos, ext,
						String.valueOf(eventSeq++));
				recordEvent(stat);
				break;
		}
		return rc;
	}

	private static final int KY_STAT_LOG_EVENT_V2 = 3;

	/**
	 * 打埋点的接口
	 *
	 * @param context
	 * @param loc     页面id
	 * @param locId   位点id
	 * @param locName 位点Id对应的位点内容
	 * @param locType 位点类型
	 * @param obj     对象
	 * @param objType 对象类型
	 * @param evt     事件
	 * @param pos     位置  无则0
	 * @param ext     扩展字段
	 */
	public static void logEvent(Context context, String loc, String locId,
	                            String locName, String locType, String obj, String objType, String evt,
	                            int pos, Ext ext) {
		// Events without a context or a loc are dropped before any Intent is built.
		if (context == null || StringUtils.isEmpty(loc)) {
			return;
		}
		Intent statIntent = new Intent(context, AnalyseEventPlatformManager.class);
		statIntent.putExtra("mid", KY_STAT_LOG_EVENT_V2);
		statIntent.putExtra("loc", loc);
		statIntent.putExtra("locid", locId);
		statIntent.putExtra("locn", locName);
		statIntent.putExtra("loctype", locType);
		statIntent.putExtra("obj", obj);
		statIntent.putExtra("objtype", objType);
		statIntent.putExtra("evt", evt);
		statIntent.putExtra("pos", pos);
		if (ext != null) {
			statIntent.putExtra("ext", ext);
		}
		// Each call goes to the running instance's onStartCommand, so eventSeq orders events
		// within that instance.
		context.startService(statIntent);
	}

}
