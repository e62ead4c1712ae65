package gedi;

import android.content.Context;
import android.os.RemoteException;

/**
 * Common part of the DAL services written after the others: the system and package services of
 * the device service, and the feature-then-permission check that every DAL service makes.
 */
abstract class DalModule {
    /**
     * This is static and shared by every module, and each getInstance call overwrites it, so the
     * last caller's context is used for permission checks.
     */
    static Context appContext;
    SystemService systemService;
    PmService pmService;

    DalModule(AidlDeviceService service) {
        // If the device service throws, the two service fields stay null.
        try {
            systemService = SystemService.Stub.asInterface(service.getSystemService());
            pmService = PmService.PmStub.asInterface(service.getPM());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    void checkAccess(String feature, String role) throws RemoteException {
        // The feature is checked before the permission; an unset project property is read as
        // "Z3909". The permission check runs only while DalLog enables it.
        if (!FeatureSupportTable.isSupported(systemService.getProperty("ro.device.project", "Z3909"), feature)) {
            throw new RemoteException(FeatureSupportTable.getUnsupportedMessage());
        }
        if (DalLog.isPermissionCheckEnabled() && !pmService.checkPermission(appContext.getPackageName(), role)) {
            throw new RemoteException(DalLog.getNoPermissionMessage());
        }
    }
}
