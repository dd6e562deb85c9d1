/*
 * Robolectric tests for the main screen's bottom tabs, cart badge and back key. start runs the
 * guide so the bundled database exists, builds the main screen and idles the looper.
 * assertSelected checks all four tabs, so exactly the chosen one must look selected. The badge
 * tests add drugs either to the local shopping-car table or to the logged-in person's box on the
 * server. They then pause and resume the screen to make it count again.
 */
package com.quarotra.chemist.activity;

import static com.quarotra.chemist.TestSupport.server;
import static com.quarotra.chemist.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.TestSupport;
import com.quarotra.chemist.db.DatabaseHelper;
import com.quarotra.chemist.fragment.DrugStoneFragment;
import com.quarotra.chemist.fragment.HomeFragment;
import com.quarotra.chemist.manager.RelateManager;
import com.quarotra.chemist.tables.ShoppingCarTable;
import com.quarotra.chemist.util.Mycontants;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GlobalActivityTest {

	@Before
	public void startFresh() {
		// 静态量跨测试保留：别的页面可能留下"去药箱"的请求或上一个账号的成员
		Mycontants.toDrugbox = false;
		// A fresh list drops members left by earlier tests.
		RelateManager.userList = new ArrayList<>();
	}

	/** The guide copies the bundled database on first start; then the main screen opens. */
	private ActivityController<GlobalActivity> start() {
		Robolectric.buildActivity(GuideActivity.class).setup();
		ActivityController<GlobalActivity> controller = Robolectric.buildActivity(GlobalActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * The chosen tab must show main_color text and its selected icon, and the other tabs
	 * bottom_text_unselect and their normal icon. Compound drawable 1 is the icon above the text.
	 */
	private static void assertSelected(GlobalActivity activity, int selectedId) {
		int[] ids = { R.id.bottom_btn_drug, R.id.bottom_btn_drugbox, R.id.bottom_btn_drugstone, R.id.bottom_btn_user };
		int[] normal = { R.drawable.bottom_drugs_normal, R.drawable.bottom_drugbox_normal, R.drawable.bottom_more_normal,
				R.drawable.bottom_user_normal };
		int[] selected = { R.drawable.bottom_drugs_selected, R.drawable.bottom_drugbox_selected,
				R.drawable.bottom_more_selected, R.drawable.bottom_user_selected };
		for (int i = 0; i < ids.length; i++) {
			TextView tab = (TextView) activity.findViewById(ids[i]);
			boolean on = ids[i] == selectedId;
			assertEquals(activity.getResources().getColor(on ? R.color.main_color : R.color.bottom_text_unselect),
					tab.getCurrentTextColor());
			assertEquals(on ? selected[i] : normal[i], shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId());
		}
	}

	private static Fragment fragment(GlobalActivity activity, String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void opensOnTheHomeTabAndEachTabShowsItsFragmentAndLook() {
		GlobalActivity activity = start().get();
		assertTrue(fragment(activity, "homeFragment") instanceof HomeFragment);
		assertTrue(fragment(activity, "homeFragment").isVisible());
		assertEquals("感冒发热", ((TextView) activity.findViewById(R.id.title1).findViewById(R.id.symptom_title_name)).getText()
				.toString());
		assertSelected(activity, R.id.bottom_btn_drug);

		activity.findViewById(R.id.bottom_btn_drugstone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fragment(activity, "drugStoneFragment") instanceof DrugStoneFragment);
		assertTrue(fragment(activity, "drugStoneFragment").isVisible());
		assertFalse(fragment(activity, "homeFragment").isVisible());
		assertSelected(activity, R.id.bottom_btn_drugstone);

		activity.findViewById(R.id.bottom_btn_drug).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fragment(activity, "homeFragment").isVisible());
		// Going back to home removes the pharmacy fragment entirely instead of hiding it.
		assertEquals(null, fragment(activity, "drugStoneFragment"));
		assertSelected(activity, R.id.bottom_btn_drug);
	}

	@Test
	public void badgeCountsTheLocalDrugsWhenNotLoggedIn() {
		ActivityController<GlobalActivity> controller = start();
		TextView badge = (TextView) controller.get().findViewById(R.id.bottom_guide_num);
		// With the local table empty, the badge is hidden.
		assertEquals(View.GONE, badge.getVisibility());

		addLocalDrug(controller.get(), "101", "3");
		addLocalDrug(controller.get(), "201", "4");
		// The badge is counted again on resume, so pausing and resuming picks up the rows just
		// inserted.
		controller.pause().resume();
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Counts are summed across rows: 3 + 4 = 7.
		assertEquals("7", badge.getText().toString());

		addLocalDrug(controller.get(), "301", "93");
		controller.pause().resume();
		// 7 + 93 = 100, which is above 99, so the badge shows 99+.
		assertEquals("99+", badge.getText().toString());
	}

	/**
	 * Writes a row straight into the local shopping-car table without going through any screen;
	 * the count is stored as text.
	 */
	private static void addLocalDrug(GlobalActivity activity, String drugId, String count) {
		ContentValues values = new ContentValues();
		values.put(ShoppingCarTable.drugID, drugId);
		values.put(ShoppingCarTable.drugCount, count);
		new DatabaseHelper(activity).getWritableDatabase().insert(ShoppingCarTable.TABLE_NAME, null, values);
	}

	@Test
	public void badgeShowsTheServersCountWhenLoggedIn() {
		// account[1] is the key under which the server state holds the new person.
		String[] account = TestSupport.register("赵六", "");
		server().state().person(account[1]).box.put(101, 2);
		server().state().person(account[1]).box.put(601, 5);
		ActivityController<GlobalActivity> controller = start();
		TextView badge = (TextView) controller.get().findViewById(R.id.bottom_guide_num);
		// When logged in, the count comes from the server asynchronously, so the test polls for 2
		// + 5 = 7.
		waitFor(() -> "7".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());

		// 7 + 93 = 100, shown as 99+ after the next resume.
		server().state().person(account[1]).box.put(1301, 93);
		controller.pause().resume();
		waitFor(() -> "99+".equals(badge.getText().toString()));

		// 已登录时只算服务器上的数量，本地表的不计
		addLocalDrug(controller.get(), "201", "3");
		// With the server box empty, the badge must hide even though the local table holds 3.
		server().state().person(account[1]).box.clear();
		controller.pause().resume();
		waitFor(() -> badge.getVisibility() == View.GONE);
	}

	@Test
	public void backOnceAsksForASecondPress() {
		GlobalActivity activity = start().get();
		// The event goes through dispatchKeyEvent, so the activity's normal key handling is used.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.click_again_exit), ShadowToast.getTextOfLatestToast());
		// One press only warns; the screen stays open.
		assertFalse(activity.isFinishing());
	}
}
