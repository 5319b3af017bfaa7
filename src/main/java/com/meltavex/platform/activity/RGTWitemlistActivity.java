/*
 * Lists the Taiwan items found in the "tw" object of RGRechargeActivity.json. Each key there is a
 * label whose text before the last two characters is a number, and each value is an item id. Keys
 * are sorted by that number in ascending order, and at most six go onto radio buttons, with label
 * to id kept in map. Choosing a button shows its number as the total, and confirming passes the
 * item id to IAP_TW.login. The SDK listener forwards each message to
 * RGRechargeActivity.sdklistener, then closes every registered payment screen.
 */
package com.meltavex.platform.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meltavex.platform.utils.RGBaseActivity;
import com.meltavex.platform.utils.RGPlatformEngine;
import com.meltavex.twmsdk.IAP_TW;
import com.meltavex.twmsdk.MessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 台湾版SDK付费
 */
public class RGTWitemlistActivity extends RGBaseActivity {
	private RadioGroup group;
	private TextView total;
	/**
	 * Static, so entries from earlier openings of this screen stay. Each label maps to its item
	 * id, and the same label overwrites its old entry.
	 */
	private static Map<String, String> map = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(getResources().getIdentifier("rg_tw_items", "layout",
				getPackageName()));
		// Registering here lets pageOver close this screen. finish() below removes it again.
		RGRechargeActivity.activityList.add(this);
		ImageView mExitButton = (ImageView) findViewById(getResources()
				.getIdentifier("rg_tw_back", "id", getPackageName()));
		mExitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// IAP_TW.listener is static, so each new instance of this screen replaces it. Any SDK
		// message finishes every screen in activityList, this one included.
		IAP_TW.listener = new MessageListener() {

			@Override
			public void logMessage(String func, String msg) {
				
				RGRechargeActivity.sdklistener.logMessage(func, msg);
				RGRechargeActivity.pageOver();
				
			}
		};
		JSONObject json = RGRechargeActivity.json;
		// json is null when the chooser screen has not parsed the item list. The layout is then
		// shown without items or a confirm handler.
		if (json == null) {
			Log.e("RGTWitemlistActivity.itemlist ERROR", json + "");
		} else {
			try {
				JSONObject list = json.getJSONObject("tw");

				JSONArray array = list.names();
				group = (RadioGroup) findViewById(getResources().getIdentifier(
						"tw_group", "id", getPackageName()));

				// At most six items can be shown: the six cheapest, after the sort below.
				RadioButton[] rbarray = new RadioButton[] {
						(RadioButton) findViewById(getResources().getIdentifier(
								"tw_radio0", "id", getPackageName())),
						(RadioButton) findViewById(getResources().getIdentifier(
								"tw_radio1", "id", getPackageName())),
						(RadioButton) findViewById(getResources().getIdentifier(
								"tw_radio2", "id", getPackageName())),
						(RadioButton) findViewById(getResources().getIdentifier(
								"tw_radio3", "id", getPackageName())),
						(RadioButton) findViewById(getResources().getIdentifier(
								"tw_radio4", "id", getPackageName())),
						(RadioButton) findViewById(getResources().getIdentifier(
								"tw_radio5", "id", getPackageName())) };
				total = (TextView) findViewById(getResources().getIdentifier(
						"tw_total", "id", getPackageName()));

				group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int arg1) {
						try {
							RadioButton rb = (RadioButton) findViewById(group.getCheckedRadioButtonId());
							String key = rb.getText().toString();
							// The last two characters are dropped, and the rest is parsed: a label
							// "300ab" gives 300. A prefix that is not a number is caught, and the
							// total stays unchanged.
							int temp1 = Integer.parseInt(key.substring(0,
									key.length() - 2));

							total.setText(temp1 + "");
						} catch (Exception e) {
							Log.e("RGTWitemlistActivity", "onCheckedChanged"+e);
						}
					}
				});
				ArrayList<String> namearray = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					String key = array.get(i).toString();
					namearray.add(key);
				}
				// An exchange sort by numeric prefix, ascending. For ["500ab","100ab","300ab"],
				// i=0 swaps 500 and 100, and i=1 swaps 500 and 300, giving
				// ["100ab","300ab","500ab"].
				for (int i = 0; i < namearray.size()-1; i++) {
					for (int j = i+1; j < namearray.size(); j++) {
						int temp1 = Integer.parseInt(namearray.get(i).substring(0,
								namearray.get(i).length() - 2));
						int temp2 = Integer.parseInt(namearray.get(j).substring(0,
								namearray.get(j).length() - 2));
						if(temp1>temp2){
							String temp = namearray.get(i);
							namearray.set(i, namearray.get(j));
							namearray.set(j, temp);
						}
					}
				}
				// Fills at most six buttons, so only the six lowest items appear. Buttons beyond
				// the item count keep their layout text.
				for (int i = 0; i < namearray.size() && i < rbarray.length; i++) {
					String key = namearray.get(i);
					String val = list.getString(key);
					rbarray[i].setText(key);
					map.put(key, val);
					// 设置默认选中
					if (i == 0) {
						// Starts the total at the first (lowest) item's number.
						int temp1 = Integer.parseInt(key.substring(0,
								key.length() - 2));

						total.setText(temp1 + "");
					}
				}

				Button b1 = (Button) findViewById(getResources().getIdentifier(
						"confim_tw", "id", getPackageName()));

				b1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// The checked button's label is the key that was stored in map above. It
						// gives the item id sent to IAP_TW.login.
						RadioButton rb = (RadioButton) findViewById(group
								.getCheckedRadioButtonId());
						String itemid = map.get(rb.getText());
						new IAP_TW().login(RGTWitemlistActivity.this, itemid);

					}
				});
				TextView userName = (TextView)this.findViewById(this.getResources().getIdentifier("choose_username", "id", this.getPackageName()));
				TextView server = (TextView)this.findViewById(this.getResources().getIdentifier("choose_server", "id", this.getPackageName()));
				userName.setText(userName.getText()+RGPlatformEngine.userName);
				server.setText(server.getText()+RGPlatformEngine.userServer);
			} catch (JSONException e) {
				Log.e("RGTWitemlistActivity", "JSONException");
			}
		}
	}
	@Override
	public void finish() {
		// Removing this screen from the shared list means pageOver will not finish it a second
		// time.
		RGRechargeActivity.activityList.remove(this);
		super.finish();
	}
}
