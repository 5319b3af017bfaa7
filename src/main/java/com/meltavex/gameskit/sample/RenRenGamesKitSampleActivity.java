/*
 * Sample screen that drives a shared HTTP reporting service and shows its results. onCreate loads
 * the layout, takes the shared service, registers this activity as its network callback and sends
 * an activation report. Three buttons then show gathered device and app details, store fixed test
 * values and open a test screen, or send a login report. Service results come back through
 * onSuccess and onFailure and replace the text view's contents, and onDestroy drops the callback
 * registration.
 */
package com.meltavex.gameskit.sample;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meltavex.gameskit.renren.RenRenGamesKitHttpRequestItem;
import com.meltavex.gameskit.renren.RenRenGamesKitHttpService;
import com.meltavex.gameskit.renren.RenRenGamesKitNetworkCallback;
import com.meltavex.gameskit.renren.RenRenGamesKitUtil;
import com.meltavex.googleplaytest.R;

public class RenRenGamesKitSampleActivity extends Activity  implements RenRenGamesKitNetworkCallback  {
	
	private final static String TAG = "RenRenGamesKitSample";
	/**
	 * Both fields are static, so each onCreate overwrites them and they outlive any one activity
	 * instance.
	 */
	private static RenRenGamesKitSampleApplication sharedApplication;
	private static RenRenGamesKitHttpService httpService;
	private TextView theTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Log.i(TAG, "onCreate");
	
		theTextView = (TextView)findViewById(R.id.resultTextView);
		
		// set the activity and view, handle message's view operation
        sharedApplication = (RenRenGamesKitSampleApplication)getApplication();
		httpService = RenRenGamesKitHttpService.getSharedInstance(this);
		// Registering before the activation report lets that request's outcome reach onSuccess or
		// onFailure below.
		httpService.setNetworkCallback(this);
		httpService.reportActivateEvent("testgameid", "0000000000",
                "testdomain", "com.renre.testappid", "1.0");
		
		Button getParamButton = (Button) findViewById(R.id.btnGet);
		
		getParamButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Every value is fetched again on each click rather than cached, so the text
				// reflects the state at the moment of the click.
				String connecttype = RenRenGamesKitUtil.getConnectInfo(RenRenGamesKitSampleActivity.this);
				String detaildevicetype = RenRenGamesKitUtil.getDetailDeviceType();
				String jailbroken = RenRenGamesKitUtil.isJailBroken();
				String appid = RenRenGamesKitUtil.getAppID(RenRenGamesKitSampleActivity.this);
				String appversion = RenRenGamesKitUtil.getAppVersion(RenRenGamesKitSampleActivity.this);
				String devicetype = RenRenGamesKitUtil.getDeviceType();
				String deviceversion = RenRenGamesKitUtil.getDeviceVersion();
				String uuid = RenRenGamesKitUtil.getUUID(RenRenGamesKitSampleActivity.this);
				String uuid2 = RenRenGamesKitUtil.getUUID2(RenRenGamesKitSampleActivity.this);
				String imei = RenRenGamesKitUtil.getIMEI(RenRenGamesKitSampleActivity.this);
				String mac = RenRenGamesKitUtil.getMac(RenRenGamesKitSampleActivity.this);
				String apptype = RenRenGamesKitUtil.getAppType();
				String sdkversion = RenRenGamesKitUtil.getSDKVersion();
				String fvalue = RenRenGamesKitUtil.getF(RenRenGamesKitSampleActivity.this);
				String domain = RenRenGamesKitUtil.getDomain(RenRenGamesKitSampleActivity.this);
				String gameid = RenRenGamesKitUtil.getGameID(RenRenGamesKitSampleActivity.this);
				
				// Produces one "name:value" line per field, sixteen lines joined by newlines with
				// none after the last; the text starts with "connecttype:" followed by the
				// connection value.
				String finalValue = new StringBuilder("connecttype:").append(connecttype).append("\n").
						append("detaildevicetype:").append(detaildevicetype).append("\n").
						append("jailbroken:").append(jailbroken).append("\n").
						append("appid:").append(appid).append("\n").
						append("appversion:").append(appversion).append("\n").
						append("devicetype:").append(devicetype).append("\n").
						append("deviceversion:").append(deviceversion).append("\n").
						append("uuid:").append(uuid).append("\n").
						append("uuid2:").append(uuid2).append("\n").
						append("imei:").append(imei).append("\n").
						append("mac:").append(mac).append("\n").
						append("apptype:").append(apptype).append("\n").
						append("sdkversion:").append(sdkversion).append("\n").
						append("fvalue:").append(fvalue).append("\n").
						append("domain:").append(domain).append("\n").
						append("gameid:").append(gameid).toString();
				Log.i(TAG, finalValue);
	            theTextView.setText(finalValue);
				}
				});
		
		Button setParamButton = (Button) findViewById(R.id.btnSet);
		setParamButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Fixed test values are stored in the shared service before the test screen is
				// opened.
				httpService.setAppID("com.meltavex.testappid");
		        httpService.setDomain("testdomain");
		        httpService.setF("0000000000");
		        httpService.setGameID("testgameid");
		        httpService.setPlatformID("testplatformid");
		        httpService.setRoleID("testroleid");
		        httpService.setUserID("testuserid");
		        httpService.setVersionID("1.0");
		        
		        Intent intent = new Intent(RenRenGamesKitSampleActivity.this, RenRenGamesKitTestActivity.class);
	            startActivity(intent);
				}
				});
		
		Button loginButton = (Button) findViewById(R.id.btnLogin);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sends the login report with fixed test identifiers; its outcome comes back
				// through the callbacks below.
				httpService.reportLoginEvent("testuserid", "testroleid", "testgameid", "testplatformid");
			}
		});
	}
	
	@Override
	public void onSuccess( final RenRenGamesKitHttpRequestItem callbackItem) {
		// The text holds the request type and success message on one line and the request URL on
		// the next.
		final String resultString = "onSuccess with type:" + callbackItem.getTheType() + " msg:" + callbackItem.getSuccessMsg() +"\n" + callbackItem.getTheURL();
		Log.i(TAG, resultString );
		theTextView.setText(resultString);
	}

	@Override
	public void onFailure(final RenRenGamesKitHttpRequestItem callbackItem) {
		// The failure's error is printed before the screen text is replaced.
		callbackItem.getFailError().printStackTrace();	
		final String resultString = "onFailure with type:" + callbackItem.getTheType() +"\n" + callbackItem.getTheURL();
		Log.w(TAG, resultString );
		theTextView.setText(resultString);
	}

	@Override
	public boolean isValid() {
		// Returns true unconditionally; this class keeps no state that could make the receiver
		// invalid.
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// Clearing the callback keeps the static shared service, which outlives this activity,
		// from calling back into a destroyed screen.
		httpService.setNetworkCallback(null);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.i(TAG, "onWindowFocusChanged:" + hasFocus);
		// Passes each focus gain or loss to the application object as its activity state.
		sharedApplication.setActivityState(hasFocus);
	}
}
