/*
 * Robolectric tests of SymptomSelectActivity, where a member and symptoms are picked before a
 * search. The tests lean on static app state (RelateManager.userList, Mycontants.selectNewUser,
 * screenArgs, currentPersonId) that survives between tests, so each resets the parts it depends on
 * before building the screen. Building GuideActivity first sets up the database as the app's first
 * start does; the first test follows the whole path from categories to a started
 * SearchRsultActivity, the others cover an empty category table and a start without network.
 */
package com.quarotra.chemist.activity;

import static com.quarotra.chemist.TestSupport.server;
import static com.quarotra.chemist.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.TestSupport;
import com.quarotra.chemist.db.DatabaseHelper;
import com.quarotra.chemist.manager.RelateManager;
import com.quarotra.chemist.tables.ClassifyTablse;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.Mycontants.ActivityPassParam;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SymptomSelectActivityTest {

	/**
	 * Assigned in each test; the waitFor lambdas read it from this field.
	 */
	private SymptomSelectActivity activity;

	private void click(View view) {
		view.performClick();
		// Idling the main looper lets work posted by the click, such as showing a dialog or
		// expanding a category, run before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void startedOnItsOwnItListsTheCategoriesSearchesAndOpensTheResults() {
		// Static fields outlive a single test, so they are reset here so that no member or screen
		// choice from an earlier test carries over.
		RelateManager.userList = new ArrayList<>();
		Mycontants.selectNewUser = null;
		Mycontants.screenArgs = new int[] { -1, -1, -1, -1 };
		TestSupport.register("赵六", "");
		server();
		Robolectric.buildActivity(GuideActivity.class).setup();
		activity = Robolectric.buildActivity(SymptomSelectActivity.class).setup().get();
		// The member list loads in the background; the title shows the member's name once it is
		// in.
		waitFor(() -> "赵六".equals(text(activity.findViewById(R.id.symptom_select_title), R.id.user_select_btn)));

		assertEquals("感冒发热", text(activity.findViewById(R.id.title1), R.id.symptom_title_name));
		assertEquals("肠胃不适", text(activity.findViewById(R.id.title2), R.id.symptom_title_name));
		assertEquals("皮肤问题", text(activity.findViewById(R.id.title3), R.id.symptom_title_name));
		// Tapping a category title expands its detail area.
		click(activity.findViewById(R.id.title1));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.itemDetail1).getVisibility());

		// 用药人选择框以本页为 Context 打开
		click(activity.findViewById(R.id.user_select));
		Dialog users = ShadowDialog.getLatestDialog();
		assertTrue(users.isShowing());
		// Only the one registered member is listed.
		assertEquals(1, ((ListView) users.findViewById(R.id.user_sympt_lv)).getAdapter().getCount());
		users.dismiss();

		ViewGroup content = (ViewGroup) activity.findViewById(R.id.content1);
		// The first symptom under the first category is 发热, as the keyword extra checked below
		// shows.
		click(content.getChildAt(0));
		click(activity.findViewById(R.id.search_ok));
		Intent[] started = new Intent[1];
		// A one-slot array lets the lambda store the intent, since getNextStartedActivity removes
		// it from the queue and the lambda can only capture an effectively final local.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(SearchRsultActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals(Arrays.asList("发热"),
				started[0].getStringArrayListExtra(ActivityPassParam.userPhySelectKeyword.getPassParam()));

		// The intent the search started is given to a real result screen, so the search answer it
		// carries must show a 发热 group with drugs.
		SearchRsultActivity results = Robolectric.buildActivity(SearchRsultActivity.class, started[0]).setup().get();
		View group = ((ViewGroup) results.findViewById(R.id.show_content_layout)).getChildAt(0);
		assertEquals("发热", text(group, R.id.keyword_name_tv));
		assertTrue(((ListView) group.findViewById(R.id.drug_lv)).getAdapter().getCount() > 0);
	}

	@Test
	public void withNoCategoriesInTheDatabaseItOpensWithNone() {
		server();
		Robolectric.buildActivity(GuideActivity.class).setup();
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Every category row is deleted, so the screen has no category to show in its first title.
		db.delete(ClassifyTablse.TABLE_NAME, null, null);
		db.close();
		activity = Robolectric.buildActivity(SymptomSelectActivity.class).setup().get();
		assertEquals("", text(activity.findViewById(R.id.title1), R.id.symptom_title_name));
	}

	@Test
	public void offlineAtStartPickingAMemberMakesItTheCurrentOne() {
		Mycontants.selectNewUser = null;
		TestSupport.firstStart();
		String[] member = TestSupport.register("孙七", "");
		TestSupport.choose(member[0], member[1]);
		// Clearing currentPersonId leaves the member list filled but no member chosen.
		Mycontants.currentPersonId = null;
		// 打开时没有网络：用药人列表已在，但未选定当前用药人
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept, set to null only while the screen is built, then restored
		// so the later steps run online.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		activity = Robolectric.buildActivity(SymptomSelectActivity.class).setup().get();
		shadowOf(network).setActiveNetworkInfo(online);

		click(activity.findViewById(R.id.user_select));
		ListView users = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.user_sympt_lv);
		// Clicks the first member row through the list's own item-click path, as a tap would.
		users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
		assertEquals("孙七", text(activity.findViewById(R.id.symptom_select_title), R.id.user_select_btn));
		// Picking the member makes its id (index 1 from register) the current one and shows its
		// name in the title.
		assertEquals(member[1], Mycontants.currentPersonId);
	}
}
