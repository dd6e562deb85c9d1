/*
 * Shows the user's drug box as one card per person. On each resume with a network,
 * ShoppingCarManager downloads the boxes for the stored account and calls back downloadData. That
 * callback shows either a no-data message or the cards built by showData. Each card lists drugs
 * (tapping one asks the manager for drug info), non-empty warnings, a total count and a fee. Its
 * title toggles expansion, and its save button posts the person's data through DrugsCheckManager
 * to ParseHandler, which opens GlobalActivity on success. Call order matters: onCreate must build
 * manager and inflater before onResume's getData runs.
 */
package com.quarotra.chemist.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.quarotra.chemist.BaseActivity;
import com.quarotra.chemist.BaseApplication;
import com.quarotra.chemist.R;
import com.quarotra.chemist.adapter.DrugBoxAdapter;
import com.quarotra.chemist.adapter.DrugWarningAdapter;
import com.quarotra.chemist.bean.DrugWarningBean;
import com.quarotra.chemist.bean.DrugboxBean;
import com.quarotra.chemist.bean.DrugboxDrugBean;
import com.quarotra.chemist.fragment.DrugBoxFragment;
import com.quarotra.chemist.manager.DrugsCheckManager;
import com.quarotra.chemist.manager.ShoppingCarManager;
import com.quarotra.chemist.manager.ShoppingCarManager.DownloadDataListener;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.Mycontants.ActivityPassParam;
import com.quarotra.chemist.util.Mycontants.NetOperaParam;
import com.quarotra.chemist.util.SharedPrefenceUtil;
import com.quarotra.chemist.util.UtilService;
import com.quarotra.chemist.view.MyListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugBoxActivity extends BaseActivity implements OnClickListener,
		DownloadDataListener {
	/**
	 * Created once in initTools; getData re-registers this activity as its listener before every
	 * download.
	 */
	private ShoppingCarManager manager;
	/**
	 * Holds one inflated card per person in list order, so a card's child index equals its list
	 * position, which ExpendListener relies on.
	 */
	@ViewInject(R.id.content_layout)
	private LinearLayout contentLayout;
	@ViewInject(R.id.drugstone_btn)	
	private TextView drugstoneBtn;
	@ViewInject(R.id.noData)
	private TextView noDataTv;
	@ViewInject(R.id.passer_reminder_tv)
	private TextView passerRemiderTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopping_car_layout);
		BaseApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		initViews();
		initTools();
	}

	@Override
	public void initViews() {
		// LeftBtnListener's onClick has no body, and the left title view is then hidden.
		UtilService.initTitle(this, getString(R.string.my_drugbox),LeftBtnListener, null);
		
		TextView leftTipCal = (TextView) findViewById(R.id.title_left);
		leftTipCal.setVisibility(View.GONE);
		
		TextView titleCal = (TextView) findViewById(R.id.title_tv);
		LinearLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Left margin comes from the title_bar_padding dimension; the right margin is a fixed 10
		// pixels.
		lp.setMargins((int) getResources().getDimension(
				R.dimen.title_bar_padding), 0, 10, 0);
		titleCal.setLayoutParams(lp);

		noDataTv = (TextView) findViewById(R.id.noData);

		// The single loading dialog: SaveListener shows it, while ParseHandler and onDestroy
		// dismiss it.
		progressDialog = UtilService.createLoadingDialog(this, null);
		Mycontants.hasAddDrugs = true;
		
		// Called last because it creates the inflater that showData uses; skipping it makes
		// inflate throw a NullPointerException.
		super.initViews();
	}

	private void initTools() {
		manager = new ShoppingCarManager(this);
	}

	View.OnClickListener LeftBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};

	// 获取服务端数据
	public void getData() {
		UtilService.showLog("ShoppingCarActivity********DrugNull", "getData()","01");
		if (SharedPrefenceUtil.hasUsedCount(this)) {
			UtilService.showLog("ShoppingCarActivity********DrugNull","getData()", "02");
			manager.setGetDataListener(this);
			manager.executeDownload(SharedPrefenceUtil.getPersonAccount(this));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (!UtilService.isNetworkAvailable(getApplication())) {
			UtilService.checkNetWork(this);
		} else {
			getData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drugstone_btn:
			startActivity(new Intent(DrugBoxActivity.this,
					DrugstoneListActivity.class));
			break;

		default:
			break;
		}

	}

	
	/**
	 * Rebuilds all cards: it clears contentLayout, then adds one card per DrugboxBean in list
	 * order, so ExpendListener's index i finds card i. An empty list returns early and leaves the
	 * old cards in place.
	 */
	private void showData(final ArrayList<DrugboxBean> drugInfoList) {
		UtilService.showLog("ShoppingCarActivity********DrugNull", "showData()","13 drugInfoList.size() =" + drugInfoList.size());
		if (drugInfoList == null || drugInfoList.size() < 1) {
			return;
		}
		contentLayout.setVisibility(View.VISIBLE);
		UtilService.showLog("ShoppingCarActivity********DrugNull", "showData()","14");
		if (contentLayout != null) {
			contentLayout.removeAllViews();
			contentLayout.invalidate();
		}
		UtilService.showLog("ShoppingCarActivity********DrugNull","showData()", "15");
		for (int i = 0; i < drugInfoList.size(); i++) {
			DrugboxBean drugboxBean = drugInfoList.get(i);
			UtilService.showLog("ShoppingCarActivity********DrugNull","showData()", "16-00");
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			View view = inflater.inflate(R.layout.shopping_person_item, null);
			UtilService.showLog("ShoppingCarActivity********DrugNull","showData()", "16-01");
			
			LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
			titleLayout.setOnClickListener(new ExpendListener(i));
			
			TextView nameTv = (TextView) view.findViewById(R.id.person_name_tv);

			String name = drugboxBean.getPersonName();
			nameTv.setText(name);
			UtilService.showLog("ShoppingCarActivity********DrugNull","showData()", "16-02 name=" + name);
			Button saveBtn = (Button) view.findViewById(R.id.save_btn);
			saveBtn.setOnClickListener(new SaveListener(drugboxBean));
			LinearLayout contentInfoLayout = (LinearLayout) view.findViewById(R.id.content_info_layout);
			UtilService.showLog("ShoppingCarActivity********DrugNull","showData()", "17");
			ImageView expendTv = (ImageView) view.findViewById(R.id.expend_tv);
			// The first card starts expanded, with the expand icon, a visible save button and a
			// 20-pixel bottom margin. The others get the collapsed icon and 8/0/8/15 margins and
			// keep the layout's default visibility.
			if (i == 0) {
				view.setBackgroundResource(R.drawable.shopping_car_top_bg);
				expendTv
						.setBackgroundResource(R.drawable.drugbox_expend);
				contentInfoLayout.setVisibility(View.VISIBLE);
				saveBtn.setVisibility(View.VISIBLE);
				lp.setMargins(0, 0, 0, 20);
				view.setLayoutParams(lp);
			} else {
				view.setBackgroundResource(R.drawable.login_et_bg);
				expendTv
						.setBackgroundResource(R.drawable.drugbox_unexpend);
				lp.setMargins(8, 0, 8, 15);
				view.setLayoutParams(lp);
			}
			UtilService.showLog("ShoppingCarActivity********DrugNull","showData()", "18");
			MyListView infoLv = (MyListView) view.findViewById(R.id.drug_list_lv);
			final ArrayList<DrugboxDrugBean> drugList = drugboxBean.getCartDetailUps();
			UtilService.showLog("ShoppingCarActivity********DrugNull","showData()", "18-01 drugList.size() = "+ drugList.size());
			// The tapped position indexes drugList, and the drug id is sent as a string together
			// with its trade name.
			infoLv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					manager.downloadDruginfo(String.valueOf(drugList.get(position).getDrugId()), drugList.get(position).getTradeName());
				}
			});
			// The adapter reloads its owner after a delete or a count change; here that is this screen.
			infoLv.setAdapter(new DrugBoxAdapter(this, infoLv, drugboxBean, new DrugBoxFragment() {
				@Override
				public void getData() {
					DrugBoxActivity.this.getData();
				}
			}));
			UtilService.showLog("ShoppingCarActivity********DrugNull","showData()", "19");
			TextView warningLineTv = (TextView) view.findViewById(R.id.warning_line_tv);
			MyListView warningLv = (MyListView) view.findViewById(R.id.warning_lv);
			warningLv.setDivider(getResources().getDrawable(R.color.common_touming));
			
			TextView titleWarningTv = (TextView) view.findViewById(R.id.waring_title);
			ArrayList<DrugWarningBean> warningList = drugboxBean.getObjectList();
			// With no warnings, the divider line, list and title are hidden; otherwise only
			// entries with a non-empty report are shown.
			if (warningList == null || warningList.size() < 1) {
				warningLineTv.setVisibility(View.GONE);
				warningLv.setVisibility(View.GONE);
				titleWarningTv.setVisibility(View.GONE);
			} else {
				warningList = cleanUnsedWarning(warningList);
				DrugWarningAdapter warningAdapter = new DrugWarningAdapter(warningList,this);
				warningLv.setAdapter(warningAdapter);
			}

			TextView totalNumTv = (TextView) view.findViewById(R.id.total_num_tv);
			String numInfo = getString(R.string.total_drug_num);
			String totalNumStr = drugboxBean.getAllNum();
			if (totalNumStr == null) {
				totalNumStr = " ";
			}
			// String.replace swaps every "x" in the template, so a template such as "x items" with
			// allNum "3" gives "3 items". A null count becomes a single space.
			numInfo = numInfo.replace("x", totalNumStr);
			totalNumTv.setText(numInfo);
			UtilService.showLog("ShoppingCarActivity********DrugNull","showData()", "20");
			TextView totalPriceTv = (TextView) view.findViewById(R.id.total_private_tv2);
			totalPriceTv.setText(drugboxBean.getTotalFee());
			contentLayout.addView(view);
			UtilService.showLog("ShoppingCarActivity********DrugNull","showData()", "21");
		}
	}

	//筛选掉空白的字符串医嘱
	private ArrayList<DrugWarningBean> cleanUnsedWarning(ArrayList<DrugWarningBean> warningList) {
		ArrayList<DrugWarningBean> mList = new ArrayList<DrugWarningBean>();
		for(DrugWarningBean bean : warningList){
			String warningInfo = bean.getResultReport();
			if(warningInfo != null && !"".equals(warningInfo)){
				mList.add(bean);
			}
		}
		return mList;
	}

	/**
	 * Builds and posts the save request for one person's card.
	 */
	class SaveListener implements OnClickListener {
		DrugboxBean drugboxBean;

		public SaveListener(DrugboxBean drugboxBean) {
			this.drugboxBean = drugboxBean;
		}

		@Override
		public void onClick(View v) {
			JSONObject uploadJson = new JSONObject();
			try {
				String personId = drugboxBean.getPersonId();
				// A null or empty personId on the bean falls back to the person id stored in
				// preferences.
				if (personId == null || "".equals(personId)) {
					uploadJson.put(NetOperaParam.personId.getParam(),SharedPrefenceUtil.getPersonIdInfo(DrugBoxActivity.this));
				}else{
					uploadJson.put(NetOperaParam.personId.getParam(),personId);
				}
				
				ArrayList<Integer> idList = drugboxBean.getIdList();
				ArrayList<DrugWarningBean> warningList = drugboxBean.getObjectList();
				// The idList key is left out entirely when the list is null or empty, and the
				// objectList key likewise when there are no warnings.
				if (idList != null && idList.size() > 0) {
					uploadJson.put(NetOperaParam.idList.getParam(), idList);
				}

				if (warningList != null  && warningList.size() >0) {
					// Only the reports shown on the card are sent: those without a report are dropped.
					// They are concatenated with no separator, and each "\r" becomes "\n".
					// For example, "a\r" and "b" give "a\nb".
					warningList = cleanUnsedWarning(warningList);
					StringBuffer sb = new StringBuffer();
					for(int i=0;i<warningList.size();i++){
						sb.append(warningList.get(i).getResultReport());
					}
					uploadJson.put(NetOperaParam.objectList.getParam(),sb.toString().replace("\r", "\n") );
				}
				// The account is always added, whatever the other fields held.
				uploadJson.put(NetOperaParam.account.getParam(), SharedPrefenceUtil.getPersonAccount(DrugBoxActivity.this));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Each click creates a new handler and manager. The handler is made on the main
			// thread, so the reply is handled there and can touch views.
			UtilService.showLoadingDialog(DrugBoxActivity.this, progressDialog);
			ParseHandler handler = new ParseHandler();
			DrugsCheckManager manager = new DrugsCheckManager(getApplication(), handler);
			manager.saveResult(uploadJson, Mycontants.InterfaceTypeFlag.save_drugs);

		}
	}

	/**
	 * Reads arg1 as the result status and what as the interface type. The dialog is dismissed for
	 * every message, whatever its outcome.
	 */
	class ParseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			UtilService.dismissLoadingDialog(progressDialog);
			int flag = msg.arg1;
			int typeFlag = msg.what;

			switch (flag) {
			// Only success is acted on, and other statuses show nothing. A save reply opens
			// GlobalActivity flagged to go to the record screen, and the success toast appears for
			// any interface type.
			case Mycontants.DOWNLOAD_SUCCESS:
				if (typeFlag == Mycontants.InterfaceTypeFlag.save_drugs) {
					Mycontants.hasAddDrugs = true;
					Intent intent = new Intent(DrugBoxActivity.this,GlobalActivity.class);
					intent.putExtra(ActivityPassParam.isToRecordActivity.getPassParam(), true);
					startActivity(intent);
				}

				UtilService.showToast(DrugBoxActivity.this,R.string.save_success);

				break;
			}

		}

	}

	/**
	 * Bound through the annotation when ViewUtils.inject runs in onCreate.
	 */
	@OnClick(R.id.drugstone_btn)
	public void onClickDrugstone(View v) {
		startActivity(new Intent(DrugBoxActivity.this,DrugstoneListActivity.class));
	}

	@Override
	public void downloadData(ArrayList<DrugboxBean> list) {
		UtilService.showLog("ShoppingCarActivity********DrugNull","downloadData()", "10");
		if (list == null || list.size() < 1) {
			UtilService.showLog("ShoppingCarActivity********DrugNull","downloadData()", "11");
			contentLayout.setVisibility(View.GONE);
			noDataTv.setVisibility(View.VISIBLE);
		} else {
			UtilService.showLog("ShoppingCarActivity********DrugNull","downloadData()", "12");
			showData(list);
			noDataTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles one card, found by its child index in contentLayout.
	 */
	class ExpendListener implements OnClickListener{
		int position = 0;
		
		public ExpendListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			View view = contentLayout.getChildAt(position);
			// This local contentLayout shadows the field and refers to the card's own info
			// section.
			LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.content_info_layout);
			ImageView expendImg = (ImageView) view.findViewById(R.id.expend_tv);
			Button saveBtn = (Button) view.findViewById(R.id.save_btn);
			// isShown is also false when an ancestor is hidden. Collapsing makes the save button
			// INVISIBLE, so it keeps its space, whereas the info section is GONE.
			if(contentLayout.isShown()){
				contentLayout.setVisibility(View.GONE);
				saveBtn.setVisibility(View.INVISIBLE);
				expendImg.setBackgroundResource(R.drawable.drugbox_unexpend);
			}else{
				contentLayout.setVisibility(View.VISIBLE);
				saveBtn.setVisibility(View.VISIBLE);
				expendImg.setBackgroundResource(R.drawable.drugbox_expend);
			}
			
		}
		
	}
	
	@Override
	public void onDestroy() {
		UtilService.dismissLoadingDialog(progressDialog);
		super.onDestroy();
	}

}
