/*
 * Decides whether the app that owns a given Context may use the API. Checks run only when the
 * ro.ft.customer system property equals MIURA, ignoring case; any other value, including the ALP
 * default for an unset property, grants access outright. When checks run, access needs either a
 * provider row for the package whose cert type is accepted by isPartnerCertType, or a package that
 * has the system flag or whose first signer equals the platform's first signature. A failed lookup
 * is logged and counts as a no from that route only.
 */
package gedi;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

public class ApiPermissionCheck {

    /**
     * Provider queried for per-package rows; rows are matched on PACKAGE_NAME_COLUMN and read for
     * CERT_TYPE_COLUMN.
     */
    public static final Uri CONTROL_URI = Uri.parse("content://com.ft.apipermission.provider/apicontrol");
    public static String PACKAGE_NAME_COLUMN = "packageName";
    public static String CERT_TYPE_COLUMN = "certType";
    /**
     * Static cache of the platform signature, filled on first use by isTrustedPackage and shared
     * by every caller in the process.
     */
    public static Signature[] platformSignatures;

    public static boolean hasApiAccess(Context ctx) {
        if (isRestrictedDevice()) {
            return checkCallerPermission(ctx);
        }

        return true;
    }

    public static boolean checkCallerPermission(Context ctx) {
        if (ctx == null) {
            return false;
        }

        String pkName = ctx.getPackageName();
        Log.d("ApiPermissionCheck", "isHaveAccessPermission: packageName=" + pkName);

        if (TextUtils.isEmpty(pkName)) {
            return false;
        }

        // The package checked is the context's own, so the answer is about the calling app, not
        // about some other package.
        return hasProviderPermission(ctx, pkName);
    }

    public static boolean hasProviderPermission(Context ctx, String packageName) {
        ContentResolver contentResolver = ctx.getContentResolver();
        String select = PACKAGE_NAME_COLUMN + "=? ";
        String[] packageClause = {packageName};
        Cursor cursor = null;
        boolean partnerSubCert = false;
        try {
            // The package name is bound as a selection argument; when several rows match, only the
            // first is read.
            cursor = contentResolver.query(CONTROL_URI, null, select, packageClause, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int ceretType = cursor.getInt(cursor.getColumnIndex(CERT_TYPE_COLUMN));
                partnerSubCert = isPartnerCertType(ceretType);
                Log.d("ApiPermissionCheck", "isHaveAccessPermission: certType=" + ceretType + ", partnerSubCert=" + partnerSubCert);
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure in the query or the read leaves partnerSubCert false, so the result then
            // rests on the package check alone.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Runs even when the provider already granted access; either route is enough on its own.
        boolean systemApp = isSystemPackageByName(ctx, packageName);

        Log.d("ApiPermissionCheck", "isHaveAccessPermission: packageName=" + packageName + ", systemApp=" + systemApp + ", partnerSubCert=" + partnerSubCert);
        return partnerSubCert || systemApp;
    }

    public static boolean isPartnerCertType(int ceretType) {
        if (ceretType == 10 || ceretType == 11 || ceretType == 50) {
            return true;
        }

        return false;
    }

    public static boolean isSystemPackageByName(Context ctx, String pkName) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo sysPkg = null;

        try {
            sysPkg = pm.getPackageInfo(pkName, PackageManager.GET_PERMISSIONS | PackageManager.MATCH_DISABLED_COMPONENTS | PackageManager.GET_SIGNING_CERTIFICATES);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isTrustedPackage(pm, sysPkg);
    }

    /**
     * The system flag is checked first; otherwise the package's first APK content signer must
     * equal the cached platform signature. A null manager or package info gives false, and a
     * failed getPackageInfo lookup produces exactly that null.
     */
    public static boolean isTrustedPackage(PackageManager pm, PackageInfo packageInfo) {
        if (pm != null && packageInfo != null) {
            int flag = packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM;
            Log.d("ApiPermissionCheck", "isSystemPackage: flag=" + flag);
            if (flag > 0) {
                return true;
            }

            // Built once, even when the platform lookup yields null; a cached null makes the
            // signature route false for every later call.
            if (platformSignatures == null) {
                platformSignatures = new Signature[]{getPlatformSignature(pm)};
            }

            return platformSignatures[0] != null && platformSignatures[0].equals(getSigningSignature(packageInfo));
        }

        return false;
    }

    public static Signature getPlatformSignature(PackageManager pm) {
        PackageInfo pkg = null;
        try {
            // The framework package is looked up under the name android, and its first signature
            // from the signatures array is used.
            pkg = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES);
            return getSignature(pkg);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Signature getSignature(PackageInfo packageInfo) {
        if (packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length > 0) {
            return packageInfo.signatures[0];
        }

        return null;
    }

    public static Signature getSigningSignature(PackageInfo packageInfo) {
        if (packageInfo != null && packageInfo.signingInfo != null) {
            // Takes the first of the current APK content signers.
            return packageInfo.signingInfo.getApkContentsSigners()[0];
        }

        return null;
    }


    public static boolean isRestrictedDevice() {
        String manufact = SystemProperties.get("ro.ft.customer", "ALP");
        return manufact.equalsIgnoreCase("MIURA");
    }
}
