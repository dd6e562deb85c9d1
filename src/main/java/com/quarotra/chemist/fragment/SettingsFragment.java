/*
 * Shows a profile screen that hosts one of three child fragments (base info, records, user list)
 * in R.id.user_root. Three tab TextViews switch between them, and a "more" dialog opens other
 * activities. Each switch pops the whole child back stack and then adds the chosen fragment.
 * currentPage holds the selected tab's view id, Mycontants.UserFlag.userFlag holds the matching
 * flag, and setBtnStyle highlights the tab by index. The first tab comes from the "userFlagParam"
 * argument, and without arguments no child fragment is added.
 */
package com.quarotra.chemist.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.activity.FeedbackActivity;
import com.quarotra.chemist.activity.WebViewActivity;
import com.quarotra.chemist.more.DrugstoneBadnessActivity;
import com.quarotra.chemist.more.MoreDrugAssessActivity;
import com.quarotra.chemist.util.LogShow;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.UtilService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;

public class SettingsFragment extends BaseFragment {

	@ViewInject(R.id.user_baseinfo)
	private TextView userInfoBtn;
	@ViewInject(R.id.user_record)
	private TextView userReocrdBtn;
	@ViewInject(R.id.user_add)
	private TextView userAddBtn;

	/**
	 * Each name is used both as its fragment's tag and as the back-stack entry name.
	 */
	private String userInfoName = "userInfoName";
	private String userRecordName = "userRecordName";
	private String userListName = "userListName";

	/**
	 * Kept across view recreation: onCreateView inflates only once and detaches the view from any
	 * old parent before returning it.
	 */
	private View rootView;
	/**
	 * Selected tab's view id; it starts at 0, so the first tab click always switches.
	 */
	private int currentPage;
	private FragmentManager fragmentManager;

	private UserBaseinfoFragment userInfoFragment;
	private UserRecordFragment userRecordFragment;
	private UserListFragment userListFragment;
	private TextView[] titleTvArgs;
	/**
	 * Title bar height measured after the first layout and used to place the more dialog; it stays
	 * 0 if the dialog opens before layout.
	 */
	private int titleHeight;
	private Dialog moreDialog;
	
	public SettingsFragment() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogShow.i("onCreate");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogShow.i("onAttach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogShow.i("onCreateView");
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.my_layout, container, false);
		}
		ViewUtils.inject(this, rootView);
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogShow.i("onActivityCreated");
		mContext = getActivity();
		initEvents();
	}

	private void initEvents() {
		// Child fragments live in this fragment's own manager, not the activity's.
		fragmentManager = getChildFragmentManager();
		TextView moreTv = (TextView) rootView.findViewById(R.id.title_right_oness);
		moreTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMorerDialog();
			}
		});
		// Array order must match setBtnStyle's indices: 0 base info, 1 records, 2 user list.
		titleTvArgs = new TextView[] { userInfoBtn, userReocrdBtn, userAddBtn };
		final LinearLayout relate_title_layout = (LinearLayout) rootView.findViewById(R.id.titleBar_layoutss);
		relate_title_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override 
			public void onGlobalLayout() { 
				// The listener removes itself, so the height is read once after the first layout
				// pass.
				relate_title_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				titleHeight = relate_title_layout.getHeight();
			}
		});
		initFragment();
	}

	private void initFragment() {
		userInfoFragment = new UserBaseinfoFragment();
		userRecordFragment = new UserRecordFragment();
		userListFragment = new UserListFragment();
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Any flag value other than RecordFlag or BaseinfoFlag falls through to the user list.
			if (bundle.getInt("userFlagParam") == Mycontants.UserFlag.RecordFlag) {
				FragmentTransaction toRecordFt = fragmentManager.beginTransaction();
				// The pops are queued before this transaction is committed, so they run first and
				// the new fragment ends up alone on the stack.
				popFragments();
				toRecordFt.add(R.id.user_root, userRecordFragment, userRecordName);
				toRecordFt.addToBackStack(userRecordName);
				setBtnStyle(1);
				toRecordFt.commit();
				currentPage = R.id.user_record;
				Mycontants.UserFlag.userFlag = Mycontants.UserFlag.RecordFlag;
			} else if (bundle.getInt("userFlagParam") == Mycontants.UserFlag.BaseinfoFlag) {
				FragmentTransaction fTrans = fragmentManager.beginTransaction();
				popFragments();
				fTrans.add(R.id.user_root, userInfoFragment, userInfoName);
				fTrans.addToBackStack(userInfoName);
				fTrans.commit();
				setBtnStyle(0);
				currentPage = R.id.user_baseinfo;
				Mycontants.UserFlag.userFlag = Mycontants.UserFlag.BaseinfoFlag;
			} else {
				FragmentTransaction fTrans = fragmentManager.beginTransaction();
				popFragments();
				fTrans.add(R.id.user_root, userListFragment, userListName);
				fTrans.addToBackStack(userListName);
				fTrans.commit();
				setBtnStyle(2);
				currentPage = R.id.user_add;
				Mycontants.UserFlag.userFlag = Mycontants.UserFlag.UserListFlag;
			}
		}
	}

	private void showMorerDialog(){
		// A new dialog with a freshly inflated layout is built only when none is showing.
		if(moreDialog == null || !moreDialog.isShowing()){
			View layout = mContext.getLayoutInflater().inflate(R.layout.more_layout, null);
			LinearLayout drugAssessTv = (LinearLayout) layout.findViewById(R.id.yaopin_tv);
			LinearLayout drugstoreAssessTv = (LinearLayout) layout.findViewById(R.id.yaodian_tv);
			LinearLayout feedbackTxt = (LinearLayout) layout.findViewById(R.id.feedback_txt);
			LinearLayout drugRuleTxt = (LinearLayout) layout.findViewById(R.id.drug_rule_txt);
			LinearLayout termsUseTxt = (LinearLayout) layout.findViewById(R.id.terms_of_use_txt);
			
			drugAssessTv.setOnClickListener(moreListener);
			drugstoreAssessTv.setOnClickListener(moreListener);
			feedbackTxt.setOnClickListener(moreListener);
			drugRuleTxt.setOnClickListener(moreListener);
			termsUseTxt.setOnClickListener(moreListener);
			
			moreDialog = new Dialog(mContext, R.style.MyDialog);
			moreDialog.setCanceledOnTouchOutside(true);
			moreDialog.setContentView(layout);
			// Places the dialog using the measured title height.
			UtilService.setUserDialogParams(mContext, moreDialog, titleHeight, 0);
			moreDialog.show();
		}
	}
	
	View.OnClickListener moreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.yaopin_tv:
				intent.setClass(mContext, MoreDrugAssessActivity.class);
				break;
			case R.id.yaodian_tv:
				intent.setClass(mContext, DrugstoneBadnessActivity.class);
				break;
			case R.id.feedback_txt:
				intent.setClass(mContext, FeedbackActivity.class);
				break;
			case R.id.drug_rule_txt:
				intent.setClass(mContext, WebViewActivity.class);
				intent.putExtra("type", "operation_manual");
				break;
			case R.id.terms_of_use_txt:
				intent.setClass(mContext, WebViewActivity.class);
				intent.putExtra("type", "terms_of_use");
				break;
			}
			// Every listener is set on one of the five rows handled above, so a target class is
			// set before starting.
			startActivity(intent);
			// The dialog is closed after each choice.
			moreDialog.dismiss();
		}
	};

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private child-manager field through reflection when
			// detached. A missing or inaccessible field is rethrown as an unchecked exception.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@OnClick({ R.id.user_baseinfo, R.id.user_record, R.id.user_add })
	public void onBottomClick(View v) {
		// Clicking the tab that is already selected does nothing.
		if (currentPage != v.getId()) {
			FragmentTransaction fTrans = fragmentManager.beginTransaction();
			popFragments();
			switch (v.getId()) {
			case R.id.user_baseinfo:
				fTrans.add(R.id.user_root, userInfoFragment, userInfoName);
				fTrans.addToBackStack(userRecordName);
				setBtnStyle(0);
				Mycontants.UserFlag.userFlag = Mycontants.UserFlag.BaseinfoFlag;
				break;
			case R.id.user_record:
				fTrans.add(R.id.user_root, userRecordFragment, userRecordName);
				fTrans.addToBackStack(userRecordName);
				setBtnStyle(1);
				Mycontants.UserFlag.userFlag = Mycontants.UserFlag.RecordFlag;
				break;
			case R.id.user_add:
				fTrans.add(R.id.user_root, userListFragment, userListName);
				fTrans.addToBackStack(userListName);
				setBtnStyle(2);
				Mycontants.UserFlag.userFlag = Mycontants.UserFlag.UserListFlag;
				break;
			}
			fTrans.commit();
			currentPage = v.getId();
		}
	}

	public void popFragments() {
		// The count is read once and that many pops are queued, one entry each, which empties the
		// child back stack.
		int count = fragmentManager.getBackStackEntryCount();
		for (int i = 0; i < count; i++) {
			fragmentManager.popBackStack();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogShow.i("onResume");
	}

	/**
	 * The selected tab gets a transparent background and the others get the normal one:
	 * selectIndex 1 makes the records tab transparent.
	 */
	private void setBtnStyle(int selectIndex) {
		int count = titleTvArgs.length;
		for (int i = 0; i < count; i++) {
			if (selectIndex == i) {
				titleTvArgs[i].setBackgroundResource(R.drawable.transparent);
			} else {
				titleTvArgs[i].setBackgroundResource(R.drawable.relate_bg_normal);
			}
		}
	}


}
