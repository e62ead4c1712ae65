package android.os;

import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the terminal's firmware manager, which GediBridge.init loads by reflection. It
 * records what it is asked to do: installs, deletes, system updates, the launcher, the adb key,
 * the certificates, the clock settings and the scheduled reboot.
 */
public class WangPosManager {
    /** The manager most recently created, so a test can look at what it recorded. */
    public static WangPosManager last;
    public final List<String> installed = new ArrayList<>();
    /** Packages on the terminal that silentUninstall may remove. */
    public final List<String> packages = new ArrayList<>();
    public final List<String> deleted = new ArrayList<>();
    public final List<String> systemUpdates = new ArrayList<>();
    public String launcher;
    public String adbKey;
    /** The factory, enhanced and customer certificates. */
    public final X509Certificate[] certificates = new X509Certificate[3];
    public int card2Type;
    public boolean autoTimeZone, networkTime;
    public String customerSN = "";
    public String scheduledReboot = "";
    public String rebootEnabled = "0";
    public int imgVersion;

    /** False on a terminal whose firmware has no manager: creating one fails. */
    public static boolean present = true;

    public WangPosManager() {
        if (!present) {
            throw new UnsupportedOperationException("no firmware manager");
        }
        last = this;
    }

    public int getCard2Type() { return card2Type; }
    public void setCard2Type(int type) { card2Type = type; }
    public void autoTimeZoneEnable(boolean enable) { autoTimeZone = enable; }
    public void networkProvidedTimeEnable(boolean enable) { networkTime = enable; }
    public String getCustomerSN() { return customerSN; }
    public void setCustomerSN(String sn) { customerSN = sn; }
    public void enableScheduledReboot(String enabled) { rebootEnabled = enabled; }
    public String getScheduledReboot() { return scheduledReboot; }
    public void setScheduledReboot(String cron) { scheduledReboot = cron; }
    public int imgVersionNumberGet() { return imgVersion; }
    public void setDefaultLauncher(String packageName, String className) { launcher = packageName + "/" + className; }
    public void systemUpdate(String path) { systemUpdates.add(path); }
    public void setPrivateAdbKey(String path) { adbKey = path; }

    /** Installs an apk that exists: 1, else -3 (no such file). */
    public int silentInstallKeepUserdataEx(String path) {
        if (!new java.io.File(path).isFile()) {
            return -3;
        }
        installed.add(path);
        return 1;
    }

    public boolean silentInstallKeepUserdata(String path) {
        return silentInstallKeepUserdataEx(path) == 1;
    }

    /** Removes a package on the terminal: 1, else -1 (unknown package). */
    public int silentUninstallEx(String packageName) {
        if (!packages.remove(packageName)) {
            return -1;
        }
        deleted.add(packageName);
        return 1;
    }

    public boolean silentUninstall(String packageName) {
        return silentUninstallEx(packageName) == 1;
    }

    private int setKey(int slot, String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            certificates[slot] = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public int setFactoryKey(String path) { return setKey(0, path); }
    public int setEnhancedKey(String path) { return setKey(1, path); }
    public int setCustomerKey(String path) { return setKey(2, path); }
    public X509Certificate getFactoryKey() { return certificates[0]; }
    public X509Certificate getEnhancedKey() { return certificates[1]; }
    public X509Certificate getCustomerKey() { return certificates[2]; }
}
