/*
 * Robolectric tests for the user tab of the main screen (SettingsFragment) and its three child
 * pages. Each test registers a fresh account on the test server and sets the static page index. It
 * then starts the guide screen and the main screen, taps the user bottom button and drives views
 * inside the fragment. What the app sent is checked by reading the server's state through
 * server().state(). post() writes records straight to the server for screens these tests do not
 * drive. Member-form tests pause the main screen, build UserCreateActivity from the intent it
 * started, and resume the main screen after the form finishes.
 */
package com.quarotra.chemist.fragment;

import static com.quarotra.chemist.TestSupport.server;
import static com.quarotra.chemist.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrorix.android.view.slideselectorview.SlideSelectorView;
import com.quarotra.chemist.R;
import com.quarotra.chemist.TestSupport;
import com.quarotra.chemist.activity.FeedbackActivity;
import com.quarotra.chemist.activity.GlobalActivity;
import com.quarotra.chemist.activity.GuideActivity;
import com.quarotra.chemist.activity.LoginActivity;
import com.quarotra.chemist.activity.UserCreateActivity;
import com.quarotra.chemist.activity.WebViewActivity;
import com.quarotra.chemist.manager.RelateManager;
import com.quarotra.chemist.more.DrugstoneBadnessActivity;
import com.quarotra.chemist.more.MoreDrugAssessActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** The user tab (SettingsFragment) of the main screen and its pages: base info, records and family members. */
@RunWith(RobolectricTestRunner.class)
public class UserTabTest {

	private ActivityController<GlobalActivity> controller;
	/**
	 * The main screen that hosts the tab.
	 */
	private GlobalActivity host;
	/**
	 * The tab fragment, found by its tag after the user button is tapped.
	 */
	private SettingsFragment tab;
	/**
	 * The account registered by the current test, read by the assertions against server state.
	 */
	private String account;

	@Before
	public void freshProcess() {
		// The server is set up before every test, so register and the screens' requests have it
		// from the start.
		server();
		// 这些静态量跨测试保留：各测试从刚启动的状态开始
		RelateManager.userList = new ArrayList<>();
		Mycontants.toDrugbox = false;
	}

	/** Registers a fresh account with its primary member and saves it as the logged-in one. */
	private String register(String name) {
		String[] created = TestSupport.register(name, "");
		account = created[0];
		// Returns the primary member's id; the account name stays in the field.
		return created[1];
	}

	/** A request straight to the server, for what other screens would have stored. */
	private static void post(String path, String clintParam) {
		try {
			// The base URL comes from the chemist.server system property. The body is one form
			// field, clintParam, URL-encoded as UTF-8.
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("chemist.server") + path).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("clintParam=" + URLEncoder.encode(clintParam, "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			// InputStream.readAllBytes needs Java 9 or later. An answer without "flag":1 fails the
			// test, with the whole answer as the message.
			String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(answer, answer.contains("\"flag\":1"));
		} catch (IOException e) {
			// IO failures become assertion errors, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	/**
	 * Starts the main screen (after the guide copied the database) and taps the user tab, which opens
	 * on the page it showed last: 0 base info, 1 records, 2 members.
	 */
	private void openTab(int page) {
		// The static page index is set before the tab is created, so the tab opens on that page.
		Mycontants.UserFlag.userFlag = page;
		Robolectric.buildActivity(GuideActivity.class).setup();
		controller = Robolectric.buildActivity(GlobalActivity.class).setup();
		host = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		tapBottom(R.id.bottom_btn_user);
		tab = (SettingsFragment) host.getSupportFragmentManager().findFragmentByTag("settingsFragment");
	}

	private void tapBottom(int id) {
		host.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View view(int id) {
		// Lookups go through the fragment's view, which also holds the views of the child page
		// shown.
		return tab.getView().findViewById(id);
	}

	private void tap(int id) {
		view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * type only sets the text and does not idle the looper.
	 */
	private void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean toasted(String text) {
		// Only the latest toast is compared, so a check must follow the action that raised it.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	private Fragment page(String tag) {
		// The child fragment manager returns null for a page that has been removed.
		return tab.getChildFragmentManager().findFragmentByTag(tag);
	}

	// ---- the tab ----

	@Test
	public void tabsSwitchPagesAndTappingTheShownTabKeepsIt() {
		register("周一");
		openTab(2);
		Fragment listPage = page("userListName");
		View shown = listPage.getView();
		tap(R.id.user_add);
		assertTrue(listPage.isVisible());
		// Tapping the tab already shown keeps the same page fragment and the same view instance.
		assertSame(shown, listPage.getView());
		tap(R.id.user_record);
		// Switching removes the previous page rather than hiding it, so it is no longer found by
		// its tag.
		assertNull(page("userListName"));
		assertTrue(page("userRecordName").isVisible());
		tap(R.id.user_baseinfo);
		assertNull(page("userRecordName"));
		assertEquals(account, text(R.id.account_tv));
	}

	@Test
	public void leavingTheTabAndComingBackShowsThePageLastShown() {
		register("周二");
		openTab(0);
		tap(R.id.user_record);
		// the home tab pops this one (its child pages detach), the user tab adds it again
		tapBottom(R.id.bottom_btn_drug);
		// After the home tab is shown the user tab is no longer added. Adding it again reopens the
		// records page that was shown last.
		assertFalse(tab.isAdded());
		tapBottom(R.id.bottom_btn_user);
		assertTrue(page("userRecordName").isVisible());
		// a fresh account has no records
		waitFor(() -> view(R.id.show_no_data).getVisibility() == View.VISIBLE);
	}

	@Test
	public void moreOpensItsMenuWhoseEntriesOpenTheirScreens() {
		register("周三");
		openTab(0);
		assertMoreOpens(R.id.yaopin_tv, MoreDrugAssessActivity.class, null);
		assertMoreOpens(R.id.yaodian_tv, DrugstoneBadnessActivity.class, null);
		assertMoreOpens(R.id.feedback_txt, FeedbackActivity.class, null);
		assertMoreOpens(R.id.drug_rule_txt, WebViewActivity.class, "operation_manual");
		assertMoreOpens(R.id.terms_of_use_txt, WebViewActivity.class, "terms_of_use");
	}

	/** Taps 更多 and then the entry: the entry's screen starts with the page type, and the menu closes. */
	private void assertMoreOpens(int entry, Class<?> screen, String type) {
		// title_right_oness opens the more menu as a dialog.
		tap(R.id.title_right_oness);
		Dialog more = ShadowDialog.getLatestDialog();
		assertTrue(more.isShowing());
		more.findViewById(entry).performClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The first three entries pass no page type, so the extra is null for them.
		assertEquals(type, next.getStringExtra("type"));
		assertFalse(more.isShowing());
	}

	// ---- base info ----

	@Test
	public void newAccountSetsItsPasswordAndThenLogsInWithIt() {
		register("吴一");
		openTab(0);
		assertEquals(account, text(R.id.account_tv));
		// A new account offers to set a password. After success the button offers to change it and
		// the password layout is hidden.
		assertEquals("设置密码", text(R.id.ok_tv));
		type(R.id.password_tv, "abc123");
		tap(R.id.ok_tv);
		waitFor(() -> toasted("修改成功"));
		assertEquals("abc123", server().state().account(account).password);
		assertEquals("修改密码", text(R.id.ok_tv));
		assertEquals(View.GONE, view(R.id.password_layout).getVisibility());

		// A separate login screen proves the new password works: the login succeeds and starts the
		// main screen.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.user_name_et)).setText(account);
		((TextView) login.findViewById(R.id.user_password_et)).setText("abc123");
		login.findViewById(R.id.login_normal_btn).performClick();
		waitFor(() -> toasted("登录成功"));
		assertEquals(GlobalActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changingNeedsTheRightOldPasswordAndSixToSixteenCharacters() {
		register("吴二");
		// The server password is preset and the local flag marked, so the form opens in change
		// mode with the old-password row hidden.
		server().state().account(account).password = "abc123";
		SharedPrefenceUtil.setPsdSuccess(RuntimeEnvironment.getApplication());
		openTab(0);
		assertEquals(View.GONE, view(R.id.oldpassword_layout).getVisibility());
		tap(R.id.ok_tv);
		// The first tap only shows the old-password row and renames the new-password title.
		assertEquals(View.VISIBLE, view(R.id.oldpassword_layout).getVisibility());
		assertEquals("新密码", text(R.id.password_title));

		type(R.id.oldpassword_tv, "abc123");
		type(R.id.password_tv, "abc12");
		tap(R.id.ok_tv);
		// Five characters fail a local length check: the toast is there at once, without waiting
		// for the server.
		assertTrue(toasted("密码长度应为6到16位"));

		type(R.id.oldpassword_tv, "wrong12");
		type(R.id.password_tv, "newpass1");
		tap(R.id.ok_tv);
		waitFor(() -> toasted("原密码错误"));
		// A wrong old password is refused and leaves the stored password as it was.
		assertEquals("abc123", server().state().account(account).password);

		// The new password typed before is still in its field, so only the old one is retyped.
		type(R.id.oldpassword_tv, "abc123");
		tap(R.id.ok_tv);
		waitFor(() -> toasted("修改成功"));
		assertEquals("newpass1", server().state().account(account).password);
	}

	// ---- records ----

	@Test
	public void recordsListASavedCheckAndARowOpensItsDetails() {
		String personId = register("郑一");
		// Stores a check with one drug and a cart carrying a result in font markup, as other
		// screens would, before the records page loads.
		post("drug/checks/m/drugssave/1/", "{\"account\":\"" + account + "\",\"personId\":\"" + personId
				+ "\",\"cartDeOns\":[{\"drugId\":\"801\",\"num\":\"1\",\"hintWords\":\"腹泻\"}]}");
		post("drug/checks/m/savecart/", "{\"account\":\"" + account + "\",\"personId\":\"" + personId
				+ "\",\"objectList\":\"<font color='red'>无不良相互作用</font>\"}");
		openTab(1);
		ListView list = (ListView) view(R.id.drug_lv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, view(R.id.show_no_data).getVisibility());
		View row = list.getChildAt(0);
		assertEquals("郑一", text(row, R.id.record_name));
		// The time shown is the tradeDateStr of the record stored on the server.
		assertEquals(server().state().person(personId).records.get(0).tradeDateStr, text(row, R.id.record_time));
		View details = row.findViewById(R.id.record_content_layout);
		assertEquals(View.GONE, details.getVisibility());
		// Tapping the member's name expands the record's details; tapping the time collapses them
		// again.
		row.findViewById(R.id.record_name).performClick();
		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals("蒙脱石散（瑞生）", text(row, R.id.record_drug_name));
		assertEquals("腹泻", text(row, R.id.record_disease));
		// The result is shown without the font markup it was saved with.
		assertEquals("无不良相互作用", text(row, R.id.record_check_result));
		assertEquals("无", text(row, R.id.record_effect));
		row.findViewById(R.id.record_time).performClick();
		assertEquals(View.GONE, details.getVisibility());
	}

	// ---- family members ----

	private ListView membersPage() {
		openTab(2);
		ListView list = (ListView) view(R.id.user_list);
		// The adapter is set only once the members have arrived, so waitFor waits for it.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** Opens the member form the list asked for, over the paused main screen. */
	private UserCreateActivity openForm(Intent intent, int flag) {
		assertEquals(UserCreateActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(flag, intent.getIntExtra(Mycontants.ActivityPassParam.userCrateOperaFlag.getPassParam(), 0));
		// The main screen is paused by hand, since a started activity is only recorded and the
		// form must be built here.
		controller.pause();
		return Robolectric.buildActivity(UserCreateActivity.class, intent).setup().get();
	}

	/** Saves the form and comes back to the main screen. */
	private void save(UserCreateActivity form) {
		form.findViewById(R.id.ok_usercreate_btn).performClick();
		// The form finishes once the server has answered. Resuming the main screen afterwards
		// refreshes the member list.
		waitFor(form::isFinishing);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addingAMemberShowsItInTheListAndInTheHomeTabsPicker() {
		register("王一");
		ListView list = membersPage();
		assertEquals(1, list.getAdapter().getCount());
		tap(R.id.add_user_btn);
		UserCreateActivity form = openForm(shadowOf(host).getNextStartedActivity(), 4);
		((TextView) form.findViewById(R.id.person_name_et)).setText("王小二");
		form.findViewById(R.id.person_age_container).performClick();
		Dialog birthday = ShadowDialog.getLatestDialog();
		((SlideSelectorView) birthday.findViewById(R.id.yearView)).setCurrentItem(2010 - 1900);
		birthday.findViewById(R.id.dialogOkBtn).performClick();
		form.findViewById(R.id.gender_female).performClick();
		save(form);

		assertEquals(2, list.getAdapter().getCount());
		assertEquals("王小二", text(list.getChildAt(1), R.id.use_name));
		ChemistState.Person added = server().state().account(account).persons.get(1);
		assertEquals("王小二", added.name);
		assertEquals("女", added.gender);

		// The home tab's picker also lists the new member after a switch of tabs.
		tapBottom(R.id.bottom_btn_drug);
		host.findViewById(R.id.user_select_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView picker = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.user_sympt_lv);
		assertEquals(2, picker.getAdapter().getCount());
		assertEquals("王小二", text(picker.getAdapter().getView(1, null, picker), R.id.relate_name));
	}

	@Test
	public void aRowOpensTheMemberToChangeIt() {
		register("王二");
		String second = TestSupport.addMember(account, "王小三", "", "");
		ListView list = membersPage();
		// Tapping a row asks the form for operation flag 2, and the form opens filled with that
		// member.
		list.performItemClick(list.getChildAt(1), 1, 1);
		UserCreateActivity form = openForm(shadowOf(host).getNextStartedActivity(), 2);
		TextView name = (TextView) form.findViewById(R.id.person_name_et);
		assertEquals("王小三", name.getText().toString());
		name.setText("王小四");
		save(form);
		assertEquals("王小四", text(list.getChildAt(1), R.id.use_name));
		// Changing a member does not add one: the account still has two.
		assertEquals(2, server().state().account(account).persons.size());
		assertEquals("王小四", server().state().person(second).name);
	}

	@Test
	public void deletingAMemberRemovesIt() {
		register("王三");
		String second = TestSupport.addMember(account, "王小五", "", "");
		ListView list = membersPage();
		assertEquals(2, list.getAdapter().getCount());
		list.getChildAt(1).findViewById(R.id.delete_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Deleting needs the confirm button of the alert. The list shrinks only after the server
		// has answered.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(toasted("删除成功"));
		assertEquals("王三", text(list.getChildAt(0), R.id.use_name));
		assertEquals(1, server().state().account(account).persons.size());
		assertNull(server().state().person(second));
	}

	@Test
	public void mainMemberCannotBeDeleted() {
		register("王四");
		TestSupport.addMember(account, "王小六", "", "");
		ListView list = membersPage();
		View main = list.getChildAt(0).findViewById(R.id.delete_btn);
		// The primary member's delete button is invisible but still clickable. A click gives a
		// toast and opens no confirm alert.
		assertEquals(View.INVISIBLE, main.getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.delete_btn).getVisibility());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		main.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(toasted("主用药人不能删除"));
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, server().state().account(account).persons.size());
	}

	@Test
	public void anAccountWithoutMembersShowsTheNoDataText() {
		register("冯二");
		// Clearing the members on the server makes the page load an empty list, so the no-data
		// text shows and the loading dialog closes.
		server().state().account(account).persons.clear();
		openTab(2);
		waitFor(() -> view(R.id.show_no_data).getVisibility() == View.VISIBLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void addingIsRefusedAtTenMembers() {
		register("冯一");
		// Nine more members with the primary one make ten.
		for (int i = 2; i <= 10; i++) {
			TestSupport.addMember(account, "冯" + i, "", "");
		}
		ListView list = membersPage();
		assertEquals(10, list.getAdapter().getCount());
		tap(R.id.add_user_btn);
		assertTrue(toasted("最多只能添加10个用药人"));
		// At ten members the add button shows a toast and starts no form.
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
