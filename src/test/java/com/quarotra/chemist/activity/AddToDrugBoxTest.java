package com.quarotra.chemist.activity;

import static com.quarotra.chemist.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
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
import com.quarotra.chemist.util.DownloadDataService;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.PassParam;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddToDrugBoxTest {

	@Before
	public void setUp() {
		TestSupport.firstStart();
		Mycontants.currentPersonId = null;
	}

	private static JSONObject drugId(String id) throws Exception {
		return new JSONObject().put("drugId", id).put("_spring_security_rfrom", "m");
	}

	/** The details screen of a product, opened with what the app downloads for it. */
	private static DrugInfoActivity details(String id, String name) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		JSONObject param = drugId(id);
		Intent intent = new Intent(app, DrugInfoActivity.class);
		intent.putExtra(PassParam.DrugInfoParam.DRUGID.getName(), id);
		intent.putExtra(PassParam.DrugInfoParam.DRUGNAME.getName(), name);
		intent.putExtra(PassParam.DrugInfoParam.DRUGINFO.getName(),
				TestSupport.answer(h -> new DownloadDataService(app, h).searchDrugInfo(param)));
		return Robolectric.buildActivity(DrugInfoActivity.class, intent).setup().get();
	}

	/** Presses the add button; the fly-to-box animation runs its course as the looper idles. */
	private static void add(DrugInfoActivity activity) {
		activity.findViewById(R.id.input_shopping_car).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TextView badge(android.app.Activity activity) {
		return (TextView) activity.findViewById(R.id.title_right_num);
	}

	private static boolean badgeShows(android.app.Activity activity, String count) {
		return badge(activity).getVisibility() == View.VISIBLE && count.equals(badge(activity).getText().toString());
	}

	private static void assertSuccessDialogCame() {
		Dialog latest = ShadowDialog.getLatestDialog();
		assertNotNull(latest.findViewById(R.id.dialog_view));
	}

	@Test
	public void loggedInAddWithoutConflictGoesIntoTheMembersBoxAndRaisesTheBadge() throws Exception {
		ChemistState.Person p = TestSupport.newAccount("吴九", "");
		DrugInfoActivity activity = details("1001", "藿香正气胶囊（南山）");
		assertEquals(View.GONE, badge(activity).getVisibility());
		add(activity);
		waitFor(() -> Integer.valueOf(1).equals(p.box.get(1001)) && badgeShows(activity, "1"));
		assertSuccessDialogCame();
		assertFalse(DrugInfoActivity.isAddingDrugs);
	}

	@Test
	public void conflictShowsTheReportFirstCancelAddsNothingAndOkAdds() throws Exception {
		ChemistState.Person p = TestSupport.newAccount("郑十", "青霉素过敏");
		DrugInfoActivity activity = details("601", "阿莫西林胶囊（天和）");
		add(activity);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.reminder_tv) != null);
		Dialog report = ShadowDialog.getLatestDialog();
		assertTrue(report.isShowing());
		assertEquals("阿莫西林胶囊（天和）（郑十）：青霉素过敏者禁用。",
				((TextView) report.findViewById(R.id.reminder_tv)).getText().toString());
		report.findViewById(R.id.cancel_btn).performClick();
		assertFalse(report.isShowing());
		assertFalse(DrugInfoActivity.isAddingDrugs);
		assertTrue(p.box.isEmpty());

		add(activity);
		waitFor(() -> ShadowDialog.getLatestDialog() != report
				&& ShadowDialog.getLatestDialog().findViewById(R.id.reminder_tv) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		waitFor(() -> Integer.valueOf(1).equals(p.box.get(601)) && badgeShows(activity, "1"));
	}

	/** How many rows shopping_car_table holds for the drug, and its count. */
	private static String[] localRow(String id) {
		try (SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
				Cursor c = db.rawQuery("select count(*), max(drugCount) from shopping_car_table where drugID = ?",
						new String[] { id })) {
			c.moveToFirst();
			return new String[] { c.getString(0), c.getString(1) };
		}
	}

	@Test
	public void withoutAccountTwoAddsMakeOneLocalRowOfTwoAndTheCapIs999() throws Exception {
		DrugInfoActivity activity = details("1001", "藿香正气胶囊（南山）");
		add(activity);
		add(activity);
		assertEquals("1", localRow("1001")[0]);
		assertEquals("2", localRow("1001")[1]);
		assertTrue(badgeShows(activity, "2"));

		try (SQLiteDatabase db = new DatabaseHelper(activity).getWritableDatabase()) {
			db.execSQL("update shopping_car_table set drugCount = '999'");
		}
		add(activity);
		assertEquals(activity.getString(R.string.single_num_reminder), ShadowToast.getTextOfLatestToast());
		assertEquals("999", localRow("1001")[1]);
	}

	@Test
	public void makersBuyButtonAddsToTheMembersBox() throws Exception {
		ChemistState.Person p = TestSupport.newAccount("冯一", "");
		Application app = RuntimeEnvironment.getApplication();
		JSONObject param = drugId("12");
		Intent intent = new Intent(app, DrugMfrsActivity.class);
		intent.putExtra(Mycontants.PASSEDDRUGNAME, "氯雷他定");
		intent.putExtra(Mycontants.passResult,
				TestSupport.answer(h -> new DownloadDataService(app, h).searchDrugsMader(param, 1)));
		DrugMfrsActivity activity = Robolectric.buildActivity(DrugMfrsActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) activity.findViewById(R.id.drug_mfrs_list);
		lv.getChildAt(1).findViewById(R.id.buy_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> Integer.valueOf(1).equals(p.box.get(1202)) && badgeShows(activity, "1"));
		assertSuccessDialogCame();
		assertFalse(DrugMfrsAdapter.isAddingDrugs);
	}
}
