/*
 * Exercises two member helpers of RelateManager under Robolectric. The sex popup's item listener
 * must write the chosen entry into the given TextView and dismiss the popup. The nickname lookup
 * must find nothing after an empty member answer has been parsed.
 */
package com.quarotra.chemist.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quarotra.chemist.view.TypePopwindow;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The member helpers of RelateManager: the sex popup's choice and the nickname check. */
@RunWith(RobolectricTestRunner.class)
public class RelateManagerTest {

	@Test
	public void choosingASexShowsItAndClosesThePopup() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TypePopwindow popup = new TypePopwindow();
		popup.setContentView(new View(activity));
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		TextView sex = new TextView(activity);
		// The popup is shown first so that the closing assertion means something; position 1 picks
		// the second entry of the two-item list, which the test then expects to see in the
		// TextView.
		new RelateManager(activity).new SexPopClickListener(new ArrayList<>(Arrays.asList("男", "女")), sex, popup)
				.onItemClick(null, null, 1, 1);
		assertEquals("女", sex.getText().toString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void anEmptyMemberAnswerLeavesNoNicknameTaken() {
		RelateManager manager = new RelateManager(Robolectric.buildActivity(Activity.class).setup().get());
		manager.parseUserinfo("");
		try {
			assertFalse(manager.isNicenameExist("张三"));
		} finally {
			// userList is static, so it is reset in finally; this keeps the parsed state from
			// reaching other tests even when the assertion fails.
			RelateManager.userList = new ArrayList<>();
		}
	}
}
