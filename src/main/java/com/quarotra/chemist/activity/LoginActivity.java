/*
 * Handles user login, sending to registration, and password recovery by email. Each server call
 * goes through a DownloadDataService that is tied to a ParseDataHandler. Replies come back as
 * Messages in which arg1 holds success or failure and what holds the request flag given with the
 * call. The handler first closes the loading dialog. A successful login saves the account and the
 * login flags, opens GlobalActivity and sets Mycontants.userStatus. A successful forgot-password
 * request opens a dialog reminding the user to check their mailbox.
 */
package com.quarotra.chemist.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarotra.chemist.BaseActivity;
import com.quarotra.chemist.BaseApplication;
import com.quarotra.chemist.R;
import com.quarotra.chemist.manager.ShoppingCarManager;
import com.quarotra.chemist.util.DownloadDataService;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.SharedPrefenceUtil;
import com.quarotra.chemist.util.UtilService;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * The flags below are passed with each request and come back as msg.what, so the handler can
	 * tell which request replied.
	 */
	private final int loginFlag = 1;
	private final int pasModifyFlag = 2;
	private final int loadShoppingInfo = 3;
	private final int userInfo = 4;
	private final int forgetPassword = 5;
	private final int requestCode = 100;

	private ParseDataHandler handler;
	DownloadDataService downloadService;

	private TextView newRegisterTv;
	private TextView forgetPasswordTv;

	private Button normal_loginBtn;
	private Button qq_loginBtn;

	private EditText userIdEt;
	private EditText userPasswordEt;

	private Dialog forgetPsdDialog;
	private Dialog adressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		setContentView(R.layout.login_layout);
		// Registers the activity with the application object, which keeps its own list of
		// activities.
		BaseApplication.getInstance().addActivity(this);

		initViews();
		initObject();
	}

	@Override
	public void initViews()
	{
		String titleStr = getString(R.string.user_login);
		UtilService.initTitle(this, titleStr, null, new boolean[]{false, false, true});

		newRegisterTv = (TextView) findViewById(R.id.register_tv);
		newRegisterTv.setOnClickListener(this);

		forgetPasswordTv = (TextView) findViewById(R.id.password_forget_tv);
		forgetPasswordTv.setOnClickListener(this);

		userIdEt = (EditText) findViewById(R.id.user_name_et);
		userPasswordEt = (EditText) findViewById(R.id.user_password_et);

		normal_loginBtn = (Button) findViewById(R.id.login_normal_btn);
		normal_loginBtn.setOnClickListener(this);

		qq_loginBtn = (Button) findViewById(R.id.qq_normal_btn);
		qq_loginBtn.setOnClickListener(this);

		// progressDialog is inherited from BaseActivity; it is created here, before
		// super.initViews() runs.
		progressDialog = UtilService.createLoadingDialog(this, null);

		super.initViews();
	}

	private void initObject()
	{
		handler = new ParseDataHandler();
		// These instances serve the forgot-password and password-change requests; beginLogin and
		// downloadUserInfo build their own, which still deliver to a ParseDataHandler.
		downloadService = new DownloadDataService(LoginActivity.this, handler);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.register_tv:
				Intent intent = new Intent(LoginActivity.this, UserCreateActivity.class);
				intent.putExtra(Mycontants.ActivityPassParam.userCrateOperaFlag.getPassParam(), Mycontants.RelatePassParam.userLogin);
				startActivity(intent);
				break;

			case R.id.password_forget_tv:
				forgetPassword();
				break;

			case R.id.login_normal_btn:
				beginLogin();
				break;

			case R.id.qq_normal_btn:
				//测试数据上传 数据下载

				ShoppingCarManager shoppingCarManager = new ShoppingCarManager(LoginActivity.this);

				// Runs a shopping-cart upload and then a download with an empty string argument on
				// the same manager.
				shoppingCarManager.executeUpload();
				shoppingCarManager.executeDownload("");
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null)
		{
			return;
		}

		boolean mark = data.getBooleanExtra("registerSuccess", false);
		// Finishes only when the two codes are equal and the returned intent carries
		// registerSuccess = true, for example 100, 100 and true; a null intent returns earlier.
		if (requestCode == resultCode)
			if (mark)
			{
				finish();
			}
	}

	private void beginLogin()
	{
		if (!UtilService.isNetworkAvailable(this))
		{
			UtilService.checkNetWork(this);
			return;
		}
		// The user id is trimmed but the password is not, so spaces inside or around a password
		// are sent as typed.
		String userId = userIdEt.getText().toString().trim();
		if (UtilService.isStrNull(userId))
		{
			UtilService.showToast(this, R.string.userid_not_null);
			return;
		}
		String password = userPasswordEt.getText().toString();
		if (UtilService.isStrNull(password))
		{
			UtilService.showToast(this, R.string.userpass_not_null);
			return;
		}

		UtilService.showLoadingDialog(this, progressDialog);

		ParseDataHandler handler = new ParseDataHandler();
		DownloadDataService doanloadService = new DownloadDataService(
				LoginActivity.this, handler);

		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("username", userId);
			jsonObject.put("password", password);
			jsonObject.put("_spring_security_rfrom", "c");
			jsonObject.put("_spring_security_rto", "loginreport");
			// JSONObject.put replaces an existing key, so the request carries
			// _spring_security_rfrom = "m".
			jsonObject.put("_spring_security_rfrom", "m");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		UtilService.showLoadingDialog(this, progressDialog);
		doanloadService.login(jsonObject, loginFlag);
	}

	/**
	 * 修改密码
	 */
	private void passwordModify()
	{
		UtilService.showLoadingDialog(this, progressDialog);
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("userId", "user@mail.example");
			jsonObject.put("oldPassword", "123");
			jsonObject.put("newPassword", "123");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		UtilService.showLoadingDialog(this, progressDialog);
		downloadService.passwordModify(jsonObject, pasModifyFlag);
	}

	/**
	 * 忘记密码
	 */
	private void forgetPassword()
	{

		showForgetPsdDialog();
	}

	private JSONObject getForgetPasParam(String userName)
	{
		JSONObject jsonObject = new JSONObject();

		try
		{
			jsonObject.put("mailbox", userName);

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 显示忘记密码对话框
	 */
	private void showForgetPsdDialog()
	{
		// Does nothing while the dialog is already on screen, so repeated taps cannot stack
		// dialogs.
		if (forgetPsdDialog != null && forgetPsdDialog.isShowing())
		{
			return;
		}
		View dialogView = getLayoutInflater().inflate(
				R.layout.forget_pas_layout, null);
		final EditText mailEt = (EditText) dialogView
				.findViewById(R.id.user_name_et);

		Button ok_btn = (Button) dialogView.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A click counts only while forgetPsdDialog is showing; the field is assigned
				// below, before any click can arrive.
				if (forgetPsdDialog != null && forgetPsdDialog.isShowing())
				{
				} else
				{
					return;
				}

				String userName = mailEt.getText().toString();
				if (userName == null || "".equals(userName))
				{
					UtilService.showToast(LoginActivity.this, R.string.userid_not_null);

				} else
				{

					boolean isMailSuit = isMailNormal(userName);

					// On a valid address, the request goes out with the forgetPassword flag and
					// the dialog closes; a successful reply then reaches showAdressDialog through
					// the handler.
					if (isMailSuit)
					{
						// 弹出 线程对话框
						UtilService.showLoadingDialog(
								getApplicationContext(), progressDialog);
						downloadService.forgetPsd(
								getForgetPasParam(userName), forgetPassword);
						forgetPsdDialog.dismiss();
					}
				}
			}
		});

		forgetPsdDialog = new Dialog(this, R.style.MyDialog);
		forgetPsdDialog.setContentView(dialogView);

		UtilService.setDialogParams(this, forgetPsdDialog, 0.5f, 0.9f);
		forgetPsdDialog.show();
	}

	// 判断邮箱是否正常
	private boolean isMailNormal(String mailStr)
	{
		boolean isMailSuit = false;
		// 判断邮箱的后缀是否合格
		boolean mailSuffixIsSuit =
				mailStr.endsWith(".com") || mailStr.endsWith(".net") || mailStr.endsWith(".cn");
		if (mailSuffixIsSuit)
		{
			// Only addresses that pass the suffix test reach UtilService.isInputNormal, which gets
			// the localised label for "mail" along with the text.
			isMailSuit = UtilService.isInputNormal(this, getString(R.string.mail), mailStr);
		} else
		{
			UtilService.showToast(this, R.string.mail_not_suit);
		}
		return isMailSuit;
	}

	/**
	 * 显示邮箱登录提示对话框
	 */
	private void showAdressDialog()
	{

		// Uses the same guard as the forgot-password dialog, so only one reminder dialog is shown
		// at a time.
		if (adressDialog != null && adressDialog.isShowing())
		{
			return;
		}

		View dialogView = getLayoutInflater().inflate(
				R.layout.forget_pas_adress_layout, null);
		final TextView addressTextView = (TextView) dialogView
				.findViewById(R.id.address_tv);
		addressTextView.setText(getString(R.string.mail_login_reminder));

		Button cancel_btn = (Button) dialogView.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (adressDialog != null && adressDialog.isShowing())
				{
				} else
				{
					return;
				}
				adressDialog.dismiss();
			}
		});

		adressDialog = new Dialog(this, R.style.MyDialog);
		adressDialog.setContentView(dialogView);

		UtilService.setDialogParams(this, adressDialog, 0.5f, 0.9f);
		adressDialog.show();
	}

	private void downloadUserInfo()
	{
		ParseDataHandler handler = new ParseDataHandler();
		DownloadDataService downloadService = new DownloadDataService(this, handler);

		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("userId", "user@mail.example");

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		downloadService.getUserInfo(jsonObject, userInfo);

	}

	private class ParseDataHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every reply closes the loading dialog first, whether the request succeeded or
			// failed.
			UtilService.dismissLoadingDialog(progressDialog);
			int flag = msg.arg1;

			switch (flag)
			{
				// 请求成功
				case Mycontants.DOWNLOAD_SUCCESS:
					switch (msg.what)
					{
						case loginFlag:
							// 存储用户名
							String account = userIdEt.getText().toString().trim();
							// Saves the trimmed id from the field as it is now, not a value
							// returned by the server.
							SharedPrefenceUtil.savePersonAccount(LoginActivity.this, account);
							// 存储用户名成功
							SharedPrefenceUtil.setPsdSuccess(LoginActivity.this);
							// 首次导购页面已完成
							SharedPrefenceUtil.savedGuidePage(LoginActivity.this);

							// 进入主页面
							Intent intent = new Intent(LoginActivity.this, GlobalActivity.class);
							startActivity(intent);
							// 用户处于已经登录的状态，登录成功的
							Mycontants.userStatus = Mycontants.IntegerFlag.status_myself.getFlag();
							UtilService.showToast(LoginActivity.this, R.string.login_success);
							break;
						case pasModifyFlag:
							break;
						case forgetPassword:
							showAdressDialog();
							break;
					}
					break;
				// 请求失败
				case Mycontants.DOWNLOAD_FAILD:
					// The service may supply an error text in msg.obj; when it is null, the
					// generic opera_faild string is shown instead.
					String errorMsg = (String) msg.obj;
					if (errorMsg != null)
					{
						UtilService.showToast(LoginActivity.this, errorMsg);
					} else
					{
						UtilService.showToast(LoginActivity.this, R.string.opera_faild);
					}

					break;
			}
		}
	}

	@Override
	public void onDestroy()
	{

		// Closes the loading dialog before the activity goes away, so it is not left attached to a
		// destroyed window.
		UtilService.dismissLoadingDialog(progressDialog);
		super.onDestroy();
	}

}
