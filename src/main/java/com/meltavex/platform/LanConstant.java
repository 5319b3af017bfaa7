/*
 * English user-facing texts: general interface strings and numbered error messages. The fields are
 * static but not final, so any code may reassign them at run time and every later reader sees the
 * new text. Some entries repeat the same wording, such as STR2 and errorMsg3.
 */
package com.meltavex.platform;

public class LanConstant {

	public static String STR1 = "Gold";
	public static String STR2 = "The password can not be empty";
	public static String STR3 = "The password is too short";
	public static String STR4 = "Account can not be empty";
	public static String STR5 = "Two passwords are not the same";
	public static String STR6 = "Account already exists";
	public static String STR7 = "Account already login";
	public static String STR8 = "Loading";
	public static String STR9 = "Error";
	public static String STR10 = "Confirm";
	public static String STR11 = "Fail to access the data,possibly parameter error";
	public static String STR12 = "When an error occurs,the result type must be Throwable!";
	
	// Error message
	public static String errorMsg1 ="Account can not be empty";
	/**
	 * Read in order, errorMsg1 through errorMsg9 match the meanings of status codes 2001 through
	 * 2009 in RGConstant, and errorMsg10 covers the internal error case.
	 */
	public static String errorMsg2 ="Invalid account";
	public static String errorMsg3 ="The password can not be empty";
	public static String errorMsg4 ="Invalid password";
	public static String errorMsg5 ="Account doesn't exist";
	public static String errorMsg6 ="Wrong account or password,please enter again";
	public static String errorMsg7 ="Account already exists,please try another account";
	public static String errorMsg8 = "operate too frequently, please try again later";
	public static String errorMsg9 = "Fail to access the network，please check the network";
	public static String errorMsg10 = "Internal error，please try again later";
}
