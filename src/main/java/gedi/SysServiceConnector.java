/*
 * Keeps one process-wide binding to the remote system service. bindService2 binds with an explicit
 * intent and blocks on a latch until onServiceConnected stores sysService and links the death
 * recipient. If the remote binder dies, binderDied clears the state and calls bindService2 again
 * with the saved application context. Every field is static and shared. bindService2 and
 * binderDied take the class lock, while the connection callbacks write sysService without it.
 */
package gedi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.concurrent.CountDownLatch;

public class SysServiceConnector {
    /**
     * Null until connected, and again after disconnection or binder death, so callers must check
     * it.
     */
    static PosSysService sysService = null;
    private static Context appContext = null;
    /**
     * A new latch is made for each bind attempt and is counted down by the first connection.
     */
    private static CountDownLatch connectedLatch;
    /**
     * Set from bindService's result and cleared only by binderDied. After onServiceDisconnected it
     * stays true, so bindService2 returns 1 at once even while sysService is null.
     */
    private static boolean bound = false;

    // Rebinds automatically when the remote service process dies
    private static IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            SysLog.getInstance();
            SysLog.getInstance();
            SysLog.logDebug("IBinder.DeathRecipient", "binderDied", "caller=" + SysLog.getCallerLocation());

            synchronized (SysServiceConnector.class) {
                // Unlinks before dropping the reference, so this recipient isn't left attached to
                // the dead binder.
                if (sysService != null) {
                    ((IInterface) sysService).asBinder().unlinkToDeath(this, 0);
                }

                sysService = null;
                bound = false;

                if (appContext != null) {
                    // The rebind runs inside the class lock and, like every bindService2 call,
                    // blocks until the service connects again.
                    bindService2(appContext);
                }
            }
        }
    };

    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SysLog.getInstance();
            SysLog.getInstance();
            SysLog.logError("ServiceConnection", "onServiceConnected", "PosSysServer is connected! caller=" + SysLog.getCallerLocation());

            sysService = PosSysService.Stub.asInterface(service);
            // Links the binder so binderDied runs if the remote process dies. A failure here is
            // only printed, and the latch is still released.
            try {
                ((IInterface) sysService).asBinder().linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            SysLog.getInstance();
            SysLog.getInstance();
            SysLog.logError("ServiceConnection", "onServiceConnected", "mCountDownLatch down, caller=" + SysLog.getCallerLocation());
            // Releases the waiting bindService2. A later reconnection on an already-released latch
            // leaves it at zero, since countDown does nothing there.
            connectedLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SysLog.getInstance();
            SysLog.getInstance();
            SysLog.logError("ServiceConnection", "onServiceDisconnected", "ComponentName=" + (name != null ? name.toShortString() : "null") + ", caller=" + SysLog.getCallerLocation());

            // Only sysService is cleared. With BIND_AUTO_CREATE, Android can deliver
            // onServiceConnected again on this same connection.
            sysService = null;
        }
    };

    /**
     * Returns 1 when already bound or once connected, -1 if interrupted while waiting, and -2 on
     * a refused bind or any other exception. The wait has no timeout and onServiceConnected is delivered on the main
     * thread, so this must not be called from the main thread.
     */
    public static int bindService2(Context context) {
        synchronized (SysServiceConnector.class) {
            if (bound) {
                SysLog.getInstance();
                SysLog.getInstance();
                SysLog.logError("SysServiceManager", "bindPosSysServer", "already bind PosSysServer, return 1, caller=" + SysLog.getCallerLocation());
                return 1;
            }

            SysLog.getInstance();
            SysLog.getInstance();
            SysLog.logError("SysServiceManager", "bindPosSysServer", "caller=" + SysLog.getCallerLocation());

            // Created before bindService so a fast connection counts down this latch, not a
            // previous one.
            connectedLatch = new CountDownLatch(1);

            Intent mBinderService = new Intent("com.ft.possystemapi.server.PosSysapiService");
            // setPackage makes the intent explicit, which current Android requires when binding a
            // service.
            mBinderService.setPackage("com.ft.possystemapi.server");

            // Keeps the application context rather than the caller's, so the rebind in binderDied
            // does not hold an Activity.
            appContext = context.getApplicationContext();
            bound = appContext.bindService(mBinderService, serviceConnection, Context.BIND_AUTO_CREATE);
            // Nothing will connect when the bind is refused, so there is nothing to wait for.
            if (!bound) {
                return -2;
            }

            // Block until onServiceConnected releases the latch
            try {
                // The class lock is held for the whole wait, so concurrent bindService2 calls and
                // binderDied wait too.
                connectedLatch.await();
                SysLog.getInstance();
                SysLog.getInstance();
                SysLog.logError("SysServiceManager", "bindPosSysServer", "return 1, caller=" + SysLog.getCallerLocation());
                return 1;
            } catch (InterruptedException ie) {
                ie.printStackTrace();
                SysLog.getInstance();
                SysLog.getInstance();
                SysLog.logError("SysServiceManager", "bindPosSysServer", "Occurs InterruptedException, return -1, caller=" + SysLog.getCallerLocation());
                return -1;
            } catch (Exception e) {
                e.printStackTrace();
                SysLog.getInstance();
                SysLog.getInstance();
                SysLog.logError("SysServiceManager", "bindPosSysServer", "Occurs Exception, return -2, caller=" + SysLog.getCallerLocation());
                return -2;
            }
        }
    }
}
