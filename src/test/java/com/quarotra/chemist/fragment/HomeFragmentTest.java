/*
 * Robolectric tests for the home tab of the main screen. Symptom categories come from the database
 * the guide copies, and picked symptoms become tags in a strip beside the search field. Typing a
 * symptom lists matches, the member picker dialog switches who is searched for, and search starts
 * SearchRsultActivity with the tags as keywords. Tests that need an account create it through
 * TestSupport, then startAs waits until the member button shows the expected name. Tests that call
 * only start() run with no account. Static fields on RelateManager and Mycontants live across
 * tests in one JVM, so @Before resets them before each test.
 */
package com.quarotra.chemist.fragment;

import static com.quarotra.chemist.TestSupport.addMember;
import static com.quarotra.chemist.TestSupport.register;
import static com.quarotra.chemist.TestSupport.server;
import static com.quarotra.chemist.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.TestSupport;
import com.quarotra.chemist.activity.GlobalActivity;
import com.quarotra.chemist.activity.GuideActivity;
import com.quarotra.chemist.activity.SearchRsultActivity;
import com.quarotra.chemist.activity.UserCreateActivity;
import com.quarotra.chemist.manager.RelateManager;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.Mycontants.ActivityPassParam;
import com.quarotra.chemist.util.SharedPrefenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	/**
	 * Kept so a test can drive pause, stop, restart and resume on the main screen.
	 */
	private ActivityController<GlobalActivity> controller;
	private GlobalActivity activity;

	@Before
	public void forgetTheLastAccount() {
		// 这些静态量跨测试保留，各测试从没有用户的状态开始
		RelateManager.userList = new ArrayList<>();
		Mycontants.currentPersonId = null;
		Mycontants.selectNewUser = null;
		Mycontants.screenArgs = new int[] { -1, -1, -1, -1 };
		Mycontants.toDrugbox = false;
	}

	/** The guide copies the bundled database; the main screen opens on the home tab. */
	private void start() {
		Robolectric.buildActivity(GuideActivity.class).setup();
		controller = Robolectric.buildActivity(GlobalActivity.class).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts logged in as the account and waits for its members to come in. */
	private void startAs(String memberName) {
		// The server is set up before start() so it is in place when the main screen first loads
		// the account's members.
		server();
		start();
		// waitFor polls until the condition holds. The member button only shows the name once the
		// member list has arrived.
		waitFor(() -> memberName.equals(text(R.id.user_select_btn)));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ViewGroup strip() {
		return (ViewGroup) activity.findViewById(R.id.symptom_layout);
	}

	private ArrayList<String> tags() {
		// Tags are read in strip order, so a tag list can be compared directly with Arrays.asList.
		ArrayList<String> tags = new ArrayList<>();
		for (int i = 0; i < strip().getChildCount(); i++) {
			tags.add(((TextView) strip().getChildAt(i)).getText().toString());
		}
		return tags;
	}

	/** The symptom cell of that name in the category's SymptomViewGroup. */
	private TextView symptom(int contentId, String name) {
		ViewGroup content = (ViewGroup) activity.findViewById(contentId);
		for (int i = 0; i < content.getChildCount(); i++) {
			TextView cell = (TextView) content.getChildAt(i);
			if (name.equals(cell.getText().toString())) {
				return cell;
			}
		}
		// Failing with the symptom name makes a misspelt or missing cell easy to spot in the test
		// output.
		throw new AssertionError(name);
	}

	private void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void backspace() {
		// Only a key-down delete is sent, straight to the search field, followed by an idle so the
		// fragment's reaction is applied.
		activity.findViewById(R.id.search_et).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheCategoriesFromTheDatabaseAndOpensOneAtATime() {
		start();
		String[] names = { "感冒发热", "肠胃不适", "皮肤问题" };
		// Each intro is the category's symptoms joined by commas, in database order.
		String[] intros = { "发热,头痛,鼻塞,咳嗽", "腹泻,腹痛,恶心", "瘙痒,皮疹" };
		int[] titles = { R.id.title1, R.id.title2, R.id.title3 };
		int[] details = { R.id.itemDetail1, R.id.itemDetail2, R.id.itemDetail3 };
		for (int i = 0; i < 3; i++) {
			View title = activity.findViewById(titles[i]);
			assertEquals(names[i], ((TextView) title.findViewById(R.id.symptom_title_name)).getText().toString());
			assertEquals(intros[i], ((TextView) title.findViewById(R.id.symptom_title_intro)).getText().toString());
			assertEquals(View.GONE, activity.findViewById(details[i]).getVisibility());
		}
		// The first category has four cells, one per symptom in its intro, and the third has two.
		assertEquals(4, ((ViewGroup) activity.findViewById(R.id.content1)).getChildCount());
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.content3)).getChildCount());

		// Opening the second category and then the first leaves only the first open. Tapping the
		// open title again closes all of them.
		click(activity.findViewById(R.id.title2));
		assertOpen(details, 1);
		click(activity.findViewById(R.id.title1));
		assertOpen(details, 0);
		assertEquals(R.drawable.symptom_type1_selected, imageOf(R.id.title1));
		assertEquals(R.drawable.symptom_type2_normal, imageOf(R.id.title2));
		click(activity.findViewById(R.id.title1));
		assertOpen(details, -1);
		assertEquals(R.drawable.symptom_type1_normal, imageOf(R.id.title1));
	}

	/**
	 * Passing -1 as open expects every detail to be GONE, since no index equals -1.
	 */
	private void assertOpen(int[] details, int open) {
		for (int i = 0; i < details.length; i++) {
			assertEquals(i == open ? View.VISIBLE : View.GONE, activity.findViewById(details[i]).getVisibility());
		}
	}

	private int imageOf(int titleId) {
		ImageView img = (ImageView) activity.findViewById(titleId).findViewById(R.id.symptom_title_img);
		// getCreatedFromResId gives the resource the drawable was loaded from, so icons are
		// compared by resource id.
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void symptomsBecomeTagsThatATapOrTwoBackspacesRemove() throws InterruptedException {
		start();
		click(activity.findViewById(R.id.title1));
		click(symptom(R.id.content1, "发热"));
		click(symptom(R.id.content1, "咳嗽"));
		assertEquals(Arrays.asList("发热", "咳嗽"), tags());
		// A picked cell switches to the sel_tag background, and the search button switches to its
		// pressed icon once there is a tag.
		assertEquals(R.drawable.sel_tag, shadowOf(symptom(R.id.content1, "发热").getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.search_btn_icon_pressed,
				shadowOf(activity.findViewById(R.id.search_tv).getBackground()).getCreatedFromResId());

		// 点标签删除它，症状格恢复原样
		click(strip().getChildAt(0));
		assertEquals(Arrays.asList("咳嗽"), tags());
		assertEquals(R.drawable.list_item_tag,
				shadowOf(symptom(R.id.content1, "发热").getBackground()).getCreatedFromResId());

		// 空输入框里第一次退格只标记最后一个标签，隔一会儿的第二次才删除
		backspace();
		assertEquals(Arrays.asList("咳嗽"), tags());
		assertEquals(R.drawable.sel_del_tag, shadowOf(strip().getChildAt(0).getBackground()).getCreatedFromResId());
		// 紧接着的按键（如同一次按键的抬起）不算第二次
		backspace();
		assertEquals(Arrays.asList("咳嗽"), tags());
		// Waits 600 ms of real time, so the next backspace counts as the second one and removes
		// the marked tag.
		Thread.sleep(600);
		backspace();
		assertEquals(Arrays.asList(), tags());
		assertEquals(R.drawable.list_item_tag,
				shadowOf(symptom(R.id.content1, "咳嗽").getBackground()).getCreatedFromResId());
		// With no tags left, the field's hint goes back to main_search_hint.
		assertEquals(activity.getString(R.string.main_search_hint),
				((EditText) activity.findViewById(R.id.search_et)).getHint().toString());
	}

	/** Logged in as the seeded account, whose member is only read here, never changed. */
	private void startAsTheSeededAccount() {
		// Stores the account and person id "1" in preferences before start, so the main screen
		// opens logged in as that account.
		SharedPrefenceUtil.savePersonAccount(RuntimeEnvironment.getApplication(), "test@chemist.cn");
		SharedPrefenceUtil.savePersonId(RuntimeEnvironment.getApplication(), "1");
		startAs("张三");
	}

	@Test
	public void searchingWithoutSymptomsDoesNothing() {
		startAsTheSeededAccount();
		// Keeps the latest dialog so the test can check that tapping search opened no new one.
		Dialog loading = ShadowDialog.getLatestDialog();
		click(activity.findViewById(R.id.search_tv));
		assertEquals(loading, ShadowDialog.getLatestDialog());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchingWithoutAMemberAsksForOne() {
		// 没有账号就没有用药人：选了症状也只提示先选用药人
		start();
		click(activity.findViewById(R.id.title1));
		click(symptom(R.id.content1, "发热"));
		click(activity.findViewById(R.id.search_tv));
		// A tag without a member only raises the object_qrestion toast and starts nothing.
		assertEquals(activity.getString(R.string.object_qrestion), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void typingASymptomListsItAndPickingItAddsTheTag() {
		startAsTheSeededAccount();
		EditText field = (EditText) activity.findViewById(R.id.search_et);
		ListView list = (ListView) activity.findViewById(R.id.all_symptom_lv);
		// Setting the text fires the field's text listener. The idle lets the match list update
		// before it is read.
		field.setText("咳嗽");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("咳嗽", list.getAdapter().getItem(0));

		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("咳嗽"), tags());
		assertEquals("", field.getText().toString());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(R.drawable.sel_tag, shadowOf(symptom(R.id.content1, "咳嗽").getBackground()).getCreatedFromResId());

		// 已选的不再列出；没有匹配时显示提示
		field.setText("咳嗽");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_matching_container).getVisibility());
		// A symptom from outside the first category still matches, so the lookup spans more than
		// the open category.
		field.setText("高血压");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("高血压", list.getAdapter().getItem(0));
		assertEquals(View.GONE, activity.findViewById(R.id.no_matching_container).getVisibility());
	}

	@Test
	public void thePickerListsTheMembersAndSwitchingChangesWhoIsSearchedFor() {
		// register returns the account at index 0 and its primary member's id at index 1.
		// addMember returns the new member's id.
		String[] account = register("李四", "");
		String wang = addMember(account[0], "王五", "青霉素过敏", "401");
		startAs("李四");
		assertEquals(account[1], Mycontants.currentPersonId);
		click(activity.findViewById(R.id.title1));
		click(symptom(R.id.content1, "发热"));
		click(symptom(R.id.content1, "咳嗽"));
		Intent search = search();
		// The keywords travel as a string ArrayList extra in tag order.
		assertEquals(new ArrayList<>(Arrays.asList("发热", "咳嗽")),
				search.getStringArrayListExtra(ActivityPassParam.userPhySelectKeyword.getPassParam()));
		// The results screen is built by hand from the captured intent, since a started activity
		// is only recorded, not run.
		SearchRsultActivity results = Robolectric.buildActivity(SearchRsultActivity.class, search).setup().get();
		assertEquals(Arrays.asList("发热", "咳嗽"), groupNames(results));
		assertTrue(drugsOfFirstGroup(results).contains("阿莫西林"));

		click(activity.findViewById(R.id.user_select_btn));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView members = (ListView) dialog.findViewById(R.id.user_sympt_lv);
		// The picker lists the primary member at row 0 and the added member at row 1.
		assertEquals(2, members.getAdapter().getCount());
		View row = members.getAdapter().getView(1, null, members);
		assertEquals("王五", ((TextView) row.findViewById(R.id.relate_name)).getText().toString());
		assertEquals("男", ((TextView) row.findViewById(R.id.relate_sex)).getText().toString());
		assertEquals("成人", ((TextView) row.findViewById(R.id.relate_object)).getText().toString());

		// Picking a member closes the dialog, updates the button and Mycontants.currentPersonId,
		// and empties the tag strip.
		shadowOf(members).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("王五", text(R.id.user_select_btn));
		assertEquals(wang, Mycontants.currentPersonId);
		// 换了用药人，已选症状清空
		assertEquals(Arrays.asList(), tags());

		// 王五青霉素过敏：阿莫西林不再出现
		click(symptom(R.id.content1, "发热"));
		results = Robolectric.buildActivity(SearchRsultActivity.class, search()).setup().get();
		assertEquals(Arrays.asList("发热"), groupNames(results));
		assertTrue(drugsOfFirstGroup(results).contains("对乙酰氨基酚"));
		assertFalse(drugsOfFirstGroup(results).contains("阿莫西林"));
	}

	@Test
	public void aMemberCanBePickedWhileNoneIsChosen() {
		String[] account = register("赵九", "");
		// the members were loaded before; the main screen starts offline, so nobody is chosen
		TestSupport.choose(account[0], account[1]);
		Mycontants.currentPersonId = null;
		// Setting no active network makes the connectivity manager report no connection while the
		// main screen starts.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		click(activity.findViewById(R.id.user_select_btn));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Row 0 is the account's only member.
		shadowOf((ListView) dialog.findViewById(R.id.user_sympt_lv)).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("赵九", text(R.id.user_select_btn));
		assertEquals(account[1], Mycontants.currentPersonId);
	}

	private static List<String> groupNames(SearchRsultActivity results) {
		ViewGroup groups = (ViewGroup) results.findViewById(R.id.show_content_layout);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < groups.getChildCount(); i++) {
			// Each child of show_content_layout is one keyword group, and its name sits in
			// keyword_name_tv.
			names.add(((TextView) groups.getChildAt(i).findViewById(R.id.keyword_name_tv)).getText().toString());
		}
		return names;
	}

	private static List<String> drugsOfFirstGroup(SearchRsultActivity results) {
		ViewGroup groups = (ViewGroup) results.findViewById(R.id.show_content_layout);
		ListView lv = (ListView) groups.getChildAt(0).findViewById(R.id.drug_lv);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Rows are built with getView and a null convertView, so drugs outside the visible
			// area are read as well.
			names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.drug_name_tv)).getText().toString());
		}
		return names;
	}

	/** Taps search and waits for the results screen to be started. */
	private Intent search() {
		click(activity.findViewById(R.id.search_tv));
		// The one-element array lets the lambda store the intent. Each poll consumes what it
		// reads, so the first non-null intent is kept.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(SearchRsultActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	@Test
	public void addingFromThePickerOpensUserCreationAndTheNewMemberIsSelectedOnReturn() {
		String[] account = register("孙七", "");
		startAs("孙七");
		// The picker opens from the member image as well as from the button used in the other
		// tests.
		click(activity.findViewById(R.id.user_select_img));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.add_user_symptom));
		Intent create = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserCreateActivity.class.getName(), create.getComponent().getClassName());
		// The create screen is asked for operation flag 4, the same flag UserTabTest expects when
		// adding from the member list.
		assertEquals(4, create.getIntExtra(ActivityPassParam.userCrateOperaFlag.getPassParam(), 0));
		assertTrue(create.getBooleanExtra(ActivityPassParam.userCreateSymptom.getPassParam(), false));

		// 新建页保存后刷新成员列表并记下新成员的名字，然后返回
		controller.pause().stop();
		String zhou = addMember(account[0], "周八", "", "");
		refreshMembers();
		Mycontants.selectNewUser = "周八";
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// On return the main screen selects the member named in selectNewUser and then clears that
		// field.
		assertEquals("周八", text(R.id.user_select_btn));
		assertEquals(zhou, Mycontants.currentPersonId);
		assertEquals(null, Mycontants.selectNewUser);

		// 已有10个用药人时不能再添加
		for (int i = 3; i <= 10; i++) {
			addMember(account[0], "成员" + i, "", "");
		}
		refreshMembers();
		click(activity.findViewById(R.id.user_select_btn));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.add_user_symptom));
		assertEquals(activity.getString(R.string.user_max_reimder), ShadowToast.getTextOfLatestToast());
		// At ten members the add button shows user_max_reimder and starts nothing.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	private void refreshMembers() {
		boolean[] done = new boolean[1];
		// A separate RelateManager reloads the member list. Its download listener sets the flag,
		// and waitFor blocks until that happens.
		RelateManager manager = new RelateManager(activity);
		manager.setUserDownListener(() -> done[0] = true);
		manager.refreshUserList(activity);
		waitFor(() -> done[0]);
	}
}
