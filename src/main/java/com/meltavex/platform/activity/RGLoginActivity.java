/*
 * Provides the account login page: it restores the last user name and password from the "RGLOGIN"
 * preferences, checks the form, encrypts the password with RSA and calls RGPlatformEngine.rgLogin
 * with this activity as the network callback. A successful login, either from the server reply or
 * from a sign-up returning RESULT_OK, reports the engine's tString and uid to
 * RGActionCallbackListener.mOnLoginListener. It then saves the login data and finishes. Saved
 * accounts come from RGDao and are offered in a dialog through RGLoginAdapter, which can fill in
 * or delete an account.
 */
package com.meltavex.platform.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meltavex.platform.LanConstant;
import com.meltavex.platform.RGActionCallbackListener;
import com.meltavex.platform.RGConstant;
import com.meltavex.platform.utils.RGBaseActivity;
import com.meltavex.platform.utils.RGDao;
import com.meltavex.platform.utils.RGINetworkCallback;
import com.meltavex.platform.utils.RGKeyStoreUtil;
import com.meltavex.platform.utils.RGLogUtils;
import com.meltavex.platform.utils.RGPlatformEngine;
import com.meltavex.platform.utils.RGRsaUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RGLoginActivity extends RGBaseActivity implements View.OnClickListener, RGINetworkCallback {


	
	/**
	 * Static handle to the current instance, set by the constructor and cleared in onDestroy only
	 * if it still points at this instance.
	 */
	public static RGLoginActivity activity = null;

	private String mUserName;
	private String mPassword;
	private String mRSAPassword;

	/**
	 * Request code for sign-up; onActivityResult acts only on results carrying this code.
	 */
	private int REQUEST_CODE = 0;

	private EditText mUserNameView;
	private EditText mPasswordView;
	private CheckBox mAutoLoginButton;
	private CheckBox mSavePwdButton;

	public RGLoginActivity() {
		activity = this;
	}
	private RGDao mRGDao;
	private HashMap<String, String> accountList;
	private AlertDialog accountDialog;
	private RGLoginAdapter mAdapter;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RGLogUtils.i("create");
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setFinishOnTouchOutside(false);for api11 or higher
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			this.setFinishOnTouchOutside(false);
		}
		
		setContentView(getResources().getIdentifier("rg_login", "layout",
				getPackageName()));
		mRGDao = new RGDao(this);
		// "noUser" and "noWord" mark missing values; saveLoginData writes "noWord" when the
		// password is not to be kept, so the password field then stays empty.
		SharedPreferences sp = getSharedPreferences("RGLOGIN",
				0);
		mUserName = sp.getString("user", "noUser");
		mPassword = sp.getString("word", "noWord");
		mUserNameView = (EditText) findViewById(getResources().getIdentifier(
				"login_edit_account", "id", getPackageName()));
		mUserNameView.setOnClickListener(this);
		if (!mUserName.equals("noUser")) {
			mUserNameView.setText(mUserName);
			mUserNameView.setError(null);
		}
		mPasswordView = (EditText) findViewById(getResources().getIdentifier(
				"login_edit_pwd", "id", getPackageName()));

		// The stored password is encrypted with RGKeyStoreUtil and is decrypted here before it is
		// shown.
		if (!mPassword.equals("noWord")) {
			mPasswordView.setText(RGKeyStoreUtil.decrypt(mPassword));
		}
		mPasswordView.setOnClickListener(this);
		mPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// The action id is compared with the account field's resource id or
						// IME_NULL; IME_NULL covers the hardware Enter key.
						if (id == getResources().getIdentifier(
								"login_edit_account", "id", getPackageName())
								|| id == EditorInfo.IME_NULL) {
							attemptLogin();
							return true;
						}
						return false;
					}
				});

		mAutoLoginButton = (CheckBox) findViewById(getResources()
				.getIdentifier("login_auto", "id", getPackageName()));
		mSavePwdButton = (CheckBox) findViewById(getResources()
				.getIdentifier("login_cb_savepwd", "id", getPackageName()));
		// The checkbox state is read only when saving, in saveLoginData, so nothing is done here
		// when it changes.
		mAutoLoginButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});

		View signInButton = findViewById(getResources()
				.getIdentifier("login_btn_login", "id", getPackageName()));
		signInButton.setOnClickListener(this);

		findViewById(
				getResources().getIdentifier("sign_up", "id", getPackageName()))
				.setOnClickListener(this);
		//账号列表信息
		accountList = mRGDao.getSavedUserlist();
		// Facebook login runs as a separate activity, and this page stays open underneath it.
		Button facebooklogin =(Button)findViewById(getResources().getIdentifier(
				"facebooklogin", "id", getPackageName()));
		facebooklogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RGLoginActivity.this, RGFaceBookLoginActivity.class));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	public void attemptLogin() {
		// Reset errors.
		mUserNameView.setError(null);
		mPasswordView.setError(null);

		mUserName = mUserNameView.getText().toString();

		mPassword = mPasswordView.getText().toString();

		// The user name is checked after the password, so when both are invalid the focus goes to
		// the user name field.
		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(LanConstant.STR2);
			focusView = mPasswordView;
			cancel = true;
		} else if (mPassword.length() < 4) {
			// Passwords shorter than four characters are refused; "abc" fails, "abcd" passes.
			mPasswordView.setError(LanConstant.STR3);
			focusView = mPasswordView;
			cancel = true;
		}

		// Check for a valid user name.
		if (TextUtils.isEmpty(mUserName)) {
			mUserNameView.setError(LanConstant.STR4);
			focusView = mUserNameView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and kick off a background task to
			// perform the user login attempt.
			showLoading();
			// The engine is obtained for this context before its static pkey is read for the RSA
			// encoding.
			RGPlatformEngine.getInstance(this);
			mRSAPassword = RGRsaUtil.RGRSAEncode(RGPlatformEngine.pkey,
					mPassword);
			HashMap<String, String> userMap = new HashMap<String, String>();
			userMap.put("username", mUserName);
			userMap.put("password", mRSAPassword);
			// Only the RSA form of the password is sent; onSuccess or onException receives the
			// reply and hides the loading view.
			RGPlatformEngine.getInstance(this).rgLogin(userMap, this);
		}
	}

	@Override
	public void onClick(View v) {

		
		// This is a separate if, not part of the chain below, because the login button matches
		// none of the other ids.
		if (v.getId() == getResources().getIdentifier("login_btn_login","id", getPackageName())) {
			attemptLogin();
		}

		if (v.getId() == getResources().getIdentifier("sign_up", "id",
				getPackageName())) {
			Intent intent = new Intent(this, RGSignupActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
		} else if (v.getId() == getResources().getIdentifier(
				"login_edit_account", "id", getPackageName())) {
			mUserNameView.setError(null);
			// The saved-account dialog opens only when RGDao returned at least one account.
			if (!accountList.isEmpty()) {
				mAdapter = new RGLoginAdapter(this, accountList);
				accountDialog = new AlertDialog.Builder(this).setAdapter(mAdapter, null).show();
			}
		} else if (v.getId() == getResources().getIdentifier("login_edit_pwd",
				"id", getPackageName())) {
			mPasswordView.setError(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activity == this) {
			activity = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Sign-up is treated as a completed login: success is reported with the engine's current
		// tString and uid, and then the returned credentials are saved.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			HashMap<String, String> userHashMap = new HashMap<String, String>();
			userHashMap.put("tValue", RGPlatformEngine.tString);
			userHashMap.put("uid", RGPlatformEngine.uid);
			RGActionCallbackListener.mOnLoginListener.loginDone(
					RGConstant.STATUS_OPERATION_SUCCUESS, userHashMap);
			RGLogUtils.i("返回注册成功");
			// Expects the sign-up result to carry "username" and "password" extras.
			Bundle bundle = intent.getExtras();
			String username = bundle.getString("username");
			String password = bundle.getString("password");
			saveLoginData(username, password);
			finish();
		}
	}

	/**
	 * Writes the auto-login flag as 1 or 0 to the "autologin" preferences, and the user name plus
	 * the encrypted password (or "noWord") to "RGLOGIN". It also adds an RGDao record, which feeds
	 * the saved-account list.
	 */
	private void saveLoginData(String usernameString, String passwordString) {
		RGLogUtils.i("用户名 " + usernameString);
		SharedPreferences sp = getSharedPreferences("autologin",0);
		SharedPreferences.Editor editor = sp.edit();
		String logString;
		if (mAutoLoginButton.isChecked()) {
			editor.putInt("IS_AUTO",1);
			logString = "1";
		} else {
			editor.putInt("IS_AUTO",0);
			logString = "0";
		}
		RGLogUtils.i("设置是否自动登录 " + logString);
		editor.commit();
		
		SharedPreferences sp2 = getSharedPreferences("RGLOGIN",0);
		SharedPreferences.Editor editor2 = sp2.edit();
		
		if (mSavePwdButton.isChecked()) {
			editor2.putString("user",usernameString);
			editor2.putString("word",RGKeyStoreUtil.encrypt(passwordString));
			// The DAO record keeps the password as passed, and the account dialog later fills the
			// password field from it.
			mRGDao.insertUserRecord(usernameString,passwordString);
		} else {
			editor2.putString("user",usernameString);
			editor2.putString("word","noWord");
			// With saving off, the account is still recorded but with an empty password.
			mRGDao.insertUserRecord(usernameString, "");
		}
		editor2.commit();
	}

	@Override
	public void onSuccess(String id, Object result) {
		hideLoading();
		if (id.equals("login")) {
			JSONObject data = (JSONObject) result;
			try {
				// A "result" of "true" means the login succeeded; any other value is handled
				// through "error_code", and a missing key raises JSONException, which is logged.
				if (data.getString("result") != null) {
					if (data.getString("result").equals("true")) {
						HashMap<String, String> userHashMap = new HashMap<String, String>();
						userHashMap.put("tValue", RGPlatformEngine.tString);
						userHashMap.put("uid", RGPlatformEngine.uid);
						RGActionCallbackListener.mOnLoginListener.loginDone(
								RGConstant.STATUS_OPERATION_SUCCUESS,
								userHashMap);
						// mPassword is the typed password, not its RSA form, so the plain text is
						// what gets encrypted and stored.
						saveLoginData(mUserName, mPassword);
						finish();
					} else {
						Integer errorCode = data.getInt("error_code");
						RGPlatformEngine.getInstance(this).popErrorDialog(this,
								errorCode);
					}
				}
			} catch (JSONException e) {
				Log.e("RGLoginActivity", "JSONException");
			}
		}
	}

	@Override
	public void onException(String id, Throwable throwable) {
		// Any network failure shows the error dialog and reports STATUS_NETWORK_FAIL with a null
		// user map.
		RGPlatformEngine.getInstance(this).popErrorDialog(this,
				RGConstant.STATUS_NETWORK_FAIL);
		RGActionCallbackListener.mOnLoginListener.loginDone(
				RGConstant.STATUS_NETWORK_FAIL, null);
		hideLoading();
	}

	@Override
	public boolean isValidate() {
		return true;
	}
	/**
	 * Back is swallowed; with setFinishOnTouchOutside(false) as well, the page can only be left by
	 * logging in or through another activity.
	 */
	@Override
	public void onBackPressed() {
	}

	// 已保存账号的下拉列表
	public class RGLoginAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		/**
		 * Snapshot of the saved user names, rebuilt after each deletion so the positions match
		 * accountList.
		 */
		Object[] account;

		public RGLoginAdapter(Context context, HashMap<String, String> list) {
			mInflater = LayoutInflater.from(context);
			// The keys come from the outer accountList field; the list argument is not read.
			account = accountList.keySet().toArray();
		}

		@Override
		public int getCount() {
			return account.length;
		}

		@Override
		public Object getItem(int position) {
			// Always returns null; rows are read through the account array and the position, never
			// through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Reuses recycled rows with their Holder, and inflates only when no view is passed in.
			if (convertView == null) {
				convertView = mInflater.inflate(getResources().getIdentifier(
						"rg_loginpopup", "layout", getPackageName()), null);
				holder = new Holder();
				holder.view = (TextView) convertView.findViewById(getResources()
						.getIdentifier("userName", "id", getPackageName()));
				holder.button = (ImageButton) convertView.findViewById(getResources()
						.getIdentifier("userdelete", "id", getPackageName()));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (holder != null) {
				// Row, name and delete button all take the position as their view id.
				convertView.setId(position);
				holder.setId(position);
				holder.view.setText(account[position].toString());
				// 选中账号，填入用户名和密码
				holder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						accountDialog.dismiss();
						mUserNameView.setText(account[position].toString());
						mUserNameView.setError(null);
						// Fills in the password saved for that account, which is empty when the
						// password was not kept.
						mPasswordView.setText(accountList.get(account[position]));
					}
				});
				// 删除保存的账号
				holder.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletes from the DAO and the in-memory map, then rebuilds the snapshot
						// so the refreshed list has no gap.
						String accounts = account[position].toString();
						mRGDao.deleteUserRecord(accounts);
						accountList.remove(accounts);
						account = accountList.keySet().toArray();
						mAdapter.notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}

		class Holder {
			ImageButton button;
			TextView view;

			void setId(int position) {
				view.setId(position);
				button.setId(position);
			}
		}
	}
}
