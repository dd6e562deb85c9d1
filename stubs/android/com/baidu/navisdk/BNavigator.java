// Stand-in for the Baidu navigation SDK's guidance screen (com.baidu.navisdk): there is no
// guidance, so init gives a text view telling, from the Bundle of launchNavigator, which route is
// followed: from where to where (a name, or the coordinates where the name is empty) and how far.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class BNavigator {

	private static final BNavigator INSTANCE = new BNavigator();

	public static BNavigator getInstance() {
		return INSTANCE;
	}

	public View init(Activity activity, Bundle configParams) {
		TextView view = new TextView(activity);
		view.setGravity(Gravity.CENTER);
		view.setPadding(30, 30, 30, 30);
		view.setText(String.format(Locale.CHINA, "正在导航：从%s到%s，直线距离约%d米",
				place(configParams, BaiduNaviManager.START_NAME, BaiduNaviManager.START_LAT,
						BaiduNaviManager.START_LNG),
				place(configParams, BaiduNaviManager.END_NAME, BaiduNaviManager.END_LAT,
						BaiduNaviManager.END_LNG),
				configParams.getInt(BaiduNaviManager.DISTANCE)));
		return view;
	}

	private static String place(Bundle params, String nameKey, String latKey, String lngKey) {
		String name = params.getString(nameKey);
		if (name == null || name.length() == 0) {
			return String.format(Locale.CHINA, "（%.6f，%.6f）", params.getDouble(latKey),
					params.getDouble(lngKey));
		}
		return name;
	}
}
