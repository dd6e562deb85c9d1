package com.quarotra.chemist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotra.chemist.activity.GuideActivity;
import com.quarotra.chemist.activity.SearchRsultActivity;
import com.quarotra.chemist.bean.UserNewBean;
import com.quarotra.chemist.manager.RelateManager;
import com.quarotra.chemist.manager.SymptomSelectManager;
import com.quarotra.chemist.server.ChemistServer;
import com.quarotra.chemist.server.ChemistState;
import com.quarotra.chemist.util.DownloadDataService;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.Mycontants.ActivityPassParam;
import com.quarotra.chemist.util.SharedPrefenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The replacement server, started once for all tests, a wait that lets the main looper run, and the
 * steps several test classes share: accounts made through the app's own requests, the first start and
 * a search's result screen.
 */
public final class TestSupport {
	private static ChemistServer server;

	private TestSupport() {
	}

	/**
	 * The seeded server, started once at the address that the build gives every test in chemist.server
	 * (Mycontants reads it once, so one server serves all tests).
	 */
	public static synchronized ChemistServer server() {
		if (server == null) {
			try {
				server = ChemistServer.start(java.net.URI.create(System.getProperty("chemist.server")).getPort()).seed();
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}
		return server;
	}

	/** Idles the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's first start (the guide screen copies the bundled database), no filter chosen. */
	public static void firstStart() {
		server();
		Robolectric.buildActivity(GuideActivity.class).setup();
		Mycontants.screenArgs = new int[] { -1, -1, -1, -1 };
	}

	/** Sends one request of the app to the server and returns the "data" of its successful answer. */
	public static String answer(Consumer<Handler> request) {
		server();
		Object[] reply = new Object[2];
		request.accept(new Handler(Looper.getMainLooper(), msg -> {
			reply[0] = msg.arg1;
			reply[1] = msg.obj;
			return true;
		}));
		waitFor(() -> reply[0] != null);
		assertEquals(1, reply[0]);
		return reply[1].toString();
	}

	/** Registers a fresh account for the member (its JSON) as the app does, logged in; returns {account, personId}. */
	public static String[] register(String member) {
		Application app = RuntimeEnvironment.getApplication();
		try {
			JSONObject params = new JSONObject(member);
			String account = new RelateManager(app).parseLoginedInfo(answer(h -> new DownloadDataService(app, h).register(params, 0)));
			return new String[] { account, SharedPrefenceUtil.getPersonIdInfo(app) };
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Registers a fresh account whose primary member (男, 1985-03-02) has the allergy, as register(String) does. */
	public static String[] register(String name, String allergy) {
		return register(member(name, allergy, "").toString());
	}

	/** Registers a fresh account as register(name, allergy) does and returns its member as the server holds it. */
	public static ChemistState.Person newAccount(String name, String allergy) {
		return server().state().person(register(name, allergy)[1]);
	}

	/** Adds a member (男, 1985-03-02) to the account as the app does; returns its personId. */
	public static String addMember(String account, String name, String allergy, String allergyId) {
		Application app = RuntimeEnvironment.getApplication();
		try {
			JSONObject member = member(name, allergy, allergyId);
			member.put("account", account);
			return new JSONArray(answer(h -> new DownloadDataService(app, h).addRelateUser(member, 1)))
					.getJSONObject(0).getString("personId");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** A member as the app sends one: 男, born 1985-03-02, with the allergy. */
	private static JSONObject member(String name, String allergy, String allergyId) {
		try {
			JSONObject member = new JSONObject();
			member.put("personName", name);
			member.put("birthday", "1985-03-02");
			member.put("sq_m", new JSONArray(Arrays.asList("1985-03-02", "正常", "正常", "", allergy, "男", "")));
			member.put("sq_m_val", new JSONArray(Arrays.asList("", "801", "801", "", allergyId, "601", "")));
			return member;
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** What the home tab holds before a search: the account's members loaded and one chosen. */
	public static UserNewBean choose(String account, String personId) {
		Application app = RuntimeEnvironment.getApplication();
		SharedPrefenceUtil.savePersonAccount(app, account);
		SharedPrefenceUtil.savePersonId(app, personId);
		boolean[] loaded = new boolean[1];
		RelateManager manager = new RelateManager(app);
		manager.setUserDownListener(() -> loaded[0] = true);
		manager.refreshUserList(app);
		waitFor(() -> loaded[0]);
		Mycontants.currentPersonId = personId;
		return new SymptomSelectManager(app).getSpecifyUserId(personId);
	}

	/** The search the home tab sends for the member, and the result screen it opens with the answer. */
	public static SearchRsultActivity search(UserNewBean member, String... symptoms) {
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

	/** The result screen of a search for the seeded account's member 张三. */
	public static SearchRsultActivity searchForZhangSan(String... symptoms) {
		return search(choose("test@chemist.cn", "1"), symptoms);
	}

	/** The result screen's group (one per symptom) at that index. */
	public static View group(SearchRsultActivity activity, int index) {
		return ((LinearLayout) activity.findViewById(R.id.show_content_layout)).getChildAt(index);
	}

	/** The text of the TextView with that id inside the parent. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
