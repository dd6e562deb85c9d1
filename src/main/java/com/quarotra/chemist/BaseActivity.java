/*
 * Base screen for the app's activities: onCreate drops the window title, and initViews builds
 * shared helpers that subclasses read after calling it.
 */
package com.quarotra.chemist;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

import com.quarotra.chemist.db.DatabaseHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

public class BaseActivity extends Activity {
	public LayoutInflater inflater;
	public DatabaseHelper dbHelper;
	 HttpUtils mHttpUtils;
	 RequestParams params;
	 public Dialog progressDialog;
		@Override
		public void onCreate(Bundle bunlder) {
			super.onCreate(bunlder);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		/**
		 * A subclass that overrides this must call super, or inflater, dbHelper and mHttpUtils
		 * stay null.
		 */
		public void initViews() {
			mHttpUtils = new HttpUtils();
			dbHelper = new DatabaseHelper(this);
			inflater = LayoutInflater.from(this);

		}
}
