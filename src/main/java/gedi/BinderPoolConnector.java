/*
 * Binds to a remote pool service, blocks until the connection callback delivers its binder, and
 * then hands out sub-binders by code through queryBinder. getInstance builds a new connector only
 * while the static pool reference is null. The constructor calls connectService, which binds and
 * waits on a latch. onServiceConnected stores the pool, links a death recipient, fetches the code
 * -1 binder into secondaryBinder and releases that latch. When the binder dies or the service
 * disconnects, the same connectService path binds again, so the caller's thread and the binder
 * callbacks share poolService and the latch.
 */
package gedi;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BinderPoolConnector {

    /**
     * This is set from queryBinder(-1) on each connection. A RemoteException while linking leaves
     * its previous value in place.
     */
    protected static IBaseService secondaryBinder;
    private Context context;
    private static BinderPoolConnector instance = null;
    /**
     * Each connectService call replaces this with a new one-count latch, and onServiceConnected
     * counts it down to release the waiting thread.
     */
    private CountDownLatch connectedLatch;

    /**
     * This is volatile because getInstance reads it outside the lock in its double check while
     * binder callbacks write it.
     */
    private static volatile IBinderPool poolService;
    protected boolean connected;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("BaseBinder", "mBinderPoolConnection onServiceConnected start 1 --->>>");
            poolService = IBinderPool.Stub.asInterface(service);
            Log.e("BaseBinder", "mBinderPoolConnection onServiceConnected start 2 --->>>");
            try {
                Log.e("BaseBinder", "mBinderPoolConnection onServiceConnected start 3 --->>>");
                poolService.asBinder().linkToDeath(deathRecipient, 0);
                Log.e("BaseBinder", "mBinderPoolConnection onServiceConnected start 4 --->>>");
                secondaryBinder =
                        IBaseService.Stub.asInterface(queryBinder(-1));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The latch is counted down even when linking or the query threw, so the waiting
            // connectService returns in that case too. connected is set only after the waiter may
            // already have resumed.
            connectedLatch.countDown();
            connected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // This runs on the main thread, where onServiceConnected is delivered too, so the
            // rebind waits for it on a thread of its own.
            new Thread() {
                @Override
                public void run() {
                    // The rebind happens at once if the pool service class is listed as running,
                    // otherwise after a two-second pause. An interrupt during the pause skips the
                    // rebind.
                    if (isServiceRunning(context, "wangpos.sdk4.base.service.BinderPoolService")) {
                        connectService();
                    } else {
                        try {
                            Thread.sleep(2000);
                            connectService();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    };

    private IBinder.DeathRecipient deathRecipient =
            new IBinder.DeathRecipient() {

                @Override
                public void binderDied() {
                    // The pool is cleared before rebinding, so queryBinder returns null instead of
                    // calling the dead binder until a new pool is stored.
                    poolService.asBinder().unlinkToDeath(deathRecipient, 0);
                    poolService = null;

                    connectService();
                }
            };

    private BinderPoolConnector(Context context) {

        this.context = context;
        // Set before the bind, so a caller that already sees the new pool gets this instance.
        instance = this;

        poolService = null;

        // The constructor does not return until the first connection callback has counted down the
        // latch, so getInstance blocks its caller for that long.
        connectService();
    }

    /**
     * This constructor binds nothing and leaves context, latch and connection state unset.
     */
    public BinderPoolConnector() {}

    static BinderPoolConnector getInstance(Context context) {
        SdkInitializer.logPackageName(context);
        // The unlocked check skips the lock once a pool is connected. The second check under the
        // lock stops two threads from both constructing and binding. While a pool exists, the
        // existing instance is returned and the context argument is not used.
        if (poolService == null) {

            synchronized (BinderPoolConnector.class) {

                if (poolService == null) {
                    instance = new BinderPoolConnector(context);
                }
            }
        }

        return instance;
    }

    /**
     * This method is synchronized, so the first construction, the death recipient and the
     * disconnect thread bind and wait one at a time, each on the latch it created.
     */
    private synchronized void connectService() {
        this.connectedLatch = new CountDownLatch(1);
        Intent intent = new Intent("wangpos.sdk4.base.service.BinderPoolService");
        intent.setPackage("wangpos.sdk4.base");
        context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
        Log.e("BaseBinder", "mBinderPoolConnection connectBinderPoolService start 1 --->>>");
        try {
            Log.e("BaseBinder", "mBinderPoolConnection connectBinderPoolService start 2 --->>>");
            // An interrupt ends the wait early, and the method returns with no pool stored.
            this.connectedLatch.await();
            Log.e("BaseBinder", "mBinderPoolConnection connectBinderPoolService start 3 --->>>");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    IBinder queryBinder(int binderCode) {
        IBinder binder = null;
        // Returns null when no pool is connected or when the remote query throws.
        if (poolService != null) {
            try {
                binder = poolService.queryBinder(binderCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return binder;
    }

    public boolean isServiceRunning(Context mContext, String ClassName) {
        ActivityManager activityManager =
                (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> mServiceList =
                activityManager.getRunningServices(40);
        if (mServiceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < mServiceList.size(); i++) {
            if (mServiceList.get(i).service.getClassName().toString().equals(ClassName)) {
                return true;
            }
        }
        return false;
    }
}
