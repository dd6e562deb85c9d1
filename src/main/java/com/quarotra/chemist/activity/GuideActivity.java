/*
 * Runs the first-launch flow. onCreate copies the bundled raw database into the app's database
 * directory when the app's versionName differs from the saved one, then builds a five-page guide
 * in a ViewPager. toSpecifyActivity, called from both onCreate and onResume, skips the pages once
 * the guide has been seen. It opens GlobalActivity if a user exists and otherwise jumps to the
 * last page, whose two buttons lead to user creation or login.
 */
package com.quarotra.chemist.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quarotra.chemist.BaseActivity;
import com.quarotra.chemist.BaseApplication;
import com.quarotra.chemist.R;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.SharedPrefenceUtil;
import com.quarotra.chemist.util.UtilService;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
	// 上次按返回键的时间
	private long exitTime;
	private ViewPager mPager;// 页卡内容
	private List<View> listViews; // Tab页面列表
	@ViewInject(R.id.tologin_btn)
	private Button toLoginBtn;
	private Button toNextBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_page_layout);
		// Runs before any page is shown or GlobalActivity is started, so the database file is in
		// place first.
		imporDatabase();
		InitViewPager();
		toSpecifyActivity();
		BaseApplication.getInstance().addActivity(this);
	}

	private void toSpecifyActivity() {
		if ( SharedPrefenceUtil.getGuidePageStatus(this)) {
			// Guide seen and a user exists: the guide is closed and the main screen opens.
			if ( SharedPrefenceUtil.hasUsedCount(this)) {
				startActivity(new Intent(this, GlobalActivity.class));
				finish();
			}else {
				// Index 4 is view5, the only page with buttons.
				mPager.setCurrentItem(4);
			}
		}
	}

	/**
	 * 初始化ViewPager
	 */

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		// The first four pages share the guide_first layout and differ only in their background
		// drawable.
		View view1 = mInflater.inflate(R.layout.guide_first, null);
		((TextView) view1.findViewById(R.id.first_img)).setBackgroundResource(R.drawable.guide_one);  
		listViews.add(view1);
		View view2 = mInflater.inflate(R.layout.guide_first, null);
		((TextView) view2.findViewById(R.id.first_img)).setBackgroundResource(R.drawable.guide_two);  
		listViews.add(view2);
		View view3 = mInflater.inflate(R.layout.guide_first, null);
		((TextView) view3.findViewById(R.id.first_img)).setBackgroundResource(R.drawable.guide_three);  
		listViews.add(view3);
		View view4 = mInflater.inflate(R.layout.guide_first, null);
		((TextView) view4.findViewById(R.id.first_img)).setBackgroundResource(R.drawable.guide_four);  
		listViews.add(view4);
		
		View view5 = mInflater.inflate(R.layout.guide_froth, null);
		((TextView) view5.findViewById(R.id.four_img)).setBackgroundResource(R.drawable.guide_five);
		toNextBtn = (Button) view5.findViewById(R.id.tonext_btn);
		toNextBtn.setOnClickListener(this);
		toLoginBtn = (Button) view5.findViewById(R.id.tologin_btn);
		toLoginBtn.setOnClickListener(this);
		listViews.add(view5);
		
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
	}

	/**
	 * Moves the pager to the page index given to the constructor.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * Serves a fixed list of prebuilt views. instantiateItem adds the view at a position and
	 * returns that same view as the page key, destroyItem removes it again, and isViewFromObject
	 * therefore compares by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no adapter state, so nothing is restored through restoreState.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		toSpecifyActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tonext_btn:
			// The guide is marked as seen before leaving, so on the next launch or resume
			// toSpecifyActivity skips the pages.
			SharedPrefenceUtil.savedGuidePage(this);
			Intent intent = new Intent(GuideActivity.this, UserCreateActivity.class);
			// Passes Mycontants.RelatePassParam.userLogin under the userCrateOperaFlag key for
			// UserCreateActivity to read.
			intent.putExtra(Mycontants.ActivityPassParam.userCrateOperaFlag.getPassParam(), Mycontants.RelatePassParam.userLogin);
			startActivity(intent);
			break;
		case R.id.tologin_btn: 
			SharedPrefenceUtil.savedGuidePage(this);
			startActivity(new Intent(this, LoginActivity.class));
			break;
		}
	}

	/**
	 * Returns true when the display height is below 1000 pixels, e.g. 800 gives true and 1280
	 * gives false.
	 */
	private boolean useSmallImg() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (height < 1000) {
			return true;
		}
		return false;
	}

	// 退出时候的代码
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// exitTime starts at 0, so the first back press always shows the toast; a second press
			// within 2000 ms exits the application.
			if ((System.currentTimeMillis() - exitTime) > 2000) // System.currentTimeMillis()无论何时调用，肯定大于2000
			{
				UtilService.showToast(this, R.string.click_again_exit);
				exitTime = System.currentTimeMillis();
			} else {
				BaseApplication.getInstance().exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	//导入数据库
	public void imporDatabase(){
		// Stays null when the package lookup fails.
		String curr_version_name = null;
		try {
			curr_version_name = this.getPackageManager() .getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
			
		} 
			String savedVersion = SharedPrefenceUtil.getCurrentVersion(this);
			// The parent of the database path for "littlechemist" is the directory the copy is
			// written into.
			String dirPath=getDatabasePath("littlechemist").getParent();
			File dir =new File(dirPath);
			// If the directory is missing, it is created and the copy always runs. If it exists,
			// the copy is skipped when versionName equals the saved version; otherwise the old
			// file is deleted and copied again.
			if( !dir.exists() ){
				dir.mkdirs();
			}else{
				if ( curr_version_name.equals(savedVersion)) {
					return;
				}
				File file = new File(dir,"littlechemist");
				if ( file.exists() ) {
					file.delete();
				}
			}
			File file = new File(dir,"littlechemist");
			try {
				if( !file.exists()){
					file.createNewFile();
				}
				try (InputStream is =this.getApplicationContext().getResources().openRawResource(R.raw.littlechemist);
						FileOutputStream fos =new FileOutputStream(file)) {
					  // available() and a single read may both give less than the whole file, so
					  // it is read until the end.
					  byte[] buffer = new byte[8192];
					  int count;
					  while ((count = is.read(buffer)) > 0) {
						  fos.write(buffer, 0, count);
					  }
				}
				  // The version is saved only after the copy finishes without an exception, so a
				  // failed copy is tried again on the next start.
				  SharedPrefenceUtil.saveCurrentVersion(GuideActivity.this, curr_version_name);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
		}
	}
}
