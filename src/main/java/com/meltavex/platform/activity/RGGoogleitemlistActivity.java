/*
 * Shows the Google Play products from the "google" object of RGRechargeActivity.json as radio
 * buttons, sorted by the number at the front of each name, and runs a purchase through
 * IAP_GooglePlay. Confirming a choice stores its product id in the static itemid and initialises
 * billing again with it. The MessageListener then chains the billing callbacks: billing support
 * leads to a purchase query, a matching query result starts the buy, and Purchase or PAYOK results
 * are passed to RGRechargeActivity.sdklistener and consumed by their purchase token. The page
 * joins RGRechargeActivity.activityList in onCreate, leaves it in finish, and hands billing
 * activity results to the helper.
 */
package com.meltavex.platform.activity;

import android.content.Context;
import android.content.Intent;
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

import com.meltavex.android.IAP_GooglePlay;
import com.meltavex.twmsdk.MessageListener;
import com.meltavex.platform.utils.RGBaseActivity;
import com.meltavex.platform.utils.RGPlatformEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RGGoogleitemlistActivity extends RGBaseActivity {
	/**
	 * Product id chosen on confirm, read later by the listener to match GetPurchases results; it
	 * is static and stays empty until a button is confirmed.
	 */
	private static String itemid="";
	private RadioGroup group;// 显示列表
	/**
	 * Maps each shown name (the radio button text) to its product id; it is static and never
	 * cleared, so entries from earlier openings of this page remain.
	 */
	public static Map<String, String> map = new HashMap<String, String>();// 存放列表名称对应的商品id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final int resId = getResources().getIdentifier("rg_google_items",
				"layout", getPackageName());
		setContentView(resId);
		// Paired with the removal in finish, so the shared list holds this page only while it is
		// open.
		RGRechargeActivity.activityList.add(this);
		final int back_Id = getResources().getIdentifier(
				"rg_goole_back", "id", getPackageName());
		ImageView back = (ImageView) findViewById(back_Id);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final int username_id = getResources()
				.getIdentifier("choose_username", "id", getPackageName());
		final int server_id = getResources()
				.getIdentifier("choose_server", "id", getPackageName());
		TextView userName = (TextView) findViewById(username_id);
		TextView server = (TextView) findViewById(server_id);
		// Appends the engine's user name and server to whatever label text the layout already
		// holds.
		userName.setText(userName.getText() + RGPlatformEngine.userName);
		server.setText(server.getText() + RGPlatformEngine.userServer);
		
		JSONObject itemList = RGRechargeActivity.json;
	
		// Without recharge data the page shows no products, and the billing listener below is
		// never installed.
		if (null == itemList) {
			Log.e("RGRechargeActivity.itemlist ERROR", "itemlist ERROR");
		} else {
			try {
				JSONObject list = itemList.getJSONObject("google");

				// names() does not give a defined order, so the keys are copied out and sorted
				// below.
				JSONArray array = list.names();
				final int google_radio = getResources()
						.getIdentifier("google_radio", "id", getPackageName());
				//取得单选按钮组
				group = (RadioGroup)findViewById(google_radio);
				//取得单选按钮组中的单选按钮
				//default只能使用6个
				RadioButton[] rbarray = new RadioButton[6];
				//取得单选按钮
				int radio0_id=getResources().getIdentifier("gp_radio0","id",getPackageName());
				int radio1_id=getResources().getIdentifier("gp_radio1","id",getPackageName());
				int radio2_id=getResources().getIdentifier("gp_radio2","id",getPackageName());
				int radio3_id=getResources().getIdentifier("gp_radio3","id",getPackageName());
				int radio4_id=getResources().getIdentifier("gp_radio4","id",getPackageName());
				int radio5_id=getResources().getIdentifier("gp_radio5","id",getPackageName());
				// Only six buttons exist, so at most six products can be shown.
				rbarray[0] = (RadioButton)findViewById(radio0_id);
				rbarray[1] = (RadioButton)findViewById(radio1_id);
				rbarray[2] = (RadioButton)findViewById(radio2_id);
				rbarray[3] = (RadioButton)findViewById(radio3_id);
				rbarray[4] = (RadioButton)findViewById(radio4_id);
				rbarray[5] = (RadioButton)findViewById(radio5_id);
				
				//用于存储获取的列表名称，进行排序
				ArrayList<String> nameArray = new ArrayList<String>();
				//初始化名称列表
				for (int i = 0; i < array.length(); i++) {
					String key = array.get(i).toString();
					nameArray.add(key);
				}
				
				//按名称前面的数值进行排序
				for (int i = 0; i < nameArray.size()-1; i++) {
    	            for (int j = i+1; j < nameArray.size(); j++){
    	            	// Each name must end in four characters after a whole number, or parseInt
    	            	// throws. For example "300abcd" gives 300 and "60abcd" gives 60; since 300
    	            	// > 60 the pair is swapped, so the cheaper entry comes first. This
    	            	// exchange sort compares every pair and parses both numbers each time.
    	            	int temp1 = Integer.parseInt(nameArray.get(i).substring(0, nameArray.get(i).length()-4));
    	            	int temp2 = Integer.parseInt(nameArray.get(j).substring(0, nameArray.get(j).length()-4));
    	            	if (temp1 > temp2){
    	            		String temp = nameArray.get(i);
    	            		nameArray.set(i, nameArray.get(j));
    	            		nameArray.set(j, temp);
    	            	}
    	            }
   				}
				
				
				// Assumes no more names than the six buttons; each button's text becomes the key
				// used to look up the product id on confirm.
				for (int i = 0; i < nameArray.size(); i++) {
					String key = nameArray.get(i);
					String val = list.getString(key);
					rbarray[i].setText(key);
					// 存储名称对应的商品id
					map.put(key, val);
				}
				
				int confim_google = getResources().getIdentifier(
						"confim_google", "id", getPackageName());
				Button b1 = (Button) findViewById(confim_google);
				b1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// With nothing checked, getCheckedRadioButtonId returns -1, findViewById
						// gives null, and the click is ignored.
						RadioButton rb = (RadioButton)findViewById(group.getCheckedRadioButtonId());
						if (rb == null) {
							return;
						}
						itemid= map.get(rb.getText());
						Log.i("google支付", "开始支付："+itemid);
						// Starts billing setup again with the chosen id; the listener's
						// isBillingSupported branch then asks for existing purchases before any
						// buy.
						IAP_GooglePlay.getInstance().init(RGGoogleitemlistActivity.this, itemid);
					}
				});
			} catch (JSONException e) {
				Log.e("JSONException GOOGLE", "JSONException");
			}
			listener = new MessageListener() {
				@Override
				public void logMessage(String key, String value) {
					Log.i("LogListener", "key=" + key + "|value=" + value);
					// Each successful billing setup, including the first one run with "", triggers
					// a purchase query.
					if (key.equals("isBillingSupported")&&value.equals("ok")) {
						IAP_GooglePlay.getInstance().GetPurchases();
					} else if (key.equals("GetPurchases")) {
						// Buys only when the query reports the chosen id. The isEmpty check stops
						// a buy after the first setup, when itemid and the reported value may both
						// be "".
						if (value.equals(itemid)&&!value.isEmpty()) {
							Log.i("google支付", "开始购买："+itemid);
							IAP_GooglePlay.getInstance().getbuy(itemid);
						} else {
							Log.e("购买物品id 错误 或 初始化消费订单信息",value + "!=" + itemid);
						}
					} else if (key.equals("Purchase")) {
						if (RGRechargeActivity.sdklistener == null) {
							Log.e("MessageListener result==null", key);
						} else {
							Log.i("google支付", "处理历史订单：");
							// An existing purchase is reported under "googleplay" and then
							// consumed by its token taken from the value.
							RGRechargeActivity.sdklistener.logMessage("googleplay",value);
							IAP_GooglePlay.getInstance().consume(getToken(value));
						}
					}else if (key.equals("PAYOK")) {
						if (RGRechargeActivity.sdklistener == null) {
							Log.e("MessageListener result==null", key);
						} else {
							Log.i("google支付", "PAYOK："+value);
							RGRechargeActivity.sdklistener.logMessage("googleplay",value);
							IAP_GooglePlay.getInstance().consume(getToken(value));
							// After a completed payment, pageOver is also called on the recharge
							// flow.
							RGRechargeActivity.pageOver();
						}
					}
				}
			};
		      // The listener is installed before init so that the first setup's callbacks reach
		      // it.
		      IAP_GooglePlay.listener = listener;
		      IAP_GooglePlay.getInstance().init(this, "");
		
		}
	}

	@Override
  public void finish(){
    RGRechargeActivity.activityList.remove(this);
    super.finish();
  }
	
  private MessageListener listener;
  /**
   * Converts dp to pixels with rounding; at density 1.5, 10dp gives 10 × 1.5 + 0.5 = 15.5, which
   * truncates to 15.
   */
  public static int dip2px(Context context, float dpValue) {  
      final float scale = context.getResources().getDisplayMetrics().density;  
      return (int) (dpValue * scale + 0.5f);  
  }
  /**
   * Expects the value as two parts joined by "###", the first a JSON order holding
   * "purchaseToken". Returns null if there are not exactly two parts or the JSON cannot be read,
   * and that null is what consume receives.
   */
  public String getToken(String value){
	
	  String token = null;
	  String[] strs = value.split("###");
	  if (strs.length != 2) {
			Log.e("处理未完成订单","strs.length != 2");
	  } else{
		String order = strs[0];
		try {
			token = (new JSONObject(order)).getString("purchaseToken");
		} catch (JSONException e) {
	    	Log.i("consume", "JSONException");
		}
	  }
	  return token;
  }
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // The result is passed to IAP_GooglePlay's mHelper so the purchase flow started from this
      // activity can finish.
      super.onActivityResult(requestCode, resultCode, data);
      Log.i("google play充值", String.valueOf(data));
      // Pass on the activity result to the helper for handling
      IAP_GooglePlay.getInstance().mHelper.handleActivityResult(requestCode, resultCode, data);
  }
}
