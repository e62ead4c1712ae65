package gedi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/** Puts a fresh terminal stand-in behind GediApp: the two binder pools, "scservice" and the provider. */
class GediAppHost {
    final Application app = RuntimeEnvironment.getApplication();
    final AppHostBaseService base = new AppHostBaseService();
    final AppHostKeyService keys = new AppHostKeyService();

    /** Builds the facade for an app allowed to use the given methods (a JSON array). */
    GediApp start(String allowed) {
        AppHostMethodsProvider.allowed = allowed;
        Robolectric.setupContentProvider(AppHostMethodsProvider.class, "br.com.gertec.service.listmethodsallowedprovider");
        ShadowApplication shadow = shadowOf(app);
        shadow.setBindServiceCallsOnServiceConnectedDirectly(true);
        bind(shadow, "wangpos.sdk4.base", base.pool);
        bind(shadow, "wangpos.sdk4.keymanager", keys.pool);
        ShadowServiceManager.addBinderService("scservice", IscService.class, base);
        // The pool clients keep their pools in static fields: drop the last test's.
        ReflectionHelpers.setStaticField(BinderPoolConnector.class, "poolService", null);
        ReflectionHelpers.setStaticField(BinderPoolClient.class, "binderPool", null);
        return new GediApp(app);
    }

    private static void bind(ShadowApplication shadow, String pkg, android.os.IBinder pool) {
        String action = pkg + ".service.BinderPoolService";
        shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(pkg), new ComponentName(pkg, action), pool);
    }
}
