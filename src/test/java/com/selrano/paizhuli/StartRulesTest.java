/*
 * Checks the start-up rules one at a time against the StandInServer, which is started once for the
 * class. The rules are the version comparison and the update offer on the splash and the Me tab,
 * the first-run decision driven by the stored "CurrVerCode", the one-minute cache windows of the
 * area, gift and service managers, and the crash log written by the default uncaught-exception
 * handler. Permissions are granted before every test. All tests share the server's store, so a
 * test that edits a row sets it back in finally.
 */
package com.selrano.paizhuli;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.alibaba.fastjson.JSONObject;
import com.andbase.library.util.AbSharedUtil;
import com.selrano.paizhuli.activity.GuideActivity;
import com.selrano.paizhuli.activity.MainActivity;
import com.selrano.paizhuli.activity.SplashActivity;
import com.selrano.paizhuli.global.AreaMgr;
import com.selrano.paizhuli.global.GiftMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.ServiceMgr;
import com.selrano.paizhuli.global.UpdateVerUtil;
import com.selrano.paizhuli.receive.CrashHandler;
import com.selrano.paizhuli.server.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start's rules: the newer-version decision and its cache window, the first-run decision, the managers' cache
 * windows, the crash record. (StartAppTest runs the start itself.)
 */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    /**
     * Held so tests can edit and count the rows that the app's requests will read.
     */
    private static StandInServer server;
    /**
     * The Robolectric application; the cast only succeeds because MyApplication is the application
     * class.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @Before
    public void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void aNewerVersionIsOfferedAtTheStartAndByTheMeTab() throws Exception {
        // isNeedUpdate is true only for a code above the installed one: the installed code itself
        // gives false, and the installed code plus one gives true.
        assertFalse(UpdateVerUtil.isNeedUpdate(app, UpdateVerUtil.getVersionCode(app)));
        assertTrue(UpdateVerUtil.isNeedUpdate(app, UpdateVerUtil.getVersionCode(app) + 1));
        // The first row of "versions" is changed in place to code "2", so the splash sees a newer
        // version and offers it.
        JSONObject version = server.store.table("versions").getJSONObject(0);
        version.put("verCode", "2");
        version.put("verName", "2.0");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The offer appears only after the version request returns, so the looper is idled
            // until any dialog exists.
            assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 30000));
            SweetAlertDialog offer = (SweetAlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("请升级APP至版本2.0", offer.getContentText());
            // Cancelling the offer lets the start carry on, here to the guide.
            offer.getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
            assertEquals(GuideActivity.class.getName(), Screens.waitForStart(splash, 10000).getComponent().getClassName());

            // 检查更新 on the Me tab asks the server each time
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", "3")).setup().get();
            // Two clicks show the Me tab does not cache the answer: each click waits for a dialog
            // other than the one seen before it, carrying the same offer text.
            for (int i = 0; i < 2; i++) {
                android.app.Dialog last = ShadowDialog.getLatestDialog();
                main.findViewById(R.id.ll_update).performClick();
                assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != last
                        && "请升级APP至版本2.0".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()), 30000));
            }
        } finally {
            // Sets the row back to code "1" and name "1.0", so later tests on the shared store see
            // no newer version.
            version.put("verCode", "1");
            version.put("verName", "1.0");
        }
    }

    @Test
    public void aLaterRunGoesStraightToTheMainScreenAndAnotherVersionStartsOver() throws Exception {
        // With a member logged in and CurrVerCode equal to the installed code, the splash skips
        // the guide.
        Member.login();
        AbSharedUtil.putInt(app, "CurrVerCode", UpdateVerUtil.getVersionCode(app));
        Intent next = Screens.waitForStart(Robolectric.buildActivity(SplashActivity.class).setup().get(), 30000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(app.getLoginUser());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.findViewById(R.id.rb_tab_me).performClick();
        FragmentManager fm = main.getSupportFragmentManager();
        // Applies the tab switch before the fragments are checked; without it, the visibility
        // checks could still see the old tab.
        fm.executePendingTransactions();
        assertTrue(fm.findFragmentByTag("tab3").isVisible());
        assertTrue(fm.findFragmentByTag("tab0").isHidden());

        // a version code stored by another version: logged out, settings cleared, the guide again
        AbSharedUtil.putInt(app, "CurrVerCode", UpdateVerUtil.getVersionCode(app) - 1);
        // A stored code one below the installed code makes the splash log out, store the installed
        // code and go to the guide, as the next three assertions check.
        next = Screens.waitForStart(Robolectric.buildActivity(SplashActivity.class).setup().get(), 30000);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertNull(app.getLoginUser());
        assertEquals(UpdateVerUtil.getVersionCode(app), AbSharedUtil.getInt(app, "CurrVerCode", 0));
    }

    @Test
    public void managersFetchAgainOnlyAfterTheirMinute() throws Exception {
        // The expected count is the open areas in the store. The first call fetches them all, a
        // second call inside the window returns 0, and back-dating sp_area_data_time by 61
        // seconds, past the one-minute window, makes it fetch again.
        int areas = server.store.where("areas", "open", true).size();
        assertEquals(areas, AreaMgr.getInstance().loadDataFromNet(app, false));
        assertEquals(0, AreaMgr.getInstance().loadDataFromNet(app, false));
        AbSharedUtil.putLong(app, "sp_area_data_time", System.currentTimeMillis() - 61000);
        assertEquals(areas, AreaMgr.getInstance().loadDataFromNet(app, false));
        // The list still holds exactly one copy of each area after the second fetch; an appended
        // fetch would have doubled it.
        assertEquals(areas, AreaMgr.getInstance().getAreaList(app).size());

        int gifts = server.store.table("gifts").size();
        assertEquals(gifts, GiftMgr.getInstance().loadDataFromNet(app, false));
        assertEquals(0, GiftMgr.getInstance().loadDataFromNet(app, false));
        AbSharedUtil.putLong(app, "sp_gift_data_time", System.currentTimeMillis() - 61000);
        // Gifts follow the same window, reset through sp_gift_data_time.
        assertEquals(gifts, GiftMgr.getInstance().loadDataFromNet(app, false));

        int services = server.store.table("services").size();
        assertEquals(services, ServiceMgr.getInstance().loadDataFromNet(app, false));
        assertEquals(0, ServiceMgr.getInstance().loadDataFromNet(app, false));
        // For services the window is bypassed by passing true instead of back-dating a stored
        // time.
        assertEquals(services, ServiceMgr.getInstance().loadDataFromNet(app, true));
    }

    @Test
    public void theCrashHandlerRecordsAnUncaughtException() throws Exception {
        // The application has already set CrashHandler as the JVM's default handler before any
        // test body runs.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom on purpose");
        }, "crashing");
        thread.start();
        // The handler runs on the dying thread before it ends, and join waits for the end, so
        // crash.log is complete when it is read.
        thread.join();
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.log").toPath()), StandardCharsets.UTF_8);
        // The log must name the thread and the exception's class and message.
        assertTrue(log, log.contains("thread crashing") && log.contains("IllegalStateException: boom on purpose"));
    }
}
