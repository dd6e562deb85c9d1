package com.quarotra.chemist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.TestSupport;
import com.quarotra.chemist.bean.UserNewBean;
import com.quarotra.chemist.manager.RelateManager;
import com.quarotra.chemist.manager.SymptomSelectManager;
import com.quarotra.chemist.util.DownloadDataService;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.Mycontants.ActivityPassParam;
import com.quarotra.chemist.util.SharedPrefenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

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

	/** The app's first start (the guide screen copies the bundled database), no filter chosen. */
	static void firstStart() {
		TestSupport.server();
		Robolectric.buildActivity(GuideActivity.class).setup();
		Mycontants.screenArgs = new int[] { -1, -1, -1, -1 };
	}

	@Before
	public void setUp() {
		firstStart();
	}

	/** Sends one request of the app and returns the "data" of its successful answer. */
	static String answer(Consumer<Handler> request) {
		Object[] reply = new Object[2];
		request.accept(new Handler(Looper.getMainLooper(), msg -> {
			reply[0] = msg.arg1;
			reply[1] = msg.obj;
			return true;
		}));
		TestSupport.waitFor(() -> reply[0] != null);
		assertEquals(1, reply[0]);
		return reply[1].toString();
	}

	/** Registers a fresh account as the app does and keeps it logged in; returns its member's id. */
	static String register(String member) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		JSONObject params = new JSONObject(member);
		new RelateManager(app).parseLoginedInfo(answer(h -> new DownloadDataService(app, h).register(params, 0)));
		return SharedPrefenceUtil.getPersonIdInfo(app);
	}

	/** What the home tab holds before a search: the account's members loaded and one chosen. */
	static UserNewBean choose(String account, String personId) {
		Application app = RuntimeEnvironment.getApplication();
		SharedPrefenceUtil.savePersonAccount(app, account);
		SharedPrefenceUtil.savePersonId(app, personId);
		boolean[] loaded = new boolean[1];
		RelateManager manager = new RelateManager(app);
		manager.setUserDownListener(() -> loaded[0] = true);
		manager.refreshUserList(app);
		TestSupport.waitFor(() -> loaded[0]);
		Mycontants.currentPersonId = personId;
		return new SymptomSelectManager(app).getSpecifyUserId(personId);
	}

	/** The search the home tab sends for the member, and the result screen it opens with the answer. */
	static SearchRsultActivity search(UserNewBean member, String... symptoms) {
		Application app = RuntimeEnvironment.getApplication();
		ArrayList<String> list = new ArrayList<>(Arrays.asList(symptoms));
		JSONObject params = new SymptomSelectManager(app).getSearchParams(member, list);
		Intent intent = new Intent(app, SearchRsultActivity.class);
		intent.putExtra(ActivityPassParam.searchResult.getPassParam(),
				answer(h -> new DownloadDataService(app, h).searchDrugs(params, 2)));
		intent.putStringArrayListExtra(ActivityPassParam.userPhySelectKeyword.getPassParam(), list);
		SearchRsultActivity activity = Robolectric.buildActivity(SearchRsultActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static SearchRsultActivity searchForZhangSan(String... symptoms) {
		return search(choose("test@chemist.cn", "1"), symptoms);
	}

	static View group(SearchRsultActivity activity, int index) {
		return ((LinearLayout) activity.findViewById(R.id.show_content_layout)).getChildAt(index);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The drug names the group's list shows. */
	static List<String> drugs(View group) {
		ListView lv = (ListView) group.findViewById(R.id.drug_lv);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			names.add(text(lv.getAdapter().getView(i, null, lv), R.id.drug_name_tv));
		}
		return names;
	}

	static int groups(SearchRsultActivity activity) {
		return ((LinearLayout) activity.findViewById(R.id.show_content_layout)).getChildCount();
	}

	@Test
	public void twoSymptomsShowAGroupPerSymptomForTheMember() {
		SearchRsultActivity activity = searchForZhangSan("发热", "咳嗽");
		assertEquals(2, groups(activity));
		View fever = group(activity, 0);
		assertEquals("发热", text(fever, R.id.keyword_name_tv));
		assertEquals("3", text(fever, R.id.drug_num));
		// the first group shows all its drugs, its toggle offers to fold them
		assertEquals(Arrays.asList("对乙酰氨基酚", "布洛芬", "复方氨酚烷胺"), drugs(fever));
		assertEquals(activity.getString(R.string.hint), text(fever, R.id.more_scan_tv));
		ListView lv = (ListView) fever.findViewById(R.id.drug_lv);
		assertEquals("适应症:发热、头痛", text(lv.getAdapter().getView(0, null, lv), R.id.drug_indication_tv));
		View cough = group(activity, 1);
		assertEquals("咳嗽", text(cough, R.id.keyword_name_tv));
		assertEquals(Arrays.asList("氢溴酸右美沙芬", "枇杷止咳颗粒"), drugs(cough));
		assertEquals(View.GONE, cough.findViewById(R.id.more_scan_tv).getVisibility());
		// 张三青霉素过敏：阿莫西林（发热、咳嗽）不在其中
		assertEquals(View.GONE, activity.findViewById(R.id.no_data_layout).getVisibility());
	}

	@Test
	public void theMembersConditionsRuleDrugsOut() throws Exception {
		String personId = register(WANG_FANG);
		UserNewBean wangFang = choose(SharedPrefenceUtil.getPersonAccount(RuntimeEnvironment.getApplication()), personId);
		SearchRsultActivity activity = search(wangFang, "发热", "咳嗽");
		// no allergy: 阿莫西林 comes; 妊娠期 and 中度肝功能不全 rule out the others for fever and 右美沙芬
		assertEquals(Arrays.asList("阿莫西林"), drugs(group(activity, 0)));
		assertEquals(Arrays.asList("阿莫西林", "枇杷止咳颗粒"), drugs(group(activity, 1)));
	}

	@Test
	public void aSearchTheServerFindsNothingForShowsTheEmptyView() throws Exception {
		String personId = register(WANG_FANG);
		UserNewBean wangFang = choose(SharedPrefenceUtil.getPersonAccount(RuntimeEnvironment.getApplication()), personId);
		SearchRsultActivity activity = search(wangFang, "头痛");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_layout).getVisibility());
		assertEquals(0, groups(activity));
	}

	@Test
	public void moreShowsTheRestOfAGroupAndCollapseFoldsIt() {
		SearchRsultActivity activity = searchForZhangSan("咳嗽", "发热");
		View fever = group(activity, 1);
		TextView more = (TextView) fever.findViewById(R.id.more_scan_tv);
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
		assertTrue(activity.progressDialog.isShowing());
		TestSupport.waitFor(() -> !activity.progressDialog.isShowing());
	}

	@Test
	public void filtersRerunTheSearchAndNarrowTheGroups() {
		SearchRsultActivity activity = searchForZhangSan("发热", "咳嗽");
		filter(activity, R.id.drug_type_zhong);
		TextView zhong = (TextView) activity.findViewById(R.id.drug_type_zhong);
		assertEquals(activity.getResources().getColor(R.color.white), zhong.getCurrentTextColor());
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
		assertEquals(0, groups(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_layout).getVisibility());
		filter(activity, R.id.drug_method_koufu);
		assertEquals(2, groups(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.no_data_layout).getVisibility());
		assertFalse(activity.isFinishing());
	}
}
