// Stand-in for the Umeng analytics SDK (com.umeng.analytics): records nothing, and there are no
// online parameters, so getConfigParams gives "" for every key.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
