/*
 * Robolectric tests of the drug box tab in GlobalActivity: one card per member of the logged-in
 * account with that member's drugs, totals and interaction warnings, plus editing counts,
 * deleting, opening details and saving a check record. Each test seeds the fake server's
 * ChemistState first, where Person.box maps a drug id to its count, and only then opens the screen
 * with openBox. Loads and changes run in the background, so results are polled with waitFor and
 * checked on both the server state and the views.
 */
package com.quarotra.chemist.fragment;

import static com.quarotra.chemist.TestSupport.newAccount;
import static com.quarotra.chemist.TestSupport.server;
import static com.quarotra.chemist.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.TestSupport;
import com.quarotra.chemist.activity.DrugInfoActivity;
import com.quarotra.chemist.activity.DrugstoneListActivity;
import com.quarotra.chemist.activity.GlobalActivity;
import com.quarotra.chemist.activity.GuideActivity;
import com.quarotra.chemist.server.ChemistState;
import com.quarotra.chemist.util.PassParam;
import com.quarotra.chemist.util.SharedPrefenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrugBoxFragmentTest {

	/** Adds a member to the logged-in account and returns it. */
	private static ChemistState.Person addMember(String name) {
		// The account comes from the preferences newAccount filled, so a member can only be added
		// after newAccount.
		String account = SharedPrefenceUtil.getPersonAccount(RuntimeEnvironment.getApplication());
		return server().state().person(TestSupport.addMember(account, name, "", ""));
	}

	/**
	 * Set by openBox; the tests read the tab bar and dialogs through it.
	 */
	private GlobalActivity activity;

	/** The app's first start: the guide screen copies the bundled database. */
	@Before
	public void firstStart() {
		// Runs before each test, so the fake server and the database are ready before the test
		// seeds any box.
		server();
		Robolectric.buildActivity(GuideActivity.class).setup();
	}

	/** Opens the main screen, goes to the drug box tab and waits for the box to come in. */
	private LinearLayout openBox() {
		activity = Robolectric.buildActivity(GlobalActivity.class).setup().get();
		// Opens the drug box tab; idling lets the tab switch run before its content is read.
		activity.findViewById(R.id.bottom_btn_drugbox).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout content = (LinearLayout) activity.findViewById(R.id.content_layout);
		// Loading ends either with cards added or with the content hidden for an empty box, so
		// both end the wait.
		waitFor(() -> content.getChildCount() > 0 || content.getVisibility() == View.GONE);
		return content;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static ListView drugs(LinearLayout content, int card) {
		// Each card is one child of content_layout, in member order, and holds its own drug list.
		return (ListView) content.getChildAt(card).findViewById(R.id.drug_list_lv);
	}

	@Test
	public void showsEachMembersCardWithDrugsTotalsAndWarnings() {
		ChemistState.Person first = newAccount("李四", "");
		ChemistState.Person second = addMember("李小妹");
		first.box.put(101, 2); // 对乙酰氨基酚片（康宁） 6.50
		first.box.put(301, 1); // 复方氨酚烷胺胶囊（天和） 12.00, also holds 对乙酰氨基酚
		second.box.put(1001, 3); // 藿香正气胶囊（南山） 9.90
		LinearLayout content = openBox();
		assertEquals("我的药箱", text(activity.getWindow().getDecorView(), R.id.title_tv));
		assertEquals(2, content.getChildCount());
		assertEquals(View.GONE, activity.findViewById(R.id.noData).getVisibility());
		View card = content.getChildAt(0);
		assertEquals("李四", text(card, R.id.person_name_tv));
		// Only the first card starts expanded; the second shows its totals but hides its drug list
		// and warnings.
		assertEquals(View.VISIBLE, card.findViewById(R.id.content_info_layout).getVisibility());
		ListView lv = drugs(content, 0);
		assertEquals(2, lv.getChildCount());
		assertEquals("对乙酰氨基酚片（康宁）", text(lv.getChildAt(0), R.id.drug_name_tv));
		assertEquals("￥6.50", text(lv.getChildAt(0), R.id.drug_price_tv));
		assertEquals("2", text(lv.getChildAt(0), R.id.drug_count_tv));
		// The warning mark shows because 301 in the same box also holds 对乙酰氨基酚.
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.drug_warning_tv).getVisibility());
		// The first member has 2 + 1 = 3 items, and 2 × 6.50 + 12.00 = 25.00.
		assertEquals("共3件药品，合计：￥", text(card, R.id.total_num_tv));
		assertEquals("25.00", text(card, R.id.total_private_tv2));
		ListView warnings = (ListView) card.findViewById(R.id.warning_lv);
		assertEquals(2, warnings.getAdapter().getCount());
		assertTrue(text(warnings.getChildAt(0), R.id.item_content).startsWith("对乙酰氨基酚片（康宁）（李四）：与药箱中的复方氨酚烷胺胶囊（天和）合用"));
		View other = content.getChildAt(1);
		assertEquals("李小妹", text(other, R.id.person_name_tv));
		assertEquals(View.GONE, other.findViewById(R.id.content_info_layout).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.warning_lv).getVisibility());
		assertEquals("共3件药品，合计：￥", text(other, R.id.total_num_tv));
		// The second member has 3 × 9.90 = 29.70.
		assertEquals("29.70", text(other, R.id.total_private_tv2));
		// The tab badge counts items over all members: 3 + 3 = 6.
		waitFor(() -> "6".equals(text(activity.getWindow().getDecorView(), R.id.bottom_guide_num)));
		// 点标题展开第二张、收起第一张
		other.findViewById(R.id.title_layout).performClick();
		card.findViewById(R.id.title_layout).performClick();
		assertEquals(View.VISIBLE, other.findViewById(R.id.content_info_layout).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.content_info_layout).getVisibility());
	}

	@Test
	public void emptyBoxShowsNoData() {
		newAccount("王五", "");
		LinearLayout content = openBox();
		assertEquals(View.GONE, content.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noData).getVisibility());
	}

	@Test
	public void changingACountAndDeletingChangeTheBoxOnServerAndScreen() {
		ChemistState.Person p = newAccount("赵六", "");
		p.box.put(601, 2);
		p.box.put(1001, 1);
		LinearLayout content = openBox();
		// The first row is 601, and tapping its count opens the count dialog for that drug.
		drugs(content, 0).getChildAt(0).findViewById(R.id.drug_count_tv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("阿莫西林胶囊（天和）", text(dialog.getWindow().getDecorView(), R.id.drug_name_tv));
		dialog.findViewById(R.id.add_btn).performClick();
		dialog.findViewById(R.id.add_btn).performClick();
		dialog.findViewById(R.id.sub_btn).performClick();
		// Starting from 2, two adds and one subtract give 2 + 1 + 1 − 1 = 3.
		assertEquals("3", text(dialog.getWindow().getDecorView(), R.id.count_tv));
		dialog.findViewById(R.id.ok_btn).performClick();
		assertFalse(dialog.isShowing());
		// OK sends the new count to the server; the row updates once the box is reloaded.
		waitFor(() -> p.box.get(601) == 3 && "3".equals(text(drugs(content, 0).getChildAt(0), R.id.drug_count_tv)));
		// The box now has 3 + 1 = 4 items.
		assertEquals("共4件药品，合计：￥", text(content.getChildAt(0), R.id.total_num_tv));

		drugs(content, 0).getChildAt(1).findViewById(R.id.delete_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Deleting needs the confirm dialog's positive button; without it nothing is removed.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !p.box.containsKey(1001) && drugs(content, 0).getChildCount() == 1);
		assertEquals("阿莫西林胶囊（天和）", text(drugs(content, 0).getChildAt(0), R.id.drug_name_tv));
		// With 1001 gone, 3 items are left.
		assertEquals("共3件药品，合计：￥", text(content.getChildAt(0), R.id.total_num_tv));
	}

	@Test
	public void drugRowOpensItsDetailsAndPharmacyButtonOpensThePharmacyList() {
		newAccount("孙七", "").box.put(1001, 1);
		LinearLayout content = openBox();
		ListView lv = drugs(content, 0);
		// A row click opens the drug details with the drug's id, name and its data as JSON.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(DrugInfoActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1001", details.getStringExtra(PassParam.DrugInfoParam.DRUGID.getName()));
		assertEquals("藿香正气胶囊（南山）", details.getStringExtra(PassParam.DrugInfoParam.DRUGNAME.getName()));
		assertTrue(details.getStringExtra(PassParam.DrugInfoParam.DRUGINFO.getName()).contains("\"drugId\":\"1001\""));

		// The pharmacy button opens the pharmacy list.
		activity.findViewById(R.id.drugstone_btn).performClick();
		assertEquals(DrugstoneListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savingAMembersCheckStoresTheRecordAndShowsTheRecordsPage() {
		ChemistState.Person p = newAccount("陈二", "");
		p.box.put(101, 1);
		p.box.put(301, 1);
		LinearLayout content = openBox();
		content.getChildAt(0).findViewById(R.id.save_btn).performClick();
		// Saving stores one record on the server for this member.
		waitFor(() -> p.records.size() == 1);
		ChemistState.Record record = p.records.get(0);
		// The record names the drugs in the order the box lists them.
		assertEquals("[对乙酰氨基酚片（康宁）, 复方氨酚烷胺胶囊（天和）]", record.tradeNames.toString());
		assertTrue(record.report.contains("两药均含对乙酰氨基酚"));
		// 切到“我的”页的用药记录，列出刚存的记录
		Fragment settings = activity.getSupportFragmentManager().findFragmentByTag("settingsFragment");
		waitFor(() -> settings.isVisible() && settings.getView().findViewById(R.id.drug_lv) != null
				&& ((ListView) settings.getView().findViewById(R.id.drug_lv)).getChildCount() == 1);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.getChildFragmentManager().findFragmentByTag("userRecordName").isVisible());
		View row = ((ListView) settings.getView().findViewById(R.id.drug_lv)).getChildAt(0);
		assertEquals("陈二", text(row, R.id.record_name));
		// The row shows the record's own stored time string.
		assertEquals(record.tradeDateStr, text(row, R.id.record_time));
	}
}
