package gedi;

import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the terminal's key store (IKeyJarService), handed out by the key manager's binder
 * pool `pool`.
 */
public class AppHostKeyService extends IKeyJarService.Stub {
    public final List<String> packages = new ArrayList<>();

    public final BinderPool.Stub pool = new BinderPool.Stub() {
        {
            attachInterface(this, BinderPool.Stub.DESCRIPTOR);
        }

        @Override
        public IBinder getBinder(int binderCode) {
            return binderCode == -1 ? AppHostKeyService.this : null;
        }
    };

    public AppHostKeyService() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public int getLogState(int which) {
        return 0;
    }

    @Override
    public void registerPackage(String packageName) {
        packages.add(packageName);
    }

    @Override
    public int updateKeyWithAlgorithm(int iAlgorithm, int keyCatagory, int keyIdx, byte[] keyBlk, byte[] ksn, boolean useDukpt, int keyUseAlgorithm, byte[] iv, String packageName, int pinKeyIdx) {
        return -1;
    }

    @Override
    public int erasePED() {
        return -1;
    }

    @Override
    public int checkKeyExist(String packageName, int keyCategory) {
        return -1;
    }

    @Override
    public int injectIksn(String packageName, int keyIndex, byte[] ksn) {
        return -1;
    }

    @Override
    public int getKsn(String packageName, byte[] ksn, int[] len) {
        return -1;
    }

    @Override
    public int increaseKsn(String packageName) {
        return -1;
    }

    @Override
    public int getKeyKcv(String packageName, int keyType, int keyIndex, byte[] kcv, int[] len) {
        return -1;
    }

    @Override
    public int queryKeys(int keyCategory, String[] names) {
        return -1;
    }
}
