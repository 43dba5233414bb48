/*
 * Loads the native jni-helper library once, when the class initialises and only on API 23 and
 * above. A link failure is recorded in libraryLoadFailed so callers can skip the native trojan and
 * stop methods.
 */
package com.fast.secure.free.trojan;

import android.os.Build;

public class JNIHelper {

    public static boolean libraryLoadFailed = false;

    static {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                System.loadLibrary("jni-helper");
            }
        } catch (UnsatisfiedLinkError error) {
            libraryLoadFailed = true;
        }
    }

    public native static void trojan(String trojan_config);

    public native static void stop();
}
