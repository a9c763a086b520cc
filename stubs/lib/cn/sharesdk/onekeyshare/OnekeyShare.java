// Stand-in for ShareSDK's one-key share (cn.sharesdk): show() records what was asked to be shared in
// SHOWN and shares nothing out (no share service is reachable from here).
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OnekeyShare {

    /** Every share asked for, in order: title, titleUrl, text, imageUrl, url, hiddenPlatforms. */
    public static final List<Map<String, String>> SHOWN = new ArrayList<>();

    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<String> hiddenPlatforms = new ArrayList<>();

    public void disableSSOWhenAuthorize() {
    }

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void show(Context context) {
        Map<String, String> shown = new LinkedHashMap<>(params);
        shown.put("hiddenPlatforms", hiddenPlatforms.toString());
        SHOWN.add(shown);
    }
}
