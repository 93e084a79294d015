/*
 * Shared setup and helpers for the app's Robolectric tests. Before each test it starts one
 * StandInServer on first use and points the app's static API_URL and SOAP_URL at it. It then
 * grants the camera and phone-state permissions and registers MediaStoreStandIn under the
 * MediaStore authority. The helpers move the main looper forward in 50 ms steps with short real
 * sleeps between them, because server replies arrive on other threads. They also bring up started
 * screens the way the system would.
 */
package com.garrovo.zhihuiyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrovo.stubs.MediaStoreStandIn;
import com.garrovo.stubs.StandInServer;
import com.garrovo.zhihuiyan.ui.activity.MainActivity;
import com.garrovo.zhihuiyan.util.Constant;
import com.garrovo.zhihuiyan.util.NetClient;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts each job from the app's launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so every test in the JVM shares one server and its log; tests compare log sizes
     * instead of expecting an empty log.
     */
    protected static StandInServer server;
    protected Application app;

    @Before
    public void pointAtStandIn() {
        if (server == null) {
            server = StandInServer.start(Paths.get("stubs/seed.json"));
        }
        // Set again before every test, because some tests point API_URL somewhere else.
        Constant.API_URL = server.apiUrl();
        NetClient.SOAP_URL = server.soapUrl();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so MainActivity does not stop at a permission request; a test that
        // needs the request denies them again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Runs the main looper, advancing its clock, until done holds (replies arrive from other threads). */
    protected static void idleUntil(BooleanSupplier done) {
        // The ten-second deadline is real time, not looper time. Each pass advances the looper 50
        // ms, checks done, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Reaching this line means done never held, so the test fails instead of hanging.
        fail("timed out");
    }

    /**
     * A fixed wait with no condition, used where nothing should change: idleFor(4) advances the
     * looper 200 ms and sleeps 80 ms.
     */
    protected static void idleFor(int rounds) {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three rounds let the work MainActivity posts at startup run before the test touches it.
        idleFor(3);
        return main;
    }

    /** The screen that from started last, asserted to be cls, brought up as the system would. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        // The intent is taken off from's queue, so a second call on the same from sees the
        // following launch.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built from the started intent so the new screen gets the extras the app put in it.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idleFor(2);
        return activity;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** True when a visible TextView under root shows text. */
    protected static boolean shows(View root, String text) {
        // The check stops at the first view that is not visible, so text under a hidden parent
        // never counts.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
