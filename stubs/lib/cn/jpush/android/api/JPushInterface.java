// Stand-in for JPush (cn.jpush): no push service here; it records its settings in memory.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean inited;
    private static int latestNotificationNumber;

    public static void init(Context context) {
        inited = true;
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
        latestNotificationNumber = maxNum;
    }

    public static boolean isInited() {
        return inited;
    }

    public static int getLatestNotificationNumber() {
        return latestNotificationNumber;
    }
}
