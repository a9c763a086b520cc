/*
 * Checks the entry points the host drives: push set-up on start, the WeChat registration
 * broadcast, the share entry screen and the pay-result screen. payResult builds each pay answer as
 * an intent carrying a type and an error code under WXAPIFactory's extra keys. A successful
 * payment opens BusiPaymentSuccess, shows a toast, finishes the screen and then re-reads the
 * member from the server in the background. When that re-read fails, the error comes as a toast
 * rather than a dialog.
 */
package com.selrano.paizhuli;

import android.content.Intent;

import com.selrano.paizhuli.activity.BusiPaymentSuccess;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.server.StandInServer;
import com.selrano.paizhuli.wxapi.WXEntryActivity;
import com.selrano.paizhuli.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the host starts — push set-up, WeChat's app registration broadcast, share entry and pay result.
 */
@RunWith(RobolectricTestRunner.class)
public class HostEntryTest {

    /**
     * The same application the screens use, read for the logged-in user after payment.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theHostReachesPushWeChatRegistrationShareAndAPaidResult() throws Exception {
        assertTrue(JPushInterface.isInited());
        // The push library's latest notification number must be 3 once the application has
        // started.
        assertEquals(3, JPushInterface.getLatestNotificationNumber());

        // Cleared so the poll below passes only on a registration made in answer to this
        // broadcast.
        WXAPIFactory.registeredAppId = null;
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        assertTrue(Screens.idleUntil(() -> WXAPIFactory.registeredAppId != null, 5000));

        // The share entry screen finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());

        User user = Member.login();
        double money = user.getMoney();
        // Poisons the local money so the wait below can pass only once the member has been read
        // again.
        user.setMoney(-1.0);
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, payResult(ConstantsAPI.COMMAND_PAY_BY_WX, 0)).setup().get();
        assertEquals(BusiPaymentSuccess.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // the member is read again from the server
        assertTrue(Screens.idleUntil(() -> app.getLoginUser().getMoney() == money, 10000));
        // The re-read member keeps the same token.
        assertEquals(user.getToken(), app.getLoginUser().getToken());
    }

    /** Paid, but the member can't be read again (the session has lapsed): the screen has closed, so the error comes as a toast. */
    @Test
    public void aPaidResultWhoseMemberRefreshFailsSaysSoInAToast() throws Exception {
        // A lapsed token makes the member re-read fail after the payment succeeds.
        Member.login().setToken("lapsed");
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, payResult(ConstantsAPI.COMMAND_PAY_BY_WX, 0)).setup().get();
        assertTrue(pay.isFinishing());
        assertTrue(Screens.idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The screen has already finished, so no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** An error (-1) or a cancel (-2) closes the screen without success; an answer other than a payment is left alone. */
    @Test
    public void eachPayResponseCodeIsHandled() throws Exception {
        // Both codes must finish the screen without opening the success screen.
        for (int errCode : new int[]{-1, -2}) {
            WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, payResult(ConstantsAPI.COMMAND_PAY_BY_WX, errCode)).setup().get();
            assertTrue(pay.isFinishing());
            assertNull(shadowOf(pay).getNextStartedActivity());
        }
        // Neither code shows a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // A type other than COMMAND_PAY_BY_WX leaves the screen open and starts nothing.
        WXPayEntryActivity other = Robolectric.buildActivity(WXPayEntryActivity.class, payResult(1, 0)).setup().get();
        assertFalse(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    private static Intent payResult(int type, int errCode) {
        return new Intent().putExtra(WXAPIFactory.EXTRA_TYPE, type).putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
    }
}
