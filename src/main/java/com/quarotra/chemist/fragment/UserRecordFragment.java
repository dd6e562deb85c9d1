/*
 * Shows the drug history for the related user. Each start and each resume sends a download through
 * DownloadDataService with operation code 2, built from RelateManager's base-info parameters,
 * while a loading dialog is shown. ParseDataHandler receives the reply and parses it with
 * RelateManager into drugList. showInfo then binds a new adapter and toggles the no-data text.
 */
package com.quarotra.chemist.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.adapter.RelateRecordAdapter;
import com.quarotra.chemist.bean.RelateDrugInfoBean;
import com.quarotra.chemist.manager.RelateManager;
import com.quarotra.chemist.util.DownloadDataService;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.UtilService;
import com.quarotra.chemist.view.MyListView;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UserRecordFragment extends BaseFragment implements
		View.OnClickListener {

	private TextView noDataTv;
	private MyListView drugLv;

	private DownloadDataService downloadService;
	private ParseDataHandler handler;
	private RelateRecordAdapter adapter;

	private RelateManager relateManager;
	/**
	 * Replaced as a whole by each successful reply; it starts as an empty list.
	 */
	private ArrayList<RelateDrugInfoBean> drugList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.relate_record_layout, container,
				false);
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
		initViews();
		initObject();
		// onResume follows this and calls startQuery again, so opening the screen sends the query
		// twice.
		startQuery();
	}

	public void initViews() {
		drugLv = (MyListView) getView().findViewById(R.id.drug_lv);
		noDataTv = (TextView) getView().findViewById(R.id.show_no_data);
		// The loading dialog is created here, before startQuery first shows it.
		progressDialog = UtilService.createLoadingDialog(mContext, null);
	}

	private void initObject() {
		handler = new ParseDataHandler();
		relateManager = new RelateManager(mContext);
		downloadService = new DownloadDataService(mContext, handler);
		drugList = new ArrayList<RelateDrugInfoBean>();
	}

	@Override
	public void onResume() {
		super.onResume();
		startQuery();
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the MobclickAgent.onResume call so the analytics session for this screen is
		// closed.
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onClick(View v) {

	}

	private void startQuery() {
		UtilService.showLoadingDialog(mContext, progressDialog);
		// The handler never checks message.what, so any successful reply is parsed as drug
		// history.
		downloadService.downloadDrugInfo(relateManager.getUserBaseinfoParam(),
				2);
	}

	private void showInfo() {
		// A new adapter is built each time, so a replaced drugList is shown.
		adapter = new RelateRecordAdapter(mContext, drugList);
		drugLv.setAdapter(adapter);
		if (drugList==null || drugList.size() < 1) {
			noDataTv.setVisibility(View.VISIBLE);
		} else {
			noDataTv.setVisibility(View.GONE);
		}
	}

	private class ParseDataHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			// The dialog is dismissed for each reply, whatever its outcome.
			UtilService.dismissLoadingDialog(progressDialog);
			int flag = message.arg1;
			switch (flag) {
			case Mycontants.DOWNLOAD_FAILD:
				String faildInfo = (String) message.obj;
				// A failure with null or empty text shows no toast, and the previous list stays on
				// screen.
				if (faildInfo != null && !"".equals(faildInfo)) {
					UtilService.showToast(mContext, faildInfo);
				}
				break;
			case Mycontants.DOWNLOAD_SUCCESS:
				String resultData = message.obj.toString();
				// A reply with no data empties the list, so the no-data text is shown.
				if (UtilService.isDataExist(resultData)) {
					drugList = relateManager.parseDrugHistory(resultData);
				} else {
					drugList = new ArrayList<RelateDrugInfoBean>();
				}
				showInfo();
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		UtilService.dismissLoadingDialog(progressDialog);
		super.onDestroy();
	}

}
