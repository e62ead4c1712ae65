/*
 * Each start call maps the two service intents, by action and package, to the shared POS and SYS
 * binders, then builds a fresh GediDevice on the current test application.
 */
package gedi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Binds GediDevice's two services to the terminal's stand-ins. The line keeps its bindings in
 * statics, so every test in a run shares one terminal.
 */
final class GediDeviceHosts {
    static final DeviceHostPosService POS = new DeviceHostPosService();
    /**
     * SYS is built on POS's RTC, so both services work on one RTC object.
     */
    static final DeviceHostSysService SYS = new DeviceHostSysService(POS.rtc);

    static GediDevice start() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        shadow.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.pos.aidl.remote.service").setPackage("com.ftpos.apiservice"),
                new ComponentName("com.ftpos.apiservice", "PosService"), POS);
        shadow.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.ft.possystemapi.server.PosSysapiService").setPackage("com.ft.possystemapi.server"),
                new ComponentName("com.ft.possystemapi.server", "PosSysapiService"), SYS);
        // onServiceConnected then runs inside bindService itself, so the device is connected
        // without idling the main looper.
        shadow.setBindServiceCallsOnServiceConnectedDirectly(true);
        return new GediDevice(app);
    }
}
