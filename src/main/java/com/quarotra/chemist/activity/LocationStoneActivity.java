/*
 * Shows a drugstore passed in through the "info" extra on a Baidu map and routes the user to it.
 * onCreate binds the views, starts a location client that reports a fix every 1000 ms, creates the
 * route search and fills the store's name, phone and address. MyLocationListenner updates the
 * location layer on each fix. On the first fix only, it centres the map on the user and asks
 * routeSearch for a walking route, which onGetWalkingRouteResult draws. The go button hands the
 * same two points to BaiduNaviManager for driving navigation, which needs that first fix to have
 * arrived.
 */
package com.quarotra.chemist.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.quarotra.chemist.BNavigatorActivity;
import com.quarotra.chemist.BaseActivity;
import com.quarotra.chemist.R;
import com.quarotra.chemist.bean.DrugstoneBean;
import com.quarotra.chemist.util.UtilService;

/**
 * 药房地址地图
 */
public class LocationStoneActivity extends BaseActivity implements OnGetRoutePlanResultListener, View.OnClickListener
{
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	/**
	 * Filled by getPassData from the bean; the end point of both the walking route and the car
	 * navigation.
	 */
	private LatLng drugstonePosition;

	private TextView addressTv;
	private TextView nameTv;
	private TextView phoneTv;
	private TextView goBtn;

	/**
	 * Null until the first location fix; guideByCar returns early while it is null.
	 */
	private BDLocation myselfLocatoin;

	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Limits the camera move and the walking-route request to the first fix, so later fixes every
	 * 1000 ms only move the location dot.
	 */
	boolean isFirstLoc = true;
	/**
	 * 路况路线图管理
	 */
	private RoutePlanSearch routeSearch = null;

	/**
	 * The overlay drawn last, kept so that a later result can remove it before drawing its own.
	 */
	private WalkingRouteOverlay routeOverlay = null;
	boolean useDefaultIcon = false;

	/**
	 * Loaded when the activity is constructed and recycled in onDestroy.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_geo);


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_stone_layout);

		// initViews must run before getPassData, which writes into the text views it looks up.
		initViews();

		initEvents();
		// guideToDrugstone relies on routeSearch and drugstonePosition, both set here in onCreate.
		initRouteManager();
		getPassData();
	}

	@Override
	public void initViews()
	{
		String titleStr = getString(R.string.drugstone_guide);
		UtilService.initTitle(this, titleStr, null, null);

		nameTv = (TextView) findViewById(R.id.stone_name);
		phoneTv = (TextView) findViewById(R.id.stone_phone);
		addressTv = (TextView) findViewById(R.id.stone_address);
		goBtn = (TextView) findViewById(R.id.go_btn);
		goBtn.setOnClickListener(this);
	}

	private void initEvents()
	{
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this); // 声明LocationClient类
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 1000 ms asks for repeated fixes, so onReceiveLocation keeps firing until
		// mLocClient.stop() in onDestroy.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void getPassData()
	{
		// Expects a Serializable DrugstoneBean under "info"; the code has no branch for a missing
		// extra.
		DrugstoneBean bean = (DrugstoneBean) getIntent().getSerializableExtra("info");
		drugstonePosition = new LatLng(bean.getLatitude(), bean.getLongtude());
		nameTv.setText(bean.getName());

		String phoneStr = bean.getPhone();
		// Only an exactly empty phone string hides the row; any other value is shown as it is.
		if ("".equals(phoneStr))
		{
			phoneTv.setVisibility(View.GONE);
		} else
		{
			phoneTv.setText(phoneStr);
		}

		addressTv.setText(bean.getAddress());
	}

	public void initOverlay()
	{

		// Places a draggable marker with the bdA icon at the store position, at z-index 9; the
		// drag listener below has empty callbacks.
		LatLng llA = new LatLng(drugstonePosition.latitude,
				drugstonePosition.longitude);

		OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA)
				.zIndex(9).draggable(true);

		Marker marker1 = (Marker) (mBaiduMap.addOverlay(ooA));

		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener()
		{
			public void onMarkerDrag(Marker marker)
			{
			}

			public void onMarkerDragEnd(Marker marker)
			{
			}

			public void onMarkerDragStart(Marker marker)
			{
			}
		});
	}

	/**
	 * 初始化路线查找
	 */
	private void initRouteManager()
	{
		routeSearch = RoutePlanSearch.newInstance();
		routeSearch.setOnGetRoutePlanResultListener(this);
	}


	private void locationMyself(BDLocation mylocation)
	{
		// Animates to the fix at zoom level 15.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(mylocation.getLatitude(), mylocation.getLongitude()), 15);

		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * 我的定位
	 */
	public class MyLocationListenner implements BDLocationListener
	{

		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
			{
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Runs on every fix, not only the first, so the location dot follows the device.
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc)
			{
				isFirstLoc = false;

				locationMyself(location);

				// 存储我的定位
				myselfLocatoin = location;
				guideToDrugstone();
			}
		}

		public void onReceivePoi(BDLocation poiLocation)
		{
		}
	}

	@Override
	protected void onPause()
	{
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// 退出时销毁定位
		mLocClient.stop();
		// The location client is stopped before the map is torn down, and mMapView is then set to
		// null, which makes the listener's null check drop any fix that still arrives.
		routeSearch.destroy();
		bdA.recycle();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result)
	{
	}


	@Override
	public void onGetTransitRouteResult(TransitRouteResult result)
	{
	}


	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result)
	{
		// A null result shows the toast and returns; a non-null result with an error also shows
		// the toast, but falls through both checks below, so nothing is drawn. For example,
		// RESULT_NOT_FOUND only gives the toast.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
		{
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			if (result == null)
			{
				return;
			}
		}

		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)
		{
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR)
		{
			WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
			if (routeOverlay != null)
			{
				(routeOverlay).removeFromMap();
			}
			routeOverlay = overlay;
			// Only the first route line returned is drawn, and the map zooms to fit it.
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}


	/**
	 * 指导从我的位置到药房位置
	 */
	private void guideToDrugstone()
	{
		PlanNode stNode = PlanNode.withLocation(new LatLng(myselfLocatoin.getLatitude(), myselfLocatoin.getLongitude()));
		PlanNode enNode = PlanNode.withLocation(new LatLng(drugstonePosition.latitude, drugstonePosition.longitude));
		routeSearch.walkingSearch((new WalkingRoutePlanOption())
				.from(stNode).to(enNode));
	}

	/**
	 * 自定义路线图层
	 */
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay
	{

		public MyWalkingRouteOverlay(BaiduMap baiduMap)
		{
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker()
		{
			// useDefaultIcon starts out false, and in that case both markers return null, leaving
			// the choice to WalkingRouteOverlay.
			if (useDefaultIcon)
			{
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_geo);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker()
		{
			if (useDefaultIcon)
			{
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_geo);
			}
			return null;
		}
	}

	private void guideByCar()
	{
		// Before the first fix there is no start point; the button works once it has come.
		if (myselfLocatoin == null)
		{
			return;
		}
		// BNaviPoint takes longitude before latitude; the end point is labelled with the store
		// name shown in nameTv.
		BNaviPoint startPoint = new BNaviPoint(myselfLocatoin.getLongitude(), myselfLocatoin.getLatitude(), "", BNaviPoint.CoordinateType.BD09_MC);
		BNaviPoint endPoint = new BNaviPoint(drugstonePosition.longitude, drugstonePosition.latitude, nameTv.getText().toString(), BNaviPoint.CoordinateType.BD09_MC);

		BaiduNaviManager.getInstance().launchNavigator(
				this,
				startPoint,
				endPoint,
				2,
				true,
				1,
				new BaiduNaviManager.OnStartNavigationListener()
				{
					@Override
					public void onJumpToNavigator(Bundle configParams)
					{
						// The navigator's config bundle is copied into the intent so that
						// BNavigatorActivity receives it.
						Intent intent = new Intent(LocationStoneActivity.this, BNavigatorActivity.class);
						intent.putExtras(configParams);
						startActivity(intent);

					}

					@Override
					public void onJumpToDownloader()
					{

					}
				}
		); // 开始导航
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.go_btn:
				guideByCar();
				break;
		}
	}


}
