/*
 * Lists pharmacies near the user's current position, with the distance to each. initEvents starts
 * a location client with GPS and one-second updates. The first fix that MyLocationListenner
 * receives starts a nearby keyword search and is kept in myselfLocatoin. onGetPoiResult stores the
 * total page count, and getStoneList appends each returned POI as a DrugstoneBean before binding a
 * new adapter. Pulling up at the bottom asks for the next page until curPageIndex reaches
 * totalPageIndex. Coming back to the screen after its first showing clears the list and searches
 * page 0 again from the stored position. onCreate also starts a navigation engine, giving it the
 * external storage path.
 */
package com.quarotra.chemist.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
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
import com.quarotra.chemist.BaseActivity;
import com.quarotra.chemist.R;
import com.quarotra.chemist.adapter.DrugstonelistAdapter;
import com.quarotra.chemist.bean.DrugstoneBean;
import com.quarotra.chemist.util.UtilService;

import java.util.ArrayList;

public class DrugstoneListActivity extends BaseActivity implements OnGetPoiSearchResultListener,
        OnGetSuggestionResultListener {
    /**
     * Registered with mLocClient in initEvents and unregistered in onDestroy.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private RefreshListView drugstoneLv;
    private ArrayList<DrugstoneBean> dataList;
    private LocationClient mLocClient;
    private PoiSearch mPoiSearch = null;
    private SuggestionSearch mSuggestionSearch = null;
    // 定位到自己的位置标志
    boolean isFirstLoc = true;
    // 当前的页数
    private int curPageIndex = 0;
    // 总的页数
    private int totalPageIndex = 0;
    private BDLocation myselfLocatoin;
    /**
     * Stays true until the first onResume. This keeps the first resume from starting a second
     * search alongside the one the first location fix starts.
     */
    boolean isFirstShow = true;
    private LinearLayout noMatchingContainer;
    /**
     * Index of the first visible row, saved when scrolling stops. getStoneList uses it to restore
     * the scroll position after binding a fresh adapter.
     */
    private int lvPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drugstone_list_layout);
        initViews();
        initEvents();

        // 初始化导航service
        BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(),
                mNaviEngineInitListener, new LBSAuthManagerListener() {

                    @Override
                    public void onAuthResult(int status, String msg) {

                    }
                });
    }

    /**
     * 获取sdcard路径
     */
    private String getSdcardDir() {
        // Returns null when external storage is not mounted; that null is passed straight to
        // initEngine.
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

    @Override
    public void initViews() {
        super.initViews();
        UtilService.initTitle(this, getString(R.string.drugstone_list), null, null);
        // Hides the left title button. The title text is then given a left margin from the
        // dimension resource and a 10-pixel right margin, since setMargins takes pixels.
        findViewById(R.id.title_left).setVisibility(View.GONE);

        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) (getResources().getDimension(R.dimen.title_bar_padding)), 0, 10, 0);
        titleTv.setLayoutParams(lp);

        noMatchingContainer = (LinearLayout) this.findViewById(R.id.no_matching_container);
        drugstoneLv = (RefreshListView) this.findViewById(R.id.stone_lv);
        dataList = new ArrayList<DrugstoneBean>();

        // 底部上拉刷新。
        drugstoneLv.setOnPullUpRefreshListener(new RefreshListView.OnPullUpRefreshListener() {

            @Override
            public void pullUpRefresh() {
                // The index is raised before the check. For example, with totalPageIndex 3, pages
                // 0 to 2 load, and the next pull makes it 3, which shows the no-more-data toast.
                // Each later pull raises it again.
                curPageIndex++;
                if (curPageIndex < totalPageIndex) {
                    beginSearchPoi(myselfLocatoin);
                } else {
                    Toast.makeText(DrugstoneListActivity.this, "无更多数据", Toast.LENGTH_SHORT).show();
                    refreshComplete();
                }
            }

        });

        drugstoneLv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Recorded only when scrolling stops, not on every onScroll call.
                if (scrollState == SCROLL_STATE_IDLE) {
                    lvPosition = drugstoneLv.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        progressDialog = UtilService.createLoadingDialog(this, null);
    }

    private void initEvents() {
        // Stays visible until onGetPoiResult dismisses it after the first search answers.
        UtilService.showLoadingDialog(this, progressDialog);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a fix every 1000 ms. MyLocationListenner acts only on the first non-null one,
        // because it clears isFirstLoc.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // 定位初始化完毕

        // 初始化搜索模块，注册事件监听
        initSearchManager();
    }

    private void initSearchManager() {
        // POI搜索初始化
        mPoiSearch = PoiSearch.newInstance();
        // Results of searchNearby come back to this activity through onGetPoiResult and
        // onGetPoiDetailResult.
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        // 联想搜索初始化
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        // POI搜索初始化完毕
    }

    private void beginSearchPoi(BDLocation location) {
        // 尚未定位成功时无法搜索
        if (location == null) {
            return;
        }
        // Searches for the keyword within a 2000-metre radius of the fix, 15 results per page.
        // curPageIndex is used directly as the page number, so the first page is 0.
        PoiNearbySearchOption pso = new PoiNearbySearchOption().location(
                new LatLng(location.getLatitude(), location.getLongitude()))
                .radius(2000).pageCapacity(15).pageNum(curPageIndex)
                .keyword("药店");
        mPoiSearch.searchNearby(pso);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only runs on the second and later resumes. The list is emptied and paging restarts at 0,
        // so the search reloads from the first page around the stored position.
        if (!isFirstShow) {
            UtilService.showLoadingDialog(this, progressDialog);
            curPageIndex = 0;
            if (dataList != null) {
                dataList.clear();
                // The shown adapter reads dataList, so the list view is told it is now empty.
                if (drugstoneLv.getAdapter() != null) {
                    ((BaseAdapter) ((HeaderViewListAdapter) drugstoneLv.getAdapter())
                            .getWrappedAdapter()).notifyDataSetChanged();
                }
            }
            // Does nothing when no location has arrived yet, because beginSearchPoi returns early
            // on null.
            beginSearchPoi(myselfLocatoin);
        } else {
            isFirstShow = false;
        }
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // The location client is stopped and its listener removed before the search objects are
        // destroyed, so no further callbacks reach this activity.
        mLocClient.unRegisterLocationListener(myListener);
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        super.onDestroy();
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果",
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, result.getName() + ": " + result.getAddress(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // Dismissed before any branching, so every answer, found or not, ends the loading dialog.
        UtilService.dismissLoadingDialog(progressDialog);
        // A missing result or RESULT_NOT_FOUND hides the list and shows the empty-state container
        // instead.
        if (result == null
                || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            drugstoneLv.setVisibility(View.GONE);
            noMatchingContainer.setVisibility(View.VISIBLE);
            Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG)
                    .show();
            refreshComplete();
            return;
        }
        noMatchingContainer.setVisibility(View.GONE);
        Log.i("lwt", "DrugstoneListActivity onGetPoiResult result.getCurrentPageCapacity()=" + result.getCurrentPageCapacity());
        // Other error codes keep the current list and only show a toast.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Refreshed with every page, and read by the pull-up listener to decide whether
            // another page exists.
            totalPageIndex = result.getTotalPageNum();
            getStoneList(result);
        } else {
            UtilService.showToast(this, R.string.drugstone_not_exist);
            refreshComplete();
        }
    }

    private void getStoneList(PoiResult result) {
        if (result == null || result.getCurrentPageCapacity() < 1
                || myselfLocatoin == null) {
            return;
        }

        LatLng myLocalLL = new LatLng(myselfLocatoin.getLatitude(),
                myselfLocatoin.getLongitude());

        // Entries are appended to dataList rather than replacing it, so pages build up. Only
        // onResume clears the list.
        for (PoiInfo poiInfo : result.getAllPoi()) {

            UtilService.showLog("DrugstoneListActivity", "getStoneList",
                    "name=" + poiInfo.name);
            UtilService.showLog("DrugstoneListActivity", "getStoneList",
                    "poiInfo.phoneNum=" + poiInfo.phoneNum);
            UtilService.showLog("DrugstoneListActivity", "getStoneList",
                    "poiInfo.address=" + poiInfo.address);

            DrugstoneBean bean = new DrugstoneBean();
            bean.setName(poiInfo.name);
            bean.setPhone(poiInfo.phoneNum);
            bean.setAddress(poiInfo.address);
            LatLng stoneLL = poiInfo.location;
            // Position and distance are left unset for a POI without a location.
            if (stoneLL != null) {
                bean.setLatitude(stoneLL.latitude);
                bean.setLongtude(stoneLL.longitude);
                // Straight-line distance from the stored first fix to the POI, computed with
                // DistanceUtil.
                double distance = DistanceUtil
                        .getDistance(myLocalLL, stoneLL);
                bean.setDistance(distance);
            }
            dataList.add(bean);
        }
        // A new adapter over the same growing dataList is bound for each page. This resets the
        // scroll position, which lvPosition restores below.
        DrugstonelistAdapter adapter = new DrugstonelistAdapter(
                this, dataList);
        drugstoneLv.setDivider(getResources().getDrawable(
                R.drawable.split_line_hrizontal));
        drugstoneLv.setBackgroundResource(R.color.white);
        drugstoneLv.setAdapter(adapter);

        drugstoneLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(DrugstoneListActivity.this,
                        LocationStoneActivity.class);
                Bundle bundle = new Bundle();
                // The list view's adapter is wrapped in a HeaderViewListAdapter, as onResume's
                // cast shows, so row positions are offset by one. The clamp maps positions 0 and 1
                // to item 0. For example, position 3 opens dataList item 2.
                int index = position - 1;
                bundle.putSerializable("info",
                        dataList.get(index <= 0 ? 0 : index));
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        // Restores the row seen before rebinding, as long as it lies within the list. For example,
        // lvPosition 12 with 30 entries selects 13. It is then reset to 0 so a later rebind
        // without scrolling does not jump.
        if (dataList.size() > lvPosition + 1) {
            drugstoneLv.setSelection(lvPosition + 1);
            lvPosition = 0;
        }

        refreshComplete();

    }

    private void refreshComplete() {
        // Posts to the UI thread so the list is updated on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drugstoneLv.onPullupRefreshComplete();
            }
        });
    }

    /**
     * 定位监听
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only the first non-null fix is used. Later updates are ignored, so both the search
            // centre and the distances stay at that first position.
            if (location != null && isFirstLoc) {
                beginSearchPoi(location);
                isFirstLoc = false;
                myselfLocatoin = location;
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

}
