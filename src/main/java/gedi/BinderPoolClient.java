/*
 * Binds to a remote binder-pool service and hands out per-service binders from it, keeping a
 * static key-manager interface fetched with the id -1 once connected. getInstance builds a client
 * whenever the static pool is null. The constructor binds and blocks its thread on a latch until
 * onServiceConnected stores the pool, links a death recipient and counts the latch down. When the
 * remote process dies, the recipient drops the pool and binds again, and getBinder then serves
 * from the new pool.
 */
package gedi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

public class BinderPoolClient {
    private static final String TAG = "BaseBinder";
    private static BinderPoolClient instance;
    private Context context;
    protected static IKeyJarService keyManager;
    /**
     * Static and volatile so the unsynchronized first null check in getInstance reads the value
     * set on the binder callback thread; null means not connected.
     */
    private static volatile BinderPool binderPool;
    /**
     * Recreated for each bind in connectService and counted down once per onServiceConnected.
     */
    private CountDownLatch connectedLatch;
    protected boolean connected;

    private BinderPoolClient(Context context) {
        this.context = context;
        // Set before the bind, so a caller that already sees the new pool gets this instance.
        instance = this;
        BinderPoolClient.binderPool = null;
        connectService();
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(TAG, "mBinderPoolConnection onServiceConnected start 1 --->>>");
            // Wraps the raw binder in a local object or a proxy, depending on whether the service
            // runs in this process.
            binderPool = BinderPool.Stub.asInterface(service);
            Log.e(TAG, "mBinderPoolConnection onServiceConnected start 2 --->>>");

            try {
                Log.e(TAG, "mBinderPoolConnection onServiceConnected start 3 --->>>");
                // Registers deathRecipient so a remote crash triggers a rebind; if this throws,
                // keyManager stays unset but the latch below is still released.
                binderPool.asBinder().linkToDeath(deathRecipient, 0);
                Log.e(TAG, "mBinderPoolConnection onServiceConnected start 4 --->>>");
                BinderPoolClient.keyManager = IKeyJarService.Stub.asInterface(getBinder(-1));
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Releases the thread waiting in connectService; connected is set only afterwards.
            connectedLatch.countDown();
            connected = true;

        }
    };

    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            binderPool.asBinder().unlinkToDeath(deathRecipient, 0);
            // Cleared before rebinding, so getBinder returns null until the new connection
            // arrives.
            binderPool = null;
            connectService();
        }
    };

    public BinderPoolClient() {

    }

    static BinderPoolClient getInstance(Context context) {
        VersionInfo.logInfo(context);

        if (binderPool == null) {
            synchronized (BinderPoolClient.class) {
                if (binderPool == null) {
                    instance = new BinderPoolClient(context);
                }
            }
        }
        return instance;

    }

    private synchronized void connectService() {
        connectedLatch = new CountDownLatch(1);
        Intent intent = new Intent("wangpos.sdk4.keymanager.service.BinderPoolService");
        intent.setPackage("wangpos.sdk4.keymanager");
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        Log.e(TAG, "mBinderPoolConnection connectBinderPoolService start 1 --->>>");
        try {
            Log.e(TAG, "mBinderPoolConnection connectBinderPoolService start 2 --->>>");
            // Blocks until onServiceConnected counts down; an interrupt only prints the trace and
            // returns with the pool possibly still null.
            connectedLatch.await();
            Log.e(TAG, "mBinderPoolConnection connectBinderPoolService start 3 --->>>");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    IBinder getBinder(int service) {
        IBinder iBinder = null;
        // Returns null when not connected or when the remote call throws.
        if (binderPool != null) {
            try {
                iBinder = binderPool.getBinder(service);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return iBinder;
    }
}
