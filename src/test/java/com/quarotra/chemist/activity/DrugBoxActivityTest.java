/*
 * Robolectric test that fills an account's drug box on the TestSupport server, opens the box
 * screen by itself and follows it through to the records list. Cards are added after the server
 * answers, so each check waits with waitFor before reading views. Tapping a drug row opens its
 * details. Saving starts the main screen with the records flag; the test builds that screen from
 * the intent and checks that the saved record is listed.
 */
package com.quarotra.chemist.activity;

import static com.quarotra.chemist.TestSupport.server;
import static com.quarotra.chemist.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.TestSupport;
import com.quarotra.chemist.server.ChemistState;
import com.quarotra.chemist.util.Mycontants.ActivityPassParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrugBoxActivityTest {

	/**
	 * Casts the found view to TextView, so an id that names another view type fails with a
	 * ClassCastException.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void startedOnItsOwnItShowsTheBoxAndSavingGoesToTheRecords() {
		ChemistState.Person p = TestSupport.newAccount("钱九", "");
		p.box.put(101, 2); // 对乙酰氨基酚片（康宁） 6.50
		p.box.put(301, 1); // 复方氨酚烷胺胶囊（天和） 12.00，同含对乙酰氨基酚
		server();
		// Running the guide first copies the bundled database that the box screen reads from.
		Robolectric.buildActivity(GuideActivity.class).setup();
		DrugBoxActivity activity = Robolectric.buildActivity(DrugBoxActivity.class).setup().get();
		LinearLayout content = (LinearLayout) activity.findViewById(R.id.content_layout);
		// The card is added only after the server answers, so the test polls until the layout has
		// a child.
		waitFor(() -> content.getChildCount() > 0);

		assertEquals("我的药箱", text(activity.getWindow().getDecorView(), R.id.title_tv));
		View card = content.getChildAt(0);
		assertEquals("钱九", text(card, R.id.person_name_tv));
		// The count sums quantities, not rows: 2 + 1 = 3 items.
		assertEquals("共3件药品，合计：￥", text(card, R.id.total_num_tv));
		// The total is 2 × 6.50 + 1 × 12.00 = 25.00.
		assertEquals("25.00", text(card, R.id.total_private_tv2));
		assertEquals(View.VISIBLE, card.findViewById(R.id.warning_lv).getVisibility());
		assertTrue(((ListView) card.findViewById(R.id.warning_lv)).getAdapter().getCount() > 0);
		// 卡片列出其药品，点一行打开药品详情
		ListView drugs = (ListView) card.findViewById(R.id.drug_list_lv);
		assertEquals(2, drugs.getAdapter().getCount());
		assertEquals("对乙酰氨基酚片（康宁）", text(drugs.getAdapter().getView(0, null, drugs), R.id.drug_name_tv));
		drugs.performItemClick(drugs.getAdapter().getView(0, null, drugs), 0, 0);
		// A one-slot array lets the lambda store the intent, because captured locals must be
		// effectively final. Each getNextStartedActivity call removes the intent it returns, so
		// the save check below sees only the next start.
		Intent[] details = new Intent[1];
		waitFor(() -> (details[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(DrugInfoActivity.class.getName(), details[0].getComponent().getClassName());

		card.findViewById(R.id.save_btn).performClick();
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(GlobalActivity.class.getName(), started[0].getComponent().getClassName());
		assertTrue(started[0].getBooleanExtra(ActivityPassParam.isToRecordActivity.getPassParam(), false));
		// Saving wrote exactly one record into the person's server-side state.
		assertEquals(1, p.records.size());

		// 主界面打开“我的”页的用药记录，列出刚存的记录
		GlobalActivity global = Robolectric.buildActivity(GlobalActivity.class, started[0]).setup().get();
		Fragment settings = global.getSupportFragmentManager().findFragmentByTag("settingsFragment");
		// Waits until the settings fragment is shown and its record list holds exactly one row.
		waitFor(() -> settings != null && settings.isVisible() && settings.getView().findViewById(R.id.drug_lv) != null
				&& ((ListView) settings.getView().findViewById(R.id.drug_lv)).getChildCount() == 1);
		// The records child fragment is visible because the intent carried the isToRecordActivity
		// flag.
		assertTrue(settings.getChildFragmentManager().findFragmentByTag("userRecordName").isVisible());
		assertEquals(p.records.get(0).tradeDateStr,
				text(((ListView) settings.getView().findViewById(R.id.drug_lv)).getChildAt(0), R.id.record_time));
	}
}
