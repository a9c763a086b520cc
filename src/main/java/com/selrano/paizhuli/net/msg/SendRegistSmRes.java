/*
 * A reply to sending a registration SMS. It adds no fields to BaseRes.
 */
package com.selrano.paizhuli.net.msg;

public class SendRegistSmRes extends BaseRes{

}
