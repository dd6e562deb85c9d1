/*
 * Robolectric tests for the login screen against the TestSupport server. A known account logs in,
 * and empty or wrong passwords are refused. The forgot-password dialog checks the address suffix
 * on screen and unknown addresses on the server, and register opens account creation. Fields are
 * filled, buttons are clicked and the main looper is idled; answers from the server come later, so
 * those checks poll with waitFor. assertNothingSaved confirms that a refusal stored no account or
 * guide status and started no screen.
 */
package com.quarotra.chemist.activity;

import static com.quarotra.chemist.TestSupport.server;
import static com.quarotra.chemist.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.SharedPrefenceUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity start() {
		// The server is started before the screen so that its requests can be answered.
		server();
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void login(LoginActivity activity, String account, String password) {
		((EditText) activity.findViewById(R.id.user_name_et)).setText(account);
		((EditText) activity.findViewById(R.id.user_password_et)).setText(password);
		activity.findViewById(R.id.login_normal_btn).performClick();
		idle();
	}

	/** Opens the forgot-password dialog, types the address and presses OK; returns the dialog. */
	private static Dialog askReset(LoginActivity activity, String mailbox) {
		activity.findViewById(R.id.password_forget_tv).performClick();
		// The dialog opened by the link is the latest one shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.user_name_et)).setText(mailbox);
		dialog.findViewById(R.id.ok_btn).performClick();
		idle();
		return dialog;
	}

	private static void assertNothingSaved(LoginActivity activity) {
		// Refused attempts must leave preferences untouched and start nothing.
		assertNull(SharedPrefenceUtil.getPersonAccount(activity));
		assertFalse(SharedPrefenceUtil.getGuidePageStatus(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void knownAccountLogsInAndOpensMainScreen() {
		LoginActivity activity = start();
		assertEquals("用户登录", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
		// The spaces around the account are trimmed, as the saved account checked below has none.
		login(activity, " test@chemist.cn ", "123456");
		// The login answer comes from the server, so the test polls for its toast.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("test@chemist.cn", SharedPrefenceUtil.getPersonAccount(activity));
		// Logging in also marks the guide as seen.
		assertTrue(SharedPrefenceUtil.getGuidePageStatus(activity));
		assertEquals(GlobalActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordOrEmptyFieldIsRefusedAndSavesNothing() {
		LoginActivity activity = start();
		login(activity, "test@chemist.cn", "");
		// An empty password is refused on the screen at once, with no server call to wait for.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		login(activity, "test@chemist.cn", "654321");
		// A wrong password is refused by the server, so the test polls for the toast.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNothingSaved(activity);
	}

	@Test
	public void forgotPasswordForKnownAddressShowsMailSent() {
		LoginActivity activity = start();
		// The server keeps the address of each reset request in this list.
		List<String> resets = server().state().resets;
		int before = resets.size();
		Dialog ask = askReset(activity, "test@chemist.cn");
		// OK closes the asking dialog before the answer arrives.
		assertFalse(ask.isShowing());
		// The confirmation is a new dialog; polling stops once the latest dialog has an address_tv
		// view.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.address_tv) != null);
		Dialog sent = ShadowDialog.getLatestDialog();
		assertEquals("重置密码的邮件已发送，请登录邮箱查看",
				((TextView) sent.findViewById(R.id.address_tv)).getText().toString());
		assertEquals(before + 1, resets.size());
		// The request recorded the typed address in the new last slot.
		assertEquals("test@chemist.cn", resets.get(before));
		sent.findViewById(R.id.cancel_btn).performClick();
		assertFalse(sent.isShowing());
	}

	@Test
	public void forgotPasswordRefusesBadSuffixOnScreenAndUnknownAddressByServer() {
		LoginActivity activity = start();
		Dialog ask = askReset(activity, "test@chemist.org");
		assertEquals("邮箱格式不正确，请输入以.com、.net或.cn结尾的邮箱", ShadowToast.getTextOfLatestToast());
		// The .org address is refused on the screen, and the dialog stays open for another try.
		assertTrue(ask.isShowing());
		((EditText) ask.findViewById(R.id.user_name_et)).setText("nobody@chemist.cn");
		ask.findViewById(R.id.ok_btn).performClick();
		// The .cn address passes the screen's check, but the server rejects it as unregistered.
		waitFor(() -> "该邮箱尚未注册".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing was recorded for the refused address.
		assertFalse(server().state().resets.contains("nobody@chemist.cn"));
		assertNothingSaved(activity);
	}

	@Test
	public void registerOpensAccountCreation() {
		LoginActivity activity = start();
		activity.findViewById(R.id.register_tv).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserCreateActivity.class.getName(), next.getComponent().getClassName());
		// The same flag 5 that the guide's next button passes.
		assertEquals(5, next.getIntExtra(Mycontants.ActivityPassParam.userCrateOperaFlag.getPassParam(), 0));
	}
}
