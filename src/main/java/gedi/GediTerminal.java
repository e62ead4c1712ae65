/*
 * Builds every GEDI module once, in the constructor, around one shared GediClient made from the
 * application context, and each getter returns that same instance on every call. KmsPinPad takes
 * the keyboard and random-generator modules as well as the client, so those two are built before
 * it. The system interface is an empty anonymous ISYS. VersionGet returns a fixed string, and
 * EnterEng accepts any code and does nothing.
 */
package gedi;

import android.content.Context;

import br.com.gertec.Logger;
import br.com.gertec.gedi.GEDI;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.interfaces.IAUDIO;
import br.com.gertec.gedi.interfaces.IPM;
import br.com.gertec.gedi.interfaces.IPRNTR;
import br.com.gertec.gedi.interfaces.ISYS;

/**
 * The GEDI facade of the line that reaches the terminal through GediClient (the DAL services of
 * ServiceLocator): builds GediClient and hands out one module per interface.
 */
public class GediTerminal extends GEDI {
	static {
		// The returned logger is not kept; the call only runs once, when the class is loaded.
		Logger.getLogger(GediTerminal.class.getName());
	}
	private final GediClient client;

	private final ContactlessCardReader contactless;
	private final KmsPinPad kms;
	private final TposSmartCard smart;
	private final MsrReader2 msr;
	private final BeeperService audio;
	private final LedController2 led;
	private final DeviceInfo info;
	private final ClockImpl clock;
	private final PackageUpdater pm;
	private final BufferedPrinter printer;
	private final KeyboardModule kbd;
	private final RandomGenerator crypt;
	// The modules of this line offer no system call, as ISYS declares none.
	private final ISYS sys = new ISYS() {
	};

	public GediTerminal(Context context) {
		// Every module gets the application context, which lives as long as the process, rather
		// than the context passed in.
		Context appContext = context.getApplicationContext();
		client = new GediClient(appContext);

		contactless = new ContactlessCardReader(client, appContext);
		smart = new TposSmartCard(client, appContext);
		msr = new MsrReader2(client, appContext);
		// The keyboard and random generator must exist before KmsPinPad, which takes both as
		// arguments.
		kbd = new KeyboardModule(null);
		crypt = new RandomGenerator(client);
		kms = new KmsPinPad(client, kbd, crypt);
		audio = new BeeperService(client);
		led = new LedController2(client);
		info = new DeviceInfo(client, appContext);
		clock = new ClockImpl(client, appContext);
		pm = new PackageUpdater(client, appContext);
		printer = new BufferedPrinter(client);
	}

	@Override
	public String VersionGet() {
		// Fixed string, the same on any terminal.
		return "V1.4.3";
	}

	/**
	 * Ignores the code and never throws.
	 */
	@Override
	public void EnterEng(String engCode) throws GediException {
	}

	/**
	 * This getter, like the others below, hands out the instance built in the constructor, so
	 * repeated calls share its state.
	 */
	@Override
	public br.com.gertec.gedi.IINFO getINFO() {
		return info;
	}

	@Override
	public br.com.gertec.gedi.ICRYPT getCRYPT() {
		return crypt;
	}

	@Override
	public br.com.gertec.gedi.IKBD getKBD() {
		return kbd;
	}

	@Override
	public br.com.gertec.gedi.IKMS getKMS() {
		return kms;
	}

	@Override
	public br.com.gertec.gedi.ISMART getSMART() {
		return smart;
	}

	@Override
	public br.com.gertec.gedi.IMSR getMSR() {
		return msr;
	}

	@Override
	public br.com.gertec.gedi.ICL getCL() {
		return contactless;
	}

	@Override
	public br.com.gertec.gedi.ICLOCK getCLOCK() {
		return clock;
	}

	@Override
	public IPM getPM() {
		return pm;
	}

	@Override
	public IPRNTR getPRNTR() {
		return printer;
	}

	@Override
	public IAUDIO getAUDIO() {
		return audio;
	}

	@Override
	public br.com.gertec.gedi.ILED getLED() {
		return led;
	}

	@Override
	public ISYS getSYS() {
		return sys;
	}
}
