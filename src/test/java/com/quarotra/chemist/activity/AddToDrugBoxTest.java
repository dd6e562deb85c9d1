/*
 * Checks adding a drug to the box from the details and makers screens, starting each test from a
 * fresh first start. The screens are reached as a user reaches them: a search for a member, a tap
 * on a result row, then a tap on a maker. With an account, the add goes to the server, and the
 * test reads the member's box map there. A conflict first shows a report whose cancel adds
 * nothing. Without an account, the add goes to the local shopping_car_table, where repeated adds
 * raise one row's count up to 999.
 */
package com.quarotra.chemist.activity;

import static com.quarotra.chemist.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.TestSupport;
import com.quarotra.chemist.adapter.DrugMfrsAdapter;
import com.quarotra.chemist.db.DatabaseHelper;
import com.quarotra.chemist.server.ChemistState;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.SharedPrefenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddToDrugBoxTest {

	@Before
	public void setUp() {
		TestSupport.firstStart();
		// The current member is a static field, so it is cleared here to keep one test's choice
		// out of the next.
		Mycontants.currentPersonId = null;
	}

	/** The makers screen of the drug in that row of the search's first group, opened by tapping the row. */
	private static DrugMfrsActivity makers(SearchRsultActivity results, int row) {
		ListView lv = (ListView) TestSupport.group(results, 0).findViewById(R.id.drug_lv);
		return DrugMfrsActivityTest.open(results, lv, row, DrugMfrsActivity.class);
	}

	/** The details screen of the drug's first maker, opened from the makers screen as the app does. */
	private static DrugInfoActivity details(SearchRsultActivity results, int row) {
		DrugMfrsActivity makers = makers(results, row);
		return DrugMfrsActivityTest.open(makers, DrugMfrsActivityTest.makers(makers), 0, DrugInfoActivity.class);
	}

	/** The result screen of a search for the account's member. */
	private static SearchRsultActivity search(ChemistState.Person member, String symptom) {
		return TestSupport.search(TestSupport.choose(SharedPrefenceUtil.getPersonAccount(RuntimeEnvironment.getApplication()),
				member.id), symptom);
	}

	/** Presses the add button; the fly-to-box animation runs its course as the looper idles. */
	private static void add(DrugInfoActivity activity) {
		activity.findViewById(R.id.input_shopping_car).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TextView badge(android.app.Activity activity) {
		return (TextView) activity.findViewById(R.id.title_right_num);
	}

	/**
	 * True only when the badge is both visible and shows exactly that count.
	 */
	private static boolean badgeShows(android.app.Activity activity, String count) {
		return badge(activity).getVisibility() == View.VISIBLE && count.equals(badge(activity).getText().toString());
	}

	private static void assertSuccessDialogCame() {
		Dialog latest = ShadowDialog.getLatestDialog();
		// The success dialog is recognised by its dialog_view child, whereas the conflict report
		// is found by reminder_tv.
		assertNotNull(latest.findViewById(R.id.dialog_view));
	}

	@Test
	public void loggedInAddWithoutConflictGoesIntoTheMembersBoxAndRaisesTheBadge() {
		ChemistState.Person p = TestSupport.newAccount("吴九", "");
		// 恶心：藿香正气胶囊，其唯一厂家南山
		DrugInfoActivity activity = details(search(p, "恶心"), 0);
		assertEquals(View.GONE, badge(activity).getVisibility());
		add(activity);
		// The server call is asynchronous, so the test waits until the box holds one unit of the
		// maker's drug and the badge shows 1.
		waitFor(() -> Integer.valueOf(1).equals(p.box.get(1001)) && badgeShows(activity, "1"));
		assertSuccessDialogCame();
		assertFalse(DrugInfoActivity.isAddingDrugs);
	}

	@Test
	public void conflictShowsTheReportFirstCancelAddsNothingAndOkAdds() {
		ChemistState.Person p = TestSupport.newAccount("郑十", "");
		// Putting a drug into the box beforehand that clashes with the first result makes the add
		// produce a conflict report.
		p.box.put(302, 1);
		// 发热：对乙酰氨基酚在先，其第一个厂家康宁
		DrugInfoActivity activity = details(search(p, "发热"), 0);
		add(activity);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.reminder_tv) != null);
		Dialog report = ShadowDialog.getLatestDialog();
		assertTrue(report.isShowing());
		assertEquals("对乙酰氨基酚片（康宁）（郑十）：与药箱中的复方氨酚烷胺胶囊（康宁）合用：两药均含对乙酰氨基酚，合用易致过量而损伤肝脏。",
				((TextView) report.findViewById(R.id.reminder_tv)).getText().toString());
		report.findViewById(R.id.cancel_btn).performClick();
		assertFalse(report.isShowing());
		assertFalse(DrugInfoActivity.isAddingDrugs);
		assertEquals("[302]", p.box.keySet().toString());

		add(activity);
		// The second add must open a new report, so the wait also requires a dialog other than the
		// cancelled one.
		waitFor(() -> ShadowDialog.getLatestDialog() != report
				&& ShadowDialog.getLatestDialog().findViewById(R.id.reminder_tv) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		// Confirming adds the drug, so the box now holds two drugs and the badge shows 2.
		waitFor(() -> Integer.valueOf(1).equals(p.box.get(101)) && badgeShows(activity, "2"));
	}

	/** How many rows shopping_car_table holds for the drug, and its count. */
	private static String[] localRow(String id) {
		// count(*) checks that repeated adds reuse one row, and max(drugCount) gives that row's
		// count.
		try (SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
				Cursor c = db.rawQuery("select count(*), max(drugCount) from shopping_car_table where drugID = ?",
						new String[] { id })) {
			c.moveToFirst();
			return new String[] { c.getString(0), c.getString(1) };
		}
	}

	@Test
	public void withoutAccountTwoAddsMakeOneLocalRowOfTwoAndTheCapIs999() {
		SearchRsultActivity results = TestSupport.searchForZhangSan("恶心");
		// 没有账号：登录信息像 cleanCurrentCount 那样清掉，药品存进本地表
		SharedPrefenceUtil.cleanCurrentCount(results);
		DrugInfoActivity activity = details(results, 0);
		add(activity);
		add(activity);
		// Both adds are checked as soon as the looper idles, with no waitFor: they make one row
		// with a count of 2, not two rows.
		assertEquals("1", localRow("1001")[0]);
		assertEquals("2", localRow("1001")[1]);
		assertTrue(badgeShows(activity, "2"));

		try (SQLiteDatabase db = new DatabaseHelper(activity).getWritableDatabase()) {
			// Setting the count straight to the cap makes the next add show the reminder toast and
			// leave the count at 999.
			db.execSQL("update shopping_car_table set drugCount = '999'");
		}
		add(activity);
		assertEquals(activity.getString(R.string.single_num_reminder), ShadowToast.getTextOfLatestToast());
		assertEquals("999", localRow("1001")[1]);
	}

	@Test
	public void makersBuyButtonAddsToTheMembersBox() {
		ChemistState.Person p = TestSupport.newAccount("冯一", "");
		// 瘙痒：氯雷他定在先，其第二个厂家瑞生
		DrugMfrsActivity activity = makers(search(p, "瘙痒"), 0);
		ListView lv = (ListView) activity.findViewById(R.id.drug_mfrs_list);
		// Row 1's own buy button adds the drug directly from the makers list, without opening the
		// details screen.
		lv.getChildAt(1).findViewById(R.id.buy_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> Integer.valueOf(1).equals(p.box.get(1202)) && badgeShows(activity, "1"));
		assertSuccessDialogCame();
		assertFalse(DrugMfrsAdapter.isAddingDrugs);
	}

	@Test
	public void detailsWithoutADrugAddNothingAndReleaseTheirReceiverWhenClosed() {
		SharedPrefenceUtil.cleanCurrentCount(RuntimeEnvironment.getApplication());
		// Built without an intent, the details screen has no drug, so the add does nothing and the
		// adding flag stays false.
		ActivityController<DrugInfoActivity> controller = Robolectric.buildActivity(DrugInfoActivity.class).setup();
		add(controller.get());
		assertFalse(DrugInfoActivity.isAddingDrugs);
		controller.pause().stop().destroy();
		// Any receiver left after destroy whose class name starts with the details screen's name
		// fails the test, nested and anonymous classes included.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(w.getBroadcastReceiver().getClass().getName().startsWith(DrugInfoActivity.class.getName()));
		}
	}
}
