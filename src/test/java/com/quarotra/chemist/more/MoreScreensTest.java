/*
 * Drives the drug, reaction, efficacy and pharmacy assessment screens through Robolectric. Each
 * test starts an activity with an Intent, taps list rows or buttons, then reads row views, the
 * latest toast and the next started Intent. After any action that can post work, the helpers idle
 * the main looper so that toasts, list refreshes and started activities are in place before
 * asserting. The extras the list screens put on their Intents (selectIndex, name, type,
 * drugstoneIndex) are the same keys the later tests start the follow-up screens with.
 */
package com.quarotra.chemist.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotra.chemist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

	/**
	 * setup() runs create, start and resume; the idle afterwards drains whatever those callbacks
	 * posted, so the list rows are laid out when the test reads them.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/**
	 * The position is passed as both position and id. getChildAt counts from the first visible
	 * child, so it matches the adapter position only while the list is scrolled to the top and the
	 * row is on screen.
	 */
	private static void tap(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	/**
	 * The row layout must contain a CheckBox with id select_cb, otherwise the lookup or the cast
	 * fails.
	 */
	private static boolean checked(ListView list, int position) {
		return ((CheckBox) list.getChildAt(position).findViewById(R.id.select_cb)).isChecked();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void drugAssessListsDrugsAndChoosesOneAtATime() {
		MoreDrugAssessActivity activity = start(MoreDrugAssessActivity.class, intent(MoreDrugAssessActivity.class));
		assertEquals("药品评价", text(activity.getWindow().getDecorView(), R.id.title_tv));
		ListView list = (ListView) activity.findViewById(R.id.druglist_lv);
		assertEquals(6, list.getAdapter().getCount());
		View row = list.getChildAt(2);
		assertEquals("鼻炎康片", text(row, R.id.drug_name_tv));
		assertEquals("厂家：佛山德众药业有限公司", text(row, R.id.mader_tv_title));
		assertEquals("15人评价", text(row, R.id.assess_num_tv));

		// 未选药品时两个按钮都只提示
		activity.findViewById(R.id.yaoxiao_btn).performClick();
		// The toast is shown through the main looper, so it only becomes the latest toast after
		// idling.
		idle();
		assertEquals("请选择药品", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.buliang_btn).performClick();
		// With no drug chosen the reaction button starts nothing, so the next started Intent is
		// null.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Choosing row 2 after row 1 leaves only row 2 checked, so the drug list keeps a single
		// choice. Tapping row 2 again clears it and puts the screen back into the no-choice state,
		// which the reaction button check below confirms.
		tap(list, 1);
		tap(list, 2);
		assertFalse(checked(list, 1));
		assertTrue(checked(list, 2));
		tap(list, 2);
		assertFalse(checked(list, 2));
		activity.findViewById(R.id.buliang_btn).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void chosenDrugOpensItsEfficacyAndReactionScreens() {
		MoreDrugAssessActivity activity = start(MoreDrugAssessActivity.class, intent(MoreDrugAssessActivity.class));
		ListView list = (ListView) activity.findViewById(R.id.druglist_lv);
		tap(list, 3);
		activity.findViewById(R.id.yaoxiao_btn).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DrugAssessActivity.class.getName(), next.getComponent().getClassName());
		// selectIndex carries the tapped row's adapter position, here 3; the default of -1 makes a
		// missing extra fail the assertion.
		assertEquals(3, next.getIntExtra("selectIndex", -1));
		assertEquals("速克感冒胶囊", next.getStringExtra("name"));
		assertEquals("drug", next.getStringExtra("type"));
		activity.findViewById(R.id.buliang_btn).performClick();
		// getNextStartedActivity hands out started Intents one at a time in order, so this call
		// returns the Intent the reaction button started.
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BadnessActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("selectIndex", -1));
	}

	@Test
	public void reactionFeedbackChecksSeveralAndCommits() {
		// selectIndex 4 chooses which reaction list is shown; for it the test expects six rows,
		// with the picture of row 3 hidden.
		Intent intent = intent(BadnessActivity.class).putExtra("selectIndex", 4);
		BadnessActivity activity = start(BadnessActivity.class, intent);
		assertEquals("不良反应反馈", text(activity.getWindow().getDecorView(), R.id.title_tv));
		ListView list = (ListView) activity.findViewById(R.id.badness_list_lv);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("粒细胞减少", text(list.getChildAt(3), R.id.drug_name_tv));
		assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.drug_picture).getVisibility());
		tap(list, 0);
		tap(list, 3);
		assertTrue(checked(list, 0));
		assertTrue(checked(list, 3));
		// Unlike the drug list, this list allows several checks at once: tapping row 0 again
		// unchecks only row 0 and leaves row 3 checked.
		tap(list, 0);
		assertFalse(checked(list, 0));
		// title_right_three commits; the test expects a success toast and the activity to be
		// finishing.
		activity.findViewById(R.id.title_right_three).performClick();
		idle();
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void efficacyAssessChecksSeveralAndCommits() {
		Intent intent = intent(DrugAssessActivity.class).putExtra("selectIndex", 2)
				.putExtra("name", "鼻炎康片").putExtra("type", "drug");
		DrugAssessActivity activity = start(DrugAssessActivity.class, intent);
		assertEquals("药品评价", text(activity.getWindow().getDecorView(), R.id.title_tv));
		ListView list = (ListView) activity.findViewById(R.id.badness_list_lv);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("过敏性鼻炎", text(list.getChildAt(4), R.id.drug_name_tv));
		// Rows 1 and 4 both stay checked, so the efficacy list also allows several choices.
		tap(list, 1);
		tap(list, 4);
		assertTrue(checked(list, 1));
		assertTrue(checked(list, 4));
		activity.findViewById(R.id.title_right_three).performClick();
		idle();
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reactionAndEfficacyListsFallBackToTheFirstRow() {
		// Both screens are started without any extras; the expected first items show which list
		// each screen fills when no selectIndex is given.
		ListView badness = (ListView) start(BadnessActivity.class, intent(BadnessActivity.class))
				.findViewById(R.id.badness_list_lv);
		assertEquals("头昏", badness.getAdapter().getItem(0));
		ListView efficacy = (ListView) start(DrugAssessActivity.class, intent(DrugAssessActivity.class))
				.findViewById(R.id.badness_list_lv);
		assertEquals("神经衰弱", efficacy.getAdapter().getItem(0));
	}

	@Test
	public void drugstoneRowOpensItsAssessment() {
		DrugstoneBadnessActivity activity = start(DrugstoneBadnessActivity.class,
				intent(DrugstoneBadnessActivity.class));
		assertEquals("药店评价", text(activity.getWindow().getDecorView(), R.id.title_tv));
		ListView list = (ListView) activity.findViewById(R.id.drugstonelist_lv);
		assertEquals(6, list.getAdapter().getCount());
		// The click goes to the row's assess_btn, not to the row itself. The started Intent
		// carries that row's name, the type "drugstone" and its position 2.
		list.getChildAt(2).findViewById(R.id.assess_btn).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoreAssessActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("老百姓大药房", next.getStringExtra("name"));
		assertEquals("drugstone", next.getStringExtra("type"));
		assertEquals(2, next.getIntExtra("drugstoneIndex", -1));
	}

	@Test
	public void drugstoneAssessmentCommits() {
		Intent intent = intent(MoreAssessActivity.class).putExtra("name", "老百姓大药房")
				.putExtra("type", "drugstone").putExtra("drugstoneIndex", 2);
		MoreAssessActivity activity = start(MoreAssessActivity.class, intent);
		// The title is built from the name extra.
		assertEquals("对老百姓大药房的评价", text(activity.getWindow().getDecorView(), R.id.title_tv));
		activity.findViewById(R.id.title_right_three).performClick();
		idle();
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
