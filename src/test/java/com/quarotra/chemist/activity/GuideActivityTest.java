/*
 * Robolectric tests for the guide shown at start. They cover its five pages, the one-time copy of
 * the bundled database, the buttons on the last page, the redirects that saved preferences decide,
 * and the double-back exit. Each start() builds a new guide in the current test's application
 * state, so preferences saved beforehand change where the guide goes.
 */
package com.quarotra.chemist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.quarotra.chemist.R;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.SharedPrefenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	private GuideActivity start() {
		return Robolectric.buildActivity(GuideActivity.class).setup().get();
	}

	@Test
	public void firstStartShowsFivePagesAndCopiesTheDatabase() {
		GuideActivity activity = start();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vPager);
		// Pages are indexed 0 to 4, so 4 is the last page.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		pager.setCurrentItem(4);
		// Both buttons show once the last page is current.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tonext_btn).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tologin_btn).getVisibility());
		File db = activity.getDatabasePath("littlechemist");
		assertTrue(db.exists());
		// The copied file must have the same length as the raw resource it came from.
		assertEquals(copyLength(activity), db.length());
		// 同一版本再次启动不再复制
		db.setLastModified(0);
		start();
		// The mark survives, so the second start did not rewrite the database.
		assertEquals(0, db.lastModified());
	}

	/**
	 * Reads the whole raw resource to get its byte count; an IOException becomes a test failure.
	 */
	private long copyLength(GuideActivity activity) {
		try (java.io.InputStream in = activity.getResources().openRawResource(R.raw.littlechemist)) {
			return in.readAllBytes().length;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void nextOpensAccountCreationAndLoginOpensLogin() {
		GuideActivity activity = start();
		((ViewPager) activity.findViewById(R.id.vPager)).setCurrentItem(4);
		activity.findViewById(R.id.tonext_btn).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserCreateActivity.class.getName(), next.getComponent().getClassName());
		// 5 is the operation flag passed to account creation, the same value the login screen's
		// register link passes.
		assertEquals(5, next.getIntExtra(Mycontants.ActivityPassParam.userCrateOperaFlag.getPassParam(), 0));
		// Pressing next records that the guide was seen.
		assertTrue(SharedPrefenceUtil.getGuidePageStatus(activity));
		activity.findViewById(R.id.tologin_btn).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guideSeenWithAccountOpensMainScreen() {
		SharedPrefenceUtil.savedGuidePage(RuntimeEnvironment.getApplication());
		SharedPrefenceUtil.savePersonAccount(RuntimeEnvironment.getApplication(), "someone@example.com");
		GuideActivity activity = start();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// With the guide seen and an account saved, the guide goes straight to the main screen and
		// finishes itself.
		assertEquals(GlobalActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void guideSeenWithoutAccountShowsLastPage() {
		SharedPrefenceUtil.savedGuidePage(RuntimeEnvironment.getApplication());
		GuideActivity activity = start();
		// Without a saved account, the guide reopens at its last page and stays open.
		assertEquals(4, ((ViewPager) activity.findViewById(R.id.vPager)).getCurrentItem());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void backOnceWarnsAndTwiceEndsTheApp() {
		ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
		GuideActivity activity = controller.get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// onKeyDown is called directly, and the same event is sent twice.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.click_again_exit), ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The second press finishes the guide.
		assertTrue(activity.isFinishing());
	}
}
