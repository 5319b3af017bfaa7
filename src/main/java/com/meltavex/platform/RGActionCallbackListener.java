/*
 * Holds one static login listener and one static recharge listener, each replaced by its setter.
 * The logout and update-check interfaces are declared here, but this class stores no listener for
 * them.
 */
package com.meltavex.platform;

import java.util.HashMap;

public class RGActionCallbackListener {
	public static OnLoginListener mOnLoginListener;
	public static OnRechargeListener mOnRechargeListener;
	
	public interface OnLoginListener{
		public void loginDone(int isSuccess,HashMap<String,String> user);
	}
	
	public interface OnRechargeListener{
		public void rechargeDone(int status);
	}
	
	public interface OnLogOutListener{
		public void logoutDone (int status);
	}
	
	public interface OnCheckUpdateListener{
		public void checkDone(int isSuccess,Object object);
	}
	
	/**
	 * A second call replaces the stored listener; passing null clears it.
	 */
	public static void  setOnLoginListener(OnLoginListener onLoginListener){
		mOnLoginListener = onLoginListener;
	}
	
	public static void setOnRechargeListener(OnRechargeListener OnRechargeListener){
		mOnRechargeListener = OnRechargeListener;
	}
}
