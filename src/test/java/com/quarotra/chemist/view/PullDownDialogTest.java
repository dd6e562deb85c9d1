/*
 * Opens PullDownDialog on a GuideActivity for several PullDownParam kinds, reads the title and the
 * rows the adapter renders, taps rows and checks what the listener received. Each pick is appended
 * to chosen as a pair of the param and the picked name, so entries follow the order of the picks.
 * The @Before step builds GuideActivity, which provides the bundled database the dialogs read
 * from.
 */
package com.quarotra.chemist.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.activity.GuideActivity;
import com.quarotra.chemist.util.Mycontants.PullDownParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullDownDialogTest {

	private GuideActivity activity;
	/**
	 * JUnit creates a new test object for each method, so chosen starts empty in every test.
	 */
	private final List<Object[]> chosen = new ArrayList<>();

	@Before
	public void copyTheDatabase() {
		// 引导页复制内置数据库
		activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
	}

	private PullDownDialog open(PullDownParam param) {
		PullDownDialog dialog = new PullDownDialog(activity, param);
		dialog.setPullDownLisener((pulldown, name) -> chosen.add(new Object[] { pulldown, name }));
		dialog.show();
		// Idling after show lets any posted work fill the list before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static String title(PullDownDialog dialog) {
		return ((TextView) dialog.findViewById(R.id.pull_title)).getText().toString();
	}

	private static ListView list(PullDownDialog dialog) {
		return (ListView) dialog.findViewById(R.id.data_lv);
	}

	/** The rows as the list shows them. */
	private static List<String> rows(PullDownDialog dialog) {
		ListView lv = list(dialog);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built through the adapter's getView rather than taken from the list's
			// children, so every row is counted even if it was never laid out.
			rows.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.object_name_tv)).getText().toString());
		}
		return rows;
	}

	private void pick(PullDownDialog dialog, int row) {
		// The shadow clicks by adapter position, so this works without the row being on screen.
		shadowOf(list(dialog)).performItemClick(row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsTheObjectsTheFormsAndTheLiverStatesAndHandsTheChoiceOn() {
		PullDownDialog objects = open(PullDownParam.HighObject);
		assertEquals("用药人", title(objects));
		// 按访问频次从高到低
		List<String> names = rows(objects);
		assertEquals(8, names.size());
		// Only membership is checked for the first two rows, leaving their order open.
		assertTrue(names.subList(0, 2).containsAll(Arrays.asList("男", "女")));
		assertEquals(Arrays.asList("成人", "妊娠期", "儿童", "哺乳期", "老年人", "婴儿"), names.subList(2, 8));
		pick(objects, 2);
		assertFalse(objects.isShowing());

		PullDownDialog forms = open(PullDownParam.HighForm);
		assertEquals("剂型", title(forms));
		assertEquals(Arrays.asList("片剂", "胶囊", "颗粒剂", "软膏"), rows(forms));
		pick(forms, 1);

		PullDownDialog liver = open(PullDownParam.CheckLiver);
		assertEquals("肝功能", title(liver));
		assertEquals(Arrays.asList("肝功能正常", "轻度肝功能不全", "中度肝功能不全", "重度肝功能不全"), rows(liver));
		pick(liver, 3);
		assertFalse(liver.isShowing());

		// Three picks give three entries in pick order: row 2 of the objects, row 1 of the forms
		// and row 3 of the liver states.
		assertEquals(3, chosen.size());
		assertEquals(Arrays.asList(PullDownParam.HighObject, "成人"), Arrays.asList(chosen.get(0)));
		assertEquals(Arrays.asList(PullDownParam.HighForm, "胶囊"), Arrays.asList(chosen.get(1)));
		assertEquals(Arrays.asList(PullDownParam.CheckLiver, "重度肝功能不全"), Arrays.asList(chosen.get(2)));
	}

	@Test
	public void theCheckObjectsOfAManAndOfAWomanFollowTheirListsAfterNormal() {
		// 早产（婴儿）和女性特有项默认不显示：女性只列"女"
		assertEquals(Arrays.asList("正常", "男", "成人", "儿童", "老年人"), rows(open(PullDownParam.CheckObject_male)));
		assertEquals(Arrays.asList("正常", "女"), rows(open(PullDownParam.CheckObject_female)));
	}

	@Test
	public void withoutRelatedUsersTheListStaysEmptyUnderTheLayoutsTitle() {
		PullDownDialog users = open(PullDownParam.CheckRelateUser);
		assertEquals("用药人", title(users));
		// With no related users the list gets no adapter at all, so getAdapter returns null rather
		// than an empty adapter.
		assertNull(list(users).getAdapter());
	}
}
