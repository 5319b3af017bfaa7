package com.meltavex.platform;

/**
 * Keeps references of all resources referred in
 * /AndroidManifest.xml file
 */
public final class Manifest { 
    public static final class permission {
        /**
         * Must match the permission name declared in AndroidManifest.xml exactly.
         */
        public static final String PAYMENT_BROADCAST_PERMISSION="com.meltavex.extension.PAYMENT_BROADCAST_PERMISSION";
    }
}
