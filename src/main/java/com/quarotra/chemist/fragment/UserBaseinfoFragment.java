/*
 * Shows the logged-in account and drives a password form whose mode is kept in currentStatus.
 * initViews runs on each resume and reads the stored password flag to choose mode 7 (a password
 * exists, so only a modify button shows) or mode 8 (first setting, so the password field shows).
 * In mode 7, pressing ok only reveals the old and new password fields and moves to mode 10. In
 * modes 8 and 10, the click checks the input and sends it through DownloadDataService with
 * operation code 6. The reply arrives as a Message in ParseDataHandler, which on success hides the
 * fields, returns to mode 7 and records in preferences that a password is set.
 */
package com.quarotra.chemist.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.util.DownloadDataService;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.SharedPrefenceUtil;
import com.quarotra.chemist.util.UtilService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBaseinfoFragment extends BaseFragment {

	@ViewInject(R.id.account_tv)
	private TextView accountTv;
	@ViewInject(R.id.mailbox_tv)
	private EditText mailBoxEt;
	@ViewInject(R.id.phone_tv)
	private EditText phoneEt;
	@ViewInject(R.id.password_layout)
	private LinearLayout passwrodLayout;
	@ViewInject(R.id.password_tv)
	private EditText passwrodEt;
	@ViewInject(R.id.oldpassword_layout)
	private LinearLayout oldPsdLayout;
	@ViewInject(R.id.oldpassword_tv)
	private EditText oldPsdTv;
	@ViewInject(R.id.password_title)
	private TextView passwrodTitle;//密码标题
	@ViewInject(R.id.ok_tv)
	private TextView okTv;
	
	/**
	 * Receives the results of downloadService's requests; it is created in initObject, which runs
	 * in onActivityCreated before any click can send a request.
	 */
	private ParseDataHandler handler;
	private DownloadDataService downloadService;
	private int currentStatus = -1;//当前状态，默认-1，7重设密码，8首次设置密码,10修改新密码

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.relateuser_baseinfo, container,
				false);
		// Fills the @ViewInject fields and binds onClickOk to the ok view; those fields are null
		// until this call.
		ViewUtils.inject(this, view);
		// A returned view must not already have a parent, so any parent is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		initObject();
	}

	public void initViews() {
		String accountStr = SharedPrefenceUtil.getPersonAccount(mContext);
		accountTv.setText(accountStr);

		if (SharedPrefenceUtil.getPsdStatus(mContext)) {// 如果已经设置密码，显示修改密码
			passwrodLayout.setVisibility(View.GONE);
			okTv.setText(getString(R.string.modify_password));
			// In mode 7 the next click opens the old and new password fields instead of sending
			// anything.
			currentStatus = 7;
		} else {
			passwrodLayout.setVisibility(View.VISIBLE);
			passwrodTitle.setText(getString(R.string.password));
			okTv.setText(getString(R.string.psd_setting));
			currentStatus = 8;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reading the stored flag on every resume resets a half-filled form back to mode 7 or
		// 8.
		initViews();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initObject() {
		handler = new ParseDataHandler();
		downloadService = new DownloadDataService(mContext, handler);
	}

	@SuppressWarnings("unused")
	@OnClick({ R.id.ok_tv })
	public void onClickOk(View v) {
		executeModifyPsd();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field field;
			// Uses reflection to set the support Fragment's private mChildFragmentManager field to
			// null after detaching. If that field is missing or cannot be written, a
			// RuntimeException is thrown.
			field = Fragment.class.getDeclaredField("mChildFragmentManager");
			field.setAccessible(true);
			field.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 修改密码
	 */
	private void executeModifyPsd() {
		switch (currentStatus) {
		case 7:// 重设密码
			// The password row is reused for the new password, and the old-password row is shown.
			// Both are cleared so that nothing typed earlier is sent.
			oldPsdLayout.setVisibility(View.VISIBLE);
			oldPsdTv.setText(null);
			oldPsdTv.setHint(R.string.old_psd_hint);
			passwrodLayout.setVisibility(View.VISIBLE);
			passwrodEt.setText(null);
			passwrodEt.setHint(R.string.new_psd_hint);
			passwrodTitle.setText(R.string.new_psd);
			// In mode 10 the next click validates both fields and sends them.
			currentStatus = 10;
			break;
		case 8:// 首次设置密码
			setPsdChanged();
			break;
		case 10:
			setPsdChanged();
			break;
		default:
			break;
		}
	}
	
	//修改密码或新密码
	private void setPsdChanged(){
		String psdStr = passwrodEt.getText().toString();
		// The new password must be 6 to 16 characters inclusive. For example, a 5-character entry
		// shows the psd_vaild toast and sends nothing.
		if((psdStr.length() >= 6)&&(psdStr.length() <= 16)){	
			
			// Stays empty in mode 8, so a first setting sends an empty old password.
			String oldPsdStr ="";
			if(currentStatus == 10){//判断旧密码
				oldPsdStr = oldPsdTv.getText().toString();
				// In mode 10 the old password faces the same 6 to 16 rule, and a failure stops
				// before any request is built.
				if((oldPsdStr.length() < 6)||(oldPsdStr.length() > 16)){
					UtilService.showToast(mContext, R.string.psd_vaild);
					return;
				}
			}
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put(Mycontants.NetOperaParam.account.getParam(), SharedPrefenceUtil.getPersonAccount(mContext));
				jsonObject.put(Mycontants.NetOperaParam.psd_old.getParam(), oldPsdStr);
				jsonObject.put(Mycontants.NetOperaParam.psd_new.getParam(), psdStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Code 6 comes back as message.what and selects the success branch in
			// ParseDataHandler.
			downloadService.passwordModify(jsonObject,6);
		}else{
			UtilService.showToast(mContext, R.string.psd_vaild);
		}
	}
	
	

	@Override
	public void onDestroy() {
		UtilService.dismissLoadingDialog(progressDialog);
		super.onDestroy();
	}

	private class ParseDataHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			// The loading dialog is dismissed for every reply, whether it succeeded or failed.
			UtilService.dismissLoadingDialog(progressDialog);
			int flag = message.arg1;
			switch (flag) {
			case Mycontants.DOWNLOAD_FAILD:
				// A failure may carry text in obj; without it the generic opera_faild message is
				// shown.
				String faildInfo = (String) message.obj;
				if (faildInfo != null) {
					UtilService.showToast(mContext, faildInfo);
				} else {
					UtilService.showToast(mContext, R.string.opera_faild);
				}
				break;
			case Mycontants.DOWNLOAD_SUCCESS:
				int operaFlag = message.what;
				message.obj.toString();

				switch (operaFlag) {
				case 6:// 密码修改
					// After success the form returns to mode 7 and the stored flag is set, so the
					// next initViews also chooses mode 7.
					oldPsdLayout.setVisibility(View.GONE);
					passwrodLayout.setVisibility(View.GONE);
					okTv.setText(getString(R.string.modify_password));
					currentStatus = 7;
					SharedPrefenceUtil.setPsdSuccess(mContext);
					UtilService.showToast(mContext, R.string.modify_success);
					break;

				default:
					break;
				}
				break;
			}
		}
	}

	public class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {

				// Only this action re-runs initViews, which reloads the account text and the
				// password mode; other actions are ignored.
				if ("relate.baseinfo.login".equals(action)) {
					initViews();

				}
			} catch (Exception e) {
			}
		}

	}

}
