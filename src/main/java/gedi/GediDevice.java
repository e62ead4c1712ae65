/*
 * Builds the full set of device components on one shared service core and exposes each through the
 * matching getter of the base device class. The constructor creates the core from the application
 * context, passes it to every component, and only after all of them exist calls initServices on
 * it. The key manager takes the keyboard and random generator, so those are constructed before it.
 * Each getter returns the instance built in the constructor and creates nothing.
 */
package gedi;

import android.content.Context;

import br.com.gertec.Logger;
import br.com.gertec.gedi.GEDI;
import br.com.gertec.gedi.GediNative;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.interfaces.IAUDIO;
import br.com.gertec.gedi.interfaces.IPM;
import br.com.gertec.gedi.interfaces.IPRNTR;
import br.com.gertec.gedi.interfaces.ISYS;

public class GediDevice extends GEDI {
	static {
		Logger.getLogger(GediDevice.class.getName());
	}
	private Context appContext;
	private GediService core;

	private SmartCardReader smart;
	private GediKeyboard kbd;
	private RandomGenerator2 crypt;
	private GediClock clock;
	private GediPrinter printer;
	private CardReader msr;

	private AbecsKeyManager kms;
	private DeviceInfoImpl info;
	private GediSupport sys;

	private PmImpl pm;
	private AudioImpl audio;

	private LedImpl led;

	private ContactlessCardImpl contactless;
	
	public GediDevice(Context context) {
		// Every component that takes a context gets the application context, not the one passed
		// in.
		appContext = context.getApplicationContext();
		GediNative.getInstance(this);

		core = new GediService(appContext);
		
		led = new LedImpl(core);

		kbd = new GediKeyboard();
		crypt = new RandomGenerator2(core);
		msr = new CardReader(core,appContext);

		smart = new SmartCardReader(core, appContext);
		
		contactless = new ContactlessCardImpl(core, appContext);
		// Needs kbd and crypt already built; moving this line above them would pass null for both.
		kms = new AbecsKeyManager(core, kbd, crypt);

		audio = new AudioImpl(core);
		printer = new GediPrinter(core);

		clock = new GediClock(core, appContext);
		
		pm = new PmImpl(core, appContext);
		
		info = new DeviceInfoImpl(core, appContext) ;
		
		sys = new GediSupport(core);
		
		// Runs last, once every component has been handed the core.
		core.initServices();
	}

	@Override
	public String VersionGet() {
		// Fixed version string returned as is, not read from the build.
		return "2.0.6-965ae20";
	}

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

	@Override
	public void EnterEng(String arg0) throws GediException {
	}

}
