// Stand-in for ShareSDK's WeChat utils (cn.sharesdk): the app extend object WeChat may hand over.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {

    public String extInfo;
}
