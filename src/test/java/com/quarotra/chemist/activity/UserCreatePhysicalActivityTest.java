/*
 * Robolectric tests of UserCreatePhysicalActivity, the list picker the member form opens for its
 * disease and allergy rows. The static listed and choose are shared with UserCreateActivityTest:
 * choose finds an item's position by its name among the adapter's items and clicks that row. The
 * tests cover the disease list, filtering as one types with its no-match view, and that choosing
 * an item twice removes it before OK hands the tags back to the form.
 */
package com.quarotra.chemist.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.view.SymptomViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserCreatePhysicalActivityTest {

	static List<String> listed(UserCreatePhysicalActivity picker) {
		ListAdapter adapter = ((ListView) picker.findViewById(R.id.dataList)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The adapter's items are plain strings, the names the list shows.
			names.add((String) adapter.getItem(i));
		}
		return names;
	}

	/** Taps the listed item of that name. */
	static void choose(UserCreatePhysicalActivity picker, String name) {
		ListView list = (ListView) picker.findViewById(R.id.dataList);
		// The name must be listed: indexOf gives -1 otherwise, and no row exists at that position.
		int position = listed(picker).indexOf(name);
		View row = list.getAdapter().getView(position, null, list);
		// The position is passed as both position and id.
		list.performItemClick(row, position, position);
	}

	private static String tags(UserCreatePhysicalActivity picker) {
		LinearLayout layout = (LinearLayout) picker.findViewById(R.id.symptom_layout);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < layout.getChildCount(); i++) {
			// Tag texts are joined with spaces and the trailing one is trimmed, so two tags read
			// "高血压 哮喘".
			sb.append(((TextView) layout.getChildAt(i)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	private static UserCreatePhysicalActivity openDiseasePicker(UserCreateActivity form) {
		form.findViewById(R.id.disease_container).performClick();
		Intent intent = shadowOf(form).getNextStartedActivity();
		return Robolectric.buildActivity(UserCreatePhysicalActivity.class, intent).setup().get();
	}

	@Test
	public void listsTheDiseasesAndFiltersAsOneTypes() {
		UserCreatePhysicalActivity picker = openDiseasePicker(UserCreateActivityTest.openForm());
		assertEquals(picker.getString(R.string.disease_select),
				((TextView) picker.findViewById(R.id.title_tv)).getText().toString());
		assertEquals(Arrays.asList("高血压", "糖尿病", "胃溃疡", "哮喘"), listed(picker));
		EditText search = (EditText) picker.findViewById(R.id.search_et);
		search.setText("糖尿");
		// The filter is applied after the text change's posted work runs, hence the idle before
		// reading the list.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("糖尿病"), listed(picker));
		search.setText("骨折");
		shadowOf(Looper.getMainLooper()).idle();
		// When nothing matches, the list is hidden and the no-match view shows instead of an empty
		// list.
		assertEquals(View.GONE, picker.findViewById(R.id.dataList).getVisibility());
		assertEquals(View.VISIBLE, picker.findViewById(R.id.no_matching_container).getVisibility());
	}

	@Test
	public void choosingAnItemAgainTakesItBackSoTheFormGetsItOnce() {
		UserCreateActivity form = UserCreateActivityTest.openForm();
		UserCreatePhysicalActivity picker = openDiseasePicker(form);
		choose(picker, "高血压");
		choose(picker, "哮喘");
		assertEquals("高血压 哮喘", tags(picker));
		// Choosing 高血压 again removes its tag instead of adding a second one.
		choose(picker, "高血压");
		assertEquals("哮喘", tags(picker));
		picker.findViewById(R.id.ok_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SymptomViewGroup shown = (SymptomViewGroup) form.findViewById(R.id.disease_his_sgv);
		// The form gets only the tags left at OK, here just 哮喘.
		assertEquals(1, shown.getChildCount());
		assertEquals("哮喘", ((TextView) shown.getChildAt(0)).getText().toString());
	}
}
