/*
 * Robolectric tests for the nearby-pharmacy list and the map screen that each entry opens.
 * startList builds the list and idles the main looper so the first page is in place. The adapter
 * holds one row before the first pharmacy and two extra rows in all, which is why positions are
 * index + 1 and counts are getCount() - 2. Paging is driven through the pull and touch helpers of
 * DrugStoneFragmentTest. Map tests check the shown details, the location marker and the walking
 * route overlay, and that go starts navigation only after a location fix.
 */
package com.quarotra.chemist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Polyline;
import com.dalrorix.android.view.RefreshListView;
import com.quarotra.chemist.BNavigatorActivity;
import com.quarotra.chemist.R;
import com.quarotra.chemist.fragment.DrugStoneFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrugstoneListActivityTest {

	/**
	 * Runs every task queued on the main looper, such as list updates posted after a load.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ActivityController<DrugstoneListActivity> startList() {
		ActivityController<DrugstoneListActivity> controller =
				Robolectric.buildActivity(DrugstoneListActivity.class).setup();
		idle();
		return controller;
	}

	private static RefreshListView list(DrugstoneListActivity activity) {
		return (RefreshListView) activity.findViewById(R.id.stone_lv);
	}

	/**
	 * Shifts past the leading row, so index 0 is the first pharmacy.
	 */
	private static String title(RefreshListView lv, int index) {
		View row = lv.getAdapter().getView(index + 1, null, lv);
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the index-th pharmacy and opens the map screen it asks for. */
	private static LocationStoneActivity openPharmacy(DrugstoneListActivity activity, int index) {
		RefreshListView lv = list(activity);
		// Passes the shifted position both as the position and as the id.
		lv.performItemClick(lv.getAdapter().getView(index + 1, null, lv), index + 1, index + 1);
		// The map screen is started inside the click handling, so the intent is read without
		// waiting.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LocationStoneActivity.class.getName(), intent.getComponent().getClassName());
		LocationStoneActivity map = Robolectric.buildActivity(LocationStoneActivity.class, intent).setup().get();
		idle();
		return map;
	}

	@Test
	public void listScreenOnItsOwnListsTheNearbyPharmacies() {
		DrugstoneListActivity activity = startList().get();
		RefreshListView lv = list(activity);
		// The first page holds 15 pharmacies once the two extra rows are taken off.
		assertEquals(15, lv.getAdapter().getCount() - 2);
		assertEquals("1.康宁大药房", title(lv, 0));
		assertEquals("15.寿康药房", title(lv, 14));
		assertEquals(View.GONE, activity.findViewById(R.id.no_matching_container).getVisibility());
	}

	@Test
	public void comingBackReloadsTheFirstPageOnly() {
		ActivityController<DrugstoneListActivity> controller = startList();
		RefreshListView lv = list(controller.get());
		// Pausing and resuming makes the screen reload the list.
		controller.pause().resume();
		// the user touches the list before the new answer comes in
		DrugStoneFragmentTest.touchBottom(lv);
		idle();
		// The list still holds 15 and still starts at entry 1: the reload replaced the first page
		// instead of appending to it, and the touch at the bottom added no second page.
		assertEquals(15, lv.getAdapter().getCount() - 2);
		assertEquals("1.康宁大药房", title(lv, 0));
	}

	@Test
	public void pullingUpPastTheLastPageKeepsTheList() {
		RefreshListView lv = list(startList().get());
		DrugStoneFragmentTest.pullUp(lv);
		// One pull adds the next page: 15 + 2 = 17.
		assertEquals(17, lv.getAdapter().getCount() - 2);
		DrugStoneFragmentTest.pullUp(lv);
		// A pull past the last page only shows a toast; the count stays at 17 and the list stays
		// visible.
		assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(17, lv.getAdapter().getCount() - 2);
		assertEquals(View.VISIBLE, lv.getVisibility());
	}

	@Test
	public void pharmacyOpensItsMapWithTheWalkingRouteAndGoNavigates() {
		LocationStoneActivity map = openPharmacy(startList().get(), 0);
		assertEquals("康宁大药房", text(map, R.id.stone_name));
		assertEquals("0571-85102231", text(map, R.id.stone_phone));
		assertEquals("杭州市下城区体育场路218号", text(map, R.id.stone_address));
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// The location marker's latitude matches the first point of the route checked below.
		assertEquals(30.278, baiduMap.locationData.latitude, 1e-9);
		// The only overlay is the route polyline, which is checked point by point below.
		assertEquals(1, baiduMap.overlays.size());
		Polyline route = (Polyline) baiduMap.overlays.get(0);
		assertEquals(30.278, route.points.get(0).latitude, 1e-9);
		assertEquals(120.17, route.points.get(0).longitude, 1e-9);
		assertEquals(30.279102, route.points.get(1).latitude, 1e-9);
		assertEquals(120.171071, route.points.get(1).longitude, 1e-9);

		map.findViewById(R.id.go_btn).performClick();
		idle();
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(BNavigatorActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<BNavigatorActivity> navigator =
				Robolectric.buildActivity(BNavigatorActivity.class, intent).setup();
		// The navigator's content is a single TextView whose text names the destination.
		ViewGroup content = (ViewGroup) navigator.get().findViewById(android.R.id.content);
		String shown = ((TextView) content.getChildAt(0)).getText().toString();
		assertTrue(shown, shown.contains("到康宁大药房"));
		// Pressing back in navigation finishes the navigator.
		navigator.get().onBackPressed();
		assertTrue(navigator.get().isFinishing());
	}

	@Test
	public void pharmacyWithoutPhoneShowsNoPhoneRowOnItsMap() {
		LocationStoneActivity map = openPharmacy(startList().get(), 2);
		assertEquals("百姓平价药房", text(map, R.id.stone_name));
		// The third pharmacy has no phone, so its phone row is hidden rather than left blank.
		assertEquals(View.GONE, map.findViewById(R.id.stone_phone).getVisibility());
	}

	@Test
	public void goBeforeTheFirstFixDoesNotNavigate() {
		DrugstoneListActivity list = startList().get();
		RefreshListView lv = list(list);
		// Position 1 is the first pharmacy, given the leading row.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		// 地图页刚建好，第一次定位还在路上就点“去这里”
		ActivityController<LocationStoneActivity> map =
				Robolectric.buildActivity(LocationStoneActivity.class, shadowOf(list).getNextStartedActivity()).create();
		map.get().findViewById(R.id.go_btn).performClick();
		idle();
		// No started intent means that go did nothing without a fix.
		assertNull(shadowOf(map.get()).getNextStartedActivity());
	}
}
