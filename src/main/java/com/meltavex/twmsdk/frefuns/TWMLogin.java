/*
 * Handles a native-extension call by reading the first argument as a string and passing it, with
 * the extension context, to a new IAP's login; any exception is only printed, and null is always
 * returned.
 */
package com.meltavex.twmsdk.frefuns;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.meltavex.twmsdk.IAP;

public class TWMLogin
        implements
        FREFunction {

    @Override
    public FREObject call(
            FREContext context,
            FREObject[] args) {

        try {
            String cid = args[0].getAsString();
            IAP iap = new IAP();
            iap.login(
                    context,
                    cid);
        }
        catch( Exception e ) {
            e.printStackTrace( );
        }
        return null;
    }
}
