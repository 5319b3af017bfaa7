/*
 * Collects a card number and password for the recharge flow and sends them, joined as
 * "card###password", to RGRechargeActivity.sdklistener under the key "mycard". It then calls
 * RGRechargeActivity.pageOver. The page shows the engine's user name and server, joins
 * RGRechargeActivity.activityList in onCreate and leaves it in finish.
 */
package com.meltavex.platform.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.platform.utils.RGBaseActivity;
import com.meltavex.platform.utils.RGPlatformEngine;

public class RGMyCardActivity extends RGBaseActivity {

	EditText mUserNameView;
	EditText mPasswordView;
	public String cardname ="";
	public String password = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in finish, so the shared list holds this page only while it is
		// open.
		RGRechargeActivity.activityList.add(this);
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		final int resId = getResources().getIdentifier("rg_mycard", "layout",
				getPackageName());
		setContentView(resId);

		final int back_Id = getResources().getIdentifier(
				"rg_mycard_back", "id", getPackageName());
		ImageView back = (ImageView) findViewById(back_Id);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		final int username_id = getResources()
				.getIdentifier("choose_username", "id", getPackageName());
		final int server_id = getResources()
				.getIdentifier("choose_server", "id", getPackageName());

		TextView userName = (TextView) findViewById(username_id);
		TextView server = (TextView) findViewById(server_id);
		userName.setText(userName.getText() + RGPlatformEngine.userName);
		server.setText(server.getText() + RGPlatformEngine.userServer);

		final int confirm_id = getResources().getIdentifier("mycard_confim", "id",
				getPackageName());
		Button button = (Button) findViewById(confirm_id);
		// The confirm handler is attached only if sdklistener exists when the page is created;
		// otherwise the button does nothing.
		if (null == RGRechargeActivity.sdklistener)
			Log.e("RGRechargeActivity.sdklistener ERROR", "==NULL");
		else
			button.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					cardname = mUserNameView.getText().toString();
					password = mPasswordView.getText().toString();
					// For example, card "A1" with password "p2" is sent as "A1###p2"; the user
					// name and server are not included.
					RGRechargeActivity.sdklistener.logMessage("mycard", cardname + "###" + password);
					RGRechargeActivity.pageOver();
				}
			});
		
		// These fields are looked up after the click handler is attached, which works because the
		// handler reads them only when clicked.
		mUserNameView = (EditText) findViewById(getResources().getIdentifier(
				"mycard_1", "id", getPackageName()));
		mPasswordView = (EditText) findViewById(getResources().getIdentifier(
				"mycard_2", "id", getPackageName()));
	}
	
	@Override
  public void finish(){
    RGRechargeActivity.activityList.remove(this);
    super.finish();
  }
}
