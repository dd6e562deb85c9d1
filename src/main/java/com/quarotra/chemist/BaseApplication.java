package com.quarotra.chemist;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

/**
 * The application (manifest android:name). Keeps the opened activities so that exit() can close
 * them all, and the drug chain (search result, manufacturers, drug info) so that exitDruginfo()
 * returns to GlobalActivity.
 */
public class BaseApplication extends Application {
	private static BaseApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();
	private List<Activity> drugActivityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 添加药品查询链上的Activity
	public void addDrugActivity(Activity activity) {
		drugActivityList.add(activity);
	}

	// 关闭所有Activity，退出应用
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		drugActivityList.clear();
		// 结束进程，没有登记的页面也随之关闭
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// 关闭药品查询链上的Activity，回到主页面
	public void exitDruginfo() {
		for (Activity activity : drugActivityList) {
			activity.finish();
		}
		drugActivityList.clear();
	}
}
