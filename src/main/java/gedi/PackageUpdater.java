/*
 * Applies update files chosen by extension, removes apps and sets the home launcher through a
 * GediClient. UpdateFromFile checks the name, extension and file existence, then dispatches. An
 * .apk goes to install, and a .zip goes to update after a battery check on two device models. A
 * .crt is parsed for its OU to pick the factory, enhanced or customer key, and is accepted only
 * for SYSTEM or FACTORY callers. A .pub goes to setPrivateAdbKey under the same rule, and a .bin
 * goes to updateFirmware. Failure codes from the client are rethrown as GediException, and
 * unexpected exceptions are wrapped with code 12100.
 */
package gedi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;

import br.com.gertec.gedi.enums.GEDI_FS_e_Storage;
import br.com.gertec.gedi.enums.GEDI_PM_e_TypeCrt;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackageUpdater extends br.com.gertec.gedi.PmBase {
    private GediClient nativeUpdater;
    private Context context;

    PackageUpdater(GediClient nativeUpdater, Context context) {
        this.nativeUpdater = nativeUpdater;
        this.context = context;
    }

    /**
     * Below Lollipop this returns -1. Since -1 is under 10, the low-battery check in
     * UpdateFromFile then refuses every .zip on the two checked models.
     */
    private int getBatteryLevel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) this.context.getSystemService(Context.BATTERY_SERVICE);
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            return -1;
        }
    }

    private void updateCertificate(String fileName) throws Exception {
        CertificateFactory f = CertificateFactory.getInstance("X.509");
        X509Certificate crt = (X509Certificate)f.generateCertificate(new FileInputStream(fileName));

        // getName gives the comma-separated RFC 2253 form, with the most specific attribute first.
        String dn = crt.getSubjectX500Principal().getName();

        // The pattern needs exactly two digits and a comma on each side of "OU=..", so an OU that
        // is the first or last attribute does not match. For example, "CN=x,OU=22,O=y" yields 22,
        // which selects setEnhancedKey.
        Pattern p = Pattern.compile(".*,OU=(\\d\\d),.*");
        Matcher m = p.matcher(dn);
        if (m.matches()) {
            int ou = Integer.parseInt(m.group(1));

            // OU 11 selects the factory key, 22 the enhanced key and 33 the customer key. Any
            // other two-digit OU throws PM_ERROR.
            switch (ou) {
                case 11:
                    this.nativeUpdater.setFactoryKey(fileName);
                    break;
                case 22:
                    this.nativeUpdater.setEnhancedKey(fileName);
                    break;
                case 33:
                    this.nativeUpdater.setCustomerKey(fileName);
                    break;
                default:
                    throw new GediException(GEDI_e_Ret.PM_ERROR, "[updateCrt] Invalid OU=" + ou);
            }
        } else {
            throw new GediException(GEDI_e_Ret.PM_ERROR, "[updateCrt] Could not find OU: " + dn);
        }
    }

    /**
     * The check is case-sensitive. A .ebin name passes here but is later refused with
     * PM_INVALID_FILE, because it does not end with ".bin".
     */
    private boolean isUpdateFile(String fileName) {
        return fileName != null && !fileName.isEmpty()
                && (fileName.endsWith(".crt") || fileName.endsWith(".zip")
                || fileName.endsWith(".apk") || fileName.endsWith(".ebin")
                || fileName.endsWith(".pub") || fileName.endsWith(".bin"));
    }

    private boolean fileExists(String fileName) {
        return fileName != null && !fileName.isEmpty() && new File(fileName).exists();
    }

    @Override
    public void UpdateFromFile(String fileName, GEDI_FS_e_Storage gediFsStorage) throws GediException {
        try {
            // A null or whitespace-only name goes to the 12103 "Empty File Name" branch at the
            // end.
            if (fileName != null && !fileName.trim().isEmpty()) {
                // The extension is checked before existence, so a missing file with a bad
                // extension reports 12101, not 12103.
                if (!isUpdateFile(fileName)) {
                    throw new GediException(12101, "[UpdateFromFile] Invalid file extension: " + fileName);
                }

                if (!fileExists(fileName)) {
                    throw new GediException(12103, "[UpdateFromFile] File Not Exists " + fileName);
                }

                // A null client or context gives code 3 before any dispatch.
                if (this.nativeUpdater != null && this.context != null) {
                    int ret;
                    if (fileName.endsWith(".apk")) {
                        ret = this.nativeUpdater.install(fileName);
                        if (ret != 0) {
                            throw new GediException(ret,"[UpdateFromFile] Update failed: " + fileName);
                        }
                    } else if (fileName.endsWith(".zip")) {
                        // The battery test runs only when one of the two HexUtils2 model checks
                        // holds. At 9% the .zip is refused, and at 10% it proceeds.
                        if ((HexUtils2.isGpos760() || HexUtils2.isGpos790()) && this.getBatteryLevel() < 10) {
                            throw new GediException(GEDI_e_Ret.PM_ERROR, "[UpdateFromFile] low battery.");
                        }

                        if (!this.nativeUpdater.update(fileName)) {
                            throw new GediException(GEDI_e_Ret.PM_ERROR, "[UpdateFromFile] Update failed: " + fileName);
                        }
                    } else {
                        // Only SYSTEM or FACTORY may install certificates; getAccessLevel may be
                        // called twice for the comparison.
                        if (fileName.endsWith(".crt")) {
                            if (this.nativeUpdater.getAccessLevel(this.context.getApplicationContext().getPackageName()) == AccessLevel.SYSTEM || this.nativeUpdater.getAccessLevel(this.context.getApplicationContext().getPackageName()) == AccessLevel.FACTORY) {
                                this.updateCertificate(fileName);
                                // A successful certificate update returns here, and a caller
                                // without the required access level falls through to the
                                // PM_SIGN_ERROR below.
                                return;
                            }

                            throw new GediException(GEDI_e_Ret.PM_SIGN_ERROR, "[UpdateFromFile] application signature is not factory.");
                        }

                        if (fileName.endsWith(".pub")) {
                            // This uses the same SYSTEM-or-FACTORY rule as .crt, written as its
                            // negation.
                            if (this.nativeUpdater.getAccessLevel(this.context.getApplicationContext().getPackageName()) != AccessLevel.SYSTEM && this.nativeUpdater.getAccessLevel(this.context.getApplicationContext().getPackageName()) != AccessLevel.FACTORY) {
                                throw new GediException(GEDI_e_Ret.PM_SIGN_ERROR, "[UpdateFromFile] application signature is not factory.");
                            }

                            ret = this.nativeUpdater.setPrivateAdbKey(fileName);
                            if (ret != 0) {
                                throw new GediException(ret, "[UpdateFromFile] setPrivateAdbKey Error: " + ret + " - Update failed: " + fileName);
                            }
                        } else {
                            // After .apk, .zip, .crt and .pub are handled, only .bin is left, and
                            // anything else, such as .ebin, is refused.
                            if (!fileName.endsWith(".bin")) {
                                throw new GediException(GEDI_e_Ret.PM_INVALID_FILE, "[UpdateFromFile] Invalid file extension: " + fileName);
                            }

                            ret = this.nativeUpdater.updateFirmware(fileName);
                            if (ret != 0) {
                                throw new GediException(ret, "[UpdateFromFile] updateFirmwareSP Error: " + ret + " - Update failed: " + fileName);
                            }
                        }
                    }
                    return;
                } else {
                    // The failure code here is a plain 3, not a GEDI_e_Ret constant.
                    throw new GediException(3, "Context Error - Install Failed Update failed: " + fileName);
                }
            } else {
                throw new GediException(12103, "[UpdateFromFile] Empty File Name" + fileName);
            }
        } catch (GediException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(12100, "[UpdateFromFile] Error.", e);
        }
    }

    @Override
    public void ApDelete(String appName) throws GediException {
        try {
            if (appName != null && !appName.trim().isEmpty()) {
                // A nonzero uninstall return becomes the exception code.
                int ret = this.nativeUpdater.uninstall(appName);
                if (ret != 0) {
                    throw new GediException(ret, "Ap wasn't uninstalled");
                }
            } else {
                throw new GediException(12101, "[ApDelete] Application Name is empty " + appName);
            }
        } catch (GediException e) {
            // Here the GediException is printed and rethrown. An IllegalArgumentException maps to
            // -5, and anything else maps to 12100.
            e.printStackTrace();
            throw e;
        } catch (IllegalArgumentException e) {
            throw new GediException(-5);
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(12100);
        }
    }

    @Override
    public void ApDefaultSet(String applicationName) throws GediException {
        try {
            PackageManager pm = this.context.getPackageManager();
            Intent mainIntent = new Intent("android.intent.action.MAIN", (Uri)null);
            mainIntent.addCategory("android.intent.category.HOME");
            mainIntent.addCategory("android.intent.category.DEFAULT");
            List resolved;
            // Lists the activities that answer a MAIN intent with HOME and DEFAULT categories. The
            // first whose package equals applicationName supplies the activity name passed to
            // setDefaultLauncher.
            if ((resolved = pm.queryIntentActivities(mainIntent, 65536)) != null && !resolved.isEmpty()) {
                String activityName = null;
                Iterator iterator = resolved.iterator();

                ResolveInfo ri;
                while(iterator.hasNext()) {
                    ri = (ResolveInfo)iterator.next();
                    if (ri.activityInfo.packageName.equals(applicationName)) {
                        activityName = ri.activityInfo.name;
                        break;
                    }
                }

                if (activityName != null) {
                    this.nativeUpdater.setDefaultLauncher(applicationName, activityName);
                } else {
                    throw new GediException(12101, "Could not find package or there is no activity with HOME and DEFAULT category for package: " + applicationName);
                }
            } else {
                throw new GediException(12101, "There is no package with category HOME and DEFAULT installed.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(12100, e);
        }
    }

    /**
     * Each certificate type maps to a different GediClient getter; failures are wrapped as
     * 12100.
     */
    @Override
    public String GetNameCrt(GEDI_PM_e_TypeCrt typeCrt) throws GediException {
        String value;
        // A null typeCrt throws NullPointerException from the switch, outside every try, so it is
        // not wrapped.
        switch (typeCrt) {
            case GEDI_FACTORY:
                try {
                    value = this.nativeUpdater.getFactoryKeyName();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new GediException(12100, e);
                }
                break;
            case GEDI_CUSTOMER:
                try {
                    value = this.nativeUpdater.getCustomerKeyName();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new GediException(12100, e);
                }
                break;
            case GEDI_ENHANCED:
                try {
                    value = this.nativeUpdater.getEnhancedKeyName();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new GediException(12100, e);
                }
                break;
            default:
                // Any enum constant other than the three handled ones throws PM_ERROR.
                throw new GediException(GEDI_e_Ret.PM_ERROR, "[updateCrt] Invalid OU=");
        }

        return value;
    }
}
