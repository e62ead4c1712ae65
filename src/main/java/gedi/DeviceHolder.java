package gedi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

public class DeviceHolder {
    private static volatile CountDownLatch connectedLatch;
    private static boolean isBinded = false;
    private static Context context;
    private static volatile ServiceManager serviceManager;


    /**
     * Waits once, for 100 ms, if not connected, then returns whatever is set. Callers can still
     * get null. It takes no lock: bindPosService holds the class lock until onServiceConnected
     * runs on the main thread, so a main-thread caller waiting for that lock would never get it.
     */
    protected static ServiceManager getServiceManager(){
        if (serviceManager == null) {
            try {
                Log.e("bindPosServer", "getServiceManager is null");
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return serviceManager;
    }


    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("bindPosServer","posserver is connected!!!!!!!!!!!!!!");
            try {
                // Assigned before the latch is released, so a caller woken by the latch sees it.
                serviceManager = ServiceManager.Stub.asInterface(service);
                if (null != serviceManager) {
                    try {
                        Binder binder = new Binder();
                        serviceManager.registerListener(null, binder);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // Without this link binderDied never fires, and a dead service would stay
                    // cached.
                    service.linkToDeath(deathRecipient, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("bindPosServer","mCountDownLatch down");
            // Released even when asInterface or registration failed, so bindPosService can return
            // 0 while getService still returns null.
            connectedLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("bindPosServer","posserver is Disconnected!!!!!!!!!!!!!!");
        }
    };


    // Drops the dead connection and binds again
    private static IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e("bindPosServer","binderDied");
            synchronized (DeviceHolder.class) {
                if (serviceManager != null) {
                    ((IInterface) serviceManager).asBinder().unlinkToDeath(deathRecipient, 0);
                }
                // Cleared so the following bindPosService call binds again instead of taking the
                // already-bound branch.
                isBinded = false;
                serviceManager = null;
                if (context != null) {
                    bindPosService(context);
                }
            }
        }
    };



    /**
     * Returns 0 when connected or already bound, 1 when binding threw or was refused, and 2 when interrupted
     * while waiting. It blocks holding the class lock until onServiceConnected runs. That callback
     * arrives on the main thread, so calling this there never returns.
     */
    protected static int bindPosService(Context mContext) {
        synchronized (DeviceHolder.class){
            if (!isBinded) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.pos.aidl.remote.service");
                    intent.setPackage("com.ftpos.apiservice");
                    // A latch counts down only once, so each bind needs a new one.
                    connectedLatch = new CountDownLatch(1);
                    // The application context is kept so the static field does not hold an
                    // Activity.
                    context = mContext.getApplicationContext();
                    isBinded = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    // Nothing will connect when the bind is refused, so there is nothing to wait for.
                    if (!isBinded) {
                        return 1;
                    }
                    try {
                        connectedLatch.await();
                        Log.e("bindPosServer","0");
                        return 0;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.e("bindPosServer","2");
                        return 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("bindPosServer","1");
                    return 1;
                }
            } else {
                Log.e("bindPosServer","00");
                return 0;
            }
        }
    }
}
