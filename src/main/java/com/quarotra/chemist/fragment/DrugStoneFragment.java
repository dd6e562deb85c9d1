/*
 * Lists pharmacies near the device in a pull-up paging list. initViews creates the list, dataList
 * and progressDialog, and initEvents then shows the dialog, starts location updates and creates
 * the search objects, so initViews must run first. The first location fix is stored and drives a
 * nearby POI search page by page. onGetPoiResult turns each page into DrugstoneBean rows, with
 * distances from that stored fix, and appends them to dataList. Tapping a row opens
 * LocationStoneActivity with that bean, and each onResume after the first clears the list and
 * searches again from page 0.
 */
package com.quarotra.chemist.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.dalrorix.android.view.RefreshListView;
import com.quarotra.chemist.R;
import com.quarotra.chemist.activity.LocationStoneActivity;
import com.quarotra.chemist.adapter.DrugstonelistAdapter;
import com.quarotra.chemist.bean.DrugstoneBean;
import com.quarotra.chemist.util.LogShow;
import com.quarotra.chemist.util.UtilService;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;

public class DrugStoneFragment extends BaseFragment implements
		OnGetPoiSearchResultListener, OnGetSuggestionResultListener {

	private RefreshListView drugstoneLv;
	private ArrayList<DrugstoneBean> dataList;
	private LinearLayout noMatchingContainer;
	/**
	 * First visible position, recorded only when scrolling stops; getStoneList uses it to restore
	 * the scroll position after a reload, then resets it to 0.
	 */
	private int lvPosition;
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Set only from the first non-null fix and reused by every later page and by onResume; while
	 * null, beginSearchPoi does nothing.
	 */
	private BDLocation myselfLocatoin;
	// 搜索相关
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;

	/**
	 * The client keeps reporting every 1000 ms, and this flag lets only the first non-null fix
	 * start a search.
	 */
	boolean isFirstLoc = true;
	/**
	 * Zero-based page sent to the search, while totalPageIndex holds the page count from the last
	 * successful result.
	 */
	private int curPageIndex = 0;
	private int totalPageIndex = 0;

	public DrugStoneFragment() {

	}

	/**
	 * The first onResume skips searching because initEvents already started the location that
	 * triggers the first search.
	 */
	boolean isFirstShow = true;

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
		View view = inflater.inflate(R.layout.drugstone_list_layout, container,
				false);
		ViewUtils.inject(this, view);
		LogShow.i("execute");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		ViewUtils.inject(getActivity());
		initViews();
		initEvents();
		LogShow.i("execute");
		// getSdcardDir may pass null when external storage is not mounted; the init and auth
		// callbacks do nothing.
		BaiduNaviManager.getInstance().initEngine(mContext, getSdcardDir(),
				mNaviEngineInitListener, new LBSAuthManagerListener() {

					@Override
					public void onAuthResult(int status, String msg) {
					}
				});
	}

	/**
	 * Returns the external storage path only when its state is mounted, else null.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		@Override
		public void engineInitSuccess() {
		}

		@Override
		public void engineInitStart() {
		}

		@Override
		public void engineInitFail() {
		}
	};

	public void initViews() {
		UtilService.initTitle(mContext, getString(R.string.drugstone_list),
				null, null);
		TextView leftTitleTv = (TextView) mContext.findViewById(R.id.title_left);
		leftTitleTv.setVisibility(View.GONE);
		TextView titleTv = (TextView) mContext.findViewById(R.id.title_tv);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Left margin comes from the dimension resource, right margin is a fixed 10 pixels.
		lp.setMargins((int) getResources().getDimension(R.dimen.title_bar_padding), 0,
				10, 0);
		titleTv.setLayoutParams(lp);
		noMatchingContainer = (LinearLayout) mContext
				.findViewById(R.id.no_matching_container);
		drugstoneLv = (RefreshListView) mContext.findViewById(R.id.stone_lv);
		dataList = new ArrayList<DrugstoneBean>();
		drugstoneLv.setOnPullUpRefreshListener(new RefreshListView.OnPullUpRefreshListener() {
			@Override
			public void pullUpRefresh() {
				// The page is advanced before the check: with totalPageIndex 3, pages 0 to 2 load,
				// and a pull at page 2 makes it 3, which fails 3 < 3, so the toast shows and the
				// indicator is closed.
				curPageIndex++;
				if (curPageIndex < totalPageIndex) {
					beginSearchPoi(myselfLocatoin);
				} else {
					Toast.makeText(mContext, "无更多数据", Toast.LENGTH_SHORT)
							.show();
					refreshComplete();
				}
			}
		});
		drugstoneLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					lvPosition = drugstoneLv.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		progressDialog = UtilService.createLoadingDialog(mContext, null);
	}

	private void initEvents() {
		UtilService.showLoadingDialog(mContext, progressDialog);
		mLocClient = new LocationClient(mContext);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Coordinates come back in bd09ll, and beginSearchPoi passes them to the search unchanged.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		initSearchManager();
	}
	private void initSearchManager(){
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
	}

	/**
	 * Searches within 2000 m of the location for the fixed keyword, 15 results per page, at
	 * curPageIndex. The result arrives asynchronously in onGetPoiResult, and a null location sends
	 * nothing.
	 */
	private void beginSearchPoi(BDLocation location) {
		if (location != null) {
			PoiNearbySearchOption pso = new PoiNearbySearchOption()
					.location(
							new LatLng(location.getLatitude(), location
									.getLongitude())).radius(2000)
					.pageCapacity(15).pageNum(curPageIndex).keyword("药店");
			mPoiSearch.searchNearby(pso);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogShow.i("execute");
		if (!isFirstShow) {
			UtilService.showLoadingDialog(mContext, progressDialog);
			// Restarts paging from the first page so the new results replace the cleared list
			// instead of following it.
			curPageIndex = 0;
			if (dataList != null) {
				dataList.clear();
				// The shown adapter reads dataList, so the list view is told it is now empty.
				if (drugstoneLv.getAdapter() != null) {
					((BaseAdapter) ((HeaderViewListAdapter) drugstoneLv.getAdapter())
							.getWrappedAdapter()).notifyDataSetChanged();
				}
			}
			beginSearchPoi(myselfLocatoin);
		} else {
			isFirstShow = false;
		}
	}

	@Override
	public void onDestroy() {
		// Stops location updates and releases both search objects; these fields are set in
		// initEvents.
		mLocClient.stop();
		mLocClient.unRegisterLocationListener(myListener);
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// Suggestion results are received but not used.
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(mContext, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, result.getName() + ": " + result.getAddress(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// The loading dialog is dismissed on every outcome before the result is checked.
		UtilService.dismissLoadingDialog(progressDialog);
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			drugstoneLv.setVisibility(View.GONE);
			noMatchingContainer.setVisibility(View.VISIBLE);
			Toast.makeText(mContext, "未找到结果", Toast.LENGTH_LONG).show();
			refreshComplete();
			return;
		}else{
			noMatchingContainer.setVisibility(View.GONE);
		}
		Log.i("lwt", "DrugstoneListActivity onGetPoiResult result.getCurrentPageCapacity()="+result.getCurrentPageCapacity());
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// 获取多页数据
			totalPageIndex = result.getTotalPageNum();
			getStoneList(result);
		} else {
			UtilService.showToast(mContext, R.string.drugstone_not_exist);
			refreshComplete();
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || !isFirstLoc)
				return;
			// The search starts before myselfLocatoin is assigned, but its result comes back
			// later, when getStoneList reads the stored location.
			beginSearchPoi(location);
			isFirstLoc = false;
			myselfLocatoin = location;
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 获取药店列表
	 */
	private void getStoneList(PoiResult result) {
		// An empty page or missing stored location returns before anything is added, so the list
		// stays as it was.
		if (result == null || result.getCurrentPageCapacity() < 1 || myselfLocatoin == null)
			return;
		DrugstoneBean drugstoneBean;
		LatLng myLocalLL = new LatLng(myselfLocatoin.getLatitude(),
				myselfLocatoin.getLongitude());
		// 数据遍历
		for (PoiInfo poiInfo : result.getAllPoi()) {
			UtilService.showLog("DrugstoneListActivity", "getStoneList", "name="+poiInfo.name);
			UtilService.showLog("DrugstoneListActivity", "getStoneList", "poiInfo.phoneNum="+poiInfo.phoneNum);
			UtilService.showLog("DrugstoneListActivity", "getStoneList", "poiInfo.address="+poiInfo.address);
			drugstoneBean = new DrugstoneBean();
			drugstoneBean.setName(poiInfo.name);
			drugstoneBean.setPhone(poiInfo.phoneNum);
			drugstoneBean.setAddress(poiInfo.address);
			LatLng stoneLL = poiInfo.location;
			// Position and distance are left unset for a POI without a location.
			if (stoneLL != null) {
				drugstoneBean.setLatitude(stoneLL.latitude);
				drugstoneBean.setLongtude(stoneLL.longitude);
				// Straight-line distance in metres from the device's stored fix to the POI.
				double distance = DistanceUtil.getDistance(myLocalLL, stoneLL);
				drugstoneBean.setDistance(distance);
			}
			dataList.add(drugstoneBean);
		}

		// 设置数据
		DrugstonelistAdapter drugstoneAdapter = new DrugstonelistAdapter(
				mContext, dataList);
		drugstoneLv.setDivider(getResources().getDrawable(
				R.drawable.split_line_hrizontal));
		drugstoneLv.setBackgroundResource(R.color.white);
		drugstoneLv.setAdapter(drugstoneAdapter);
		drugstoneLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, LocationStoneActivity.class);
				Bundle bundle = new Bundle();
				// Positions are shifted by one for the list's header row, as onResume's
				// HeaderViewListAdapter cast shows: position 3 maps to dataList index 2, and
				// positions 0 and 1 both map to index 0.
				bundle.putSerializable("info", dataList.get(position - 1 <= 0 ? 0
						: position - 1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// 刷新时保持上次的位置
		if (dataList.size() > lvPosition + 1) {
			drugstoneLv.setSelection(lvPosition + 1);
			lvPosition = 0;
		}
		refreshComplete();
	}

	/**
	 * 停止加载数据
	 */
	private void refreshComplete() {
		// Posted to the UI thread because it is called from search and refresh callbacks.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				drugstoneLv.onPullupRefreshComplete();
			}
		});
	}

}
