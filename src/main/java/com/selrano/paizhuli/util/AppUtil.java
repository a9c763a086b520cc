/*
 * Static helpers that read this app's label and version name and ask the package manager whether a
 * package is installed. The WeChat check is that same lookup for the package "com.tencent.mm".
 */
package com.selrano.paizhuli.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息：名称、版本，以及某个应用是否已安装。
 */
public class AppUtil {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** 版本名；取不到时为 null。 */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 手机上是否装有包名为 packageName 的应用。 */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds matters: the returned info is discarded, and
            // NameNotFoundException means the package is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 是否装有微信；支持的版本由调用者再查。 */
    public static boolean isWXAppInstalledAndSupported(Context context) {
        return isAvilible(context, "com.tencent.mm");
    }
}
