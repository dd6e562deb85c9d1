/*
 * Hosts the main screen: a bottom bar of four tabs whose taps swap fragments inside one container.
 * The home fragment is added once and kept as the first back stack entry. Opening any other tab
 * pops every entry above home, then hides home and adds the chosen fragment in one new entry;
 * returning to home just pops, which undoes that hide. currentIndex holds the view id of the
 * selected button, while setBtnStyle takes its position 0 to 3 in btnArgs. On resume a static flag
 * can force the drug box tab, and at start remote parameters decide whether an app update is
 * offered.
 */
package com.quarotra.chemist.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarotra.chemist.BaseApplication;
import com.quarotra.chemist.R;
import com.quarotra.chemist.fragment.DrugBoxFragment;
import com.quarotra.chemist.fragment.DrugStoneFragment;
import com.quarotra.chemist.fragment.HomeFragment;
import com.quarotra.chemist.fragment.SettingsFragment;
import com.quarotra.chemist.manager.RelateManager;
import com.quarotra.chemist.util.BaseString;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.SharedPrefenceUtil;
import com.quarotra.chemist.util.UtilService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

public class GlobalActivity extends FragmentActivity {
	// 上次按返回键的时间
	private long exitTime;
	// 首页Fragment
	private HomeFragment homeFragment;
	// 药格Fragment
	private DrugBoxFragment drugBoxFragment;
	// 药柜Fragment
	private DrugStoneFragment drugStoneFragment;
	// 设置Fragment
	private SettingsFragment settingsFragment;

	/**
	 * Filled by UtilService.setDrugNumForMain each time the activity resumes.
	 */
	@ViewInject(R.id.bottom_guide_num)
	private TextView drugNumTv;

	// Fragment管理器
	private FragmentManager fragmentManager;
	// 底部Button
	@ViewInject(R.id.bottom_btn_drug)
	private TextView bottomBtn1;
	@ViewInject(R.id.bottom_btn_drugbox)
	private TextView bottomBtn2;
	@ViewInject(R.id.bottom_btn_drugstone)
	private TextView bottomBtn3;
	@ViewInject(R.id.bottom_btn_user)
	private TextView bottomBtn4;
	/**
	 * Only the length of this array (four) is read, to size titleTvArray and titleImgArray.
	 */
	private int[] image = { R.drawable.bottom_drugs_selected,
			R.drawable.bottom_drugbox_normal, R.drawable.bottom_more_normal,
			R.drawable.bottom_user_normal, };
	private String[] title;// 标题
	
	private TextView[] titleTvArray;
	private ImageView[] titleImgArray;
	/**
	 * Holds a button's view id, not a position, so it can be compared directly with v.getId() in
	 * onBottomClick.
	 */
	private int currentIndex;// 当前的位置
	// 更新对话框显示标志
	private boolean isUpDateDialogShown = false;
	/**
	 * Order must match imgNormalArgs and imgSelectArgs, because setBtnStyle uses the same index i
	 * for all three arrays.
	 */
	private TextView[] btnArgs;
	private int[] imgNormalArgs = new int[]{
			R.drawable.bottom_drugs_normal,
			R.drawable.bottom_drugbox_normal, 
			R.drawable.bottom_more_normal,
			R.drawable.bottom_user_normal,
	};
	private int[] imgSelectArgs = new int[]{
			R.drawable.bottom_drugs_selected,
			R.drawable.bottom_drugbox_selected, 
			R.drawable.bottom_more_selected,
			R.drawable.bottom_user_selected,
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.global_activity_layout);
		// Must run before initEvents, which copies the injected buttons into btnArgs; called
		// earlier, btnArgs would hold nulls.
		ViewUtils.inject(this);
		initEvents();
		// commit() only queues the home transaction from initFragment, so it is run now; otherwise
		// toHistroy's findFragmentByTag("homeFragment") could find nothing to hide.
		if (getIntent().getBooleanExtra(Mycontants.ActivityPassParam.isToRecordActivity.getPassParam(), false)) {
			fragmentManager.executePendingTransactions();
			toHistroy();
		}
		umengUpdate();
	}

	private void initEvents() {
		btnArgs = new TextView[]{
				bottomBtn1,
				bottomBtn2,
				bottomBtn3,
				bottomBtn4,
		};
		fragmentManager = getSupportFragmentManager();
		if ( SharedPrefenceUtil.hasUsedCount(this)) {
			RelateManager.selectUserName = SharedPrefenceUtil.getPersonName(GlobalActivity.this);
		}
		title = getResources().getStringArray(R.array.bottom_guide_titles);
		titleTvArray = new TextView[image.length];
		titleImgArray = new ImageView[image.length];
		initFragment();
	}

	// 初始化Fragment
	private void initFragment() {
		homeFragment = new HomeFragment();
		drugBoxFragment = new DrugBoxFragment();
		drugStoneFragment = new DrugStoneFragment();
		settingsFragment = new SettingsFragment();
		FragmentTransaction fTrans = fragmentManager.beginTransaction();
		fTrans.add(R.id.fragmentRoot, homeFragment, "homeFragment");
		// Home becomes the first back stack entry, which is the one popFragments leaves in place.
		fTrans.addToBackStack("fragment1");
		fTrans.commit();
		currentIndex = R.id.bottom_btn_drug;
		// currentIndex equals bottom_btn_drug here, so the difference is 0 and the first button is
		// drawn as selected.
		setBtnStyle(currentIndex - R.id.bottom_btn_drug);
		
	}

	// 底部点击事件
	@OnClick({ R.id.bottom_btn_drug, R.id.bottom_btn_drugbox,
			R.id.bottom_btn_drugstone, R.id.bottom_btn_user })
	public void onBottomClick(View v) {
		// A tap on the tab that is already selected does nothing.
		if (currentIndex != v.getId()) {
			if (v.getId() == R.id.bottom_btn_drug) {
				currentIndex = v.getId();
				// If home is already showing, nothing changes; otherwise popping the other tab's
				// entry reverses its hide of home, so home reappears.
				if (fragmentManager.findFragmentByTag("homeFragment") != null
						&& fragmentManager.findFragmentByTag("homeFragment")
								.isVisible()) {

				} else {
					setBtnStyle(currentIndex - R.id.bottom_btn_drug);
					popFragments();
				}

			} else {
				FragmentTransaction fTrans = fragmentManager.beginTransaction();
				// The pops are queued before this transaction is committed, so they run first.
				// Example: stack [home, drugBox], tap drug store: one pop leaves [home], then the
				// commit gives [home, drugStone].
				popFragments();
				fTrans.hide(fragmentManager.findFragmentByTag("homeFragment"));
				// 设置按钮状态
				switch (v.getId()) {
				case R.id.bottom_btn_drugbox:
					// 药格，
					fTrans.add(R.id.fragmentRoot, drugBoxFragment,
							"drugBoxFragment");
					fTrans.addToBackStack("drugBoxFragment");
					setBtnStyle(1);
					break;
				case R.id.bottom_btn_drugstone:
					// 药品
					fTrans.add(R.id.fragmentRoot, drugStoneFragment,
							"drugStoneFragment");
					fTrans.addToBackStack("drugStoneFragment");
					setBtnStyle(2);
					break;
				case R.id.bottom_btn_user:
					// 设置
					Bundle bundle = new Bundle();
					// The same settingsFragment instance is reused, and its arguments are set
					// again on each opening: userFlag here, RecordFlag in toHistroy.
					bundle.putInt("userFlagParam", Mycontants.UserFlag.userFlag);
					settingsFragment.setArguments(bundle);
					fTrans.add(R.id.fragmentRoot, settingsFragment,
							"settingsFragment");
					fTrans.addToBackStack("settingsFragment");
					setBtnStyle(3);
					break;

				}
				fTrans.commit();
				currentIndex = v.getId();
			}
		}
	}

	// 弹出回退栈中除首页外的Fragment
	public void popFragments() {
		// Leaves home's entry. With one entry count is 0, and with none it is -1, so in both cases
		// the loop pops nothing.
		int count = fragmentManager.getBackStackEntryCount() - 1;
		for (int i = 0; i < count; i++) {
			fragmentManager.popBackStack();
		}
	}
	//执行历史操作
	public void toHistroy(){
		FragmentTransaction fTrans = fragmentManager.beginTransaction();
		popFragments();
		fTrans.hide(fragmentManager.findFragmentByTag("homeFragment"));
		Bundle bundle = new Bundle();
		bundle.putInt("userFlagParam", Mycontants.UserFlag.RecordFlag);
		settingsFragment.setArguments(bundle);
		fTrans.add(R.id.fragmentRoot, settingsFragment,
				"settingsFragment");
		fTrans.addToBackStack("settingsFragment");
		setBtnStyle(3);
		fTrans.commit();
		// Marks the user tab as selected, so a later tap on it is ignored by onBottomClick.
		currentIndex = R.id.bottom_btn_user;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static flag is cleared before use, so the jump to the drug box happens once per
		// setting.
		if ( Mycontants.toDrugbox ) {
			Mycontants.toDrugbox = false;
			toDrugBoxPage();
		}
		showDurgNum();
	}

	public void showDurgNum() {
		UtilService.setDrugNumForMain(this, drugNumTv);
	}
	
	private void toDrugBoxPage() {
		FragmentTransaction fTrans = fragmentManager.beginTransaction();
		popFragments();
		fTrans.hide(fragmentManager.findFragmentByTag("homeFragment"));
		// 设置按钮状态
		
		fTrans.add(R.id.fragmentRoot, drugBoxFragment, "drugBoxFragment");
		fTrans.addToBackStack("drugBoxFragment");
		setBtnStyle(1);
		fTrans.commit();
		currentIndex = R.id.bottom_btn_drugbox;
		
			
	}
	
	private void setBtnStyle(int selectIndex) {
		// An index past the arrays changes nothing; a negative index matches no i, so every button
		// is drawn as unselected.
		if ( selectIndex < imgNormalArgs.length && selectIndex < imgSelectArgs.length && imgNormalArgs.length == imgSelectArgs.length ) {
			int count = imgNormalArgs.length;
			for (int i = 0; i < count; i++) {
				if ( selectIndex == i ) {
					btnArgs[i].setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(imgSelectArgs[i]), null,
							null);
					btnArgs[i].setTextColor(getResources().getColor(
									R.color.main_color));
				}else {
					btnArgs[i].setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(imgNormalArgs[i]), null,
							null);
					btnArgs[i].setTextColor(getResources().getColor(
							R.color.bottom_text_unselect));
				}
			}
		}
	}

	// 双击退出
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// exitTime starts at 0, so the first press always shows the toast. A second press
			// within 2000 ms exits, e.g. presses at t and t+1500; at t+2500 the toast shows again
			// and the timer restarts.
			if ((System.currentTimeMillis() - exitTime) > 2000) // System.currentTimeMillis()无论何时调用，肯定大于2000
			{
				UtilService.showToast(this, R.string.click_again_exit);
				exitTime = System.currentTimeMillis();
			} else {
				BaseApplication.getInstance().exit();
			}
			// Consumes the back key's down event, so the framework's own back handling does not
			// run for it.
			return true;
		}
		return super.dispatchKeyEvent(event);

	}
	/**
	 * Offers an update only when both online parameters are non-empty and the installed
	 * versionCode is lower than upgrade_version. Example: installed 55, remote 63 gives an update,
	 * while installed 63, remote 55 returns. If the package lookup or the number parse throws, the
	 * exception is caught and the update is still offered.
	 */
	private void umengUpdate() {
		MobclickAgent.updateOnlineConfig(this);// 更新在线参数
		String update_version = MobclickAgent.getConfigParams(this,
				"upgrade_version");
		String update_mode = MobclickAgent.getConfigParams(this,
				"upgrade_mode");
		
		if (!BaseString.isEmpty(update_mode)
				&& !BaseString.isEmpty(update_version)) {
			try {
				int curr_version_code = this.getPackageManager()
						.getPackageInfo(this.getPackageName(), 0).versionCode;

				int net_version_code = 0;
					net_version_code = Integer.valueOf(update_version);
				// 当前比从网上下载下来的大，例如当前是63 从网络获取下来的是 55，那么直接return
				if (curr_version_code >= net_version_code) {
					return;
				}

			} catch (PackageManager.NameNotFoundException e) {

				e.printStackTrace();
				
			} catch (Exception e) {
			}
			// upgrade_mode为F表示强制更新

			UmengUpdateAgent.setUpdateOnlyWifi(false);

			UmengUpdateAgent.update(this);
			// In force mode, a dialog status of 5 leaves the activity open; any other status shows
			// the toast and finishes the activity.
			if (update_mode.equals("F")) {

				UmengUpdateAgent.forceUpdate(this);
				UmengUpdateAgent
						.setDialogListener(new UmengDialogButtonListener() {

							@Override
							public void onClick(int status) {
								switch (status) {
								case 5:
									break;
								default:
									Toast.makeText(
											getApplication(),
											"非常抱歉，您需要更新应用才能继续使用",
											Toast.LENGTH_LONG).show();
									finish();
								}

							}
						});
			}
		}
	}

}
