/*
 * Runs package-manager operations for a terminal by checking each request and handing it to a
 * bridge object: installing update files, removing apps, choosing the home launcher and reading
 * stored certificates. UpdateFromFile is the main entry point. It checks the path, then picks a
 * route by file suffix: .crt and .pub files go to key setters, .zip to a system update, .apk to a
 * silent install and .ebin to a chunked firmware transfer. Bridge results are mapped to numeric
 * GediException codes, and most other failures are wrapped with code 12100. The bridge and the
 * Android context are fixed at construction and shared by the operations.
 */
package gedi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Build;

import br.com.gertec.Logger;
import br.com.gertec.gedi.enums.GEDI_FS_e_Storage;
import br.com.gertec.gedi.enums.GEDI_PM_e_TypeCrt;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Overrides the PmBase calls for update, delete, default launcher and certificate name. GetNameCrt
 * uses the three public certificate getters at the end.
 */
public class GediUpdateManager extends br.com.gertec.gedi.PmBase {

    private static final Logger logger = Logger.getLogger(GediUpdateManager.class.getName());
    private static final String logTag = GediInfoProvider.class.getName();

    private GediBridge updater;
    private Context context;
    /**
     * Holds the version text, filled in by readVersion on a background thread. It stays null until
     * a read returns 0.
     */
    private String version = null;

    GediUpdateManager(GediBridge updater, Context context) {
        this.updater = updater;
        this.context = context;
        // The version read runs on its own thread, so the constructor returns before it finishes.
        readVersion();
    }

    private void readVersion() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    byte[] out = new byte[256];
                    int[] outSize = {0};

                    // The bridge fills out and sets outSize[0] to the number of bytes used. Only a
                    // 0 return counts as success; otherwise version keeps its earlier value.
                    int ret = updater.readVersion(out, outSize);
                    if (ret == 0) {
                        // Only the first outSize[0] bytes are decoded, so the unused end of the
                        // 256-byte buffer is left out.
                        version = new String(Arrays.copyOf(out, outSize[0]));
                    }

                } catch (Exception ignored) {
                    // A failure is only printed, so no caller is told about it.
                    ignored.printStackTrace();
                }

            }
        }).start();
    }

    private int getBatteryLevel() {
        // BATTERY_PROPERTY_CAPACITY needs API 21, so earlier releases get -1 instead of a
        // percentage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }

        return -1;
    }

    private void updateCertificate(String crtFile) throws Exception {

        CertificateFactory fact = CertificateFactory.getInstance("X.509");
        FileInputStream fis = new FileInputStream(crtFile);
        X509Certificate certificate = (X509Certificate) fact.generateCertificate(fis);
        String name = certificate.getSubjectX500Principal().getName();
        // The pattern needs a comma on both sides of the OU and exactly two digits. For example
        // CN=T1,OU=22,O=X gives 22, but a subject that ends in OU=22 or starts with it does not
        // match.
        Pattern pattern = Pattern.compile(".*,OU=(\\d\\d),.*");
        Matcher matcher = pattern.matcher(name);
        if (matcher.matches()) {
            // The two-digit OU of the subject selects the certificate slot
            int ou = Integer.parseInt(matcher.group(1));
            switch (ou) {
                case 11:
                    updater.setFactoryKey(crtFile);
                    break;
                case 22:
                    updater.setEnhancedKey(crtFile);
                    break;
                case 33:
                    updater.setCustomerKey(crtFile);
                    break;
                default:
                    throw new GediException(GEDI_e_Ret.PM_ERROR, "[updateCrt] Invalid OU=" + ou);
            }
        } else {
            // A subject without a matching OU is rejected before any key slot is written.
            throw new GediException(GEDI_e_Ret.PM_ERROR, "[updateCrt] Could not find OU: " + name);
        }
    }


    /**
     * The check is by suffix and is case-sensitive, so update.APK is rejected. The five suffixes
     * are the ones UpdateFromFile dispatches on.
     */
    private boolean isUpdateFile(String a_strFilePath) {

        if (a_strFilePath == null || a_strFilePath.isEmpty()) {
            return false;
        }

        return a_strFilePath.endsWith(".crt") || a_strFilePath.endsWith(".zip") ||
                a_strFilePath.endsWith(".apk") || a_strFilePath.endsWith(".ebin") ||
                a_strFilePath.endsWith(".pub");

    }

    private boolean isReadableFile(String a_strFilePath) {

        if (a_strFilePath == null || a_strFilePath.isEmpty()) {
            return false;
        }

        File fobj = new File(a_strFilePath);
        // The file must exist, and the process must also have read permission.
        if (fobj.exists() && fobj.canRead()) {
            return true;
        }

        return false;
    }

    private InputStream openFile(String a_strFilePath) throws Exception {

        // Emptiness is tested on the trimmed path, but the untrimmed path is the one opened, and a
        // blank name gets the File Name is NULL message.
        if (a_strFilePath == null || a_strFilePath.trim().isEmpty()) {
            throw new Exception("File Name is NULL");
        }

        if (isReadableFile(a_strFilePath)) {

            return new java.io.FileInputStream(new java.io.File(a_strFilePath));

        } else {

            throw new Exception("File Not Found!");

        }

    }

    // Command 1 sends the 256-byte header, command 2 the data chunks and command 3 ends the transfer.
    private int updateFirmware(String a_strFilePath) throws Exception {

        InputStream fis = openFile(a_strFilePath);
        // available() on the freshly opened stream is taken as the file size. A zero value ends in
        // the File Is Empty exception at the bottom.
        int nSizeFile = fis.available();
        if (nSizeFile != 0) {
            if (version == null || version.isEmpty()) {
                // This starts another background version read, and the transfer goes on without
                // waiting for it.
                readVersion();
            }
            byte[] abInBuffer = new byte[nSizeFile];
            byte[] a_bOutBuffer = new byte[50];
            byte nCmd;
            int a_nOffset;
            // The whole file is read into memory at once. From here on, nRead is the total size
            // passed to the bridge.
            int nRead = fis.read(abInBuffer);
            int MAX_CHUNK_SIZE = 1024;
            int a_nChunkSize = 256;
            int[] nOutSize = new int[1];

            byte[] bFinish = new byte[1];
            a_nOffset = 0;
            nCmd = 1;
            fis.close();
            Arrays.fill(a_bOutBuffer, (byte) 0);
            // The header chunk is always 256 bytes long; copyOfRange pads it with zeros when the
            // file is shorter.
            byte[] bChunk = Arrays.copyOfRange(abInBuffer,
                    a_nOffset, a_nOffset + a_nChunkSize);

            updater.sendUpdateBlock(nCmd, nRead, a_nOffset, a_nChunkSize,
                    bChunk, a_bOutBuffer, nOutSize);

            logger.debug(logTag, "Update: " + 0.0 + " [" + nCmd + ", " + nRead + ", " +
                    a_nOffset + ", " + a_nChunkSize + ", " + bChunk.length + ", " +
                    a_bOutBuffer[0] + "," + a_bOutBuffer[1] + ", " + nOutSize[0] + "]");

            // Data chunks start right after the header, at offset 256, with a nominal size of
            // 1024.
            a_nOffset = a_nChunkSize;
            a_nChunkSize = MAX_CHUNK_SIZE;
            // The header reply must have 1 in the low nibble of a_bOutBuffer[0] and 0 in
            // a_bOutBuffer[1] before the data phase starts.
            if ((a_bOutBuffer[0] & 0x0f) == 0x01) {

                if (a_bOutBuffer[1] == 0x00) {

                    nCmd = 2;
                    while (a_nOffset < nRead) {
                        // The reply buffer is cleared before each call, so a status left from the
                        // previous chunk cannot pass the checks below.
                        Arrays.fill(a_bOutBuffer, (byte) 0);
                        Arrays.fill(bChunk, (byte) 0);
                        // The last chunk is cut to what is left. For a 2500-byte file the chunks
                        // go at offset 256 with length 1024, at 1280 with 1024, then at 2304 with
                        // 196.
                        a_nChunkSize = (a_nOffset + a_nChunkSize) > nRead ? nRead - a_nOffset : MAX_CHUNK_SIZE;

                        bChunk = Arrays.copyOfRange(abInBuffer,
                                a_nOffset, a_nOffset + a_nChunkSize);
                        updater.sendUpdateBlock(nCmd, nRead, a_nOffset, a_nChunkSize,
                                bChunk, a_bOutBuffer, nOutSize);
                        // Data replies are compared as whole bytes: a_bOutBuffer[0] must equal 2
                        // exactly, and a nonzero a_bOutBuffer[1] stops the transfer with that
                        // value in the message.
                        if (a_bOutBuffer[0] == 0x02) {
                            if (a_bOutBuffer[1] == 0x00) {
                                // Progress counts the bytes sent so far. For example, after the
                                // chunk at offset 256 of a 2500-byte file it is 1280 / 2500 * 100
                                // = 51.20.
                                float a_nProgress = (Float.valueOf(a_nOffset + bChunk.length) / Float.valueOf(nRead)) * 100;
                                DecimalFormat df = new DecimalFormat("0.00");
                                logger.debug(logTag, "Update: " + df.format(a_nProgress) + "[" + nCmd + ", " + nRead + ", " +
                                        (a_nOffset + a_nChunkSize) + ", " + a_nChunkSize + ", " + bChunk.length + ", " +
                                        a_bOutBuffer[0] + ", " + a_bOutBuffer[1] + ", " + nOutSize[0] + "]");
                            } else {

                                String exMsg = "Update Firmware Error " + nCmd + "   is  " + a_bOutBuffer[1];
                                logger.error(logTag, exMsg);
                                throw new Exception(exMsg);

                            }
                        } else {

                            String exMsg = "Update Firmware Error " + nCmd + "   is  " + a_bOutBuffer[0];
                            logger.error(logTag, exMsg);
                            throw new Exception(exMsg);

                        }
                        // After the last chunk, a_nOffset equals nRead, which ends the loop.
                        a_nOffset += a_nChunkSize;

                    }

                    Arrays.fill(a_bOutBuffer, (byte) 0);
                    nCmd = 3;
                    // The finish call carries the final offset, a length of zero and a one-byte
                    // zero buffer.
                    updater.sendUpdateBlock(nCmd, nRead, a_nOffset, 0,
                            bFinish, a_bOutBuffer, nOutSize);

                    logger.debug(logTag, "Update: [" + nCmd + ", " + nRead + ", " + a_nOffset + ", " +
                            0 + ", " + bFinish[0] + ", [" + a_bOutBuffer[0] + ", " + a_bOutBuffer[1] + "], " + nOutSize[0] + "]");

                    // Success needs 3 in the low nibble of a_bOutBuffer[0] and 0 in
                    // a_bOutBuffer[1]. The method only ever returns 0; every failure is thrown.
                    if ((a_bOutBuffer[0] & 0x0f) == 0x03) {
                        if (a_bOutBuffer[1] == 0x00) {
                            return 0;
                        } else {
                            String exMsg = "Notify Upgrade error " + nCmd + " is " + (a_bOutBuffer[1] & 0x0f);
                            logger.error(logTag, exMsg);
                            throw new Exception(exMsg);
                        }
                    } else {
                        String exMsg = "Finish Notify Update Error " + nCmd + " is " + (a_bOutBuffer[0] & 0x0F);
                        logger.error(logTag, exMsg);
                        throw new Exception(exMsg);
                    }
                } else {
                    String exMsg = "Failed during the of upgrade error: " + a_bOutBuffer[1];
                    logger.error(logTag, exMsg);
                    throw new Exception(exMsg);
                }
            } else {
                String exMsg = "Failed during the of upgrade error:a_bOutBuffer[0] != 0x01 " + nCmd + "   is  " + a_bOutBuffer[0];
                logger.error(logTag, exMsg);
                throw new Exception(exMsg);
            }
        } else {

            throw new Exception("File Is Empty");

        }

    }

    /**
     * Maps a silentInstallKeepUserdataEx result to a package-manager code. 1 becomes 0, each
     * listed negative code gets its own value, and any other code stays at 12100; for example -5
     * becomes 12110 and -99 becomes 12100.
     */
    private int convertInstallReturn(int InternalCode) {
        int err = 12100;

        switch (InternalCode) {
            case 1:
                err = 0;
                break;
            case -1:
                err = 12109;
                break;
            case -5:
                err = 12110;
                break;
            case -2:
                err = 12112;
                break;
            case -3:
                err = 12113;
                break;
            case -19:
                err = 12114;
                break;
            case -20:
                err = 12115;
                break;
            case -23:
                err = 12116;
                break;
            case -26:
                err = 12117;
                break;
            case -101:
                err = 12119;
                break;
            case -106:
                err = 12120;
                break;
            case -4:
                err = 12121;
                break;
            case -21:
                err = 12122;
                break;
            case -22:
                err = 12123;
                break;
            case -24:
                err = 12124;
                break;
            case -103:
                err = 12125;
                break;
            case -104:
                err = 12126;
                break;
            case -105:
                err = 12127;
                break;
            case -108:
                err = 12128;
                break;
            case -109:
                err = 12129;
                break;
            case -6:
                err = 12130;
                break;
            case -7:
                err = 12131;
                break;
            case -8:
                err = 12132;
                break;
            case -9:
                err = 12133;
                break;
            case -10:
                err = 12134;
                break;
            case -11:
                err = 12135;
                break;
            case -12:
                err = 12136;
                break;
            case -13:
                err = 12137;
                break;
            case -14:
                err = 12138;
                break;
            case -15:
                err = 12139;
                break;
            case -110:
                err = 12154;
                break;
            case -102:
                err = 12144;
                break;
            case -107:
                err = 12145;
                break;
            case -111:
                err = 12146;
                break;
            case -113:
                err = 12147;
                break;
            case -16:
                err = 12140;
                break;
            case -18:
                err = 12142;
                break;
            case -17:
                err = 12141;
                break;
            case -25:
                err = 12143;
                break;
            case -114:
                err = 12108;
                break;
            case -112:
                err = 12111;
                break;
            case -100:
                err = 12118;
                break;
        }
        logger.debug("converter installReturn from {} to {} ", InternalCode, err);
        return err;

    }

    /**
     * Maps a silentUninstallEx result. 1 becomes 0, -1 to -5 become 12148 to 12152 in order, -6
     * becomes 12153, and anything else becomes 12100.
     */
    private int convertDeleteReturn(int InternalCode) {
        int err = 12100;

        switch (InternalCode) {
            case 1:
                err = 0;
                break;
            case -6:
                err = 12153;
                break;
            case -1:
                err = 12148;
                break;
            case -2:
                err = 12149;
                break;
            case -3:
                err = 12150;
                break;
            case -4:
                err = 12151;
                break;
            case -5:
                err = 12152;
                break;
        }

        logger.debug("converter deleteReturn from {} to {} ", InternalCode, err);
        return err;

    }

    /**
     * Takes the text before the first comma and strips the CN= prefix, so CN=Term A, O=X gives
     * Term A. A subject that does not start with CN= gives an empty string, never null.
     */
    private String getCommonName(X509Certificate certificate) {
        String temp = "";
        if (certificate.getSubjectDN().getName().startsWith("CN=")) {
            temp = certificate.getSubjectDN().getName().split(",")[0];
            temp = temp.replaceFirst("CN=", "");
        }
        return temp;
    }

    @Override
    public void UpdateFromFile(String packageFile, GEDI_FS_e_Storage storage) throws GediException {

        try {

            // The checks run in a fixed order: empty name gives 12103, unreadable file 12103,
            // wrong suffix 12101, then a missing bridge or context gives 3.
            if (packageFile == null || packageFile.trim().isEmpty()) {

                throw new GediException(12103, "[UpdateFromFile] Empty File Name" + packageFile);

            }

            if (!isReadableFile(packageFile)) {

                throw new GediException(12103, "[UpdateFromFile] File Not Exists " + packageFile);

            }

            if (!isUpdateFile(packageFile)) {

                throw new GediException(12101, "[UpdateFromFile] Invalid file extension: " + packageFile);

            }

            if (updater == null || context == null) {

                throw new GediException(3, "Context Error - Install Failed Update failed: " + packageFile);

            }

            if (packageFile.endsWith(".crt")) {
                // A .crt file is used only in factory mode. Otherwise PM_SIGN_ERROR is raised and
                // the file is never parsed.
                if (updater.isFactoryMode()) {
                    updateCertificate(packageFile);
                } else {
                    throw new GediException(GEDI_e_Ret.PM_SIGN_ERROR, "[UpdateFromFile] application signature is not factory.");
                }
            } else if (packageFile.endsWith(".zip")) {
                // A .zip system update is refused at under 10% charge on the GPOS760 and GPOS790,
                // as on the other lines. On pre-Lollipop devices the -1 level always fails this
                // test.
                if ((HexUtils2.isGpos760() || HexUtils2.isGpos790()) && getBatteryLevel() < 10) {
                    throw new GediException(GEDI_e_Ret.PM_ERROR, "[UpdateFromFile] low battery.");
                }
                updater.systemUpdate(packageFile);
            } else if (packageFile.endsWith(".ebin")) {
                // The 0 result is not checked. Transfer failures come back as plain Exceptions,
                // which the catch below wraps as 12100.
                updateFirmware(packageFile);
            } else if (packageFile.endsWith(".pub")) {
                if (updater.isFactoryMode()) {
                    updater.setPrivateAdbKey(packageFile);
                } else {
                    throw new GediException(GEDI_e_Ret.PM_SIGN_ERROR, "[UpdateFromFile] application signature is not factory.");
                }
            } else if (packageFile.endsWith(".apk")) {

                // On an old image only a boolean comes back, so a failure is reported with
                // the default 12103. Otherwise the converted code is thrown.
                boolean retVal = false;
                int InternalCode = 12103;
                if (updater.isImageOld()) {
                    retVal = updater.silentInstallKeepUserdata(packageFile);
                    logger.debug("silentInstallKeepUserdata Return: {} ", retVal);
                } else {
                    // The Ex call gets the trimmed path, and success is judged on the raw code 1
                    // before conversion turns it into 0.
                    InternalCode = updater.silentInstallKeepUserdataEx(packageFile.trim());
                    logger.debug("silentInstallKeepUserdataEx Return: {} ", InternalCode);
                    retVal = InternalCode == 1;
                    InternalCode = convertInstallReturn(InternalCode);
                }
                if (!retVal) {

                    throw new GediException(InternalCode, "[UpdateFromFile] Update failed: " + packageFile);
                } else {
                    return;
                }
            }

        } catch (GediException xx) {

            // A GediException passes through with its own code instead of being wrapped again as
            // 12100.
            throw xx;

        } catch (Exception x) {

            x.printStackTrace();
            // Any other failure, such as a certificate that cannot be parsed, becomes 12100 with
            // the original exception as its cause.
            throw new GediException(12100,
                    "[UpdateFromFile] Error.", x);

        }

    }

    @Override
    public void ApDelete(String applicationName) throws GediException {

        try {

            if (applicationName == null || applicationName.trim().isEmpty()) {
                throw new GediException(12101,
                        "[ApDelete] Application Name is empty " + applicationName);
            }

            boolean retVal = false;
            // On an old image only a boolean comes back, so a failed uninstall is reported as
            // 12100.
            int InternalCode = 12100;
            if (updater.isImageOld()) {
                retVal = updater.silentUninstall(applicationName);
            } else {
                InternalCode = updater.silentUninstallEx(applicationName);
                // The raw code is converted before the success test against 0. For example, raw -3
                // becomes 12150 and is thrown.
                InternalCode = convertDeleteReturn(InternalCode);
                retVal = InternalCode == 0;
            }

            if (!retVal) {
                throw new GediException(InternalCode,
                        "[ApDelete] Delete failed: " + applicationName);

            }

        } catch (GediException xx) {
            // This catch comes before the general one, so the GediException thrown above keeps its
            // code.
            xx.printStackTrace();
            throw xx;

        } catch (IllegalArgumentException ie) {

            // An IllegalArgumentException raised in the try is reported as code -5, with no
            // message.
            throw new GediException(-5);

        } catch (Exception x) {

            x.printStackTrace();
            throw new GediException(12100);

        }

    }

    @Override
    public void ApDefaultSet(String app) throws GediException {
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Only activities that handle MAIN with the HOME and DEFAULT categories are listed,
            // and MATCH_DEFAULT_ONLY keeps just those that accept the default category.
            List<ResolveInfo> lst = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            String name = null;
            if (lst != null && !lst.isEmpty()) {
                for (ResolveInfo info : lst) {
                    // The package name must match exactly. The first matching activity's class
                    // name is passed on as the launcher component.
                    if (info.activityInfo.packageName.equals(app)) {
                        name = info.activityInfo.name;
                        break;
                    }
                }
                if (name != null) {
                    updater.setDefaultLauncher(app, name);
                } else {
                    throw new GediException(12101, "Could not find package or there is no activity with HOME and DEFAULT category for package: " + app);
                }
            } else {
                throw new GediException(12101, "There is no package with category HOME and DEFAULT installed.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This catch also catches the 12101 GediExceptions above, so they reach the caller as
            // the cause of a 12100 exception.
            throw new GediException(12100, e);
        }
    }

    @Override
    public String GetNameCrt(GEDI_PM_e_TypeCrt type) throws GediException {

        String temp = "";
        // Certificate names can be read only in factory mode; otherwise PM_SIGN_ERROR is raised.
        if (updater.isFactoryMode()) {
            X509Certificate certificate;
            switch (type) {
                case GEDI_FACTORY:
                    try {
                        // If the bridge returns a null certificate, getCommonName fails inside
                        // this try, and the failure is reported as 12100.
                        certificate = getFactoryCertificate();
                        temp = getCommonName(certificate);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new GediException(12100, e);
                    }
                    break;
                case GEDI_ENHANCED:
                    try {
                        certificate = getEnhancedCertificate();
                        temp = getCommonName(certificate);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new GediException(12100, e);
                    }
                    break;
                case GEDI_CUSTOMER:
                    try {
                        certificate = getCustomerCertificate();
                        temp = getCommonName(certificate);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new GediException(12100, e);
                    }
                    break;
                default:
                    throw new GediException(GEDI_e_Ret.PM_ERROR, "[updateCrt] Invalid OU=");
            }
        } else {
            throw new GediException(GEDI_e_Ret.PM_SIGN_ERROR, "[GetNameCrt] application signature is not factory.");
        }
        // getCommonName returns an empty string when the subject has no leading CN=, so that case
        // ends here as PM_ERROR. A name of one space is rejected too.
        if (temp == null || temp.equals("") || temp.equals(" ")) {
            throw new GediException(GEDI_e_Ret.PM_ERROR, "[updateCrt] Certificate not found or has no name");
        }

        return temp;
    }

    /**
     * Each of the three key getters wraps any bridge failure as 12100 and returns whatever
     * certificate the bridge gives.
     */
    public X509Certificate getFactoryCertificate() throws GediException {

        try {
            return updater.getFactoryKey();
        } catch (Exception e) {
            throw new GediException(12100, e);
        }
    }

    public X509Certificate getEnhancedCertificate() throws GediException {

        try {
            return updater.getEnhancedKey();
        } catch (Exception e) {
            throw new GediException(12100, e);
        }
    }

    public X509Certificate getCustomerCertificate() throws GediException {

        try {
            return updater.getCustomerKey();
        } catch (Exception e) {
            throw new GediException(12100, e);
        }
    }
}
