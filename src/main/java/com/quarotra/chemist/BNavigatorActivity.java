/*
 * An activity whose entire content view is the one BNavigator.init returns for this activity and
 * the intent's extras.
 */
package com.quarotra.chemist;

import android.os.Bundle;

import com.baidu.navisdk.BNavigator;

/**
 * 导航界面：LocationStoneActivity 传入导航参数，界面由导航SDK给出，返回键结束。
 */
public class BNavigatorActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(BNavigator.getInstance().init(this, getIntent().getExtras()));
	}
}
