/*
 * Builds every activity declared for the package and runs its create step, after logging the
 * seeded member in. A failure is recorded only when its cause chain holds an inflation error, a
 * missing resource or a wrong cast; other throwables are not counted. Each screen is then
 * destroyed, and any error from that is ignored. All broken screens are reported together in a
 * single assertion.
 */
package com.selrano.paizhuli;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.InflateException;

import com.selrano.paizhuli.server.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Every activity in the manifest creates its screen from its layout without a missing resource or a view of the wrong type. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityInflatesItsLayout() throws Exception {
        Member.login();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // GET_ACTIVITIES fills the activities array with every activity the manifest declares.
        ActivityInfo[] activities = pm.getPackageInfo("com.selrano.paizhuli", PackageManager.GET_ACTIVITIES).activities;
        List<String> broken = new ArrayList<>();
        for (ActivityInfo info : activities) {
            ActivityController<? extends Activity> screen =
                    Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name));
            try {
                // Only create runs, so layouts inflate without starting or resuming the screen.
                screen.create();
            } catch (Throwable e) {
                // Walks the cause chain, because inflation errors often arrive wrapped. The first
                // matching cause is recorded and the walk stops.
                for (Throwable t = e; t != null; t = t.getCause()) {
                    if (t instanceof InflateException || t instanceof Resources.NotFoundException
                            || t instanceof ClassCastException) {
                        broken.add(info.name + ": " + t);
                        break;
                    }
                }
            } finally {
                try {
                    // lets a half-made screen unregister what it registered (the chat room's handler)
                    screen.destroy();
                } catch (Throwable ignored) {
                }
            }
        }
        // The message lists every broken screen, one per line.
        assertTrue(String.join("\n", broken), broken.isEmpty());
    }
}
