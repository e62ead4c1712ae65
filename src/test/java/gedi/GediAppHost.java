package gedi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AppHostPackageManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.gertec.gedi.structs.GEDI_KBD_st_Info;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/** Puts a fresh terminal stand-in behind GediApp: the two binder pools, "scservice" and the provider. */
class GediAppHost {
    final Application app = RuntimeEnvironment.getApplication();
    final AppHostKeyService keys = new AppHostKeyService();
    final AppHostBaseService base = new AppHostBaseService(keys);
    /** When set, the app is signed at this level ("FACTORY"...) on the terminal's package manager. */
    String installKey;

    /** Builds the facade for an app allowed to use the given methods (a JSON array). */
    GediApp start(String allowed) {
        // Static and read by the provider, so it must be set before the provider is created for
        // this test.
        AppHostMethodsProvider.allowed = allowed;
        Robolectric.setupContentProvider(AppHostMethodsProvider.class, "br.com.gertec.service.listmethodsallowedprovider");
        ShadowApplication shadow = shadowOf(app);
        // bindService then calls onServiceConnected at once, with no looper run needed before the
        // pools are used.
        shadow.setBindServiceCallsOnServiceConnectedDirectly(true);
        // The terminal's card service sends the swipe broadcast with the platform permission that
        // IMSR listens for; here the terminal and the app share one process.
        shadow.grantPermissions(MagneticCardReader.CARD_INFO_SENDER);
        bind(shadow, "wangpos.sdk4.base", base.pool);
        bind(shadow, "wangpos.sdk4.keymanager", keys.pool);
        // The same base object also serves "scservice" through the service manager.
        ShadowServiceManager.addBinderService("scservice", IscService.class, base);
        // The pool clients keep their pools in static fields: drop the last test's.
        ReflectionHelpers.setStaticField(BinderPoolConnector.class, "poolService", null);
        ReflectionHelpers.setStaticField(BinderPoolClient.class, "binderPool", null);
        if (installKey == null) {
            return new GediApp(app);
        }
        // A package manager that reports installKey as this app's signing level.
        AppHostPackageManager pm = new AppHostPackageManager(app.getBaseContext(), ActivityThread.getPackageManager());
        pm.installKeys.put(app.getPackageName(), installKey);
        // The override of getApplicationContext matters: ContextWrapper would hand back the
        // Application, whose package manager knows nothing of installKey.
        return new GediApp(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public PackageManager getPackageManager() {
                return pm;
            }
        });
    }

    private static void bind(ShadowApplication shadow, String pkg, android.os.IBinder pool) {
        // E.g. "wangpos.sdk4.base.service.BinderPoolService"; the bind intent is matched on this
        // action together with the package.
        String action = pkg + ".service.BinderPoolService";
        shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(pkg), new ComponentName(pkg, action), pool);
    }

    /** The app's keypad: a column of 100x30 buttons, the digits 0 to 9, then cancel, clear and enter. */
    GEDI_KBD_st_Info keypad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // 13 buttons: indices 0 to 9 are the digits, 10 cancel, 11 clear, 12 enter.
        Button[] b = new Button[13];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Button(activity);
            column.addView(b[i], new LinearLayout.LayoutParams(100, 30));
        }
        activity.setContentView(column);
        // Runs layout so the buttons have positions and sizes; touch() reads both.
        shadowOf(Looper.getMainLooper()).idle();
        GEDI_KBD_st_Info info = new GEDI_KBD_st_Info();
        info.btn0 = b[0]; info.btn1 = b[1]; info.btn2 = b[2]; info.btn3 = b[3]; info.btn4 = b[4];
        info.btn5 = b[5]; info.btn6 = b[6]; info.btn7 = b[7]; info.btn8 = b[8]; info.btn9 = b[9];
        info.btnCancel = b[10]; info.btnClear = b[11]; info.btnEnter = b[12];
        info.activity = activity;
        return info;
    }

    /** The user touches the middle of a button on the terminal's screen. */
    void touch(Button button) {
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // The centre: a 100x30 button at (0, 30) on screen gives (50, 45). The point is queued on
        // host.base, not clicked.
        base.touches.add(new int[]{at[0] + button.getWidth() / 2, at[1] + button.getHeight() / 2});
    }
}
