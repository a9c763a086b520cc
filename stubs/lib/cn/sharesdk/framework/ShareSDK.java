// Stand-in for ShareSDK (cn.sharesdk): sharing is not served here; this only records the app key.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static String appKey;

    public static void initSDK(Context context, String key) {
        appKey = key;
    }

    public static String getAppKey() {
        return appKey;
    }
}
