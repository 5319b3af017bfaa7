/*
 * Demonstrates the platform SDK from one screen. onCreate initializes RGPlatform with an app info
 * object, then wires four layout buttons to login, recharge, logout and an update check. Each
 * action passes this activity and a listener, and results come back in loginDone, rechargeDone and
 * checkDone, which either log them or show a dialog.
 */
package com.sample;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.meltavex.platform.R;
import com.meltavex.platform.RGActionCallbackListener;
import com.meltavex.platform.RGConstant;
import com.meltavex.platform.VelraNoInfo;
import com.meltavex.platform.RGPlatform;

import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity);

        // The SDK is initialized before any button is wired, so every later RGPlatform call from
        // this screen follows initialSDK.
        VelraNoInfo appInfo = new VelraNoInfo();
        appInfo.setAppContext(this);
        appInfo.setGameCode("dddxx");
        appInfo.setGameDomain("gamedomain.example");
        RGPlatform.getInstance().initialSDK(appInfo);
        /*
         * 登录按钮
         */
        Button loginButton = (Button) findViewById(R.id.loginBtn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RGPlatform.getInstance().rgLogin(MainActivity.this,
                        new RGActionCallbackListener.OnLoginListener() {
                            @Override
                            public void loginDone(int code,
                                                  HashMap<String, String> userMap) {
                                // Only the success code is handled: the tValue and uid entries of
                                // userMap are logged, and any other code is ignored.
                                if (code == RGConstant.STATUS_OPERATION_SUCCUESS) {
                                    Log.i("rgsdksample",
                                            "t= " + userMap.get("tValue")
                                                    + "uid= "
                                                    + userMap.get("uid"));
                                }
                            }
                        });
            }
        });
        /*
         * 充值按钮
         */
        Button rechargeButton = (Button) findViewById(R.id.rechargeBtn);
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes an empty string as the second argument and logs the returned code,
                // whatever it is.
                RGPlatform.getInstance().rgRecharge(MainActivity.this,"",
                        new RGActionCallbackListener.OnRechargeListener() {
                            @Override
                            public void rechargeDone(int code) {
                                Log.i("rgsdksample", "code=" + code);
                            }
                        });
            }
        });
        /*
         * 注销按钮
         */
        Button logoutButton = (Button) findViewById(R.id.logoutBtn);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RGPlatform.getInstance().rgLogOut(MainActivity.this);
            }
        });
        /*
         * 检测更新请求按钮
         */
        Button updateButton = (Button) findViewById(R.id.checkupdateBtn);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the CPS update type with the string 7 as its second argument.
                RGPlatform.getInstance().checkUpdate(
                        RGConstant.CheckUpdateType.GET_UPDATE_TYPE_CPS,
                        "7", new RGActionCallbackListener.OnCheckUpdateListener() {
                            @Override
                            public void checkDone(int code, Object result) {
                                String msgStr = "";
                                // A dialog is shown either way; the success text needs a
                                // JSONObject result together with the update-success code, and any
                                // other outcome shows the failure text.
                                if (result != null
                                        && result instanceof JSONObject
                                        && code == RGConstant.STATUS_CHECKUPDATE_SUCCESS) {

                                    msgStr = "检测更新请求成功， 返回结果："
                                            + result.toString();
                                } else {
                                    msgStr = "检测更新请求失败";
                                }

                                new AlertDialog.Builder(MainActivity.this).setTitle(
                                        "检测更新请求信息").setMessage(msgStr)
                                        .setPositiveButton("确定", null).show();
                            }
                        });
            }
        });
    }

    /**
     * Only defers to Activity; no SDK cleanup is done here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
