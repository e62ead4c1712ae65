/*
 * Builds one instance of every terminal module over a shared bridge session and hands each out
 * through a getter that first checks an allow list of method names. The constructor creates the
 * modules in an order where the PIN pad module receives the already built keyboard and crypto
 * modules. It then starts smart card polling and starts the magnetic reader only when the session
 * reports an old image. The allow list comes from a content provider call, is cached as a raw
 * string once loaded, and is parsed again on each check. An IllegalArgumentException from the
 * provider leaves the list empty and permits every method, while any other exception denies the
 * call.
 */
package gedi;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import br.com.gertec.Logger;
import br.com.gertec.gedi.GEDI;
import br.com.gertec.gedi.GediNative;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.interfaces.IAUDIO;
import br.com.gertec.gedi.interfaces.IPM;
import br.com.gertec.gedi.interfaces.IPRNTR;
import br.com.gertec.gedi.interfaces.ISYS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GediApp extends GEDI {
    /**
     * Holds the fully qualified class name, assigned in the static block at the end of the class.
     */
    private static final String TAG;
    private String allowedMethodsRaw = null;
    /**
     * Set once the provider call has returned or thrown IllegalArgumentException; other exceptions
     * leave it false, so the next check retries the call.
     */
    private boolean allowedLoaded = false;
    private List<String> allowedMethods = new ArrayList<String>();
    private Context appContext;
    private GediNative nativeGedi;
    private GediBridge session;
    private SmartCardImpl smartCard;
    private ContactlessCardReader2 contactless;
    private MagneticCardReader msr;
    private CryptoModule crypto;
    private KeyboardModule keyboard;
    private KmsPinPadImpl kms;
    private GediInfoProvider info;
    private GediDelegate sys;
    private ClockModule clock;
    private GediUpdateManager pm;
    private GediPrinterImpl printer;
    private AudioImpl2 audio;
    private LedController led;

    public GediApp(final Context appContext) {
        // Modules keep the application context so they hold no reference to the caller's
        // shorter-lived context.
        this.appContext = appContext.getApplicationContext();
        // May be null, in which case VersionGet returns null.
        this.nativeGedi = GediNative.getInstance(this);
        if (this.nativeGedi != null) {
            this.nativeGedi.setPrivateDir(appContext.getFilesDir().getAbsolutePath() + "/");
        }
        (this.session = new GediBridge(this.appContext)).init();
        this.smartCard = new SmartCardImpl(this.session, this.appContext);
        this.contactless = new ContactlessCardReader2(this.session, this.appContext);
        this.msr = new MagneticCardReader(this.session, this.appContext);
        this.crypto = new CryptoModule(this.session);
        this.keyboard = new KeyboardModule(this.session);
        this.kms = new KmsPinPadImpl(this.session, this.keyboard, this.crypto, this.appContext);
        this.info = new GediInfoProvider(this.session, this.appContext);
        this.sys = new GediDelegate(this.session);
        this.clock = new ClockModule(this.session, this.appContext);
        this.pm = new GediUpdateManager(this.session, this.appContext);
        this.printer = new GediPrinterImpl(this.session, this.appContext);
        this.audio = new AudioImpl2(this.session);
        this.led = new LedController(this.session);
        this.smartCard.startPolling();
        if (this.session.isImageOld()) {
            this.msr.startReader();
        }
        try {
            // A failure here is only printed; each later permission check calls loadAllowedMethods
            // again.
            this.loadAllowedMethods();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Queries the service provider once for the list of methods this app may call.
    private List<String> loadAllowedMethods() throws Exception {
        Log.i("Gedi", "[ListMethodsAllowedGedi]");
        if (!this.allowedLoaded) {
            try {
                Log.i(GediApp.TAG, "ListMethodsAllowedGedi");
                final Uri uri = Uri.parse("content://" + "br.com.gertec.service.listmethodsallowedprovider");
                // The list is the "return" string of the Bundle that the provider call returns.
                this.allowedMethodsRaw = this.appContext.getContentResolver().call(uri, "ListMethodsAllowedGedi", "", null).getString("return");
            }
            catch (IllegalArgumentException e) {
                Log.e(GediApp.TAG, e.getMessage());
            }
            this.allowedLoaded = true;
            Log.i(GediApp.TAG, "[ListMethodsAllowedGedi] loaded");
        }
        if (this.allowedMethodsRaw != null) {
            // Drops the first and last characters, removes double quotes, uppercases and splits on
            // commas, so ["VersionGet","ICL"] becomes VERSIONGET and ICL; spaces after commas stay
            // in the names.
            this.allowedMethods = Arrays.asList(this.allowedMethodsRaw.substring(1, this.allowedMethodsRaw.length() - 1).replaceAll("\"", "").toUpperCase().split(","));
        }
        return this.allowedMethods;
    }

    // An empty list or "ALLOWALL" permits every method.
    private boolean isMethodDenied(final String method) {
        // The size logged is from before this call loads or re-parses the list.
        Log.i("Gedi", "CheckMethodPermission size: " + this.allowedMethods.size());
        try {
            if (this.loadAllowedMethods().isEmpty()) {
                return false;
            }
            if (this.allowedMethods.contains("ALLOWALL")) {
                return false;
            }
            // Both sides are uppercased, so names match regardless of case.
            if (this.allowedMethods.contains(method.toUpperCase())) {
                return false;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
        return true;
    }

    @Override
    public String VersionGet() {
        if (this.isMethodDenied("VersionGet")) {
            Log.e("Gedi", "[VersionGet] App not permitted to use this method");
            return null;
        }
        if (this.nativeGedi == null) {
            return null;
        }
        final int[] l1Version = new int[1];
        final int[] l2Version = new int[1];
        final int[] l3Version = new int[1];
        final int[] patchVersion = new int[1];
        this.nativeGedi.VersionGet(l1Version, l2Version, l3Version, patchVersion);
        return String.format("%d.%d.%d.%d", l1Version[0], l2Version[0], l3Version[0], Math.abs(patchVersion[0]));
    }

    @Override
    public void EnterEng(final String engCd) throws GediException {
    }

    /**
     * Each getter below returns its module, or null when its key (here IINFO) is not allowed, so
     * callers must check for null.
     */
    @Override
    public br.com.gertec.gedi.InfoBase getINFO() {
        if (this.isMethodDenied("IINFO")) {
            Log.e("Gedi", "[IINFO] App not permitted to use this method");
            return null;
        }
        return this.info;
    }

    @Override
    public br.com.gertec.gedi.CryptBase getCRYPT() {
        if (this.isMethodDenied("ICRYPT")) {
            Log.e("Gedi", "[ICRYPT] App not permitted to use this method");
            return null;
        }
        return this.crypto;
    }

    @Override
    public br.com.gertec.gedi.KbdBase getKBD() {
        if (this.isMethodDenied("IKBD")) {
            Log.e("Gedi", "[IKBD] App not permitted to use this method");
            return null;
        }
        return this.keyboard;
    }

    @Override
    public br.com.gertec.gedi.KmsBase getKMS() {
        if (this.isMethodDenied("IKMS")) {
            Log.e("Gedi", "[IKMS] App not permitted to use this method");
            return null;
        }
        return this.kms;
    }

    @Override
    public br.com.gertec.gedi.SmartBase getSMART() {
        if (this.isMethodDenied("ISMART")) {
            Log.e("Gedi", "[ISMART] App not permitted to use this method");
            return null;
        }
        return this.smartCard;
    }

    @Override
    public br.com.gertec.gedi.MsrBase getMSR() {
        if (this.isMethodDenied("IMSR")) {
            Log.e("Gedi", "[IMSR] App not permitted to use this method");
            return null;
        }
        return this.msr;
    }

    @Override
    public br.com.gertec.gedi.ClBase getCL() {
        if (this.isMethodDenied("ICL")) {
            Log.e("Gedi", "[ICL] App not permitted to use this method");
            return null;
        }
        return this.contactless;
    }

    @Override
    public br.com.gertec.gedi.ClockBase getCLOCK() {
        if (this.isMethodDenied("ICLOCK")) {
            Log.e("Gedi", "[ICLOCK] App not permitted to use this method");
            return null;
        }
        return this.clock;
    }

    @Override
    public IPM getPM() {
        if (this.isMethodDenied("IPM")) {
            Log.e("Gedi", "[IPM] App not permitted to use this method");
            return null;
        }
        return this.pm;
    }

    @Override
    public IPRNTR getPRNTR() {
        if (this.isMethodDenied("IPRNTR")) {
            Log.e("Gedi", "[IPRNTR] App not permitted to use this method");
            return null;
        }
        return this.printer;
    }

    @Override
    public IAUDIO getAUDIO() {
        if (this.isMethodDenied("IAUDIO")) {
            Log.e("Gedi", "[IAUDIO] App not permitted to use this method");
            return null;
        }
        return this.audio;
    }

    @Override
    public br.com.gertec.gedi.LedBase getLED() {
        if (this.isMethodDenied("ILED")) {
            Log.e("Gedi", "[ILED] App not permitted to use this method");
            return null;
        }
        return this.led;
    }

    @Override
    public ISYS getSYS() {
        if (this.isMethodDenied("ISYS")) {
            Log.e("Gedi", "[ISYS] App not permitted to use this method");
            return null;
        }
        return this.sys;
    }

    static {
        Logger.getLogger(GediApp.class.getName());
        // Assigned here, after the logger lookup, since TAG is a static final field with no
        // initializer.
        TAG = GediApp.class.getName();
    }
}
