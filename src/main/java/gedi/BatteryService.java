/*
 * Works out how much privilege the running app package has on the device, and whether that
 * privilege is enforced at all. A single instance, built from the application context, computes a
 * numeric level from the package's signing certificate and from three comma-separated package
 * lists kept in system settings. A content observer on those three settings recomputes the level
 * whenever any list changes. Device model and customer strings come from system properties read
 * through reflection. In checkLevel those strings and the static enabled flag decide whether the
 * level is compared against the requested one.
 */
package gedi;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BatteryService {
    /**
     * Chosen once, when the class loads: a Build.HARDWARE value that fully matches "mt" plus
     * digits selects the first directory, and anything else selects the second.
     */
    public static final String customCertsDir = (isMtkHardware() ? "/mnt/vendor/nvcfg/customer_certs/" : "/mnt/vendor/persist/customer_certs/");

    private Context context;

    private int permissionLevel;

    private static Handler handler;

    /**
     * Read by checkLevel, and while it is false every level check passes.
     */
    private static boolean enabled  = true;

    /**
     * Static but assigned only in the constructor, so isF20Model and isPlatformVendor need
     * getInstance to have run first.
     */
    private static String model;

    private static String customer;

    private boolean signatureValid;

    private String packageName;

    private final SettingsObserver observer;

    private static BatteryService instance = null;

    /**
     * Order matters here: packageName must be set before detectLevel, because every list lookup
     * and the signature check use it. The handler is made on the main looper before the observer,
     * so change callbacks run on the main thread.
     */
    private BatteryService(Context context) {
        this.context = context.getApplicationContext();
        this.packageName = this.context.getPackageName();

        hasValidSignature();

        permissionLevel = detectLevel();
        handler = new Handler(Looper.getMainLooper());

        observer = new SettingsObserver(handler);
        observer.registerObservers();

        model = getModel();
        customer = getCustomer();
    }

    /**
     * The first call builds the instance from its context's application context, and contexts
     * passed on later calls are ignored.
     */
    public static BatteryService getInstance(Context context) {
        if (instance == null) {
            synchronized (BatteryService.class) {
                if (instance == null) {
                    instance = new BatteryService(context);
                }
            }
        }
        return instance;
    }

    // The setting holds a comma-separated list of package names
    public static boolean isAppListed(Context context, String settingId, String app) {
        if (TextUtils.isEmpty(settingId) || TextUtils.isEmpty(app)) {
            return false;
        } else {
            Set<String> appSet = new ArraySet();
            String value = Settings.System.getString(context.getContentResolver(), settingId);
            // The substring test is only a quick filter, and the exact set lookup below decides.
            // Example: the value "com.ab,com.c" with app "com.a" passes contains, but the set
            // {com.ab, com.c} lacks "com.a", so the result is false.
            if (!TextUtils.isEmpty(value) && value.contains(app)) {
                String[] parts = value.split(",");

                for (String item : parts) {
                    // Empty items, such as those from ",," or a trailing comma, are dropped.
                    if (!TextUtils.isEmpty(item)) {
                        appSet.add(item);
                    }
                }

                return appSet.contains(app);
            } else {
                return false;
            }
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private class SettingsObserver extends ContentObserver {
        private final Uri factoryAppUri;
        private final Uri enhancedAppUri;
        private final Uri customerAppUri;

        public SettingsObserver(Handler handler) {
            super(handler);

            this.factoryAppUri = Settings.System.getUriFor("gertec_factory_app");
            this.enhancedAppUri = Settings.System.getUriFor("gertec_enhanced_app");
            this.customerAppUri = Settings.System.getUriFor("gertec_customer_app");
        }

        /**
         * Runs on the handler for a change to any of the three observed settings. If an exception
         * is thrown it is printed, and permissionLevel keeps its previous value.
         */
        public void onChange(boolean selfChange) {
            try {
                signatureValid = hasValidSignature();
                permissionLevel = detectLevel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void registerObservers() {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                // Unregistering first keeps a repeated call from stacking a second registration of
                // the same observer.
                contentResolver.unregisterContentObserver(this);
                // Passing false for descendants means only this exact setting URI triggers
                // onChange.
                contentResolver.registerContentObserver(this.factoryAppUri, false, this);
                contentResolver.registerContentObserver(this.enhancedAppUri, false, this);
                contentResolver.registerContentObserver(this.customerAppUri, false, this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static boolean isF20Model() {
        return model.equals("F20");
    }

    public static boolean isPlatformVendor() {
        return customer.equals("GERTEC");
    }

    // The level is only enforced on F20 devices of that customer while enabled
    public boolean checkLevel(int level) {
        // Fails only when all four conditions hold: the model is F20, the customer matches the
        // vendor string, enabled is true, and the level is below the one requested. Example: a
        // package in the enhanced list (level 2) asking for 4 fails on such a device but passes on
        // any other model.
        return !isF20Model() || !isPlatformVendor() || !isEnabled() || permissionLevel >= level;
    }

    public static String getModel() {
        String model = readModelProperty();
        if (TextUtils.isEmpty(model)) {
            model = "unknown";
        }

        return model;
    }

    /**
     * Tries the vendor model property, then ro.product.model, then Build.MODEL. Reflection is used
     * because SystemProperties is a hidden platform class, and any reflection failure also falls
     * back to Build.MODEL.
     */
    public static String readModelProperty() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getDeclaredMethod("get", String.class);
            String model = (String)get.invoke(null, "ro.ft.product.model");
            if (!TextUtils.isEmpty(model)) { return model; }
            model = (String)get.invoke(null, "ro.product.model");
            return TextUtils.isEmpty(model) ? Build.MODEL : model;
        } catch (Exception e) {
            Log.e("SDK", "getSystemProperty: Unable to read system properties");
            return Build.MODEL;
        }
    }

    public static String getCustomer() {
        String model = getSystemProperty("ro.ft.customer", "ALP");
        if (TextUtils.isEmpty(model)) {
            model = "ALP";
        }

        return model;
    }

    /**
     * Returns defaultValue both when the property is empty and when reflection fails.
     */
    public static String getSystemProperty(String name, String defaultValue) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            String value = (String)get.invoke(null, name);
            return !TextUtils.isEmpty(value) ? value : defaultValue;
        } catch (Exception e) {
            Log.e("Utils", "getSystemProperty: Unable to read system properties");
        }
        return defaultValue;
    }

    public static boolean isMtkHardware() {
        String hardware = Build.HARDWARE;
        // matches() needs the whole string to fit, so "mt6765" qualifies but "mt6765a" does not.
        // Plain "mt" also qualifies, since the digits are optional.
        Pattern pattern = Pattern.compile("mt[0-9]*");
        Matcher matcher = pattern.matcher(hardware);
        return matcher.matches();
    }

    /**
     * Checks run from highest to lowest and the first hit wins: 8 for the expected certificate, 4
     * for the factory list, 2 for enhanced, 1 for customer, and -1 otherwise. A package listed as
     * both factory and customer gets 4.
     */
    public int detectLevel() {
        if (hasValidSignature()) {
            return 8;
        } else if (isFactoryApp(packageName)) {
            return 4;
        } else if (isEnhancedApp(packageName)) {
            return 2;
        } else {
            return isCustomerApp(packageName) ? 1 : -1;
        }
    }

    public boolean isFactoryApp(String app) {
        return isAppListed(context, "gertec_factory_app", app);
    }

    public boolean isEnhancedApp(String app) {
        return isAppListed(context, "gertec_enhanced_app", app);
    }

    public boolean isCustomerApp(String app) {
        return isAppListed(context, "gertec_customer_app", app);
    }

    // Compares the SHA-1 of each signing certificate with the trusted fingerprint
    public boolean hasValidSignature() {
        // Stays false for an empty package name, a null signature array or any exception. The loop
        // stops at the first certificate whose hash matches.
        boolean isValid = false;
        if (!TextUtils.isEmpty(this.packageName)) {
            try {
                Signature[] signatures = getSignatures(context, packageName);
                if (signatures != null) {
                    for(Signature signature: signatures) {
                        String sha1 = signatureSha1(signature);
                        if (!TextUtils.isEmpty(sha1)) {
                            if ("073E6719D5F82E6A60E2679CE9CF632517086B15".equals(sha1)) {
                                isValid = true;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isValid;
    }

    /**
     * Returns null when the package cannot be found or the lookup throws, so callers must check
     * for null.
     */
    public static Signature[] getSignatures(Context context, String pkg) {
        Signature[] sigs;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            sigs = packageInfo.signatures;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return sigs;
    }

    public static String signatureSha1(Signature sig) {
        byte[] signatureBytes = sig.toByteArray();
        String signatureSha1 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            if(md != null) {
                byte[] digest = md.digest(signatureBytes);
                StringBuilder hexString = new StringBuilder();

                for (byte b : digest) {
                    // Masking with 255 maps a negative byte into 0..255, and one-digit results get
                    // a leading zero so each byte yields two characters. Example: byte -21 becomes
                    // 235, giving "EB"; byte 10 gives "A", padded to "0A". A 20-byte SHA-1 digest
                    // gives 40 characters.
                    String appendString = Integer.toHexString(b & 255).toUpperCase(Locale.US);
                    if (appendString.length() == 1) {
                        hexString.append("0");
                    }
                    hexString.append(appendString);
                }
                signatureSha1 = hexString.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null if the digest could not be made.
        return signatureSha1;
    }
}
