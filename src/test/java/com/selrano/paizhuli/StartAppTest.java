/*
 * Runs a first launch from start to finish under Robolectric with native graphics. The splash is
 * built and the main looper is idled until it starts the guide. The guide's start handler is then
 * called directly, and the intent it starts builds the main screen, whose dumped view text must
 * hold the four tab labels. Screens.save stores each screen under target/start as text, and also
 * as a PNG when the decor view has a size. The server starts once for the class, so it is up
 * before any screen is built.
 */
package com.selrano.paizhuli;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.selrano.paizhuli.activity.GuideActivity;
import com.selrano.paizhuli.activity.MainActivity;
import com.selrano.paizhuli.activity.SplashActivity;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.server.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher in MyApplication runs the splash to the guide on a first run, the guide's
 * start button opens the main screen with its four tabs. Leaves each screen under target/start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void launcherRunsThroughTheGuideToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // Granted before any screen is built, so checks for these three permissions pass for the
        // whole run.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.save(splash, "1-splash");
        // Idles in 100 ms steps for up to 30 seconds; waitForStart returns null if nothing starts
        // in time, and the test then fails at the next line.
        Intent next = Screens.waitForStart(splash, 30000);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        Screens.save(guide, "2-guide");
        // The handler is called with no view, and the started intent is read at once without
        // idling, so this passes only if the handler starts MainActivity synchronously.
        guide.getStarted(null);
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        String shown = Screens.save(mainActivity, "3-main");
        // Passing shown as the message prints the whole view dump when any of the four labels is
        // missing.
        assertTrue(shown, shown.contains("首页") && shown.contains("需求") && shown.contains("消息") && shown.contains("我的"));
    }
}
