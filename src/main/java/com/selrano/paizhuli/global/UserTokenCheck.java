/*
 * Decides whether a session may continue and, when it may not, opens LoginActivity. One overload
 * reacts to server return code 990 by logging out first; the other reacts to the application
 * having no login user.
 */
package com.selrano.paizhuli.global;

import android.app.Activity;
import android.content.Intent;

import com.selrano.paizhuli.activity.LoginActivity;

public class UserTokenCheck {

    /**
     * retCode is unboxed for the comparison, so a null code throws NullPointerException.
     */
    public static boolean check(Activity mActivity, Integer retCode) {
        boolean valid = true;
        if (retCode == 990) {
            valid = false;
            goLogin(mActivity);
        }
        return valid;
    }

    public static boolean check(MyApplication myApplication) {
        boolean valid = true;
        if (myApplication.getLoginUser() == null) {
            valid = false;
            // FLAG_ACTIVITY_NEW_TASK is needed because this start comes from the Application
            // context rather than an Activity.
            myApplication.startActivity(new Intent(myApplication, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return valid;
    }

    public static void goLogin(Activity mActivity) {
        ((MyApplication) mActivity.getApplication()).logout();
        mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
    }
}
