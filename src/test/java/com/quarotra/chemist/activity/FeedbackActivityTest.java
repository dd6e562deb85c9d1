/*
 * Robolectric tests for the feedback screen as a logged-in user. Submitted text is stored on the
 * TestSupport server and the screen closes; blank text is refused on the screen and nothing is
 * sent.
 */
package com.quarotra.chemist.activity;

import static com.quarotra.chemist.TestSupport.server;
import static com.quarotra.chemist.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.util.SharedPrefenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	/**
	 * Built anew before each test by open().
	 */
	private FeedbackActivity activity;

	@Before
	public void open() {
		server();
		// The saved account and id make the screen act for a logged-in user.
		SharedPrefenceUtil.savePersonAccount(RuntimeEnvironment.getApplication(), "test@chemist.cn");
		SharedPrefenceUtil.savePersonId(RuntimeEnvironment.getApplication(), "1");
		activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
	}

	private void submit(String text) {
		((TextView) activity.findViewById(R.id.suggest_et)).setText(text);
		activity.findViewById(R.id.submit_btn).performClick();
		// Runs posted main-looper work so that a toast from a local check is already shown.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void feedbackIsStoredOnTheServer() {
		assertEquals("意见反馈", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
		submit("希望能增加用药提醒");
		// The screen finishes only after the server replies, so the test polls.
		waitFor(() -> activity.isFinishing());
		assertEquals("反馈成功，谢谢您的意见", ShadowToast.getTextOfLatestToast());
		// Each stored feedback is a String array whose element 1 holds the text.
		String[] last = server().state().feedback.get(server().state().feedback.size() - 1);
		assertEquals("希望能增加用药提醒", last[1]);
	}

	@Test
	public void blankFeedbackIsRefused() {
		int before = server().state().feedback.size();
		// Spaces and a newline count as blank.
		submit("  \n ");
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// The server's list keeps its size, so nothing was sent.
		assertEquals(before, server().state().feedback.size());
	}
}
