/*
 * Shows a drug search result handed in through the launching Intent as grouped cards, and lets the
 * user narrow it by drug type and usage method, which repeats the search. The JSON string is
 * parsed with Gson into SearchResultBean objects, and the group list of the first element drives
 * showSearchData, which inflates one card per group into contentLayout. Filter clicks write into
 * the static Mycontants.screenArgs array (index 1 for type, index 3 for method), then beginSearch
 * clears the cards and sends a request whose reply reaches handler, keyed by msg.what. initViews
 * must run before getPassData, because parsing touches noDataLayout, contentLayout and
 * drugInfoList.
 */
package com.quarotra.chemist.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarotra.chemist.BaseActivity;
import com.quarotra.chemist.BaseApplication;
import com.quarotra.chemist.R;
import com.quarotra.chemist.adapter.DruglistAdapter;
import com.quarotra.chemist.bean.DrugsInfoBean;
import com.quarotra.chemist.bean.HighSearchBean;
import com.quarotra.chemist.bean.SearchResultBean;
import com.quarotra.chemist.bean.SearchResultTopBean;
import com.quarotra.chemist.bean.UserNewBean;
import com.quarotra.chemist.manager.HighGradeManager;
import com.quarotra.chemist.manager.RelateManager;
import com.quarotra.chemist.manager.SearchScreenManager;
import com.quarotra.chemist.manager.SymptomSelectManager;
import com.quarotra.chemist.util.DownloadDataService;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.Mycontants.ActivityPassParam;
import com.quarotra.chemist.util.Mycontants.DrugsTypeFlag;
import com.quarotra.chemist.util.UtilService;
import com.quarotra.chemist.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchRsultActivity extends BaseActivity implements OnClickListener {

	/**
	 * Name of the drug last tapped, set in DrugItemListener before the lookup and forwarded to
	 * DrugMfrsActivity when that lookup's reply arrives.
	 */
	private String clickName;
	
	public LinearLayout contentLayout;
	private LinearLayout screenLayout;// 筛选布局

	private LinearLayout noDataLayout;
	private TextView drugTypeXiTv;
	private TextView drugTypeZhongTv;
	private TextView methodKouTv;
	private TextView methodWaiTv;
	

	private SearchScreenManager screenManger;

	private DownloadDataService doanloadService;
	/**
	 * Request tag passed to searchDrugsMader and compared with msg.what in handler, so a
	 * single-drug lookup is told apart from a filtered search.
	 */
	public final static int clickItem = 1;
	private  int screen_request_code = 100;
	HighSearchBean highSearchBean;
	private String objectStr;
	private String sexName;
	private String femaleName;
	/**
	 * Groups currently shown; entry i matches child i of contentLayout, which both click listeners
	 * rely on.
	 */
	ArrayList<SearchResultTopBean> drugInfoList;
	/**
	 * Rows shown in a collapsed group; showMax caps the rows of an expanded group.
	 */
	private int defaultShowSize=2;
	private int showMax=6;
	private ArrayList<String> symptomList;
	private HighGradeManager highManager;
	/**
	 * Method ids looked up in initMethodIds; they stay -1 if that lookup fails to parse.
	 */
	private int koufuId = -1;
	private int waiyongId = -1;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			UtilService.dismissLoadingDialog(progressDialog);
			switch (msg.arg1) {
			case Mycontants.DOWNLOAD_FAILD:
				UtilService.showToast(SearchRsultActivity.this,
						R.string.search_nothing);
				break;
			case Mycontants.DOWNLOAD_SUCCESS:
				int operaFlag=msg.what;
				String resultPlan=msg.obj.toString();
				if (clickItem==operaFlag) {
					// 点击搜索结果的某一条方案
	
					Intent intent = new Intent(SearchRsultActivity.this,
							DrugMfrsActivity.class);
					intent.putExtra(Mycontants.PASSEDDRUGNAME, clickName);
					intent.putExtra("passResult", resultPlan);
					startActivity(intent);
				}else if (Mycontants.InterfaceTypeFlag.searchDrugs==operaFlag) {
					//搜索结果
					parseData(resultPlan);
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_result_layout);
		BaseApplication.getInstance().addActivity(this); 
		BaseApplication.getInstance().addDrugActivity(this);
		initViews();
		getPassData();
		initMethodIds();
	}

	@Override
	public void initViews() {
		super.initViews();
		String title=getString(R.string.suit_drug_list);
		UtilService.initTitle(this, title, null, new boolean[]{true, false, false}); 
		contentLayout = (LinearLayout) findViewById(R.id.show_content_layout);
		screenLayout = (LinearLayout) findViewById(R.id.screen_layout);
		noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);

		drugTypeXiTv = (TextView) findViewById(R.id.drug_type_xi);
		drugTypeZhongTv = (TextView) findViewById(R.id.drug_type_zhong);
		methodKouTv = (TextView) findViewById(R.id.drug_method_koufu);
		methodWaiTv = (TextView) findViewById(R.id.drug_method_waiyong);
		drugTypeXiTv.setOnClickListener(this);
		drugTypeZhongTv.setOnClickListener(this);
		methodKouTv.setOnClickListener(this);
		methodWaiTv.setOnClickListener(this);

		screenManger = new SearchScreenManager(this);
		highManager = new HighGradeManager(this);
		doanloadService = new DownloadDataService(this, handler);
		drugInfoList = new ArrayList<SearchResultTopBean>();
		progressDialog = UtilService.createLoadingDialog(this, null);
	}

	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * symptomList is kept because getSearchParam rebuilds the query from it on every filter
	 * change; the initial result is rendered straight away.
	 */
	private void getPassData() {
		Intent intent = getIntent();
		String drugInfo = intent
				.getStringExtra(ActivityPassParam.searchResult.getPassParam());
		highSearchBean = (HighSearchBean) intent
				.getSerializableExtra("highSearchBean");
		objectStr=intent.getStringExtra("objectStr");
		sexName=intent.getStringExtra("sexStr");
		femaleName=intent.getStringExtra("femaleStr");
		symptomList=intent.getStringArrayListExtra(ActivityPassParam.userPhySelectKeyword
				.getPassParam());
		parseData(drugInfo);
	}

	/**
	 * Resolves the ids of the two usage methods from their localized labels; any failure is only
	 * logged and leaves the ids at their current values.
	 */
	private void initMethodIds() {
		try {
			koufuId = Integer.valueOf(screenManger.searchMethod(getString(R.string.koufu)));
		waiyongId = Integer.valueOf(screenManger.searchMethod(getString(R.string.waiyong)));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		UtilService.setShoppingNum(this);
	}

	/**
	 * Inflates one card per group and inserts it at index i, so card order matches drugInfoList.
	 * The first group shows all its rows with the toggle labelled hint; every other group shows at
	 * most defaultShowSize rows, e.g. 5 drugs give 2 rows. The toggle is hidden for any group with
	 * at most defaultShowSize drugs, the first one included.
	 */
	private void showSearchData() {
		LayoutInflater inflater = LayoutInflater.from(SearchRsultActivity.this);
		for (int i = 0; i < drugInfoList.size(); i++) {
			View view = inflater.inflate(R.layout.search_result_content, null);
			TextView keyword_name_tv = (TextView) view
					.findViewById(R.id.keyword_name_tv);
			String keyworName=drugInfoList.get(i).getGroupKey();
			if (keyworName==null||"".equals(keyworName)) {
				keyworName=getString(R.string.drug_name_result);
			}
			keyword_name_tv.setText(keyworName);
			TextView drug_num = (TextView) view.findViewById(R.id.drug_num);
			drug_num.setText(drugInfoList.get(i).getQuerysize());
			MyListView lv = (MyListView) view.findViewById(R.id.drug_lv);
			lv.setOnItemClickListener(new DrugItemListener(i));
			TextView tv=(TextView) view.findViewById(R.id.more_scan_tv);
			tv.setOnClickListener(new ScanMoreListener(i,drugInfoList.get(i).getQuerylist()));
			int showSize=drugInfoList.get(i).getQuerylist().size();
			DruglistAdapter adapter=null;
			if (i==0) {
				adapter= new DruglistAdapter(this,
						drugInfoList.get(i).getQuerylist(),lv,showSize);
				tv.setText(R.string.hint);
			}else{
				adapter= new DruglistAdapter(this,
						drugInfoList.get(i).getQuerylist(),lv,showSize>=defaultShowSize?defaultShowSize:showSize);
			}
			lv.setAdapter(adapter);
			if (showSize<=defaultShowSize) {
				tv.setVisibility(View.GONE);
			}
			
			LayoutParams lp=new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 0, 0, 20);
			view.setLayoutParams(lp);
			contentLayout.addView(view, i);
		}
	}

	/**
	 * Gson reads a JSON array of SearchResultBean; a null or empty result shows the no-data layout
	 * and stops. Only the group lists of the first element are displayed.
	 */
	private void parseData(String drugInfo) {
		try {
			Gson gson=new Gson();
			  List<SearchResultBean> searchList=null;
			  try {
				   searchList = gson.fromJson(drugInfo, new TypeToken<List<SearchResultBean>>() {}.getType());
				   if (searchList==null||searchList.size()<1) {
					   noDataLayout.setVisibility(View.VISIBLE);
					   return;
				   }else {
					noDataLayout.setVisibility(View.GONE);
				}
			} catch (Exception e1) {
				// If Gson throws, searchList stays null, so the get(0) below throws and parsing
				// ends without drawing anything.
				e1.printStackTrace();
			}
			  try {
				// The returned value is unused; the call only acts as a guard, and any exception
				// from it ends parsing silently.
				searchList.get(0).getHint4shows();
			} catch (Exception e) {
				return;
			}
			drugInfoList=searchList.get(0).getGroupLists();
			
			// 显示数据
			showSearchData();
		} catch (Exception e) {
		}
	}

	/**
	 * Without a network only the check is shown. Otherwise it posts {"drugId": id} tagged
	 * clickItem, and handler opens DrugMfrsActivity with the reply.
	 */
	private void searchDrugsName(String drugId) {
		if (!UtilService.isNetworkAvailable(SearchRsultActivity.this)) {
			UtilService.checkNetWork(SearchRsultActivity.this);
		} else {
			UtilService.showLoadingDialog(SearchRsultActivity.this,
					progressDialog);
			DownloadDataService doanloadService = new DownloadDataService(
					this, handler);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("drugId", drugId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 搜索方案
			doanloadService.searchDrugsMader(jsonObject, clickItem);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.drug_type_xi:
			dealDrugType(R.id.drug_type_xi);
			break;

		case R.id.drug_type_zhong:
			dealDrugType(R.id.drug_type_zhong);
			break;

		case R.id.drug_method_koufu:
			dealDrugMethod(R.id.drug_method_koufu);
			break;

		case R.id.drug_method_waiyong:
			dealDrugMethod(R.id.drug_method_waiyong);
			break;

		default:
			break;
		}
		beginSearch();
	}

	/**
	 * Toggles the type filter in screenArgs[1] between the pressed type and unselect; the two
	 * buttons are exclusive, so the other one is always reset to the normal style. Example: with
	 * xi selected, tapping xi sets unselect, while tapping zhong sets zhongchengyao and greys xi.
	 */
	private void dealDrugType(int sourceId) {
		if (sourceId == R.id.drug_type_xi) {
			if (Mycontants.screenArgs[1] == DrugsTypeFlag.xiyao.getFlag()) {
				drugTypeXiTv.setBackgroundResource(R.drawable.screen_type_normal);
				drugTypeXiTv.setTextColor(getResources().getColor(
						R.color.black_2));
				Mycontants.screenArgs[1] = DrugsTypeFlag.unselect.getFlag();
			} else {
				drugTypeXiTv.setBackgroundResource(R.drawable.screen_type_xi);
				drugTypeXiTv.setTextColor(getResources().getColor(R.color.white));
				Mycontants.screenArgs[1] = DrugsTypeFlag.xiyao.getFlag();
			}

			drugTypeZhongTv
					.setBackgroundResource(R.drawable.screen_type_normal);
			drugTypeZhongTv.setTextColor(getResources().getColor(
					R.color.black_2));
		} else if (sourceId == R.id.drug_type_zhong) {
			if (Mycontants.screenArgs[1] == DrugsTypeFlag.zhongchengyao.getFlag()) {
				drugTypeZhongTv
						.setBackgroundResource(R.drawable.screen_type_normal);
				drugTypeZhongTv.setTextColor(getResources().getColor(
						R.color.black_2));
				Mycontants.screenArgs[1] = DrugsTypeFlag.unselect.getFlag();
			} else {
				drugTypeZhongTv
						.setBackgroundResource(R.drawable.screen_type_zhong);
				drugTypeZhongTv
						.setTextColor(getResources().getColor(R.color.white));
				Mycontants.screenArgs[1] = DrugsTypeFlag.zhongchengyao.getFlag();
			}

			drugTypeXiTv.setBackgroundResource(R.drawable.screen_type_normal);
			drugTypeXiTv.setTextColor(getResources().getColor(R.color.black_2));
		}
	}

	/**
	 * Same toggle for the usage method in screenArgs[3], where -1 means no method; pressing one
	 * button always resets the other.
	 */
	private void dealDrugMethod(int sourceId) {
		if (sourceId == R.id.drug_method_koufu) {
			if (Mycontants.screenArgs[3] == koufuId) {
				methodKouTv.setBackgroundResource(R.drawable.screen_type_normal);
				methodKouTv
						.setTextColor(getResources().getColor(R.color.black_2));
				Mycontants.screenArgs[3] = -1;
			} else {
				methodKouTv
						.setBackgroundResource(R.drawable.screen_druguse_koufu);
				methodKouTv.setTextColor(getResources().getColor(R.color.white));
				Mycontants.screenArgs[3] = koufuId;
			}

			methodWaiTv.setBackgroundResource(R.drawable.screen_type_normal);
			methodWaiTv
					.setTextColor(getResources().getColor(R.color.black_2));
		} else if (sourceId == R.id.drug_method_waiyong) {
			if (Mycontants.screenArgs[3] ==waiyongId ) {
				methodWaiTv
						.setBackgroundResource(R.drawable.screen_type_normal);
				methodWaiTv.setTextColor(getResources()
						.getColor(R.color.black_2));
				Mycontants.screenArgs[3] = -1;
			} else {
				methodWaiTv
						.setBackgroundResource(R.drawable.screen_druguse_waiyong);
				methodWaiTv.setTextColor(getResources().getColor(R.color.white));
				Mycontants.screenArgs[3] = waiyongId;
			}

			methodKouTv.setBackgroundResource(R.drawable.screen_type_normal);
			methodKouTv.setTextColor(getResources().getColor(R.color.black_2));
		}
	}

	// 筛选结果
	private void beginSearch() {
		// Old groups and cards are dropped first, so the reply rebuilds a fresh set of cards from
		// index 0 instead of adding to the old ones.
		drugInfoList.clear();
		contentLayout.removeAllViews();
		UtilService.showLoadingDialog(SearchRsultActivity.this, progressDialog);
		try {
			 // The searchDrugs tag makes handler send the reply to parseData.
			 doanloadService.searchDrugs(getSearchParam(),Mycontants.InterfaceTypeFlag.searchDrugs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when no symptom keywords were passed in; otherwise the query is built from the
	 * current user and those keywords.
	 */
	private JSONObject getSearchParam() throws JSONException {
		SymptomSelectManager symptomManager = new SymptomSelectManager(this);
		if (symptomList == null || symptomList.size() < 1) {
			return null;
		}
		return symptomManager.getSearchParams(getCurrentUser(), symptomList);
	}

	/**
	 * Scans RelateManager.userList for the entry whose id equals Mycontants.currentPersonId;
	 * returns null if the list is null or empty, the id is unset or nothing matches.
	 */
	private UserNewBean getCurrentUser() {
		if (RelateManager.userList == null || RelateManager.userList.size() == 0) {
			return null;
		}
	
		if (Mycontants.currentPersonId == null) {
			return null;
		}
		// 查找当前人员
		for (UserNewBean	userNewBean : RelateManager.userList) {
				if (Mycontants.currentPersonId.equals(userNewBean.getUserId())) {
					return userNewBean;
				}
		}
		
		return null;
	}

	@Override
	public void onDestroy() {
		// Resets the shared filter array to four -1 entries, so no filter outlives this screen.
		Mycontants.screenArgs=new int[]{-1,-1,-1,-1};
		drugInfoList.clear();
		contentLayout.removeAllViews();
		UtilService.dismissLoadingDialog(progressDialog);
		super.onDestroy();
	}
	/**
	 * index is the group of the list view; position in onItemClick is the row inside that group.
	 * Any exception, such as an out-of-range index, is swallowed and the tap does nothing.
	 */
	class DrugItemListener implements OnItemClickListener{
			int index;
			public DrugItemListener(int index){
				this.index=index;
			}  
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				
				String drugId=drugInfoList.get(index).getQuerylist().get(position).getDrugId();
				clickName=drugInfoList.get(index).getQuerylist().get(position).getDrugName();
				// The group's key goes into a shared static field before the lookup starts.
				Mycontants.keyWord=drugInfoList.get(index).getGroupKey();
				searchDrugsName(drugId);
			} catch (Exception e) {
				
			}
			
		}
		
	}
	/**
	 * Finds the card by its index in contentLayout and uses the toggle's label as its state:
	 * scan_more expands to at most showMax rows (10 drugs give 6), hint collapses to at most
	 * defaultShowSize; any other label is ignored.
	 */
	class ScanMoreListener implements OnClickListener{
		int postioin;
		ArrayList<DrugsInfoBean> drugsList;
		public ScanMoreListener(int position,ArrayList<DrugsInfoBean> drugsList){
			this.postioin=position;
			this.drugsList=drugsList;
		}
		public void onClick(View v) {
			View vg= contentLayout.getChildAt(postioin);
			TextView tv=(TextView) vg.findViewById(R.id.more_scan_tv);
			MyListView lv = (MyListView) vg.findViewById(R.id.drug_lv);
			int showSize=drugsList.size();
			if (tv.getText().equals(getString(R.string.scan_more))) {
				
				lv.setAdapter(new DruglistAdapter(SearchRsultActivity.this,
						drugsList,lv,showSize>=showMax?showMax:showSize));
				tv.setText(R.string.hint);
			}else if(tv.getText().equals(getString(R.string.hint))){
				lv.setAdapter(new DruglistAdapter(SearchRsultActivity.this,
						drugsList,lv,showSize>=defaultShowSize?defaultShowSize:showSize));
				tv.setText(R.string.scan_more);
			}
			
		}
		
	}

}
