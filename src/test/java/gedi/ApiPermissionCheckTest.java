/*
 * Tests ApiPermissionCheck.hasApiAccess under Robolectric. With no customer property set, access
 * is granted. When ro.ft.customer names the restricted customer, in upper or lower case, access
 * depends on a row from a content provider under the API-control authority, or on the app being a
 * system app.
 */
package gedi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ApiPermissionCheckTest {

    /** The device's API-control provider: one row per package that the test lists. */
    public static class ControlProvider extends ContentProvider {
        /**
         * The package that the provider answers for; while it is null, no query matches and every
         * cursor comes back empty.
         */
        static String listed;
        /**
         * The cert type sent in the listed package's row; the tests show that 11 passes and 1 is
         * refused.
         */
        static int certType;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ApiPermissionCheck.PACKAGE_NAME_COLUMN, ApiPermissionCheck.CERT_TYPE_COLUMN});
            // A row is added only when the first selection argument equals listed, so the check
            // must pass the package name as args[0].
            if (args[0].equals(listed)) {
                cursor.addRow(new Object[]{listed, certType});
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Static state changed by the tests is reset here, so a property, a listed package or
        // platform signatures set in one test do not carry into the next.
        ShadowSystemProperties.reset();
        ControlProvider.listed = null;
        ApiPermissionCheck.platformSignatures = null;
    }

    @Test
    public void everyCallerPassesOffTheRestrictedDevice() {
        assertTrue(ApiPermissionCheck.hasApiAccess(ctx));
    }

    @Test
    public void restrictedDeviceRefusesAnUnlistedAppAndAllowsAPartner() {
        ShadowSystemProperties.override("ro.ft.customer", "miura");
        Robolectric.setupContentProvider(ControlProvider.class, "com.ft.apipermission.provider");
        // At this point listed is still null, so the query finds no row and an app that is not a
        // system app is refused.
        assertFalse(ApiPermissionCheck.hasApiAccess(ctx));

        ControlProvider.listed = ctx.getPackageName();
        ControlProvider.certType = 11;
        assertTrue(ApiPermissionCheck.hasApiAccess(ctx));

        ControlProvider.certType = 1;
        assertFalse(ApiPermissionCheck.hasApiAccess(ctx));
    }

    @Test
    public void restrictedDeviceAllowsASystemApp() {
        ShadowSystemProperties.override("ro.ft.customer", "MIURA");
        // The app is flagged as a system app and no provider is registered in this test, so access
        // must come from the flag alone.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        assertTrue(ApiPermissionCheck.hasApiAccess(ctx));
    }
}
