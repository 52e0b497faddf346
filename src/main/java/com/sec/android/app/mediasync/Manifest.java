/*
 * Holds the custom read and write permission names for the provider as string constants, so code
 * can reference them by field.
 */
package com.sec.android.app.mediasync;

public final class Manifest {
    public static final class permission {
        public static final String READ_MLSPROVIDER = "com.samsung.musicliveshare.permission.READ_MLSPROVIDER";
        public static final String WRITE_MLSPROVIDER = "com.samsung.musicliveshare.permission.WRITE_MLSPROVIDER";
    }
}
