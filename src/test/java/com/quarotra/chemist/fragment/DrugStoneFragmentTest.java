/*
 * Robolectric tests for the pharmacy tab of the main screen. Each test sets up the guide screen,
 * then the main screen, and taps the pharmacy bottom button. It then checks the rows, the empty
 * view, paging, the reload on resume and the call button of the RefreshListView. The place the app
 * sees comes from two location system properties, which are set before showTab and cleared after
 * every test. The helpers build raw MotionEvents and drain the main looper, so posted work has run
 * before the assertions read the list.
 */
package com.quarotra.chemist.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrorix.android.view.RefreshListView;
import com.quarotra.chemist.R;
import com.quarotra.chemist.activity.GlobalActivity;
import com.quarotra.chemist.activity.GuideActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrugStoneFragmentTest {

	/**
	 * Kept so a test can drive the lifecycle later, as comingBackReloadsTheFirstPage does with
	 * pause and resume.
	 */
	private ActivityController<GlobalActivity> controller;
	private GlobalActivity activity;

	@After
	public void clearPlace() {
		// System properties are JVM-wide and outlive a test, so without this a later test would
		// inherit the previous place.
		System.clearProperty("baidu.location.lat");
		System.clearProperty("baidu.location.lng");
	}

	/** Starts the main screen (after the guide copied the database), taps 药店 and lets the fix and the search come in. */
	private RefreshListView showTab() {
		Robolectric.buildActivity(GuideActivity.class).setup();
		controller = Robolectric.buildActivity(GlobalActivity.class).setup();
		activity = controller.get();
		// Runs the tasks queued on the main looper during setup, so the screen has settled before
		// the tab is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.bottom_btn_drugstone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (RefreshListView) activity.findViewById(R.id.stone_lv);
	}

	/** The row of the index-th pharmacy (the list's first row is its pull-down header). */
	private static View row(RefreshListView lv, int index) {
		// getView is called with a null convertView, so each call inflates a fresh row whether or
		// not it is on screen.
		return lv.getAdapter().getView(index + 1, null, lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsPharmaciesNearTheSetPlaceInMetres() {
		System.setProperty("baidu.location.lat", "30.278");
		System.setProperty("baidu.location.lng", "120.17");
		RefreshListView lv = showTab();
		// The adapter count includes the header row and one more row, so 17 adapter rows mean 15
		// pharmacies.
		assertEquals(15, lv.getAdapter().getCount() - 2);
		assertEquals("1.康宁大药房", text(row(lv, 0), R.id.title));
		assertEquals("159m", text(row(lv, 0), R.id.distance));
		assertEquals("0571-85102231", text(row(lv, 0), R.id.phone));
		assertEquals("3.百姓平价药房", text(row(lv, 2), R.id.title));
		assertEquals(activity.getString(R.string.no_phone), text(row(lv, 2), R.id.phone));
		assertEquals(View.GONE, activity.findViewById(R.id.no_matching_container).getVisibility());
	}

	@Test
	public void placeWithNoPharmacyNearShowsTheEmptyView() {
		System.setProperty("baidu.location.lat", "39.915");
		System.setProperty("baidu.location.lng", "116.404");
		RefreshListView lv = showTab();
		// With no results the list itself is hidden and the no-match container is shown instead.
		assertEquals(View.GONE, lv.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_matching_container).getVisibility());
		assertEquals("未找到结果", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullingUpLoadsTheNextPageThenSaysThereIsNoMore() {
		RefreshListView lv = showTab();
		pullUp(lv);
		// A pull-up adds two rows, from 15 to 17. Pharmacy index 16 is the 17th, and its title
		// starts with that number.
		assertEquals(17, lv.getAdapter().getCount() - 2);
		assertEquals("17.保元药房", text(row(lv, 16), R.id.title));
		pullUp(lv);
		assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());
		// A pull with nothing further only raises a toast: the count stays at 17 and, unlike an
		// empty first page, the list stays visible.
		assertEquals(17, lv.getAdapter().getCount() - 2);
		assertEquals(View.VISIBLE, lv.getVisibility());
	}

	@Test
	public void comingBackReloadsTheFirstPage() {
		RefreshListView lv = showTab();
		pullUp(lv);
		controller.pause().resume();
		// the user touches the list before the new answer comes in
		touchBottom(lv);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15, lv.getAdapter().getCount() - 2);
		assertEquals("1.康宁大药房", text(row(lv, 0), R.id.title));
	}

	/** A tap near the bottom of the list. */
	public static void touchBottom(View lv) {
		touch(lv, MotionEvent.ACTION_DOWN, lv.getHeight() - 10);
		touch(lv, MotionEvent.ACTION_UP, lv.getHeight() - 10);
	}

	/** Scrolls to the end and drags the footer up far enough to release it. */
	public static void pullUp(RefreshListView lv) {
		// Selecting the last adapter position scrolls to the end. The idle lets layout run, so
		// getChildAt below sees the scrolled children.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// For example, a last child 100 px high gives 100 * 3 + 300 = 600 px of upward drag.
		int reach = lv.getChildAt(lv.getChildCount() - 1).getHeight() * 3 + 300;
		float y = lv.getHeight() - 10;
		touch(lv, MotionEvent.ACTION_DOWN, y);
		// The drag is fed as a zero-distance move, then a 30 px step, then the full reach, and it
		// ends with UP at the same point.
		touch(lv, MotionEvent.ACTION_MOVE, y);
		touch(lv, MotionEvent.ACTION_MOVE, y - 30);
		touch(lv, MotionEvent.ACTION_MOVE, y - reach);
		touch(lv, MotionEvent.ACTION_UP, y - reach);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same, x is fixed at 100 and metaState is 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
		view.dispatchTouchEvent(event);
		// The event goes back to the pool once dispatched and must not be touched afterwards.
		event.recycle();
	}

	@Test
	public void callButtonDialsThePhoneOrSaysThereIsNone() {
		RefreshListView lv = showTab();
		row(lv, 0).findViewById(R.id.call_tv).performClick();
		// getNextStartedActivity removes the intent it returns, so the null check at the end
		// proves the second tap started nothing.
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-85102231", dial.getData().toString());
		row(lv, 2).findViewById(R.id.call_tv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.no_phone), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
