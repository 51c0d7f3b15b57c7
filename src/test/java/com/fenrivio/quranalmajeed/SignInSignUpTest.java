/*
 * Drives the sign-in, sign-up and forgot-password screens as a user would, each time opening them
 * from the dashboard's sign-in button. It checks what the app keeps in
 * Utils.APPLICATION_SHARED_PREFERENCE, what reaches the account and bookmark servers, and when
 * each activity finishes. The setup method starts the app and its servers before every test.
 * Server replies come back on other threads, so each check that depends on a reply goes through
 * AppHost.waitFor, which runs the main looper for up to ten seconds and fails the test if its
 * condition never holds.
 */
package com.fenrivio.quranalmajeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenrivio.daos.BookmarksDAO;
import com.fenrivio.models.BookmarkModel;
import com.fenrivio.testing.AppHost;
import com.fenrivio.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BookmarkApi;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignInSignUpTest {

	/**
	 * The one bookmarked address in the sync tests. The tests read its status code through the DAO
	 * to tell when its upload has finished.
	 */
	private static final String URL = "http://www.quranpda.com/Abdul_Basit/002.mp3";
	/**
	 * Static, because JUnit makes a new instance for each test; only newEmail changes it, so no
	 * two calls in one run give the same address.
	 */
	private static int accounts = 0;
	/**
	 * Set anew by every openForm call, so later checks always look at the latest dashboard and
	 * form.
	 */
	private DashboardActivity dashboard;
	private SignInSignUpActivity form;
	private BookmarksDAO dao;

	@Before
	public void openSignInFromDashboard() throws Exception {
		// AppHost.startApp mounts the SD card, starts the servers on a new temporary folder and
		// returns the application. open() returns the DAO itself, so the chained call leaves it
		// ready for addData.
		dao = new BookmarksDAO(AppHost.startApp()).open();
	}

	@After
	public void answerAtOnce() {
		// The field is static, so a delay set by one test would otherwise slow the sync answers of
		// every later test.
		BookmarkApi.millisBeforeSync = 0;
	}

	/**
	 * Robolectric only records started activities, so the form is built by hand from the intent
	 * the dashboard's click recorded. The wait ends once the sign-in fragment's button can be
	 * found in the form.
	 */
	private void openForm() throws Exception {
		dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.MainActivity_signin_signup_btn).performClick();
		Intent next = shadowOf(dashboard).getNextStartedActivity();
		form = Robolectric.buildActivity(SignInSignUpActivity.class, next).setup().get();
		AppHost.waitFor(() -> form.findViewById(R.id.SignInFragment_sign_in_btn) != null);
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private void type(int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private void click(int id) {
		form.findViewById(id).performClick();
	}

	private String newEmail() {
		return "reader" + (++accounts) + "@mail.example";
	}

	/**
	 * Looks only at the latest toast, so it returns at once if that toast already has this text.
	 */
	private void waitForToast(String text) throws InterruptedException {
		AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signUpStoresUserUploadsBookmarksAndCloses() throws Exception {
		// The bookmark is saved locally before signing up, so the sign-up must upload it.
		dao.addData(new BookmarkModel("-1", URL, "", "30", 2, "2"));
		openForm();
		click(R.id.SignInFragment_sign_up_btn);
		AppHost.waitFor(() -> form.findViewById(R.id.SignUpFragment_sign_up_btn) != null);
		String email = newEmail();
		type(R.id.SignUpFragment_email_et, email);
		type(R.id.SignUpFragment_password_et, "secret1");
		click(R.id.SignUpFragment_sign_up_btn);

		// The upload is finished once the local status code reads 1.
		AppHost.waitFor(() -> dao.open().getStatusCode(URL) == 1);
		assertEquals(email, Utils.APPLICATION_SHARED_PREFERENCE.getString("Email", null));
		String userId = Utils.APPLICATION_SHARED_PREFERENCE.getString("UserId", null);
		// Asks the bookmark server directly which bookmarks it holds for the new user, and expects
		// the Id stored locally for URL among them.
		assertTrue(AppHost.request("GET", "https://api.bookmark-server.example/1.0/bookmarks?UserId=" + userId + "&AppId=2", null)
				.contains("\"Id\":\"" + dao.getBookmarkId(URL) + "\""));
		// Sign-up closes the form itself.
		assertTrue(form.isFinishing());

		// the same email again
		Utils.APPLICATION_SHARED_PREFERENCE.edit().clear().commit();
		openForm();
		click(R.id.SignInFragment_sign_up_btn);
		AppHost.waitFor(() -> form.findViewById(R.id.SignUpFragment_sign_up_btn) != null);
		type(R.id.SignUpFragment_email_et, email);
		type(R.id.SignUpFragment_password_et, "secret1");
		click(R.id.SignUpFragment_sign_up_btn);
		waitForToast("This email is already registered");
		// A refused sign-up must store no user.
		assertNull(Utils.APPLICATION_SHARED_PREFERENCE.getString("UserId", null));
	}

	@Test
	public void signInStoresUserAndRestartsDashboard() throws Exception {
		String email = newEmail();
		// Creates the account with the password "secret1" directly on the server, without the
		// form.
		AppHost.signUp(email);
		dao.addData(new BookmarkModel("-1", URL, "", "30", 2, "2"));
		openForm();
		type(R.id.SignInFragment_email_et, email);
		// Wrong password on purpose. The test expects an error toast, no stored user and the form
		// left open.
		type(R.id.SignInFragment_password_et, "wrong1");
		click(R.id.SignInFragment_sign_in_btn);
		waitForToast("Invalid email or password");
		assertNull(Utils.APPLICATION_SHARED_PREFERENCE.getString("UserId", null));
		assertFalse(form.isFinishing());

		// the form waits for the upload's answer with its progress dialog
		BookmarkApi.millisBeforeSync = 1000;
		type(R.id.SignInFragment_password_et, "secret1");
		click(R.id.SignInFragment_sign_in_btn);
		// The email is stored before the sync answer arrives.
		AppHost.waitFor(() -> email.equals(Utils.APPLICATION_SHARED_PREFERENCE.getString("Email", null)));
		assertFalse(form.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Once the answer has come, the dashboard is finished and the bookmark's status code is 1.
		AppHost.waitFor(() -> dashboard.isFinishing() && dao.open().getStatusCode(URL) == 1);
		assertTrue(form.isFinishing());
		// The finished dashboard has started a new DashboardActivity, and the rebuilt dashboard
		// hides its sign-in button.
		Intent restart = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), restart.getComponent().getClassName());
		DashboardActivity restarted = Robolectric.buildActivity(DashboardActivity.class, restart).setup().get();
		assertEquals(View.GONE, restarted.findViewById(R.id.MainActivity_signin_signup_btn).getVisibility());

		// signed in again with every bookmark uploaded: nothing to send, the dashboard restarts all the same
		Utils.APPLICATION_SHARED_PREFERENCE.edit().clear().commit();
		openForm();
		type(R.id.SignInFragment_email_et, email);
		type(R.id.SignInFragment_password_et, "secret1");
		click(R.id.SignInFragment_sign_in_btn);
		// No bookmark is left with a status other than 1, yet both activities still close.
		AppHost.waitFor(() -> dashboard.isFinishing() && form.isFinishing());
	}

	@Test
	public void forgotPasswordShowsServerAnswer() throws Exception {
		String email = newEmail();
		AppHost.signUp(email);
		openForm();
		click(R.id.SignInFragment_forgot_password_tv);
		AppHost.waitFor(() -> form.findViewById(R.id.ForgotPassword_forgot_send_btn) != null);
		type(R.id.ForgotPasswordFragment_email_for_forgot_et, "nobody@mail.example");
		click(R.id.ForgotPassword_forgot_send_btn);
		waitForToast("This email is not registered");
		assertFalse(form.isFinishing());

		type(R.id.ForgotPasswordFragment_email_for_forgot_et, email);
		click(R.id.ForgotPassword_forgot_send_btn);
		waitForToast("Password reset instructions were sent to " + email);
		assertTrue(form.isFinishing());
	}

	@Test
	public void fieldChecksRunInOrderAndOfflineSendsNothing() throws Exception {
		AppHost.signUp("a@mail.example");
		openForm();
		click(R.id.SignInFragment_sign_up_btn);
		AppHost.waitFor(() -> form.findViewById(R.id.SignUpFragment_sign_up_btn) != null);
		// Each row holds the email, the password and the expected toast. Each row breaks only one
		// check, and in order: empty email, malformed email, empty password, then a five-character
		// password.
		String[][] cases = { { "", "secret1", "Please enter email" }, { "reader@", "secret1", "Please enter a valid email" },
				{ "a@mail.example", "", "Please enter password" }, { "a@mail.example", "12345", "Minimum 6 characters required" } };
		for (String[] c : cases) {
			type(R.id.SignUpFragment_email_et, c[0]);
			type(R.id.SignUpFragment_password_et, c[1]);
			click(R.id.SignUpFragment_sign_up_btn);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			// No progress dialog means no request was sent for a failed check.
			assertNull(ShadowDialog.getLatestDialog());
		}
		type(R.id.SignUpFragment_password_et, "123456");
		click(R.id.SignUpFragment_sign_up_btn);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Four toasts, one per case, so the valid submit has added no toast before its dialog
		// shows.
		assertEquals(4, ShadowToast.shownToastCount());
		// the progress dialog holds the form until the answer comes
		waitForToast("This email is already registered");

		// With no active network, submitting a new email must only show the offline toast.
		AppHost.setNetwork(false);
		type(R.id.SignUpFragment_email_et, newEmail());
		click(R.id.SignUpFragment_sign_up_btn);
		assertEquals("Internet not available", ShadowToast.getTextOfLatestToast());
		click(R.id.SignUpFragment_sign_in_btn);
		AppHost.waitFor(() -> form.findViewById(R.id.SignInFragment_sign_in_btn) != null);
		int shown = ShadowToast.shownToastCount();
		click(R.id.SignInFragment_sign_in_btn);
		// Exactly one more toast, so the offline sign-in shows a single message.
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals("Internet not available", ShadowToast.getTextOfLatestToast());
	}
}
