/*
 * Runs the home and login screens against a local web service, started fresh on each test. The
 * service listens on the port from GlobalParams.URL_SERVICE, so the app's own requests reach it.
 * Each step clicks a view and then runs the main looper, so response handlers have finished before
 * the asserts run. Results are read from the dialogs shown, the latest toast, and the next
 * activity started with its LoginMode extra.
 */
package com.zenmeno.tpms.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.zenmeno.tpms.stub.ServiceStandIn;
import com.zenmeno.tpms.twitter.ConstantValues;
import com.zenmeno.tpms.utility.ReadStoreManager;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Home and login screens against the web service stand-in on 127.0.0.1 (port: -Dtpms.service from the build). */
@RunWith(RobolectricTestRunner.class)
public class HomeAndLoginTest {
	private ServiceStandIn service;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background work runs at once
		AppTestSupport.resetStore(); // a new phone and a new service each test
		// The port is taken from the app's own service URL, so requests go to this service without
		// any change to the app.
		service = ServiceStandIn.start(URI.create(GlobalParams.URL_SERVICE).getPort());
		// TwitterUtil reads its keys from twitter4j's configuration, so the service sets that
		// configuration before any Twitter sign-in.
		service.configureTwitter4j("test-consumer-key", "test-consumer-secret");
	}

	@After
	public void stopService() {
		// Stopped after each test, so the next setUp can start a new service on the same port.
		service.stop();
	}

	@Test
	public void offlineStartAndLoginScreen() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.homebtnLoginoffline);
		assertMainScreen("offline");
		// A second HomeActivity is built, because the offline button has already moved on from the
		// first.
		click(Robolectric.buildActivity(HomeActivity.class).setup().get(), R.id.homebtnLogin);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void emailSignInWithWrongThenRightPassword() {
		service.addMember("driver@example.com", "secret1");
		// "driver@example" has no dot, so the local check rejects it and no request is sent.
		LoginActivity login = signIn("driver@example", "secret1");
		assertTrue(shown(R.string.email_non_correct));
		signIn(login, "driver@example.com", "wrong");
		assertTrue(shown(R.string.error_login_fail1));
		// A wrong password starts nothing. nextStarted takes the entry off the queue, so the later
		// assertMainScreen sees only the successful sign-in.
		assertNull(nextStarted());
		signIn(login, "driver@example.com", "secret1");
		assertMainScreen("online");
		// The e-mail stored is the one LoginHandler kept from the form.
		assertEquals("driver@example.com", ReadStoreManager.getInstance(login).getEmail());
	}

	@Test
	public void registerSendValidationMailValidateAndSignIn() throws Exception {
		// An unknown address gets status 1. After registering, the login gets status 2 until the
		// link in the validation mail is opened.
		LoginActivity login = signIn("new@example.com", "pw1");
		assertTrue(shown(R.string.error_login_fail1));
		click(login, R.id.btnRegister);
		assertTrue(shown(R.string.register_success));
		click(login, R.id.btnRegister);
		assertTrue(shown(R.string.register_exist));
		click(login, R.id.btnLogin);
		assertTrue(shown(R.string.error_login_fail2));
		// The positive button is the one that sends the validation mail.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, service.mailCount("new@example.com")); // the service is asked once
		// Opening the mailed link validates the account; open does not follow redirects, so the
		// 200 belongs to that link itself.
		assertEquals(200, open(service.mailTo("new@example.com")).getResponseCode()); // the mail's link
		click(login, R.id.btnLogin);
		assertMainScreen("online");
	}

	@Test
	public void resetPassword() {
		service.addMember("forgot@example.com", "old");
		LoginActivity login = type(Robolectric.buildActivity(LoginActivity.class).setup().get(), "nobody@example.com", "");
		click(login, R.id.btnForgetPassword);
		// The toast shows the service's own Message for a non-200 answer.
		assertEquals("E-mail not registered", ShadowToast.getTextOfLatestToast());
		click(type(login, "forgot@example.com", ""), R.id.btnForgetPassword);
		assertTrue(shown(R.string.reset_password_success));
		// The value the service mailed to this address then works as the password.
		signIn(login, "forgot@example.com", service.mailTo("forgot@example.com"));
		assertMainScreen("online");
	}

	@Test
	public void autoLoginWithStoredMember() {
		service.addMember("auto@example.com", "pw");
		signIn("auto@example.com", "pw");
		// The login screen's own start of MainActivity is taken off the queue, so the next check
		// sees only what HomeActivity starts.
		nextStarted();
		Robolectric.buildActivity(HomeActivity.class).setup();
		idle();
		assertMainScreen("online");
		ReadStoreManager rsm = ReadStoreManager.getInstance(RuntimeEnvironment.getApplication());
		// After the stored token is replaced, the next HomeActivity is refused with
		// error_login_fail0 and the member id is gone.
		rsm.setMemberToken("expired");
		Robolectric.buildActivity(HomeActivity.class).setup();
		idle();
		assertTrue(shown(R.string.error_login_fail0));
		assertNull(rsm.getMemberId());
	}

	@Test
	public void facebookAndTwitterUsersOfOneIdGetTwoAccounts() throws Exception {
		// The Facebook user gets the same numeric id as the Twitter user, and the two sign-ins
		// must still end with different e-mails.
		AccessToken.setCurrentAccessToken(new AccessToken(String.valueOf(ServiceStandIn.TWITTER_USER_ID)));
		click(Robolectric.buildActivity(HomeActivity.class).setup().get(), R.id.ivFb);
		// The token is cleared once the click has been handled, so it is not current during the
		// Twitter sign-in.
		AccessToken.setCurrentAccessToken(null);
		answerEmailQuestion("fb@example.com");
		assertMainScreen("online");
		ReadStoreManager rsm = ReadStoreManager.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("fb@example.com", rsm.getEmail());
		// Clearing the store plays the part of logging out between the two sign-ins.
		rsm.clearData(); // logged out
		signInWithTwitter();
		answerEmailQuestion("tw@example.com");
		assertMainScreen("online");
		assertEquals("tw@example.com", rsm.getEmail());
	}

	@Test
	public void twitterSignInTwiceInOneRun() throws Exception {
		signInWithTwitter();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false));
		answerEmailQuestion("tw@example.com");
		assertMainScreen("online");
		ReadStoreManager.getInstance(RuntimeEnvironment.getApplication()).clearData(); // logged out
		signInWithTwitter();
		// The second sign-in in the same run reaches the main screen without being asked for an
		// e-mail again.
		assertMainScreen("online");
	}

	@Test
	public void refusedTwitterAccessTokenSignsNobodyInAndTheNextTrySignsIn() throws Exception {
		signInWithTwitter("wrong-verifier");
		// A refused verifier must neither ask for an e-mail nor start MainActivity; the next try
		// must still work.
		assertFalse(shown(R.string.enter_email));
		assertNull(nextStarted());
		signInWithTwitter();
		answerEmailQuestion("tw@example.com");
		assertMainScreen("online");
	}

	/** Home's Twitter icon, then the authenticate page, whose account allows the app. */
	private static void signInWithTwitter() throws Exception {
		signInWithTwitter(null);
	}

	/** As above; a verifier other than null takes the place of the page's own. */
	private static void signInWithTwitter(String verifier) throws Exception {
		click(Robolectric.buildActivity(HomeActivity.class).setup().get(), R.id.ivTwitter);
		// The Twitter page opens in a WebView inside the latest alert dialog.
		WebView page = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		HttpURLConnection c = open(shadowOf(page).getLastLoadedUrl());
		// The authenticate page answers with a redirect whose Location is the app's callback URL
		// with the verifier.
		assertEquals(302, c.getResponseCode());
		String callback = c.getHeaderField("Location");
		if (verifier != null)
			callback = callback.replaceAll("oauth_verifier=[^&]*", "oauth_verifier=" + verifier);
		// The callback is handed to the WebViewClient as the WebView itself would, so the app's
		// own URL handling runs.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
		idle();
	}

	private void answerEmailQuestion(String email) {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog must be the e-mail question, so the e-mail is not typed into another dialog.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enter_email), shadowOf(ask).getMessage());
		((EditText) shadowOf(ask).getView()).setText(email);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static LoginActivity signIn(String email, String password) {
		return signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), email, password);
	}

	private static LoginActivity signIn(LoginActivity login, String email, String password) {
		click(type(login, email, password), R.id.btnLogin);
		return login;
	}

	private static LoginActivity type(LoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.etEmail)).setText(email);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		return login;
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent nextStarted() {
		// Robolectric removes the intent it returns, so each call sees the next one, or null when
		// none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertMainScreen(String mode) {
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(mode, next.getStringExtra("LoginMode"));
	}

	private static boolean shown(int message) {
		String text = RuntimeEnvironment.getApplication().getString(message);
		// All dialogs shown in the test are searched, not only the latest, because LoginActivity
		// can open two in a row.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return true;
		return false;
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so a 302 and its Location header can be read directly.
		c.setInstanceFollowRedirects(false);
		return c;
	}
}
