package gedi;

import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the system service's application manager: it records the files it installs and
 * removes installed packages. A missing file or an unknown package fails with -1.
 */
public class DeviceHostApplicationManager extends ApplicationManager.Stub {
    public final List<String> installed = new ArrayList<>();
    public final Set<String> packages = new HashSet<>();

    public DeviceHostApplicationManager() {
        attachInterface(this, "com.ft.possystemapi.server.application.IApplicationManager");
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public void install(String path, InstallCallback callback) throws RemoteException {
        boolean exists = new File(path).isFile();
        if (exists) {
            installed.add(path);
        }
        callback.onInstallResult(exists ? 0 : -1, path);
    }

    @Override
    public void uninstall(String packageName, IUnInstallCallback callback) throws RemoteException {
        callback.onUninstalled(packageName, packages.remove(packageName) ? 0 : -1);
    }
}
