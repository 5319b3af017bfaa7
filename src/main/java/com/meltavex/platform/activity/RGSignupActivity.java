/*
 * A signup form with username, password and confirmation fields. Finishing an edit in the username
 * field asks the platform engine whether the name is valid, with the request id "signcheck". The
 * two password fields are checked only locally, for length and for a match. Pressing submit sends
 * the name and password with the id "sign". Both replies come back through onSuccess, where they
 * are told apart by id. On success the credentials go back to the calling screen as a RESULT_OK
 * result.
 */
package com.meltavex.platform.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.platform.LanConstant;
import com.meltavex.platform.utils.RGBaseActivity;
import com.meltavex.platform.utils.RGINetworkCallback;
import com.meltavex.platform.utils.RGLogUtils;
import com.meltavex.platform.utils.RGPlatformEngine;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine reports each request through onSuccess or onException, together with the request id
 * it was given.
 */
public class RGSignupActivity extends RGBaseActivity implements
		View.OnClickListener, RGINetworkCallback {

	private EditText mUserNameView, mPasswordView, mCheckPasswordView;
	private ImageView mUserImageView, mPasswordImageView,
			mCheckPasswordImageView;
	/**
	 * Captured from the fields only when submit is pressed.
	 */
	private String mUserName;
	private String mPassword;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RGLogUtils.i("create");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setFinishOnTouchOutside exists from API 11. It stops this screen closing when the user
		// touches outside it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setFinishOnTouchOutside(false);
		}
		setContentView(getResources().getIdentifier("rg_signup", "layout",
				getPackageName()));

		mUserNameView = (EditText) findViewById(getResources().getIdentifier(
				"signup_edit_account", "id", getPackageName()));
		// The check runs on every editor action, whatever the actionId is, so each press of the
		// action key sends a new request.
		mUserNameView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						Log.e("setOnEditorActionListener", "onEditorAction:"
								+ actionId + ":6");
						HashMap<String, String> userNameMap = new HashMap<String, String>();
						userNameMap.put("name", mUserNameView.getText()
								.toString());
						RGPlatformEngine.getInstance(RGSignupActivity.this)
								.rgSignupCheck(userNameMap,
										RGSignupActivity.this);
						// mUserImageView is only found later in onCreate. onCreate has finished
						// before any editor action can arrive. The icon stays hidden until the
						// reply sets it.
						mUserImageView.setVisibility(View.INVISIBLE);
						// Returning false lets the keyboard's default action still happen.
						return false;
					}
				});

		mPasswordView = (EditText) findViewById(getResources().getIdentifier(
				"signup_edit_pwd", "id", getPackageName()));
		mPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the length is checked: "abcde" (5 characters) shows STR3 and the
						// wrong icon, while "abcdef" shows the ok icon.
						if (mPasswordView.getText().toString().length() < 6) {
							mPasswordView.setError(LanConstant.STR3);
							mPasswordImageView.setImageDrawable(getResources()
									.getDrawable(
											getResources()
													.getIdentifier(
															"rg_register_wrong",
															"drawable",
															getPackageName())));
							mPasswordImageView.setVisibility(ImageView.VISIBLE);
						} else {
							mPasswordImageView.setImageDrawable(getResources()
									.getDrawable(
											getResources()
													.getIdentifier(
															"rg_register_ok",
															"drawable",
															getPackageName())));
							mPasswordImageView.setVisibility(ImageView.VISIBLE);
						}
						return false;
					}
				});

		mCheckPasswordView = (EditText) findViewById(getResources()
				.getIdentifier("signup_edit_check_pwd", "id", getPackageName()));
		mCheckPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Exact string comparison against the password field. For example,
						// "abc123" against "abc124" shows STR5 and clears the confirmation field.
						if (!mPasswordView.getText().toString()
								.equals(mCheckPasswordView.getText().toString())) {
							mCheckPasswordView.setError(LanConstant.STR5);
							mCheckPasswordView.setText("");
							mCheckPasswordImageView
									.setImageDrawable(getResources().getDrawable(
											getResources()
													.getIdentifier(
															"rg_register_wrong",
															"drawable",
															getPackageName())));
							mCheckPasswordImageView
									.setVisibility(ImageView.VISIBLE);
						} else {
							mCheckPasswordImageView
									.setImageDrawable(getResources().getDrawable(
											getResources()
													.getIdentifier(
															"rg_register_ok",
															"drawable",
															getPackageName())));
							mCheckPasswordImageView
									.setVisibility(ImageView.VISIBLE);
						}
						return false;

					}
				});

		findViewById(
				getResources().getIdentifier("sign_up_ok", "id",
						getPackageName())).setOnClickListener(this);
		findViewById(
				getResources().getIdentifier("back", "id", getPackageName()))
				.setOnClickListener(this);

		mUserImageView = (ImageView) findViewById(getResources().getIdentifier(
				"signup_edit_account_ok", "id", getPackageName()));
		mUserImageView.setVisibility(View.INVISIBLE);

		mPasswordImageView = (ImageView) findViewById(getResources()
				.getIdentifier("signup_edit_pwd_ok", "id", getPackageName()));
		mPasswordImageView.setVisibility(View.INVISIBLE);

		mCheckPasswordImageView = (ImageView) findViewById(getResources()
				.getIdentifier("signup_edit_check_pwd_ok", "id",
						getPackageName()));
		mCheckPasswordImageView.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Sends the current field contents as they are. The length and match checks above only set the
	 * icons and error text.
	 */
	public void attemptSignup() {
		// Reset errors.
		mUserNameView.setError(null);
		mPasswordView.setError(null);
		mCheckPasswordView.setError(null);

		mUserName = mUserNameView.getText().toString();
		mPassword = mPasswordView.getText().toString();

		// The loading view stays up until a "sign" reply reaches onSuccess or any request reaches
		// onException.
		showLoading();
		HashMap<String, String> userMap = new HashMap<String, String>();
		userMap.put("name", mUserName);
		userMap.put("password", mPassword);
		RGPlatformEngine.getInstance(this).rgSignup(userMap, this);

	}

	@Override
	public void onClick(View v) {
		// The ids are looked up by name on each click. The two ifs are independent, and a view
		// matches at most one of them.
		if (v.getId() == getResources().getIdentifier("sign_up_ok", "id",
				getPackageName())) {
			attemptSignup();
		}
		if (v.getId() == getResources().getIdentifier("back", "id",
				getPackageName())) {
			RGSignupActivity.this.finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSuccess(String id, Object result) {
		// Reply cases: result "true" with valid "Y" gives the ok icon; result "true" with any
		// other valid gives STR6 and the wrong icon; result "false" gives STR7.
		if (id.equals("signcheck")) {
			try {

				JSONObject data = (JSONObject) result;
				if (data.getString("result") != null) {
					String resultString = data.getString("result");
					if (resultString.equals("true")) {
						if ((data.getString("valid")).equals("Y")) {
							mUserImageView.setImageDrawable(getResources()
									.getDrawable(
											getResources()
													.getIdentifier(
															"rg_register_ok",
															"drawable",
															getPackageName())));
							mUserImageView.setVisibility(View.VISIBLE);
						} else {
							mUserNameView.setError(LanConstant.STR6);
							mUserImageView.setImageDrawable(getResources()
									.getDrawable(
											getResources()
													.getIdentifier(
															"rg_register_wrong",
															"drawable",
															getPackageName())));
							mUserImageView.setVisibility(View.VISIBLE);
						}
					} else if (resultString.equals("false")) {
						mUserNameView.setError(LanConstant.STR7);

					}
				}

			} catch (Exception e) {
				Log.i(this.getClass().getName(), "JSONException");
			}

		}

		// Only this branch hides the loading view, because only attemptSignup shows it.
		if (id.equals("sign")) {
			hideLoading();
			JSONObject data = (JSONObject) result;
			try {
				if (data.getString("result") != null) {
					if ((data.getString("result")).equals("true")) {
						// The username and password go back to the caller exactly as they are
						// typed in the fields.
						Bundle bundle = new Bundle();
						bundle.putString("username", mUserNameView.getText()
								.toString());
						bundle.putString("password", mPasswordView.getText()
								.toString());
						Intent intent = new Intent();
						intent.putExtras(bundle);
						// 设置结果，并进行传送
						this.setResult(RESULT_OK, intent);
						RGSignupActivity.this.finish();
					} else {
						// getInt throws if error_code is absent. The catch below then logs it, and
						// no dialog appears.
						Integer errorCode = data.getInt("error_code");
						RGPlatformEngine.getInstance(this).popErrorDialog(this,
								errorCode);
					}
				}
			} catch (JSONException e) {
				Log.i(this.getClass().getName(), "JSONException");
			}
		}
	}

	@Override
	public void onException(String id, Throwable throwable) {
		hideLoading();
	}

	/**
	 * Always reports true to the engine.
	 */
	@Override
	public boolean isValidate() {
		return true;
	}

}
