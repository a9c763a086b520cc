// Stand-in for ShareSDK (cn.sharesdk): the Sina Weibo platform, named only.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
