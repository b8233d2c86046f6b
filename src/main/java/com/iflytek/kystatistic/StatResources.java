/*
 * Copies string resource ids from this module's R.string into static final constants, so other
 * classes refer to them through StringRes. AnalyseEventPlatformManager reads the three
 * stat_platform entries in onCreate to get the upload URL, the app key and the project id.
 */
package com.iflytek.kystatistic;

public final  class StatResources {
	public final static class StringRes {

		public final static int cube_ptr_hours_ago = R.string.cube_ptr_hours_ago;
		public final static int cube_ptr_last_update = R.string.cube_ptr_last_update;
		public final static int cube_ptr_minutes_ago = R.string.cube_ptr_minutes_ago;
		public final static int cube_ptr_pull_down = R.string.cube_ptr_pull_down;
		public final static int cube_ptr_pull_down_to_refresh = R.string.cube_ptr_pull_down_to_refresh;
		public final static int cube_ptr_refresh_complete = R.string.cube_ptr_refresh_complete;
		public final static int cube_ptr_refreshing = R.string.cube_ptr_refreshing;
		public final static int cube_ptr_release_to_refresh = R.string.cube_ptr_release_to_refresh;
		public final static int cube_ptr_seconds_ago =  R.string.cube_ptr_seconds_ago;
		public final static int empty_content_hint = R.string.empty_content_hint;
		public final static int pscom_max_input_tip = R.string.pscom_max_input_tip;
		public final static int serv_app_id = R.string.serv_app_id;
		public final static int stat_appcode = R.string.stat_appcode;


		/** 打点服务器地址 **/
		public final static  int stat_platform_api_url =  R.string.stat_platform_api_url;

		/** APP_KEY**/
		public final static int stat_platform_key = R.string.stat_platform_key;


		/** 打点Proid **/
		public final static int stat_platform_proid = R.string.stat_platform_proid;

	}
}
