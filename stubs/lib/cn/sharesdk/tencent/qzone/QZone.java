// Stand-in for ShareSDK (cn.sharesdk): the QZone platform, named only.
package cn.sharesdk.tencent.qzone;

public class QZone {

    public static final String NAME = "QZone";
}
