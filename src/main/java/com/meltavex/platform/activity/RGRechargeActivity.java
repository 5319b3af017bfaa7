/*
 * Shows a payment-method chooser and loads the item list that later payment screens read. Two raw
 * JSON resources are read in onCreate: one holds a flag for each payment button, the other is kept
 * in the static json field. Enabled buttons are placed two to a row, and each one opens its own
 * payment screen. The static activityList tracks open payment screens so that pageOver can finish
 * them together, and the Taiwan item screen calls pageOver from its SDK listener. A result coming
 * back to this screen is passed to the Google Play helper, and then the chooser closes.
 */
package com.meltavex.platform.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.android.IAP_GooglePlay;
import com.meltavex.twmsdk.MessageListener;
import com.meltavex.platform.utils.RGBaseActivity;
import com.meltavex.platform.utils.RGPlatformEngine;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *选择充值方式页面
 */
public class RGRechargeActivity extends RGBaseActivity {
	/**
	 * The Taiwan item screen's SDK callback forwards log messages through this. It must be set
	 * before that callback runs, or the call throws NullPointerException.
	 */
	public static MessageListener sdklistener;
	/**
	 * Stays null until onCreate parses the item list. If readFile fell back to "{}", it holds an
	 * empty object, and a later lookup of "tw" throws JSONException.
	 */
	public static JSONObject json;
	/**
	 * A Vector, so adds and removes from different callers are synchronized. It holds each payment
	 * screen that has registered and not yet finished.
	 */
	public static List<Activity> activityList = new Vector<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be paired with the removal in finish(), or in RGBaseActivity.onDestroy() for a
		// screen destroyed without finishing. Otherwise pageOver() would call finish() on a screen
		// that has already closed.
		activityList.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
    	        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Layout and ids are resolved by name at runtime. A name missing from the package resolves
		// to 0, and findViewById then returns null.
		setContentView(this.getResources().getIdentifier("rg_choosecharge", "layout", this.getPackageName()));
		ImageView mExitButton = (ImageView) findViewById(this.getResources().getIdentifier("rg_chooose_back", "id", this.getPackageName()));
		mExitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView userName = (TextView)findViewById(this.getResources().getIdentifier("choose_username", "id", this.getPackageName()));
		TextView server = (TextView)findViewById(this.getResources().getIdentifier("choose_server", "id", this.getPackageName()));
		userName.setText(userName.getText()+RGPlatformEngine.userName);
		server.setText(server.getText()+RGPlatformEngine.userServer);
		Button pt = (Button)findViewById(this.getResources().getIdentifier("choose_renren", "id", this.getPackageName()));
		Button b2mycard = (Button)findViewById(this.getResources().getIdentifier("choose_mycard", "id", this.getPackageName()));
		Button googlepay = (Button)findViewById(this.getResources().getIdentifier("choose_gp", "id", this.getPackageName()));
		Button choose_fortumo = (Button)findViewById(this.getResources().getIdentifier("choose_fortumo", "id", this.getPackageName()));
		LinearLayout lay1 = (LinearLayout) findViewById(this.getResources().getIdentifier("choose_ways_1", "id",this.getPackageName()));
		LinearLayout lay2 = (LinearLayout) findViewById(this.getResources().getIdentifier("choose_ways_3", "id",this.getPackageName()));
		
		// The buttons are already looked up above, so detaching them here keeps the references
		// usable. Each enabled button is then re-added to a row.
		lay1.removeAllViews();
		lay2.removeAllViews();
		try {
			String paychoose = this.readFile(this.getResources().getIdentifier("paychoose", "raw", this.getPackageName()));
			JSONObject choose = new JSONObject(paychoose);
			
			String initString = this.readFile(this.getResources().getIdentifier("itemlist", "raw", this.getPackageName()));
			json = new JSONObject(
					initString);
			// getBoolean throws JSONException on a missing key. The catch then leaves both rows
			// empty, as happens when readFile returned "{}".
			boolean trans_b = choose.getBoolean("trans");
			boolean mycard_b = choose.getBoolean("mycard");
			boolean google_b = choose.getBoolean("google");
			boolean fortumo = choose.getBoolean("fortumo");
			// The list order (trans, mycard, fortumo, google) sets placement: entries 0 and 1 go
			// in lay1, entries 2 and 3 in lay2. For example, if only mycard and google are
			// enabled, both land in lay1.
			ArrayList<Button> buttons = new ArrayList<Button>();
			if (trans_b) {
				buttons.add(pt);
			}if (mycard_b) {
				buttons.add(b2mycard);
			}if (fortumo) {
				buttons.add(choose_fortumo);
			}if (google_b) {
				buttons.add(googlepay);
			}
			for (int i = 0; i < buttons.size(); i++) {
				Button butt = buttons.get(i);
				if (i == 0) {
					lay1.addView(butt);
				} else if (i == 1) {
					lay1.addView(butt);
				} else if (i == 2) {
					lay2.addView(butt);
				} else if (i == 3) {
					lay2.addView(butt);
				}
			}
			
		} catch (JSONException e) {
			Log.e("JSONException", "JSONException"+e);
		}
		
		// Listeners are attached even to buttons that were never re-added, because the try block
		// may have stopped early.
		pt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RGRechargeActivity.this,RGTransActivity.class);
				startActivity(intent);
			}
		});
		b2mycard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RGRechargeActivity.this,RGMyCardActivity.class);
				startActivity(intent);	
			}
		});
		googlepay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RGRechargeActivity.this,RGGoogleitemlistActivity.class);
				startActivity(intent);

			}
		});
        choose_fortumo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RGRechargeActivity.this,RGFortumoActivity.class);
				startActivity(intent);		
			}
		});
	}
	
	/**
	 * Every result returning here goes to the Google Play purchase helper, and then the chooser
	 * closes. The helper's static instance must already exist.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("google play充值",String.valueOf(data));
		IAP_GooglePlay.iap.mHelper.handleActivityResult(requestCode, resultCode, data);
		finish();
	}
	/**
	 * The buffer is sized from available() and filled by a single read() call. Any exception gives
	 * "{}" so JSON parsing still succeeds.
	 */
	public String readFile(int fileid) {
		String str = "";
		try {
			InputStream in = this.getResources().openRawResource(fileid);
			int length = in.available();
			byte [] buffer = new byte[length];
			in.read(buffer,0,length);
			str = EncodingUtils.getString(buffer, "UTF-8");
			in.close();	
		} catch (Exception e) {
			Log.e("RGRechargeActivity","Exception");
			str = "{}";
		}
		return str;
	}
	
	/**
	 * Removing this screen first means pageOver will not reach it again after it has closed.
	 */
	@Override
	public void finish() {
		activityList.remove(this);
		super.finish();
	}
	public static void pageOver(){
		
		// The list is copied into an array first, because each finish() removes its entry from
		// activityList. Iterating the Vector by index while it shrinks would skip screens.
		Activity[] activities = new Activity[activityList.size()];
		for(int i = 0;i < activityList.size();i++){
			activities[i] = activityList.get(i);
		}
		for(Activity act:activities){
			if(act!=null){
				act.finish();	
			}
		}
	}
}
