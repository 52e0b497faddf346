/*
 * Stand-in for the OEM framework's CSC (country/carrier) feature store, which stock Android does
 * not have. No carrier customisation is installed here, so every feature asked for is off.
 */
package com.sec.android.app;

public class CscFeature {
    private static final CscFeature sInstance = new CscFeature();

    public static CscFeature getInstance() {
        return sInstance;
    }

    public boolean getEnableStatus(String feature) {
        return false;
    }
}
