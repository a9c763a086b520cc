// Stand-in for ShareSDK (cn.sharesdk): sharing is not served here, so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context, String key) {
    }
}
