/*
 * Starts GediApp through GediAppHost with a JSON array of method names and checks that only the
 * listed methods come back non-null, while "ALLOWALL" opens every one. It also covers start-up
 * when WangPosManager reports itself absent. A further test drops the binder-pool connection: the
 * reconnect must come from a background thread, so the main thread returns at once and the new
 * binding lands only after the main looper runs.
 */
package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.WangPosManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/** GediApp's start-up and the per-app method permission from the terminal's provider. */
@RunWith(RobolectricTestRunner.class)
public class GediAppTest {
    private final GediAppHost host = new GediAppHost();

    @Test
    public void startsAndReportsTheNativeVersion() {
        GediApp gedi = host.start("[\"VersionGet\"]");
        assertEquals("1.0.0.0", gedi.VersionGet());
    }

    @Test
    public void givesTheListedMethodsOnly() {
        // Only the printer is listed, so the audio getter and even VersionGet yield null.
        GediApp gedi = host.start("[\"IPRNTR\"]");
        assertNotNull(gedi.getPRNTR());
        assertNull(gedi.getAUDIO());
        assertNull(gedi.VersionGet());
    }

    @Test
    public void startsOnATerminalWithoutTheFirmwareManager() throws Exception {
        // The flag is static, hence the finally block that resets it for the tests that follow.
        WangPosManager.present = false;
        try {
            GediApp[] gedi = new GediApp[1];
            // Start-up runs on its own daemon thread, so a hang shows up as a null result after
            // the ten-second join instead of a test that never ends.
            Thread start = new Thread(() -> gedi[0] = host.start("[\"IPRNTR\"]"));
            start.setDaemon(true);
            start.start();
            start.join(10000);
            assertNotNull(gedi[0]);
            assertNotNull(gedi[0].getPRNTR());
        } finally {
            WangPosManager.present = true;
        }
    }

    @Test
    public void aDroppedPoolIsBoundAgainOffTheMainThread() throws Exception {
        host.start("[\"IPRNTR\"]");
        ShadowApplication shadow = shadowOf(host.app);
        ServiceConnection pool = null;
        for (ServiceConnection c : shadow.getBoundServiceConnections()) {
            // Picks the pool's connection out of all the bound ones by the class that encloses its
            // type.
            if (c.getClass().getEnclosingClass() == BinderPoolConnector.class) {
                pool = c;
            }
        }
        // The pool service restarts, and connects again as on Android: through the main looper.
        ComponentName service = new ComponentName("wangpos.sdk4.base", "wangpos.sdk4.base.service.BinderPoolService");
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = service;
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // From here bindService no longer calls onServiceConnected itself; the callback is posted
        // to the main looper, which is this test's thread.
        shadow.setBindServiceCallsOnServiceConnectedDirectly(false);
        int binds = shadow.getBoundServiceConnections().size();

        // Were the main thread to wait for that connection, it would wait for ever: a watchdog ends it.
        Thread main = Thread.currentThread();
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(3000);
                main.interrupt();
            } catch (InterruptedException e) {
                // onServiceDisconnected returned.
            }
        });
        watchdog.start();
        long start = System.nanoTime();
        // Runs on the test thread, the main one; returning within a second, well before the
        // watchdog's three, shows it did not wait for the reconnect.
        pool.onServiceDisconnected(service);
        long took = (System.nanoTime() - start) / 1000000;
        watchdog.interrupt();
        watchdog.join();
        assertTrue("the main thread was held " + took + " ms", took < 1000);

        // Polls up to 100 times at 20 ms, about two seconds, for the background thread to issue
        // the new bindService call.
        for (int i = 0; i < 100 && shadow.getBoundServiceConnections().size() == binds; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one more binding, the reconnect, once the main looper has run the posted
        // callback.
        assertEquals(binds + 1, shadow.getBoundServiceConnections().size());
    }

    @Test
    public void allowAllGivesEveryMethod() {
        GediApp gedi = host.start("[\"ALLOWALL\"]");
        assertNotNull(gedi.getLED());
    }
}
