/*
 * Integer status codes returned by the platform calls. 2000 means success, 2001 to 2009 cover
 * account, password, rate and network failures, 2100 means a server error, 2101 and 2102 report
 * the update check, and 3000 means returning to the game. The fields are static but not final.
 */
package com.meltavex.platform;

public class RGConstant {
	//接口返回值	
	public static int STATUS_OPERATION_SUCCUESS 		= 2000;	//操作成功
	public static int STATUS_USERNAME_ISNULL 			= 2001;	//用户名为空
	public static int STATUS_USERNAME_INVALID 		= 2002;	//用户名非法
	public static int STATUS_PASSWORD_ISNULL 			= 2003;	//密码为空
	public static int STATUS_PASSWORD_INVALID 		= 2004;	//密码非法
	public static int STATUS_USE_NOTEXIST 			= 2005;	//用户不存在
	public static int STATUS_USERPASSWORD_ERROR 		= 2006;	//用户名或密码错误
	public static int STATUS_USERNAME_ISEXIST 		= 2007;	//用户名已存在
	public static int STATUS_OPERATION_TOOFAST 		= 2008;	//操作过于频繁
	public static int STATUS_NETWORK_FAIL 			= 2009;	//网络连接失败
	public static int STATUS_SERVER_ERROR 			= 2100;	//服务器错误
	public static int STATUS_CHECKUPDATE_SUCCESS 		= 2101; //更新检测成功
	public static int STATUS_CHECKUPDATE_FAIL 		= 2102;	//更新监测失败
	/**
	 * 返回到游戏
	 */
	public static int STATUS_BACKTO_GAME 				= 3000;
	/**
	 * 支持的更新检测类型
	 */
	public enum CheckUpdateType{
		/**
		 * Only these two update-check kinds are supported.
		 */
		GET_UPDATE_TYPE_CPA,
		GET_UPDATE_TYPE_CPS
	}
}
