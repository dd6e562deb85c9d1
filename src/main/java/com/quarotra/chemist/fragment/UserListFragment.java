/*
 * Lists the related users held in the static RelateManager.userList and lets the user add, edit or
 * delete them. showInfo either draws the shared list or, when it is null or empty, asks
 * RelateManager to download it; the download listener then calls back into showInfo. Adding is
 * refused once the list holds 10 users, and a row click opens UserCreateActivity in edit mode for
 * that user. Deleting goes through a confirm dialog and then a server request with operation code
 * 6. The row is removed from the local list only after ParseDataHandler sees success, using the
 * position saved in currentPosotion.
 */
package com.quarotra.chemist.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.activity.UserCreateActivity;
import com.quarotra.chemist.adapter.RelateUserListAdapter;
import com.quarotra.chemist.manager.RelateManager;
import com.quarotra.chemist.util.DownloadDataService;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.SharedPrefenceUtil;
import com.quarotra.chemist.util.UtilService;
import com.quarotra.chemist.view.MyListView;
import com.lidroid.xutils.ViewUtils;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class UserListFragment extends BaseFragment implements
		View.OnClickListener, RelateUserListAdapter.DeleteUserListener {

	private MyListView userLv;
	private TextView addBtn;
	private TextView noDataTv;

	private DownloadDataService mService;

	private RelateUserListAdapter adapter;
	private RelateManager relateManager;

	private AlertDialog deleteDialog;
	/**
	 * Row chosen for deletion, or -1 when none. It is set in onDeleteUser and read when the server
	 * confirms the delete.
	 */
	private int currentPosotion = -1;
	/**
	 * Request code for the edit screen started from a row click.
	 */
	private final int editResultCode = 100; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.related_userlist_layout,
				container, false);
		ViewUtils.inject(this, view);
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
		// Views and services are ready here, before onResume first calls showInfo.
		initViews();
		initToolsManager();
	}

	public void initViews() {
		// Looked up through getView(), so this only works after onCreateView has returned.
		addBtn = (TextView) getView().findViewById(R.id.add_user_btn);
		addBtn.setOnClickListener(this);
		userLv = (MyListView) getView().findViewById(R.id.user_list);
		noDataTv = (TextView) getView().findViewById(R.id.show_no_data);
	}

	private void initToolsManager() {
		// Downloads, deletes and the broadcast receiver all share one dialog instance, and every
		// reply path dismisses it.
		progressDialog = UtilService.createLoadingDialog(mContext, null);
		mService = new DownloadDataService(mContext,new ParseDataHandler());
		relateManager = new RelateManager(mContext);
		relateManager.setUserDownListener(new RelateManager.UserDownloadListener() {
			@Override
			public void downloadComplete() {//用户信息下载完成
				UtilService.dismissLoadingDialog(progressDialog);	
				// A download that brought no users shows the no-data text instead of starting
				// another one.
				if (RelateManager.userList == null || RelateManager.userList.size() < 1) {
					noDataTv.setVisibility(View.VISIBLE);
				} else {
					showInfo();
				}
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a network nothing is loaded; checkNetWork is called instead.
		if (UtilService.isNetworkAvailable(mContext)) {
			showInfo();
		} else {
			UtilService.checkNetWork(mContext);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_user_btn:// 添加关联人
			// The limit counts the local list. With 10 or more users a toast is shown and no
			// screen opens, while a null list counts as having room.
			if(RelateManager.userList != null && RelateManager.userList.size() >= 10){
				UtilService.showToast(mContext, R.string.user_max_reimder);
				return;
			}
			Intent mIntent = new Intent(mContext, UserCreateActivity.class);
			// The value passed under userCrateOperaFlag is relateCountAdd here and relateCountEdit
			// for a row click.
			mIntent.putExtra(Mycontants.ActivityPassParam.userCrateOperaFlag.getPassParam(),
					Mycontants.RelatePassParam.relateCountAdd);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}

	private void executeDelete() {
		try {
			// Runs after the server has confirmed the delete. The bounds check skips removal when
			// no row was chosen or the position is no longer inside the list.
			if ((currentPosotion != -1) && (currentPosotion < RelateManager.userList.size())) {
				RelateManager.userList.remove(currentPosotion);
				showInfo();
				// Tells listeners for shoppingcar.modify.drugs about each local removal.
				Intent deleteIntent = new Intent("shoppingcar.modify.drugs");
				mContext.sendBroadcast(deleteIntent);
				UtilService.showToast(mContext, R.string.delete_success);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A null or empty list starts a download and shows the loading dialog; downloadComplete calls
	 * back here to draw a result that has users. The adapter and click listener are rebuilt on
	 * every call.
	 */
	private void showInfo() {// 显示用户信息
		if (RelateManager.userList==null || RelateManager.userList.size() < 1) {
			relateManager.refreshUserList(mContext);
			UtilService.showLoadingDialog(mContext, progressDialog);
		} else {
			// Each call builds a new adapter over the same shared list object.
			adapter = new RelateUserListAdapter(mContext, RelateManager.userList);
			userLv.setAdapter(adapter);
			userLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {// 进入编辑页面
					Intent mIntent = new Intent(mContext, UserCreateActivity.class);
					Bundle mBundle = new Bundle();
					mIntent.putExtra(Mycontants.ActivityPassParam.userCrateOperaFlag
							.getPassParam(), Mycontants.RelatePassParam.relateCountEdit);
					// The bean at the clicked position travels as the passInfo serializable extra.
					mBundle.putSerializable("passInfo", RelateManager.userList
							.get(position));
					mIntent.putExtras(mBundle);
					startActivityForResult(mIntent, editResultCode);
				}
			});
			adapter.setDeleteUserListener(this);// 删除记录
			if (RelateManager.userList==null || RelateManager.userList.size() < 1) {
				noDataTv.setVisibility(View.VISIBLE);
			} else {
				noDataTv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 删除对话框
	 */
	private void showDeleteDialog(final int position) {
		deleteDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.delete_ensure)
				.setMessage(R.string.delete_user_ensure)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Calls the overload that takes a position and sends the request;
								// the no-argument executeDelete runs later, from the handler.
								executeDelete(position);
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteDialog.dismiss();
							}
						}).create();
		deleteDialog.show();
	}

	private void executeDelete(int position) {// 删除记录
		// Sends the account and the chosen user's id with code 6. Any exception thrown before the
		// request is issued skips showing the loading dialog and closing the confirm dialog.
		JSONObject jsonObject = new JSONObject();
		String account = SharedPrefenceUtil.getPersonAccount(mContext);
		try {
			jsonObject.put(Mycontants.NetOperaParam.account.getParam(),
					account);
			String personId = RelateManager.userList.get(position)
					.getUserId();
			jsonObject.put(Mycontants.NetOperaParam.personId.getParam(),
					personId);

			mService.deleteRealteUser(jsonObject,
					6);
			UtilService.showLoadingDialog(mContext, progressDialog);
			deleteDialog.dismiss();
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
		}

	}

	@Override
	public void onDeleteUser(int position) {
		// The account's own person, found by matching the stored person id, cannot be deleted. A
		// position outside the list skips this check and still opens the dialog.
		if((RelateManager.userList != null)&&(RelateManager.userList.size() > position)){
			String personId = RelateManager.userList.get(position).getUserId();
			if (personId.equals(SharedPrefenceUtil
					.getPersonIdInfo(mContext))) {
				UtilService.showToast(mContext,
						R.string.delete_main_person);
				return;
			}
		}
		currentPosotion = position;
		showDeleteDialog(position);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field field;
			// Uses reflection to set the support Fragment's private mChildFragmentManager to null
			// after detaching. A missing or inaccessible field is rethrown as a RuntimeException.
			field = Fragment.class.getDeclaredField("mChildFragmentManager");
			field.setAccessible(true);
			field.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/*
	 * 监听数据返回
	 */
	private class ParseDataHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			UtilService.dismissLoadingDialog(progressDialog);
			int flag = message.arg1;
			// what carries the operation code given to the request, and arg1 carries the outcome.
			int operaFlag = message.what;
			switch (flag) {
			case Mycontants.DOWNLOAD_FAILD:
				String faildInfo = (String) message.obj;
				if (faildInfo != null) {
					UtilService.showToast(mContext, faildInfo);
				} else {
					UtilService.showToast(mContext, R.string.opera_faild);
				}
				break;
			case Mycontants.DOWNLOAD_SUCCESS:
				switch (operaFlag) {
				case 6:// 删除关联人
					// The row is removed locally only at this point, using currentPosotion.
					executeDelete();
					break;

				default:
					break;
				}
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses any loading dialog that is still open before the fragment is destroyed.
		UtilService.dismissLoadingDialog(progressDialog);
		super.onDestroy();
	}
	
	public class UserlistReceiver extends BroadcastReceiver {// 用户信息相关
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {
				// Every received broadcast first closes the loading dialog, whatever its action.
				UtilService.dismissLoadingDialog(progressDialog);	
				// realte.userlist.refresh redraws from the shared list, and
				// realte.userlist.refresh.unused reports a failed user download.
				if ("realte.userlist.refresh".equals(action)) {
					showInfo();
				}else if ("realte.userlist.refresh.unused".equals(action)) {
					UtilService.showToast(getActivity(), R.string.download_user_faild);
				} 
			} catch (Exception e) {
			}
		}

	}

}
