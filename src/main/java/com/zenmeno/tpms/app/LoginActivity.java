/*
 * Signs a member in, registers them or asks for a password reset, using the typed e-mail and
 * password. Each button first checks the e-mail with getCheckedEmail and stores login mode
 * "online". It then starts a WebServiceFunc call whose Handler gets the response object in
 * msg.obj. Sign-in answers go to LoginHandler. On success it stores the member id, token and
 * e-mail in ReadStoreManager and opens MainActivity. Most failures clear the stored data and show
 * a dialog or toast instead.
 */
package com.zenmeno.tpms.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmeno.tpms.utility.ReadStoreManager;
import com.zenmeno.tpms.utility.WebServiceDO;
import com.zenmeno.tpms.utility.WebServiceFunc;

/**
 * 一般登入: sign in, register and reset the password with e-mail and password
 */
public class LoginActivity extends Activity {
	/**
	 * Read when a button is pressed, not when the screen is built, so each request sends the text
	 * shown at that moment.
	 */
	private EditText etEmail;
	private EditText etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initial();
	}

	private void initial() {
		etEmail = (EditText)findViewById(R.id.etEmail);
		etPassword = (EditText)findViewById(R.id.etPassword);
		// The language is read once, when the screen is built, and the same string is sent with
		// all three requests.
		final String strLanguage = String.valueOf(GlobalParams.LANGUAGE_TYPE);

		Button btnLogin = (Button)findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strEmail = getCheckedEmail();
				if(strEmail != null) {
					// The mode is stored before the request, so it is already set when the
					// response arrives, whatever the outcome.
					ReadStoreManager.getInstance(LoginActivity.this).setLoginMode("online");
					// The handler keeps the e-mail because the login response is not read for it;
					// it is stored only if sign-in succeeds.
					new WebServiceFunc().login(LoginActivity.this, new LoginHandler(strEmail), strEmail, etPassword.getText().toString(), "0", strLanguage);
				}
			}
		});
		Button btnRegister = (Button)findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strEmail = getCheckedEmail();
				if(strEmail != null) {
					ReadStoreManager.getInstance(LoginActivity.this).setLoginMode("online");
					new WebServiceFunc().registerMember(LoginActivity.this, new Handler() {
						@Override
						public void dispatchMessage(Message msg) {
							super.dispatchMessage(msg);
							if(msg.obj != null) {
								WebServiceDO.SubmitDO sdo = (WebServiceDO.SubmitDO)msg.obj;
								// A 200 with RegisterStatus 0 is a new account; any other status
								// with 200 means the address is already registered. Registering
								// the same address twice shows register_success and then
								// register_exist.
								if(sdo.ResponseCode == 200 && sdo.ResponseData.RegisterStatus == 0)
									showMessageDialog(R.string.register_success);
								else if(sdo.ResponseCode == 200)
									showMessageDialog(R.string.register_exist);
								else
									Toast.makeText(LoginActivity.this, sdo.Message, Toast.LENGTH_SHORT).show();
							}
						}
					}, strEmail, etPassword.getText().toString(), strLanguage);
				}
			}
		});
		Button btnForgetPassword = (Button)findViewById(R.id.btnForgetPassword);
		btnForgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strEmail = getCheckedEmail();
				if(strEmail != null) {
					ReadStoreManager.getInstance(LoginActivity.this).setLoginMode("online");
					// The reply is read only as a BaseDO, so success depends on ResponseCode
					// alone; anything but 200 shows the service's Message as a toast.
					new WebServiceFunc().resetPassowrd(LoginActivity.this, new Handler() {
						@Override
						public void dispatchMessage(Message msg) {
							super.dispatchMessage(msg);
							if(msg.obj != null) {
								WebServiceDO.BaseDO bdo = (WebServiceDO.BaseDO)msg.obj;
								if(bdo.ResponseCode == 200)
									showMessageDialog(R.string.reset_password_success);
								else
									Toast.makeText(LoginActivity.this, bdo.Message, Toast.LENGTH_SHORT).show();
							}
						}
					}, strEmail, strLanguage);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back returns to HomeActivity and closes this screen, instead of falling back to whatever
		// was under it.
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, HomeActivity.class);
		startActivity(intent);
		LoginActivity.this.finish();
	}

	/**
	 * The e-mail typed, or null (with a note) when it is not an e-mail address
	 */
	private String getCheckedEmail() {
		String strEmail = etEmail.getText().toString();
		// An address counts as valid when it is not blank and contains both "@" and ".";
		// "driver@example" fails because it has no dot. No request is sent, and a note is shown.
		if(strEmail.trim().equals("")==false && strEmail.contains("@") && strEmail.contains("."))
			return strEmail;
		showMessageDialog(R.string.email_non_correct);
		return null;
	}

	/**
	 * A single OK button that only dismisses. Passing 0 and null for cancel leaves the dialog with
	 * no negative button.
	 */
	private void showMessageDialog(int message) {
		showDefaultDialog(R.string.note_title, message, R.string.confrim, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		}, 0, null).show();
	}

	protected AlertDialog.Builder showDefaultDialog(int title, int message, int charOK, DialogInterface.OnClickListener btnOK, int charCancel, DialogInterface.OnClickListener btnCancel)
	{
		// Returns the builder unshown, so callers must call show(). setCancelable(false) means
		// only the buttons can close it.
		AlertDialog.Builder defaultDailog = new AlertDialog.Builder(this).setTitle(title).setMessage(message);
		if(btnOK!=null)
			defaultDailog.setPositiveButton(charOK, btnOK);

		if(btnCancel!=null)
			defaultDailog.setNegativeButton(charCancel, btnCancel);

		defaultDailog.setCancelable(false);
		return defaultDailog;
	}

	/**
	 * The Handler of Service Respone, as HomeActivity's for each LoginStatus
	 */
	private class LoginHandler extends Handler
	{
		private String mEmail;
		public LoginHandler(String Email)
		{
			mEmail=Email;
		}
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			ReadStoreManager rsm = ReadStoreManager.getInstance(LoginActivity.this);
			// A response without an object is ignored, so nothing is cleared or shown.
			if(msg.obj==null)
				return;
			final WebServiceDO.LoginDO wsdo = (WebServiceDO.LoginDO)msg.obj;
			if(wsdo.ResponseCode!=200) {
				Toast.makeText(LoginActivity.this, wsdo.Message, Toast.LENGTH_SHORT).show();
				rsm.clearData();
			}
			else if(wsdo.ResponseData.LoginStatus==0) {
				rsm.clearData();
				showMessageDialog(R.string.error_login_fail0);
			}
			else if(wsdo.ResponseData.LoginStatus==1) {
				showMessageDialog(R.string.error_login_fail1);
				rsm.clearData();
				showMessageDialog(R.string.error_login_fail1_message);
			}
			else if(wsdo.ResponseData.LoginStatus==2) {
				showMessageDialog(R.string.error_login_fail2);
				rsm.clearData();
				showDefaultDialog(R.string.note_title, R.string.error_login_fail2_message, R.string.send_validate_email, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new WebServiceFunc().valdateEmail(LoginActivity.this, null, wsdo.Message);
						dialog.dismiss();
					}
				}, R.string.cancel, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
			else {
				rsm.setMemberId(wsdo.ResponseData.MemberId);
				rsm.setMemberToken(wsdo.ResponseData.Token);
				rsm.setEmail(mEmail);
				Intent intents = new Intent();
				intents.setClass(LoginActivity.this, MainActivity.class);
				intents.putExtra("LoginMode","online");
				startActivity(intents);
				// Finishing here means Back from MainActivity does not return to the login form.
				LoginActivity.this.finish();
			}
		}
	}
}
