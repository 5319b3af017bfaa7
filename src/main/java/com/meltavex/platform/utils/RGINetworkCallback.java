/*
 * Callback contract for asynchronous requests: results arrive through onSuccess or onException,
 * keyed by the request id, and isValidate is checked before and after each request so an invalid
 * callback receives nothing.
 */
package com.meltavex.platform.utils;

public interface RGINetworkCallback {

	/**
	 * this is the callback methode when the request is success.
	 * @param id
	 * 				the identify can distinguish which task is finished.
	 * @param result
	 * 				the reuslt from server of request.
	 */
	void onSuccess(String id, Object result);

	/**
	 * this is the callback methode when the request is failed.
	 * @param id
	 * 				the identify can distinguish which task has been failed.
	 * @param e
	 * 				the exception of request.
	 */
	void onException(String id, Throwable e);
	
	/**
	 * whether this callback is still valid and should receive results.
	 * @return
	 */
	boolean isValidate();
}
