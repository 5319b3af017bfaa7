/*
 * Abstract callback that receives a status label and a code or detail string.
 */
package com.meltavex.twmsdk;

public abstract class MessageListener 
{

	
	public abstract void logMessage(String status, String code);
	
}
