/*
 * Holds WeChat settings: the app ID and the pay URL as public static constants, plus four private
 * instance strings reachable only inside this class.
 */
package com.selrano.paizhuli.global;

public class WxConstant {
    public static final String APP_ID = "YOUR_WX_APP_ID";
    private String partnerId = "YOUR_PARTNER_ID";
    private String appSecret = "YOUR_APP_SECRET";
    private String apiKey = "YOUR_API_KEY";
    private String signingKey = "YOUR_SIGNING_KEY";
    public static final String wxPay_url = "http://wxpay.weixin.qq.com/pub_v2/app/app_pay.php?plat=android";
}
