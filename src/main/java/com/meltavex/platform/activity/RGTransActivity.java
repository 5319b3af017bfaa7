/*
 * Shows the user's transferable balance, lets them enter an amount, shows a preview, and asks for
 * confirmation. Every server call goes through request, which shows the loading view and sends the
 * action to the trans endpoint with the session uid and t value. A reply carrying amount counts as
 * a finished transfer: it is reported to the recharge listener as "trans" and the recharge pages
 * are closed.
 */
package com.meltavex.platform.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.platform.RGConstant;
import com.meltavex.platform.utils.RGBaseActivity;
import com.meltavex.platform.utils.RGHttpRequest;
import com.meltavex.platform.utils.RGINetworkCallback;
import com.meltavex.platform.utils.RGPlatformEngine;

import org.json.JSONObject;

/**
 * Transfers the user's RenRen coins into the game.
 */
public class RGTransActivity extends RGBaseActivity implements RGINetworkCallback {

	private TextView balanceView;
	private TextView totalView;
	private EditText amountView;
	private View confirmButton;
	private String amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in activityList; finish removes it again.
		RGRechargeActivity.activityList.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getResources().getIdentifier("rg_transfer", "layout", getPackageName()));
		balanceView = (TextView) findViewById(id("trans_yue"));
		totalView = (TextView) findViewById(id("trans_heji"));
		amountView = (EditText) findViewById(id("trans_edit_account"));
		confirmButton = findViewById(id("confim_trans"));
		((TextView) findViewById(id("choose_username"))).append(RGPlatformEngine.userName);
		((TextView) findViewById(id("choose_server"))).append(RGPlatformEngine.userServer);
		findViewById(id("rg_trans_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(id("trans_refresh")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				request("balance");
			}
		});
		findViewById(id("trans_go")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The amount is captured at preview time, and confirm sends this value even if the
				// field changes later.
				amount = amountView.getText().toString();
				// An empty field does nothing; no other check is made on the amount here.
				if (amount.length() > 0) {
					// For example, "10" shows trans1 + "10" + trans2 + "10" + trans3.
					totalView.setText(getString(string("curr_renren_trans1")) + amount
							+ getString(string("curr_renren_trans2")) + amount
							+ getString(string("curr_renren_trans3")));
					confirmButton.setVisibility(View.VISIBLE);
				}
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the button before the request means a second tap cannot send the same
				// transfer again.
				confirmButton.setVisibility(View.GONE);
				// The amount follows action= without encoding and so becomes its own query
				// parameter, as in "&action=transfer&amount=10".
				request("transfer&amount=" + amount);
			}
		});
		// The balance is fetched as soon as the screen opens.
		request("balance");
	}

	private int id(String name) {
		return getResources().getIdentifier(name, "id", getPackageName());
	}

	private int string(String name) {
		return getResources().getIdentifier(name, "string", getPackageName());
	}

	private void request(String action) {
		showLoading();
		// For example, uid 42, t "abc" and action "balance" give SERVER_URL +
		// "trans?uid=42&t=abc&action=balance".
		RGPlatformEngine.getInstance(this).trans(RGHttpRequest.SERVER_URL + "trans?uid="
				+ RGPlatformEngine.uid + "&t=" + RGPlatformEngine.tString + "&action=" + action, this);
	}

	@Override
	public void onSuccess(String id, Object result) {
		hideLoading();
		JSONObject data = (JSONObject) result;
		// Any result other than "true" shows the error dialog for error_code and leaves the screen
		// unchanged.
		if (!data.optString("result").equals("true")) {
			RGPlatformEngine.getInstance(this).popErrorDialog(this, data.optInt("error_code"));
			return;
		}
		// Every successful reply, whether for balance or transfer, refreshes the balance text.
		balanceView.setText(getString(string("curr_renren_money")) + data.optString("balance"));
		// Whether the reply contains amount, not which action was sent, decides that a transfer
		// finished.
		if (data.has("amount")) {
			// RGPlatform.rgRecharge sets sdklistener, and it maps status "trans" to success.
			RGRechargeActivity.sdklistener.logMessage("trans", data.optString("amount"));
			RGRechargeActivity.pageOver();
		}
	}

	@Override
	public void onException(String id, Throwable e) {
		hideLoading();
		RGPlatformEngine.getInstance(this).popErrorDialog(this, RGConstant.STATUS_NETWORK_FAIL);
	}

	@Override
	public boolean isValidate() {
		return true;
	}

	@Override
	public void finish() {
		RGRechargeActivity.activityList.remove(this);
		super.finish();
	}
}
