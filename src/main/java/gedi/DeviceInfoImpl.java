package gedi;

import android.content.Context;
import android.os.Build;

import br.com.gertec.Logger;
import br.com.gertec.gedi.enums.GEDI_INFO_e_ControlNumber;
import br.com.gertec.gedi.enums.GEDI_INFO_e_Module;
import br.com.gertec.gedi.enums.GEDI_INFO_e_ModuleEng;
import br.com.gertec.gedi.enums.GEDI_INFO_e_TerminalCapabilities;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

import java.util.Arrays;

/**
 * Basic information about the equipment
 */
public class DeviceInfoImpl extends br.com.gertec.gedi.InfoBase {
	
	static {
		Logger.getLogger(DeviceInfoImpl.class.getName());
	}

	private GediService device;
	
	//======= Construtores	
	DeviceInfoImpl(GediService aDevice, Context context) {
		this.device = aDevice;
	}
	
	
	//======= Descritores de controle	
	/**
	 * Retrieve device control information.
	 * Only the serial number is available.
	 * @param eControlNumber Type of information required
	 * @return Requested value
	 * @throws GediException
	 */ 
	@Override
	public String ControlNumberGet(GEDI_INFO_e_ControlNumber eControlNumber) throws GediException {
		try {
			switch(eControlNumber) {
				case SN:
					return this.device.getSerialNumber();
					
				case CHASSIS: // FALLTHROUGH
				case SEAL:
					throw new GediException(11);
					
				default:
					throw new GediException(4);
					
			}
		} catch(NullPointerException e) { //NOSONAR
			throw new GediException(10500, "[ControlNumberGet] SDK may not be initialized.", e);
			
		} catch(GediException e) {
			// Rethrown as is, so the codes 11 and 4 above are not replaced by 10500.
			throw e;
			
		} catch(Exception e) {
			throw new GediException(10500, "[ControlNumberGet]", e);
		}
	}

	/**
	 * Stores a control number; only the serial number can be written.
	 */
	@Override
	public void setControlNumber(GEDI_INFO_e_ControlNumber eControlNumber, String controlNumber) throws GediException {
		try {
			switch(eControlNumber) {
				case SN:
					// Writing the serial number is allowed only when isBatteryLow() returns true,
					// that is when BatteryService.checkLevel(4) finds the app at the factory level;
					// otherwise the call fails.
					if(!this.device.isBatteryLow()) {
						throw new GediException(GEDI_e_Ret.INFO_ERROR, "[ControlNumberSet] application signature is not factory.");
					}
					
					this.device.setSerialNumber(controlNumber);
					break;
					
				case CHASSIS: // FALLTHROUGH
				case SEAL:
					throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "Control number not supported: " + eControlNumber);

				default:
					// Any other control number is silently ignored rather than rejected.
					break;
			}
		} catch(GediException e) {
			// Rethrown as is, so the specific error codes above are not replaced by the generic
			// INFO_ERROR below.
			throw e;
			
		} catch(Exception e) {
			throw new GediException(GEDI_e_Ret.INFO_ERROR, "[ControlNumberSet] Error.", e);
		}
	}
	
	/**
	 * Reads the firmware version from the device.
	 * @return Version information
	 * @throws GediException
	 */ 
	@Override
	public String FirmwareVersionGet() throws GediException {
		try {
			int[] out = new int[1];
			byte[] version = new byte[50];
			int ret = this.device.getFirmwareVersion(version, out);
			if (ret != 0) {
				throw new GediException(GEDI_e_Ret.INFO_ERROR, "getDevicesVersion() ret=" + ret);
			} else {
				String s = new String(version, 0, version.length);
				// Only the first out[0] bytes are kept; a length above 50 or below 0 throws here
				// and is reported as INFO_ERROR by the catch below.
				s = s.substring(0, out[0]);
				return s;
			}
		} catch (Exception e) {
			throw new GediException(GEDI_e_Ret.INFO_ERROR, "[FirmwareVersionGet] Error.", e);
		}
	}
	
	/**
	 * Check if the terminal housing has been tampered with
	 * @return true if the shielding has been forcibly opened and false otherwise.
	 * @throws GediException
	 */ 
	@Override
	public boolean getTamperStatus() throws GediException {
		byte[] sealStatus = new byte[2];
		byte[] sensorStatus = new byte[4];
		int[] tamperDetected = new int[1];
		
		int serialTamperResponse;
		
		try {
			serialTamperResponse = this.device.getTamperStatus(sealStatus, tamperDetected, sensorStatus);
		} catch(Exception e) {
			throw new GediException(10500);
		}
		
		// A nonzero return code or any nonzero sensor byte is reported as an error instead of a
		// true or false tamper result.
		if (serialTamperResponse != 0 || bytesToInt(sensorStatus) != 0) {
			throw new GediException(10500, "Tamper: "+Arrays.toString(sensorStatus));
		}
		// Only the low four bits of the second seal byte decide the result; the high bits and the
		// first byte are ignored.
		return (sealStatus[1] & 0x0F) != 0;
	}
	
	/**
	 * Folds the bytes into one int; an empty array gives 0.
	 */
	public int bytesToInt(byte[] bytes){
		int value= 0;
		for (byte b : bytes) {
			// Bytes are read big-endian and unsigned, so {0, 0, 1, 2} gives 258; four bytes fill
			// the int exactly, and a first byte of 0x80 or more gives a negative value.
			value = (value << 8) + (b & 0xFF);
		}
		return value;
	}
	
	/**
	 * Returns the version of the given module.
	 * @return Version data
	 * @throws GediException
	 */ 
	@Override
	public String ModuleVersionGet(GEDI_INFO_e_Module eModule) throws GediException {
		String ret = null;
		if(eModule != null) {

			//Versions are only available on these models
			String modelo = Build.MODEL;
			// Only GPOS720, or any model name containing FPOS, reports module versions; every
			// other model throws 10002.
			if(modelo.equals("GPOS720") || modelo.contains("FPOS")) {
				switch (eModule) {
					case PCI:
						// Only the PCI version is read from the device; the other modules return
						// fixed strings.
						ret = this.FirmwareVersionGet();
						break;
					case EMV_L1: 
						ret = "V4.3_1.0";
						break;
					case HW:
						ret = "F20_10_00_00";
						break;
					case CL_KERNEL:
						ret = "V2.6_1.0";
						break;
					case CL_AEP:
						ret = "V4.0.2_1.0.0";
						break;
					case CL_MPP:
						ret = "V3.1.4_1.1.3";
						break;
					case CL_VPW:
						ret = "V2.2b_1.0.0";
						break;
					case EMV_L2:
						ret = "V4.3k_2.0.1";
						break;
					case CL_DDP:
						ret = "V1.0_1.0.1";
						break;
					default:
						throw new GediException(10002, "[ModuleVersionGet] Module version not available: " + eModule);
				}
			} else {
				throw new GediException(10002, "[ModuleVersionGet] Module version not available for " + modelo);
			}
	
		} else {
			throw new GediException(4, "[ModuleVersionGet] eModule is null.");
		}
		
		return ret;
	}
	
	// Version of the given GEDI_INFO_e_ModuleEng module
	@Override
	public String getModuleVersionEng(GEDI_INFO_e_ModuleEng eModuleEng) throws GediException {
		String ret = null;
		if(eModuleEng != null) {

			//Versions are only available on these models
			String modelo = Build.MODEL;
			// Uses the same model check as ModuleVersionGet, and only two engineering modules have
			// a value.
			if(modelo.equals("GPOS720") || modelo.contains("FPOS")) {
				switch (eModuleEng) {
					case CLVWM_MP:
						ret = "FPOS-3-PCD-HW P2";
						break;
					case CL_KO: 
						ret = "FPOS-3-PCD-SW V2.0";
						break;
					default:
						throw new GediException(10002, "[ModuleVersionGetEng] Module version not available: " + eModuleEng);
				}
			} else {
				throw new GediException(10002, "[ModuleVersionGet] Module version not available for " + modelo);
			}
	
		} else {
			throw new GediException(4, "[ModuleVersionGet] eModule is null.");
		}
		
		return ret;
	}
	
	/** 
	 * Access to the descriptive information about the resources available in the terminal
	 * @param eTerminalCapabilities dispositivo
	 * @return true if found and false if not
	 * @throws GediException
	 */
	@Override
	public boolean TerminalCapabilitiesGet(GEDI_INFO_e_TerminalCapabilities eTerminalCapabilities) throws GediException {
		ControlRequest request;
		// A null capability throws a NullPointerException here, before the try, so it is not
		// wrapped in a GediException.
		switch(eTerminalCapabilities) {
			case MAGNETIC_STRIPE_CARD_READER:
				request = ControlRequest.MAGNETIC_STRIPE_CARD_READER;
				break;
				
			case PHYSICAL_KEYBOARD:
				request = ControlRequest.PHYSICAL_KEYBOARD;
				break;
			
			case SIM_CARD_READER:
				request = ControlRequest.SIM_CARD_READER;
				break;
			
			case FRONTAL_CAMERA:
				request = ControlRequest.FRONTAL_CAMERA;
				break;
			
			case BARCODE_READER:
				request = ControlRequest.BARCODE_READER;
				break;
			
			case BACK_CAMERA:
				request = ControlRequest.BACK_CAMERA;
				break;
			
			case NFC_READER:
				request = ControlRequest.NFC_READER;
				break;
			
			case FLASH:
				request = ControlRequest.FLASH;
				break;
			
			case PRINTER:
				request = ControlRequest.PRINTER;
				break;
			
			default:
				// Capabilities without a matching ControlRequest are reported as unavailable, not
				// as false.
				throw new GediException(10002, "[TerminalCapabilitiesGet] Interface not available: " + eTerminalCapabilities);
		}
		
		try {
			return this.device.hasFeature(request);
		} catch(Exception e) {
			// Any failure of the device query loses its cause and becomes a bare 10500.
			throw new GediException(10500);
		}
	}
}
