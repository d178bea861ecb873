// Stand-in for the Kakao login SDK v1 Utility (no registry serves the v1 SDK): the app's own package info.
package com.kakao.util.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Utility {

    public static PackageInfo getPackageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
