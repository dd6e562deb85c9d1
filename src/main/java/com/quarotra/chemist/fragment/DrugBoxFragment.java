/*
 * Shows the user's drug box as one collapsible card per person, each with its drug list, non-empty
 * analysis warnings, totals and a save button. On each resume, if the network is up and the stored
 * usage check passes, a ShoppingCarManager download starts with this fragment as listener;
 * downloadData then either rebuilds the cards or shows the empty message. Tapping a card header
 * toggles its body, and tapping a drug asks the manager for that drug's info. The save button
 * posts a JSON payload through DrugsCheckManager, and the reply arrives on ParseHandler. mContext,
 * manager, inflater and globalInstance are set only in onActivityCreated, so loading relies on
 * that having run before onResume.
 */
package com.quarotra.chemist.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.activity.DrugstoneListActivity;
import com.quarotra.chemist.activity.GlobalActivity;
import com.quarotra.chemist.adapter.DrugBoxAdapter;
import com.quarotra.chemist.adapter.DrugWarningAdapter;
import com.quarotra.chemist.bean.DrugWarningBean;
import com.quarotra.chemist.bean.DrugboxBean;
import com.quarotra.chemist.bean.DrugboxDrugBean;
import com.quarotra.chemist.manager.DrugsCheckManager;
import com.quarotra.chemist.manager.ShoppingCarManager;
import com.quarotra.chemist.util.LogShow;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.SharedPrefenceUtil;
import com.quarotra.chemist.util.UtilService;
import com.quarotra.chemist.view.MyListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DownloadDataListener so the manager can hand the list of drug boxes back through
 * downloadData.
 */
public class DrugBoxFragment extends BaseFragment implements View.OnClickListener, ShoppingCarManager.DownloadDataListener{
       
	@ViewInject(R.id.noData)
    private TextView noDataTv;
	@ViewInject(R.id.drugstone_btn)
	private TextView drugstoneBtn;//药柜
	@ViewInject(R.id.passer_reminder_tv)
	private TextView passerRemiderTv;//药方参考页
	@ViewInject(R.id.content_layout)
	private LinearLayout contentLayout;
	/**
	 * Created in initTools. It downloads the boxes and, on drug list clicks, fetches drug info.
	 */
	private ShoppingCarManager manager;
	/**
	 * The host activity cast to GlobalActivity, so the fragment must live in that activity.
	 * getData and the save handler use it to refresh the drug count.
	 */
	private GlobalActivity globalInstance;
	/**
	 * A no-op handler passed to the title bar, whose left button is hidden right after.
	 */
	View.OnClickListener LeftBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		   //代表没有任何操作
		}
	};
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
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v=inflater.inflate(R.layout.shopping_car_layout, container,false);
		// Fills the @ViewInject fields from this layout and binds the @OnClick method to its view.
		ViewUtils.inject(this, v);
		LogShow.i("execute");
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be set before initViews and initTools, which both use mContext.
		this.mContext=getActivity();
		ViewUtils.inject(mContext);
		initViews();
		initTools();
		LogShow.i("execute");
	}
	
	public void initViews(){
		//初始化标题栏
		UtilService.initTitle(mContext, getString(R.string.my_drugbox), LeftBtnListener, null);
		mContext.findViewById(R.id.title_left).setVisibility(View.GONE);
		//动态设置标题居中
		TextView titleTv = (TextView) mContext.findViewById(R.id.title_tv);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The left margin comes from the title_bar_padding dimension; the right margin is a raw 10
		// pixels.
		lp.setMargins((int)getResources().getDimension(R.dimen.title_bar_padding), 0, 10, 0);
		titleTv.setLayoutParams(lp);
		// The view is looked up again through the activity, which overwrites the injected
		// reference with the first view carrying this id anywhere in the activity.
		noDataTv=(TextView) mContext.findViewById(R.id.noData);
		progressDialog=UtilService.createLoadingDialog(mContext, null);
		Mycontants.hasAddDrugs=true;//初次加入数据
	}
	
	private void initTools() {
		manager = new ShoppingCarManager(mContext);
		inflater=LayoutInflater.from(mContext);
		globalInstance=(GlobalActivity) getActivity();
	}
	
	public void getData() {
		// The download runs only when the stored usage check passes. The drug count below is
		// refreshed either way.
		if (SharedPrefenceUtil.hasUsedCount(mContext)) {
			manager.setGetDataListener(this);
			// The result comes back through downloadData.
			manager.executeDownload(SharedPrefenceUtil.getPersonAccount(mContext));
		}
		globalInstance.showDurgNum();
	}
	
	
	public void onResume() {
		super.onResume();
		LogShow.i("execute");
		// With no network, checkNetWork is called and nothing is downloaded, so the cards keep
		// their previous contents.
		if (!UtilService.isNetworkAvailable(mContext)) {
			UtilService.checkNetWork(mContext);
		}else {
			getData();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.drugstone_btn://药柜
			 intent=new Intent(mContext,DrugstoneListActivity.class);
			 startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	/**
	 * Clears contentLayout and inflates one card per box in list order. Index i is both the list
	 * index and the child index that ExpendListener later uses. For example, with 3 boxes, child 0
	 * is expanded with a bottom margin of 20, and children 1 and 2 get the collapsed arrow with
	 * margins 8, 0, 8, 15.
	 */
	private void showData(ArrayList<DrugboxBean> drugInfoList){
		if (drugInfoList!=null&&drugInfoList.size()>=1) {
			contentLayout.setVisibility(View.VISIBLE);
			if (contentLayout != null) {
				contentLayout.removeAllViews();
				contentLayout.invalidate();
			}
			for (int i = 0; i < drugInfoList.size(); i++) {
				DrugboxBean drugboxBean=drugInfoList.get(i);
				// Each card needs its own params object because its margins differ by position.
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				//inflate一个咨询模块    
				View view = inflater.inflate(R.layout.shopping_person_item, null);
				//标题初始化
				LinearLayout titleLayout=(LinearLayout) view.findViewById(R.id.title_layout);
				// Captures this card's index so a header tap finds the card again by child
				// position.
				titleLayout.setOnClickListener(new ExpendListener(i));
				TextView nameTv=(TextView) view.findViewById(R.id.person_name_tv);
				String name=drugboxBean.getPersonName();
				nameTv.setText(name);
				Button saveBtn=(Button) view.findViewById(R.id.save_btn);
				saveBtn.setOnClickListener(new SaveListener(drugboxBean));
				//内容布局初始化
				LinearLayout contentInfoLayout=(LinearLayout)view.findViewById(R.id.content_info_layout);
				ImageView expendTv=(ImageView) view.findViewById(R.id.expend_tv);
				// Only the first card is forced open. The others just get the collapsed background
				// and arrow; their body keeps the layout's own visibility.
				if (i==0) {
					view.setBackgroundResource(R.drawable.shopping_car_top_bg);
					expendTv.setBackgroundResource(R.drawable.drugbox_expend);
					contentInfoLayout.setVisibility(View.VISIBLE);
					saveBtn.setVisibility(View.VISIBLE);
					lp.setMargins(0, 0, 0, 20);
					view.setLayoutParams(lp);
				}else {
					view.setBackgroundResource(R.drawable.login_et_bg);
					expendTv.setBackgroundResource(R.drawable.drugbox_unexpend);
					lp.setMargins(8, 0, 8, 15);
					view.setLayoutParams(lp);
				}
				//药品布局初始化
				MyListView drugLv=(MyListView) view.findViewById(R.id.drug_list_lv);
				final DrugBoxAdapter drugAdapter=new DrugBoxAdapter(mContext, drugLv, drugboxBean, this);
				// Captured for the click listener, which indexes it by row position, so the
				// adapter's rows must follow the order of getCartDetailUps.
				final ArrayList<DrugboxDrugBean> drugList=drugboxBean.getCartDetailUps();
				drugLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position,
							long id) {
						// The numeric drug id is sent as a string together with the trade name.
						manager.downloadDruginfo(String.valueOf(drugList.get(position).getDrugId()),drugList.get(position).getTradeName());
						
					}
				});
				drugLv.setAdapter(drugAdapter);
				//总计药品信息布局初始化
				TextView warningLineTv=(TextView)view.findViewById(R.id.warning_line_tv);
				MyListView warningLv=(MyListView) view.findViewById(R.id.warning_lv);
				// Makes the warning list's divider transparent.
				warningLv.setDivider(getResources().getDrawable(R.color.common_touming));
				TextView titleWarningTv=(TextView)view.findViewById(R.id.waring_title);
				ArrayList<DrugWarningBean> warningList=drugboxBean.getObjectList();
				if (warningList!=null) {
					// Keeps only warnings with a non-empty report. If 3 warnings have reports
					// null, "" and "text", one remains and the list is shown. If none remain, the
					// title, line and list are all hidden.
					warningList=cleanUnsedWarning(warningList);
				}
				if (warningList!=null&&warningList.size()>=1) {//过滤之后有数据才显示
					DrugWarningAdapter warningAdapter=new DrugWarningAdapter(warningList,mContext);
					warningLv.setAdapter(warningAdapter);
				}else {
					warningLineTv.setVisibility(View.GONE);
					warningLv.setVisibility(View.GONE);
					titleWarningTv.setVisibility(View.GONE);
				}
				TextView totalNumTv=(TextView) view.findViewById(R.id.total_num_tv);
				String numInfo=getString(R.string.total_drug_num);
				String totalNumStr=drugboxBean.getAllNum();
				// A null count becomes a single space, because String.replace throws on a null
				// replacement.
				totalNumStr=totalNumStr==null?" ":totalNumStr;
				// Every lowercase "x" in the resource string is replaced. For example, "x items"
				// with a count of "5" becomes "5 items".
				numInfo=numInfo.replace("x", totalNumStr);
				totalNumTv.setText(numInfo);
				TextView totalPriceTv=(TextView)view.findViewById(R.id.total_private_tv2);
				totalPriceTv.setText(drugboxBean.getTotalFee());
				contentLayout.addView(view);
			}
		}
	}
	/**
	 * Returns a new list and leaves the input untouched; an empty input gives an empty list.
	 */
	private ArrayList<DrugWarningBean> cleanUnsedWarning(ArrayList<DrugWarningBean> warningList){
		//在接口說明書上分項審查中只要ResultReport，當ResultReport數據為空才表示沒有該項的分析結果
		ArrayList<DrugWarningBean> mList=new ArrayList<DrugWarningBean>();
		for (DrugWarningBean bean : warningList) {
			String warningInfo=bean.getResultReport();
			if (warningInfo!=null&&!"".equals(warningInfo)) {
				mList.add(bean);
			}
		}
		return mList;
	}
	
	/**
	 * Bound by xUtils during injection in onCreateView.
	 */
	@OnClick(R.id.drugstone_btn)
    public void onClickDrugstone(View view) {
		 startActivity(new Intent(mContext, DrugstoneListActivity.class));
	}
	

	@Override
	public void downloadData(ArrayList<DrugboxBean> list) {
		if (list!=null&&list.size()>=1) {
			showData(list);
			noDataTv.setVisibility(View.GONE);
		}else {
			contentLayout.setVisibility(View.GONE);
			noDataTv.setVisibility(View.VISIBLE);
		}
	}

	
	@Override
	public void onDestroy() {
		// Dismissed before super so a dialog still on screen is not left behind when the activity
		// goes.
		UtilService.dismissLoadingDialog(progressDialog);
		super.onDestroy();
		
	}
	/**
	 * Finds its card by the child index saved at build time, so it relies on contentLayout holding
	 * the cards in list order.
	 */
	class ExpendListener implements View.OnClickListener{
		int position=0;
		public ExpendListener(int position) {
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			View view=contentLayout.getChildAt(position);
			// This local shadows the contentLayout field. From here on, the name means this card's
			// body.
			LinearLayout contentLayout=(LinearLayout) view.findViewById(R.id.content_info_layout);
			ImageView expendImg=(ImageView) view.findViewById(R.id.expend_tv);
			Button saveBtn=(Button) view.findViewById(R.id.save_btn);
			// isShown is true only if the body and all its ancestors are visible. When collapsing,
			// the save button becomes INVISIBLE, so it keeps its space.
			if (contentLayout.isShown()) {
				contentLayout.setVisibility(View.GONE);
				saveBtn.setVisibility(View.INVISIBLE);
				expendImg.setBackgroundResource(R.drawable.drugbox_unexpend);
			}else {
				contentLayout.setVisibility(View.VISIBLE);
				saveBtn.setVisibility(View.VISIBLE);
				expendImg.setBackgroundResource(R.drawable.drugbox_expend);
			}
			
		}
		
	}
	/**
	 * Builds the save payload for one box, using its person, drug ids, non-empty reports and the
	 * stored account.
	 */
	class SaveListener implements View.OnClickListener{
		DrugboxBean drugboxBean;
		public SaveListener(DrugboxBean drugboxBean) {
			this.drugboxBean=drugboxBean;
		}

		@Override
		public void onClick(View v) {
			JSONObject uploadJson=new JSONObject();
			try {
				String personId=drugboxBean.getPersonId();
				// If the box has a null or empty person id, the id stored in preferences is used
				// instead.
				if (personId!=null&&!"".equals(personId)) {
					uploadJson.put(Mycontants.NetOperaParam.personId.getParam(), personId);
				}else {
					uploadJson.put(Mycontants.NetOperaParam.personId.getParam(),SharedPrefenceUtil.getPersonIdInfo(mContext));
				}
				ArrayList<Integer> idList=drugboxBean.getIdList();
				ArrayList<DrugWarningBean> warningList=drugboxBean.getObjectList();
				// The id list is added only when it has at least one entry.
				if (idList!=null&&idList.size()>0) {
					uploadJson.put(Mycontants.NetOperaParam.idList.getParam(), idList);
				}
				if (warningList!=null&&warningList.size()>0) {
					// Only the reports shown on screen are sent: those without a report are dropped.
					warningList=cleanUnsedWarning(warningList);
					StringBuffer sb=new StringBuffer();
					for (int i = 0; i < warningList.size(); i++) {
						// Reports are joined with no separator.
						sb.append(warningList.get(i).getResultReport());
					}
					// After joining, each carriage return becomes a newline. For example, "a\r\nb"
					// becomes "a\n\nb".
					uploadJson.put(Mycontants.NetOperaParam.objectList.getParam(), sb.toString().replace("\r", "\n"));
				}
				uploadJson.put(Mycontants.NetOperaParam.account.getParam(), SharedPrefenceUtil.getPersonAccount(mContext));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The dialog is shown before the request; ParseHandler dismisses it on any reply.
			UtilService.showLoadingDialog(mContext, progressDialog);
			// A new handler is made per click. Built on the UI thread, it runs handleMessage
			// there.
			ParseHandler handler=new ParseHandler();
			DrugsCheckManager manager=new DrugsCheckManager(mContext, handler);
			//13: 保存结果
			manager.saveResult(uploadJson, 13);
			
		}
		
	}
	/**
	 * Reads the result status from arg1 and the request type from what.
	 */
	class ParseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every reply, whether it succeeded or not.
			UtilService.dismissLoadingDialog(progressDialog);
			int flag = msg.arg1;
			int typeFlag = msg.what;
			switch (flag) {
			case Mycontants.DOWNLOAD_SUCCESS://成功
				// Only save replies (type 13) refresh the drug count and switch to history. The
				// success toast below is shown for any successful type, and failures show nothing.
				if (typeFlag == 13) {
					Mycontants.hasAddDrugs=true;
					globalInstance.showDurgNum();
					globalInstance.toHistroy();
				}
				UtilService.showToast(mContext, R.string.save_success);
			
				break;
			default:
				break;
			}
		}
	}

}
