// Stand-in for the Kakao login SDK v1 Logger (no registry serves the v1 SDK): writes to android.util.Log.
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "Kakao";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
