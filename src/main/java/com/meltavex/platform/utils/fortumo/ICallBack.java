/*
 * Declares one callback that receives a completion flag and a path string.
 */
package com.meltavex.platform.utils.fortumo;

public interface ICallBack {

	public void execute(boolean done, String path);

}
