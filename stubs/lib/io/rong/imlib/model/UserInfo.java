// Stand-in for the RongCloud IM SDK (io.rong.imlib): a user's id and name, kept in memory.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

    private String userId;
    private String name;

    /**
     * portraitUri is dropped here. RongCloud's UserInfo keeps it (getPortraitUri).
     */
    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
