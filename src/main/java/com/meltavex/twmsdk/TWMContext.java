/*
 * Native-extension context that exposes one callable function, login, backed by TWMLogin; dispose
 * releases nothing.
 */
package com.meltavex.twmsdk;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.meltavex.twmsdk.frefuns.TWMLogin;

import java.util.HashMap;
import java.util.Map;

public class TWMContext extends FREContext {

	
	@Override
	public void dispose() {
		 
		
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map is built on every call.
		Map<String,FREFunction> funs = new HashMap<String,FREFunction>();
        
        funs.put("login",new TWMLogin());
        
        return funs;
	}

}
