/*
 * Runs the entry screen that signs the user in: it scales the layout to the measured screen,
 * offers offline entry, a switch to the email login screen, and Facebook and Twitter sign-in, and
 * on start retries a stored member id against the web service. Facebook results arrive through
 * onActivityResult and the CallbackManager, while Twitter runs as two AsyncTasks around a WebView
 * dialog, and both end in runLoginBySocial with a numeric type. Web service replies come back as
 * Handler messages whose obj is a LoginDO. Paths that reach MainActivity finish this activity, and
 * most of them first store member data in ReadStoreManager and pass a LoginMode extra.
 */
package com.zenmeno.tpms.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.hintdesk.core.util.StringUtil;
import com.garsalix.Utility.ViewAdjuster;
import com.zenmeno.tpms.twitter.ConstantValues;
import com.zenmeno.tpms.twitter.TwitterUtil;
import com.zenmeno.tpms.utility.ReadStoreManager;
import com.zenmeno.tpms.utility.WebServiceConnect;
import com.zenmeno.tpms.utility.WebServiceDO;
import com.zenmeno.tpms.utility.WebServiceFunc;

import java.util.Arrays;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class HomeActivity extends Activity {
	/**
	 * Created in handleFbLoginProcess during onCreate and must exist before onActivityResult
	 * forwards a result to it.
	 */
	private CallbackManager callbackManager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialized before initial() runs, because that code creates the CallbackManager and
		// registers a callback with LoginManager.
		FacebookSdk.sdkInitialize(getApplicationContext());

		setContentView(R.layout.activity_home);
		// Must run before initial(), because the adjuster built there reads the GlobalParams width
		// and height stored here.
		getScreenRes();
		initial();
	}
	private void getScreenRes()
	{
		// Stores the default display's pixel width and height in GlobalParams, which is static
		// state shared beyond this activity.
		Display display = ((WindowManager)getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();

		GlobalParams.SCREEN_WIDTH = display.getWidth();
		GlobalParams.SCREEN_HEIGHT = display.getHeight();

	}
	private void initial(){
		/*
		 * Adjust all controlers size.
		 */
		RelativeLayout rlBlock =(RelativeLayout)findViewById(R.id.rlBlock);
		// Built from the fixed 1080 by 1920 pair and the measured screen size, then run over
		// rlBlock; the ratio is read afterward from a separate ViewAdjuster created with no
		// arguments.
		ViewAdjuster adjuster = new ViewAdjuster(1080, 1920, GlobalParams.SCREEN_WIDTH, GlobalParams.SCREEN_HEIGHT, false);
		adjuster.resetViewChild(this, rlBlock);
		GlobalParams.SCREEN_RATIO=new ViewAdjuster().getScreenScaleRatio();
		/*
		 * End Adjust all controlers size
		 */
		EditText etEmail = (EditText)findViewById(R.id.etEmail);
		EditText etPassword = (EditText)findViewById(R.id.etPassword);

		Button btnLoginoffline = (Button)findViewById(R.id.homebtnLoginoffline);
		btnLoginoffline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/*
				 * Show Main Activity
				 */
				ReadStoreManager rsms = ReadStoreManager.getInstance(HomeActivity.this);
				// Offline entry blanks the stored member id, token and email and records offline
				// mode before opening MainActivity, so no earlier account's values are carried
				// into this session.
				rsms.setMemberId("");
				rsms.setMemberToken("");
				rsms.setEmail("");
				rsms.setLoginMode("offline");
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, MainActivity.class);
				intent.putExtra("LoginMode","offline");
				startActivity(intent);
				// Finishing removes the home screen from the back stack, so Back from the next
				// screen does not return here.
				HomeActivity.this.finish();
			}
		});
		Button btnLogin = (Button)findViewById(R.id.homebtnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/*
				 * Show Login Activity
				 */
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this,LoginActivity.class);
				startActivity(intent);
				HomeActivity.this.finish();
			}
		});
		handleFbLoginProcess();
		handleTwitterLoginProcess();
		/*
		 * Auto Login
		 */
		ReadStoreManager rsm = ReadStoreManager.getInstance(this);
		// Auto-login runs for any non-null stored id. The stored email is handed to LoginHandler
		// because that handler saves the address it was given rather than one from the response.
		if(rsm.getMemberId()!=null) {
			WebServiceFunc wsf = new WebServiceFunc();
			wsf.loginByMemberId(this,new LoginHandler(rsm.getEmail()), rsm.getMemberId(), rsm.getMemberToken());
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result of the Facebook login screen to the CallbackManager, which then calls
		// the callback registered in handleFbLoginProcess.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void handleTwitterLoginProcess() {
		ImageView ivTwitter = (ImageView)findViewById(R.id.ivTwitter);
		ivTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request token is fetched off the UI thread, and the task then opens the
				// authorization page in a dialog.
				new TwitterAuthenticateTask().execute();
			}
		});
	}
	private void handleFbLoginProcess() {
		callbackManager = CallbackManager.Factory.create();
		ImageView ivFb = (ImageView)findViewById(R.id.ivFb);
		ivFb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks only for the public_profile and user_friends read permissions; the outcome
				// returns through onActivityResult.
				LoginManager.getInstance().logInWithReadPermissions(
						HomeActivity.this,
						Arrays.asList("public_profile", "user_friends"));
			}
		});
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						showDefaultDialog(0, R.string.note_title, R.string.login_success, R.string.confrim,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						},0, null).show();
						// Only the Facebook user id reaches the service, with type 1 and no email.
						// Cancel and error do nothing, which leaves the user on this screen.
						runLoginBySocial(1, loginResult.getAccessToken().getUserId(),null);
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException exception) {
					}
				});

	}

	/**
	 * Sends a social id to the service and branches on LoginStatus. Status 4 asks for an email and
	 * calls this method again with it. Status 3 stores the member id, token and email and opens
	 * MainActivity online. Any other status, or a null obj, does nothing. iType is 1 from Facebook
	 * and 2 from Twitter, and the login mode is set to online before any reply arrives.
	 */
	private void runLoginBySocial(final int iType, final String strUserSocialId, final String Email){
		ReadStoreManager.getInstance(this).setLoginMode("online");
		WebServiceFunc wsf = new WebServiceFunc();
		wsf.loginBySocial(this, new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				if(msg.obj!=null){
					WebServiceDO.LoginDO wsdo = (WebServiceDO.LoginDO)msg.obj;
					if(wsdo.ResponseData.LoginStatus == 4) {
						final EditText etEmail = new EditText(HomeActivity.this);
						AlertDialog.Builder dialog = showCustomAlertDialog(etEmail);
						dialog.setMessage(R.string.enter_email);
						dialog.setPositiveButton(R.string.confrim,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String strEmail = etEmail.getText().toString();
								if(strEmail.trim().equals("")==false && strEmail.contains("@") && strEmail.contains("."))
									runLoginBySocial(iType, strUserSocialId, strEmail);
								else
									showDefaultDialog(0, R.string.note_title, R.string.email_non_correct, R.string.confrim,new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											dialogInterface.dismiss();
										}
									},0, null).show();
								dialog.dismiss();
							}
						});
						dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					else if(wsdo.ResponseData.LoginStatus == 3){
						ReadStoreManager rsm = ReadStoreManager.getInstance(HomeActivity.this);
						rsm.setMemberId(wsdo.ResponseData.MemberId);
						rsm.setMemberToken(wsdo.ResponseData.Token);
						// The email comes from the response here, unlike LoginHandler, which keeps
						// the address passed to its constructor.
						rsm.setEmail(wsdo.ResponseData.Email);
						Intent intent = new Intent();
						intent.setClass(HomeActivity.this, MainActivity.class);
						intent.putExtra("LoginMode","online");
						startActivity(intent);
						HomeActivity.this.finish();
						showDefaultDialog(0, R.string.note_title, R.string.login_success, R.string.confrim,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						},0, null).show();
					}
				}
			}
		}, Email, strUserSocialId, iType, 0);

	}

	/**
	 * Returns a builder that has not been shown and cannot be cancelled by Back or an outside
	 * touch. A zero icon id or a null listener leaves out that icon or button, so callers pass an
	 * OK listener and must call show() themselves.
	 */
	protected AlertDialog.Builder showDefaultDialog(int iconResId, int title, int message, int charOK, DialogInterface.OnClickListener btnOK, int charCancel, DialogInterface.OnClickListener btnCancel)
	{
		AlertDialog.Builder defaultDailog = new AlertDialog.Builder(this).setTitle(title).setMessage(message);
		if(iconResId>0)
			defaultDailog.setIcon(iconResId);

		if(btnOK!=null)
			defaultDailog.setPositiveButton(charOK, btnOK);

		if(btnCancel!=null)
			defaultDailog.setNegativeButton(charCancel, btnCancel);

		defaultDailog.setCancelable(false);
		return defaultDailog;
	}
	/**
	 * Wraps any view, such as the email field or the Twitter WebView, in a builder with no buttons
	 * that cannot be cancelled; callers add buttons or dismiss the dialog from code.
	 */
	protected AlertDialog.Builder showCustomAlertDialog(View v)
	{
		AlertDialog.Builder defaultDailog = new AlertDialog.Builder(this);
		defaultDailog.setView(v);
		defaultDailog.setCancelable(false);
		return defaultDailog;
	}

	/**
	 * The Handler of Service Respone
	 */
	private class LoginHandler extends Handler
	{
		/**
		 * The email known when the request was made. It is saved on success because no branch
		 * reads an email from the response.
		 */
		private String mEmail;
		public LoginHandler(String Email)
		{
			mEmail=Email;
		}
		/**
		 * A 200 code is split by LoginStatus, while any other code shows the server message as a
		 * toast and clears stored data. A null obj with ERROR_HTTP opens MainActivity, without a
		 * LoginMode extra, only when cached car data exists.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			ReadStoreManager rsm = ReadStoreManager.getInstance(HomeActivity.this);
			if(msg.obj!=null)
			{
				final WebServiceDO.LoginDO wsdo = (WebServiceDO.LoginDO)msg.obj;
				if(wsdo.ResponseCode==200)
				{
					// Status 0 stores the returned id and token and the remembered email, then
					// calls clearData before showing the failure message.
					if(wsdo.ResponseData.LoginStatus==0)
					{
						rsm.setMemberId(wsdo.ResponseData.MemberId);
						rsm.setMemberToken(wsdo.ResponseData.Token);
						rsm.setEmail(mEmail);
						rsm.clearData();
						showDefaultDialog(0, R.string.note_title, R.string.error_login_fail0, R.string.confrim,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						},0, null).show();
					}
					else if(wsdo.ResponseData.LoginStatus==1) {
						// Statuses 1 and 2 each show two dialogs in a row and call clearData
						// between them.
						showDefaultDialog(0, R.string.note_title, R.string.error_login_fail1, R.string.confrim,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						},0, null).show();
						rsm.clearData();
						showDefaultDialog(0,R.string.note_title,R.string.error_login_fail1_message,R.string.confrim,new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						},0,null).show();
					}
					else if(wsdo.ResponseData.LoginStatus==2) {
						showDefaultDialog(0, R.string.note_title, R.string.error_login_fail2, R.string.confrim,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						},0, null).show();
						rsm.clearData();
						// The positive button asks the service to send a validation email. It
						// passes the response's Message field and a null handler, so no reply is
						// processed here.
						showDefaultDialog(0,R.string.note_title,R.string.error_login_fail2_message,R.string.send_validate_email,new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								WebServiceFunc wsf = new WebServiceFunc();
								wsf.valdateEmail(HomeActivity.this,null,wsdo.Message);
								dialog.dismiss();
							}
						},R.string.cancel,new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					}
					else {

						// Any status other than 0, 1 or 2 counts as success: the returned id and
						// token and the remembered email are stored, and MainActivity opens
						// online.
						rsm.setMemberId(wsdo.ResponseData.MemberId);
						rsm.setMemberToken(wsdo.ResponseData.Token);
						rsm.setEmail(mEmail);
						Intent intents = new Intent();
						intents.setClass(HomeActivity.this, MainActivity.class);
						intents.putExtra("LoginMode","online");
						startActivity(intents);
						HomeActivity.this.finish();
					}
				}
				else {
					Toast.makeText(HomeActivity.this, wsdo.Message, Toast.LENGTH_SHORT).show();
					rsm.clearData();
				}
			}
			else
			{
				//Login fail cause Internet error!
				if(msg.what==WebServiceConnect.ERROR_HTTP)
				{
					// Car data cached from an earlier session lets the app open without a server
					// reply; without it, the user stays on this screen.
					WebServiceDO.CarDO cdo = rsm.getCarData();

					if(cdo!=null)
					{
						Intent intent = new Intent();
						intent.setClass(HomeActivity.this,MainActivity.class);
						startActivity(intent);
						HomeActivity.this.finish();
					}
				}
			}
		}
	}

	/**
	 * The dialog is created before the handler is attached, so the URL handler can dismiss it once
	 * a redirect carries an oauth_verifier.
	 */
	private void showTwitterAuth(String strAuthUrl) {
		AuthWebView wvTwitterAuth = new AuthWebView(this);
		wvTwitterAuth.getSettings().setJavaScriptEnabled(true);

		AlertDialog.Builder alertDialog = showCustomAlertDialog(wvTwitterAuth);
		final Dialog dialog = alertDialog.create();

		wvTwitterAuth.loadUrl(strAuthUrl);
		wvTwitterAuth.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.contains("oauth_verifier=")) {
					Uri uri = Uri.parse(url);
					String oauthVerifier = "";
					// The verifier is read only from a redirect that starts with the configured
					// callback URL. Any other URL with the parameter sends an empty verifier,
					// which makes the token task take its stored-token branch.
					if (uri != null && uri.toString().startsWith(ConstantValues.TWITTER_CALLBACK_URL)) {
						oauthVerifier = uri.getQueryParameter(ConstantValues.URL_PARAMETER_TWITTER_OAUTH_VERIFIER);
						new TwitterGetAccessTokenTask().execute(oauthVerifier);
					} else {
						new TwitterGetAccessTokenTask().execute(oauthVerifier);
					}
					dialog.dismiss();
				}

				// Each navigation is loaded back into the same WebView and reported as handled,
				// which keeps the whole flow inside the dialog.
				view.loadUrl(url);
				return true;
			}
		});
		dialog.show();
	}

	/**
	 * A WebView that reports itself as a text editor and requests focus on touch down and up, so
	 * the soft keyboard can reach form fields while the view sits in a dialog.
	 */
	private static class AuthWebView extends WebView {
		public AuthWebView(Context context) {
			super(context);
		}

		@Override
		public boolean onCheckIsTextEditor() {
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!hasFocus()) {
						requestFocus();
					}
					break;
			}
			return super.onTouchEvent(ev);
		}
	}

	/**
	 * doInBackground fetches the request token on a worker thread; onPostExecute runs on the UI
	 * thread and opens the page only when a token came back.
	 */
	class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken> {
		@Override
		protected void onPostExecute(RequestToken requestToken) {
			if (requestToken != null) {
				showTwitterAuth(requestToken.getAuthenticationURL());
			}
		}

		@Override
		protected RequestToken doInBackground(String... params) {
			return TwitterUtil.getInstance().getRequestToken();
		}
	}

	/**
	 * Turns the verifier into a Twitter user id on a worker thread and passes it, with type 2, to
	 * runLoginBySocial on the UI thread.
	 */
	private class TwitterGetAccessTokenTask extends AsyncTask<String, String, Long> {
		@Override
		protected void onPostExecute(Long userId) {
			if (userId > 0) // no Twitter user when the access token could not be had
				runLoginBySocial(2, String.valueOf(userId),null);
		}

		@Override
		protected Long doInBackground(String... params) {
			Twitter twitter = TwitterUtil.getInstance().getTwitter();
			// The request token is read again from TwitterUtil so it can be paired with the
			// verifier from the page that TwitterAuthenticateTask opened.
			RequestToken requestToken = TwitterUtil.getInstance().getRequestToken();
			AccessToken accessToken;
			Long userId = 0L;

			// A non-blank verifier is exchanged for an access token, whose token, secret and
			// logged-in flag are committed to the default preferences. commit blocks until the
			// write is done, and here it runs off the UI thread. A TwitterException leaves userId
			// at 0.
			if(!StringUtil.isNullOrWhitespace(params[0])) {
				try {
					accessToken = twitter.getOAuthAccessToken(requestToken, params[0]);
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = sharedPreferences.edit();

					editor.putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, accessToken.getToken());
					editor.putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, accessToken.getTokenSecret());
					editor.putBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, true);
					editor.commit();

					userId = accessToken.getUserId();
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}
			else {
				// A blank verifier rebuilds an access token from the stored token and secret, with
				// empty strings as defaults, and installs it in TwitterUtil. The user id is then
				// read from that rebuilt token.
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String accessTokenString = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
				String accessTokenSecret = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");

				accessToken = new AccessToken(accessTokenString, accessTokenSecret);
				TwitterUtil.getInstance().setTwitterFactory(accessToken);
				userId = accessToken.getUserId();
			}

			return userId;
		}
	}
}
