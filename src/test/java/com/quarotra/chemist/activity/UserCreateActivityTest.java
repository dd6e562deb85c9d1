/*
 * Robolectric tests of UserCreateActivity, the form that creates a member: name, a birthday
 * dialog, gender, physiology and liver rows, and picker rows for diseases and allergies. openForm
 * reaches the form as the app does, from the guide's last page, and the pick helpers drive the
 * birthday dialog and the UserCreatePhysicalActivity picker. The tests check the error texts shown
 * in err_info_container, how the dialog's day list follows year and month, the age range of the
 * physiology row, and what the fake server stores once the form is sent.
 */
package com.quarotra.chemist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrorix.android.view.slideselectorview.SlideSelectorView;
import com.quarotra.chemist.R;
import com.quarotra.chemist.TestSupport;
import com.quarotra.chemist.server.ChemistState;
import com.quarotra.chemist.util.SharedPrefenceUtil;
import com.quarotra.chemist.view.SymptomViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.LocalDate;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UserCreateActivityTest {

	/** The form as the guide's "next" opens it (flag 5), after the guide copied the database. */
	static UserCreateActivity openForm() {
		// The guide screen is built first; as in the other tests, it sets up the bundled database
		// the form reads from.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		((ViewPager) guide.findViewById(R.id.vPager)).setCurrentItem(4);
		// The pager is moved to index 4 first, and the next button then starts the form; the
		// started intent is reused so the form gets the guide's extras.
		guide.findViewById(R.id.tonext_btn).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		return Robolectric.buildActivity(UserCreateActivity.class, next).setup().get();
	}

	private static Dialog openBirthdayDialog(UserCreateActivity form) {
		// Tapping the birthday row opens the date dialog, taken as the latest dialog shown.
		form.findViewById(R.id.person_age_container).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void pickBirthday(UserCreateActivity form, LocalDate date) {
		// The selectors are zero-based: years count from 1900, months and days from 1, so
		// 1990-05-07 becomes items 90, 4 and 6.
		Dialog dialog = openBirthdayDialog(form);
		((SlideSelectorView) dialog.findViewById(R.id.yearView)).setCurrentItem(date.getYear() - 1900);
		((SlideSelectorView) dialog.findViewById(R.id.monthView)).setCurrentItem(date.getMonthValue() - 1);
		((SlideSelectorView) dialog.findViewById(R.id.dayView)).setCurrentItem(date.getDayOfMonth() - 1);
		// OK checks and applies the date; a future date leaves the earlier one and shows an error
		// instead.
		dialog.findViewById(R.id.dialogOkBtn).performClick();
	}

	/** Opens the picker from a row of the form, chooses the item and comes back with OK. */
	private static void pickInPicker(UserCreateActivity form, int row, String item) {
		// The row click starts the picker; its intent is taken and a real picker is built from it.
		form.findViewById(row).performClick();
		Intent intent = shadowOf(form).getNextStartedActivity();
		UserCreatePhysicalActivity picker = Robolectric.buildActivity(UserCreatePhysicalActivity.class, intent).setup().get();
		UserCreatePhysicalActivityTest.choose(picker, item);
		picker.findViewById(R.id.ok_btn).performClick();
		// Idling lets what the picker's OK posts reach the form before its tags are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String tags(UserCreateActivity form, int group) {
		// Tag texts are joined without a separator, so one tag 糖尿病 reads as "糖尿病".
		SymptomViewGroup sgv = (SymptomViewGroup) form.findViewById(group);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sgv.getChildCount(); i++) {
			sb.append(((TextView) sgv.getChildAt(i)).getText());
		}
		return sb.toString();
	}

	private static String error(UserCreateActivity form) {
		// Returns null while the error area is hidden, so a test can tell "no error" from an empty
		// message.
		return form.findViewById(R.id.err_info_container).getVisibility() == View.VISIBLE
				? ((TextView) form.findViewById(R.id.err_info_tv)).getText().toString() : null;
	}

	@Test
	public void createsTheAccountOnTheServerAndOpensTheMainScreen() {
		// The fake server must run before the form is sent.
		TestSupport.server();
		UserCreateActivity form = openForm();
		((EditText) form.findViewById(R.id.person_name_et)).setText("小红");
		pickBirthday(form, LocalDate.of(1990, 5, 7));
		// The form shows the date as yyyy/MM/dd, while the server stores it as 1990-05-07.
		assertEquals("1990/05/07", ((TextView) form.findViewById(R.id.person_age_tv)).getText().toString());
		form.findViewById(R.id.gender_female).performClick();
		// encyesis_tv sets 妊娠期 and liver2 sets 轻度肝功能不全, while kidney is left untouched and is
		// stored as 正常.
		form.findViewById(R.id.encyesis_tv).performClick();
		form.findViewById(R.id.liver_container).performClick();
		form.findViewById(R.id.liver2).performClick();
		pickInPicker(form, R.id.disease_container, "糖尿病");
		pickInPicker(form, R.id.allergy_container, "青霉素过敏");
		assertEquals("糖尿病", tags(form, R.id.disease_his_sgv));
		assertEquals("青霉素过敏", tags(form, R.id.irri_sgv));

		form.findViewById(R.id.ok_usercreate_btn).performClick();
		// peek leaves the intent in place so the following get can read it.
		TestSupport.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		assertEquals(GlobalActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		// The progress dialog is closed by the time the main screen starts.
		assertFalse(form.progressDialog.isShowing());

		String account = SharedPrefenceUtil.getPersonAccount(form);
		// The new member is the first person of the account the form saved to preferences, and its
		// id must also be the one stored locally.
		ChemistState.Person person = TestSupport.server().state().account(account).persons.get(0);
		assertEquals(person.id, SharedPrefenceUtil.getPersonIdInfo(form));
		assertEquals("小红", person.name);
		assertEquals("1990-05-07", person.birthday);
		assertEquals("女", person.gender);
		assertEquals("妊娠期", person.physiology);
		assertEquals("轻度肝功能不全", person.liver);
		assertEquals("正常", person.kidney);
		assertEquals(Arrays.asList("糖尿病"), person.diseases);
		assertEquals(Arrays.asList("青霉素过敏"), person.allergies);
	}

	@Test
	public void anEmptyNameCreatesTheMemberMyself() {
		TestSupport.server();
		// 触屏模式：打开时昵称框不应抢到焦点，“本人”标签才会显示
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		UserCreateActivity form = openForm();
		pickBirthday(form, LocalDate.of(1990, 5, 7));
		form.findViewById(R.id.gender_female).performClick();
		form.findViewById(R.id.ok_usercreate_btn).performClick();
		TestSupport.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		String account = SharedPrefenceUtil.getPersonAccount(form);
		// An empty name is not refused: the member is stored as 本人.
		assertEquals("本人", TestSupport.server().state().account(account).persons.get(0).name);
	}

	@Test
	public void refusesBadNameMissingBirthdayOrGenderAndAFutureBirthday() {
		UserCreateActivity form = openForm();
		EditText name = (EditText) form.findViewById(R.id.person_name_et);
		View ok = form.findViewById(R.id.ok_usercreate_btn);
		String badName = form.getString(R.string.nicename_lawful);
		// A single Latin letter is refused with the same nicename_lawful message as a name that is
		// too long.
		name.setText("a");
		ok.performClick();
		assertEquals(badName, error(form));
		// 一个汉字算两个字符：六个汉字超过10个字符
		name.setText("一二三四五六");
		ok.performClick();
		assertEquals(badName, error(form));
		// Once the name passes, the next missing field is the birthday, then the gender, each with
		// its own message.
		name.setText("小明");
		ok.performClick();
		assertEquals(form.getString(R.string.input_age), error(form));
		pickBirthday(form, LocalDate.of(1990, 5, 7));
		ok.performClick();
		assertEquals(form.getString(R.string.input_sex), error(form));

		// Tomorrow's date is refused right in the dialog: the reminder shows and the field keeps
		// 1990/05/07.
		pickBirthday(form, LocalDate.now().plusDays(1));
		assertEquals(form.getString(R.string.birthday_reminder), error(form));
		assertEquals("1990/05/07", ((TextView) form.findViewById(R.id.person_age_tv)).getText().toString());
		// No activity was started at any point, since every send was refused.
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void birthdayDialogDaysFollowYearAndMonth() {
		Dialog dialog = openBirthdayDialog(openForm());
		SlideSelectorView year = (SlideSelectorView) dialog.findViewById(R.id.yearView);
		SlideSelectorView month = (SlideSelectorView) dialog.findViewById(R.id.monthView);
		SlideSelectorView day = (SlideSelectorView) dialog.findViewById(R.id.dayView);
		// 2000 is a leap year; January is item 0 and day item 30 is the 31st.
		year.setCurrentItem(2000 - 1900);
		month.setCurrentItem(0);
		day.setCurrentItem(30);
		assertEquals("31", day.getCurrentItemData());
		// Moving to February trims the day list, so the chosen day becomes the 29th; in 2001 it
		// becomes the 28th.
		month.setCurrentItem(1);
		assertEquals("29", day.getCurrentItemData());
		year.setCurrentItem(2001 - 1900);
		assertEquals("28", day.getCurrentItemData());
		month.setCurrentItem(3);
		// April has 30 days, so item 30 no longer exists and the last day, 30, is shown.
		day.setCurrentItem(30);
		assertEquals("30", day.getCurrentItemData());
	}

	@Test
	public void femalePhysiologyRowOnlyForAWomanFrom13To65() {
		UserCreateActivity form = openForm();
		View row = form.findViewById(R.id.physiology_layout);
		LocalDate today = LocalDate.now();
		form.findViewById(R.id.gender_female).performClick();
		// 明天满13岁：今天还是12岁
		pickBirthday(form, today.plusDays(1).minusYears(13));
		assertEquals(View.GONE, row.getVisibility());
		// Exactly 13 today shows the row.
		pickBirthday(form, today.minusYears(13));
		assertEquals(View.VISIBLE, row.getVisibility());
		// Exactly 66 hides it, while turning 66 only tomorrow still shows it, so the range is 13
		// to 65 counted to the day.
		pickBirthday(form, today.minusYears(66));
		assertEquals(View.GONE, row.getVisibility());
		pickBirthday(form, today.plusDays(1).minusYears(66));
		assertEquals(View.VISIBLE, row.getVisibility());
		// Switching to male hides the row whatever the age.
		form.findViewById(R.id.gender_male).performClick();
		assertEquals(View.GONE, row.getVisibility());
	}
}
