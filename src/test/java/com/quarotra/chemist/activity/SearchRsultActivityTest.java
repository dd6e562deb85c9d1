/*
 * Robolectric tests of SearchRsultActivity, the result screen of a symptom search, which adds one
 * group view per symptom to show_content_layout, each with a drug list, a fold/more toggle and
 * filters that re-run the search. Most tests reach the screen through TestSupport helpers, while
 * one builds the starting intent itself from a server answer it edits first. The static helpers
 * drugs, groups and filter read or drive the shown views and are reused by the tests below.
 */
package com.quarotra.chemist.activity;

import static com.quarotra.chemist.TestSupport.choose;
import static com.quarotra.chemist.TestSupport.firstStart;
import static com.quarotra.chemist.TestSupport.group;
import static com.quarotra.chemist.TestSupport.register;
import static com.quarotra.chemist.TestSupport.search;
import static com.quarotra.chemist.TestSupport.searchForZhangSan;
import static com.quarotra.chemist.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.TestSupport;
import com.quarotra.chemist.bean.UserNewBean;
import com.quarotra.chemist.manager.SymptomSelectManager;
import com.quarotra.chemist.util.DownloadDataService;
import com.quarotra.chemist.util.Mycontants.ActivityPassParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchRsultActivityTest {

	/** A member as the app registers one: 妊娠期 and 中度肝功能不全, no allergy. */
	static final String WANG_FANG = "{\"personName\":\"王芳\",\"birthday\":\"1990-03-01\","
			+ "\"sq_m\":[\"成人\",\"中度肝功能不全\",\"正常\",\"\",\"\",\"女\",\"妊娠期\"],"
			+ "\"sq_m_val\":[\"503\",\"803\",\"801\",\"\",\"\",\"602\",\"701\"]}";

	@Before
	public void setUp() {
		firstStart();
	}

	/** The drug names the group's list shows. */
	static List<String> drugs(View group) {
		// Rows are built through the adapter's getView with no recycled view, so every item the
		// adapter holds is read, not only the rows laid out on screen.
		ListView lv = (ListView) group.findViewById(R.id.drug_lv);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			names.add(text(lv.getAdapter().getView(i, null, lv), R.id.drug_name_tv));
		}
		return names;
	}

	static int groups(SearchRsultActivity activity) {
		// Each symptom group is one direct child of show_content_layout, so the child count is the
		// number of groups.
		return ((LinearLayout) activity.findViewById(R.id.show_content_layout)).getChildCount();
	}

	@Test
	public void twoSymptomsShowAGroupPerSymptomForTheMember() {
		// Groups follow the order the symptoms are given in, so 发热 is group 0 here and group 1 in
		// the fold test below.
		SearchRsultActivity activity = searchForZhangSan("发热", "咳嗽");
		assertEquals(2, groups(activity));
		View fever = group(activity, 0);
		assertEquals("发热", text(fever, R.id.keyword_name_tv));
		// drug_num gives the full count of the group, here the same 3 the expanded list shows.
		assertEquals("3", text(fever, R.id.drug_num));
		// the first group shows all its drugs, its toggle offers to fold them
		assertEquals(Arrays.asList("对乙酰氨基酚", "布洛芬", "复方氨酚烷胺"), drugs(fever));
		// The first group opens expanded, so its toggle already shows the fold text
		// (R.string.hint) and not scan_more.
		assertEquals(activity.getString(R.string.hint), text(fever, R.id.more_scan_tv));
		ListView lv = (ListView) fever.findViewById(R.id.drug_lv);
		assertEquals("适应症:发热、头痛", text(lv.getAdapter().getView(0, null, lv), R.id.drug_indication_tv));
		View cough = group(activity, 1);
		assertEquals("咳嗽", text(cough, R.id.keyword_name_tv));
		assertEquals(Arrays.asList("氢溴酸右美沙芬", "枇杷止咳颗粒"), drugs(cough));
		// Cough has only two drugs, no more than a folded group shows, and its toggle is hidden.
		assertEquals(View.GONE, cough.findViewById(R.id.more_scan_tv).getVisibility());
		// 张三青霉素过敏：阿莫西林（发热、咳嗽）不在其中
		assertEquals(View.GONE, activity.findViewById(R.id.no_data_layout).getVisibility());
	}

	@Test
	public void aDrugOfNoKnownTypeOrUsageShowsNeitherIcon() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ArrayList<String> symptoms = new ArrayList<>(Arrays.asList("发热"));
		JSONObject params = new SymptomSelectManager(app).getSearchParams(choose("test@chemist.cn", "1"), symptoms);
		// The raw search answer is fetched the same way the app gets it, so it can be edited
		// before it reaches the activity as the searchResult extra.
		JSONArray answer = new JSONArray(TestSupport.answer(h -> new DownloadDataService(app, h).searchDrugs(params, 2)));
		// the first drug comes with a type and a usage the list has no icon for
		JSONObject first = answer.getJSONObject(0).getJSONArray("groupLists").getJSONObject(0)
				.getJSONArray("querylist").getJSONObject(0);
		// Type "2" and a missing usageId give the row data for which no icon is chosen, so both
		// image views stay empty.
		first.put("type", "2");
		first.remove("usageId");
		Intent intent = new Intent(app, SearchRsultActivity.class);
		intent.putExtra(ActivityPassParam.searchResult.getPassParam(), answer.toString());
		intent.putStringArrayListExtra(ActivityPassParam.userPhySelectKeyword.getPassParam(), symptoms);
		SearchRsultActivity activity = Robolectric.buildActivity(SearchRsultActivity.class, intent).setup().get();
		// Idling the main looper runs work the activity posted during setup, so the list's rows
		// exist before getChildAt reads them.
		shadowOf(Looper.getMainLooper()).idle();
		View row = ((ListView) group(activity, 0).findViewById(R.id.drug_lv)).getChildAt(0);
		assertEquals("对乙酰氨基酚", text(row, R.id.drug_name_tv));
		assertNull(((ImageView) row.findViewById(R.id.drug_type_tv)).getDrawable());
		assertNull(((ImageView) row.findViewById(R.id.drug_druguse_tv)).getDrawable());
	}

	@Test
	public void aSearchTheServerFindsNothingForShowsTheEmptyView() throws Exception {
		// register returns the account at index 0 and the member's id at index 1, which choose
		// needs to pick that member.
		String[] account = register(WANG_FANG);
		UserNewBean wangFang = choose(account[0], account[1]);
		// For this member, a pregnant one with liver trouble, the server returns no group for 头痛,
		// which must show no_data_layout and add no groups.
		SearchRsultActivity activity = search(wangFang, "头痛");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_layout).getVisibility());
		assertEquals(0, groups(activity));
	}

	@Test
	public void moreShowsTheRestOfAGroupAndCollapseFoldsIt() {
		// With 咳嗽 first, fever is the second group and starts folded.
		SearchRsultActivity activity = searchForZhangSan("咳嗽", "发热");
		View fever = group(activity, 1);
		TextView more = (TextView) fever.findViewById(R.id.more_scan_tv);
		// A folded group shows 2 of its 3 drugs, the more button shows all 3 and the next tap
		// folds back to 2.
		assertEquals(2, drugs(fever).size());
		assertEquals(activity.getString(R.string.scan_more), more.getText().toString());
		more.performClick();
		assertEquals(3, drugs(fever).size());
		assertEquals(activity.getString(R.string.hint), more.getText().toString());
		more.performClick();
		assertEquals(2, drugs(fever).size());
		assertEquals(activity.getString(R.string.scan_more), more.getText().toString());
	}

	/** Taps a filter and waits for the search it re-runs. */
	static void filter(SearchRsultActivity activity, int id) {
		activity.findViewById(id).performClick();
		// The dialog must be showing right after the tap, which shows the search runs in the
		// background; waiting for it to close means the new groups are in place.
		assertTrue(activity.progressDialog.isShowing());
		TestSupport.waitFor(() -> !activity.progressDialog.isShowing());
	}

	@Test
	public void filtersRerunTheSearchAndNarrowTheGroups() {
		SearchRsultActivity activity = searchForZhangSan("发热", "咳嗽");
		filter(activity, R.id.drug_type_zhong);
		TextView zhong = (TextView) activity.findViewById(R.id.drug_type_zhong);
		// A chosen filter turns its text white; tapping it again turns it back to black_2 and
		// drops the filter.
		assertEquals(activity.getResources().getColor(R.color.white), zhong.getCurrentTextColor());
		// With drug_type_zhong chosen only cough keeps a drug, so the fever group disappears
		// completely rather than showing empty.
		assertEquals(1, groups(activity));
		assertEquals("咳嗽", text(group(activity, 0), R.id.keyword_name_tv));
		assertEquals(Arrays.asList("枇杷止咳颗粒"), drugs(group(activity, 0)));
		// tapping the chosen type again clears it
		filter(activity, R.id.drug_type_zhong);
		assertEquals(activity.getResources().getColor(R.color.black_2), zhong.getCurrentTextColor());
		assertEquals(2, groups(activity));
		assertEquals(3, drugs(group(activity, 0)).size());
		// no external drug for fever or cough
		filter(activity, R.id.drug_method_waiyong);
		// With drug_method_waiyong neither symptom has a drug, so no group is left and the empty
		// view shows.
		assertEquals(0, groups(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_layout).getVisibility());
		// Choosing drug_method_koufu after drug_method_waiyong brings both groups back and hides
		// the empty view again.
		filter(activity, R.id.drug_method_koufu);
		assertEquals(2, groups(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.no_data_layout).getVisibility());
		// An empty filtered result keeps the activity open; only the empty view changes.
		assertFalse(activity.isFinishing());
	}
}
