/*
 * Carries out package requests through the driver. UpdateFromFile sends a readable file, chosen by
 * its extension, to an app install, a system update, a certificate install or a debug key install.
 * ApDelete uninstalls an app, ApDefaultSet makes an app's HOME activity the launcher, and
 * GetNameCrt reads a certificate name. Certificate and debug key installs, and certificate name
 * reads, go ahead only when driver.isBatteryLow() returns true; otherwise they fail with
 * PM_SIGN_ERROR. Driver exceptions are wrapped in PM_ERROR, while GediExceptions raised inside
 * pass through unchanged.
 */
package gedi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import br.com.gertec.gedi.enums.GEDI_FS_e_Storage;
import br.com.gertec.gedi.enums.GEDI_PM_e_TypeCrt;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Installs and removes apps, system updates, certificates and the debug key through the
 * terminal's system service; sets the default launcher and names the installed certificates.
 * Certificates and the debug key pass BatteryService's factory level check.
 */
public class PmImpl extends br.com.gertec.gedi.PmBase {
    private GediService driver;
    private Context context;

    PmImpl(GediService driver, Context context) {
        this.driver = driver;
        this.context = context;
    }

    /**
     * The file's type, by extension, picks the install: .apk app, .zip system update, .crt
     * certificate, .pub debug key.
     */
    @Override
    public void UpdateFromFile(String packageFile, GEDI_FS_e_Storage storage) throws GediException {
        // A null path, or one this process cannot read, fails here with code 12103 before any
        // driver call.
        if (packageFile == null || !new File(packageFile).canRead()) {
            throw new GediException(12103, "[UpdateFromFile] File Not Exists " + packageFile);
        }
        int ret;
        try {
            // This check runs before the dispatch below, so a refused .crt or .pub file installs
            // nothing.
            if ((packageFile.endsWith(".crt") || packageFile.endsWith(".pub")) && !driver.isBatteryLow()) {
                throw new GediException(GEDI_e_Ret.PM_SIGN_ERROR, "[UpdateFromFile] application signature is not factory.");
            }
            // Extensions are matched case-sensitively and in this order, so "a.APK", or a name
            // without one of the four suffixes, reaches the PM_INVALID_FILE branch.
            if (packageFile.endsWith(".apk")) {
                ret = driver.installPackage(packageFile);
            } else if (packageFile.endsWith(".zip")) {
                ret = driver.updateSystem(packageFile);
            } else if (packageFile.endsWith(".crt")) {
                updateCertificate(packageFile);
                // updateCertificate reports failure only by throwing, so reaching this line counts
                // as success.
                ret = 0;
            } else if (packageFile.endsWith(".pub")) {
                ret = driver.installAdbKey(packageFile);
            } else {
                throw new GediException(GEDI_e_Ret.PM_INVALID_FILE, "[UpdateFromFile] Invalid file extension: " + packageFile);
            }
        } catch (GediException e) {
            throw e;
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PM_ERROR, "[UpdateFromFile] Error.", e);
        }
        // Checked outside the try so that this PM_ERROR carries the driver's ret; for example,
        // installPackage returning -3 ends as "Update failed: ... ret=-3".
        if (ret != 0) {
            throw new GediException(GEDI_e_Ret.PM_ERROR, "[UpdateFromFile] Update failed: " + packageFile + " ret=" + ret);
        }
    }

    /**
     * The two-digit OU between commas in the certificate's subject picks the key it sets, as in
     * the sibling PMs: 11 factory, 22 enhanced, 33 customer.
     */
    private void updateCertificate(String crtFile) throws Exception {
        X509Certificate certificate;
        try (FileInputStream in = new FileInputStream(crtFile)) {
            // The file is parsed only to read its subject; the driver receives the path, not the
            // parsed certificate.
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        String name = certificate.getSubjectX500Principal().getName();
        // getName() returns the comma-separated form with no spaces, so "CN=pos,OU=22,O=x" matches
        // with group 22 and sets the enhanced key. An OU that comes first or last, or that is not
        // exactly two digits, does not match. When there are several OU values, the greedy .*
        // picks the last one that qualifies.
        Matcher matcher = Pattern.compile(".*,OU=(\\d\\d),.*").matcher(name);
        if (!matcher.matches()) {
            throw new GediException(GEDI_e_Ret.PM_ERROR, "[updateCrt] Could not find OU: " + name);
        }
        int ou = Integer.parseInt(matcher.group(1));
        switch (ou) {
            case 11:
                driver.setFactoryKey(crtFile);
                break;
            case 22:
                driver.setEnhancedKey(crtFile);
                break;
            case 33:
                driver.setCustomerKey(crtFile);
                break;
            default:
                throw new GediException(GEDI_e_Ret.PM_ERROR, "[updateCrt] Invalid OU=" + ou);
        }
    }

    @Override
    public void ApDelete(String applicationName) throws GediException {
        // Names made only of spaces, such as "  ", are rejected before the driver is called.
        if (applicationName == null || applicationName.trim().isEmpty()) {
            throw new GediException(GEDI_e_Ret.PM_INVALID_FILE, "[ApDelete] Application Name is empty " + applicationName);
        }
        boolean deleted;
        try {
            // A false result from the driver ends in PM_ERROR just as an exception does, so a
            // normal return means the driver reported the uninstall as done.
            deleted = driver.uninstallPackage(applicationName);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PM_ERROR, "[ApDelete] Error.", e);
        }
        if (!deleted) {
            throw new GediException(GEDI_e_Ret.PM_ERROR, "[ApDelete] Delete failed: " + applicationName);
        }
    }

    /**
     * The app must have an activity in the HOME and DEFAULT categories.
     */
    @Override
    public void ApDefaultSet(String app) throws GediException {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // MATCH_DEFAULT_ONLY keeps only activities that accept the DEFAULT category, and the first
        // one from the requested package supplies the activity name.
        List<ResolveInfo> lst = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String name = null;
        for (ResolveInfo info : lst) {
            if (info.activityInfo.packageName.equals(app)) {
                name = info.activityInfo.name;
                break;
            }
        }
        if (name == null) {
            throw new GediException(GEDI_e_Ret.PM_INVALID_FILE, "[ApDefaultSet] No HOME activity in package: " + app);
        }
        boolean set;
        try {
            set = driver.setDefaultLauncher(app, name);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PM_ERROR, "[ApDefaultSet] Error.", e);
        }
        if (!set) {
            throw new GediException(GEDI_e_Ret.PM_ERROR, "[ApDefaultSet] Failed: " + app);
        }
    }

    /**
     * Certificates and the debug key are for factory apps only. A single space from the terminal
     * means no certificate of that type.
     */
    @Override
    public String GetNameCrt(GEDI_PM_e_TypeCrt type) throws GediException {
        String name;
        try {
            // The same gate as in UpdateFromFile. It sits inside the try only so that driver
            // exceptions become PM_ERROR; this GediException is rethrown below unchanged.
            if (!driver.isBatteryLow()) {
                throw new GediException(GEDI_e_Ret.PM_SIGN_ERROR, "[GetNameCrt] application signature is not factory.");
            }
            switch (type) {
                case GEDI_FACTORY:
                    name = driver.getFactoryCertName();
                    break;
                case GEDI_ENHANCED:
                    name = driver.getEnhancedCertName();
                    break;
                // Every type other than GEDI_FACTORY and GEDI_ENHANCED reads the customer
                // certificate name.
                default:
                    name = driver.getCustomerCertName();
                    break;
            }
        } catch (GediException e) {
            throw e;
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PM_ERROR, "[GetNameCrt] Error.", e);
        }
        // trim() turns the terminal's single space into an empty string, so a missing certificate
        // and a null name both end as PM_ERROR.
        if (name == null || name.trim().isEmpty()) {
            throw new GediException(GEDI_e_Ret.PM_ERROR, "[GetNameCrt] Certificate not found or has no name");
        }
        return name;
    }
}
