/*
 * Answers device-information queries by delegating to a GediClient handle and to fixed tables
 * keyed on Build.MODEL. Control-number, firmware, tamper and image-version queries call the client
 * and turn its non-zero return codes or thrown exceptions into GediException. Module versions are
 * mostly hard-coded strings chosen by model; only PCI reads the same version buffer as
 * FirmwareVersionGet. Capability answers are mostly constant: the keyboard answer depends on the
 * model, and the cameras are counted through CameraManager using the stored Context.
 */
package gedi;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import br.com.gertec.Logger;
import br.com.gertec.gedi.InfoBase;
import br.com.gertec.gedi.enums.GEDI_INFO_e_ControlNumber;
import br.com.gertec.gedi.enums.GEDI_INFO_e_Module;
import br.com.gertec.gedi.enums.GEDI_INFO_e_ModuleEng;
import br.com.gertec.gedi.enums.GEDI_INFO_e_TerminalCapabilities;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

public class DeviceInfo extends InfoBase {

	private static final Logger logger = Logger.getLogger(DeviceInfo.class.getName());
	private GediClient device;
	private Context context;

	/**
	 * Package-private, and neither argument is checked, so a null client only shows up later as a
	 * NullPointerException inside a query.
	 */
	DeviceInfo(GediClient d, Context context) {
		this.context = context;
		this.device = d;
	}

	@Override
	public String ControlNumberGet(GEDI_INFO_e_ControlNumber controlNumber) throws GediException {
		// Only SN reaches the client. A null device, or a null controlNumber at the switch, throws
		// NullPointerException, and the first catch turns it into the "may not be initialized"
		// error rather than the generic wrapper.
		try {
			switch (controlNumber) {
				case SN:
					return this.device.getSerialNumber();

				case CHASSIS:
					throw new GediException(11);
				case SEAL:
					throw new GediException(11);
				default:
					throw new GediException(4);
			}
		} catch (NullPointerException ex) {
			throw new GediException(10500, "[ControlNumberGet] SDK may not be initialized.", ex);
		} catch (GediException ex) {
			// The codes thrown for CHASSIS, SEAL and other values reach the caller as they are.
			throw ex;
		} catch (Exception ex) {
			throw new GediException(10500, "[ControlNumberGet]", ex);
		}
	}

	@Override
	public void ControlNumberSet(GEDI_INFO_e_ControlNumber controlNumber, String value) throws GediException {
		// A null controlNumber or any non-Gedi exception from setSerialNumber is logged and
		// rethrown as INFO_ERROR, with the original exception as the cause.
		try {
			switch (controlNumber) {
				case SN:
					this.device.setSerialNumber(value);
					return;
				case CHASSIS:
				case SEAL:
					// NOT_SUPPORTED reaches the caller as it is, as the serial number's own codes do;
					// other values fall out of the switch and return without doing anything.
					throw new GediException(GEDI_e_Ret.NOT_SUPPORTED,
							"Control number not supported: " + controlNumber);
			}
		} catch (GediException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error("[ControlNumberSet]", ex);
			throw new GediException(GEDI_e_Ret.INFO_ERROR, "[ControlNumberSet] Error.", ex);
		}
	}

	@Override
	public String FirmwareVersionGet() throws GediException {
		try {
			// the second array receives the length of the version text
			int[] major = new int[1];
			// The length written into major[0] limits the substring and drops the unused tail of
			// the buffer. For example, a length of 6 keeps the first six characters. A length
			// above 50 makes substring throw, and that exception is wrapped below.
			byte[] infoBytes = new byte[50];
			int ret = this.device.getDevicesVersion(infoBytes, major);
			if (ret != 0) {
				throw new GediException(GEDI_e_Ret.INFO_ERROR, "getDevicesVersion() ret=" + ret);
			}

			String info = new String(infoBytes);
			return info.substring(0, major[0]);
		} catch (Exception ex) {
			throw new GediException(GEDI_e_Ret.INFO_ERROR, "[FirmwareVersionGet] Error.", ex);
		}
	}

	@Override
	public boolean TamperStatusGet() throws GediException {
		// Status stays true unless the first byte written by the client is exactly 1. An untouched
		// zero byte also reports true. The second byte and d are never read.
		boolean status = true;
		byte[] tint = new byte[0x02];
		int[] d = new int[0x01];
		logger.debug("[TamperStatusGet] Init.");
		// A non-zero return and any exception, including one from an unset client, both end as the
		// same code, with no message or cause.
		try {
			int ret = this.device.getTamper(tint, d);
			if (ret != 0) {
				throw new GediException(10500);
			}
		} catch (Exception ex) {
			throw new GediException(10500);
		}
		if (tint[0x00] == 0x01) {
			status = false;
		}

		logger.debug("[TamperStatusGet] End.");
		return status;
	}

	@Override
	public String ModuleVersionGet(GEDI_INFO_e_Module eModule) throws GediException {
		// A null eModule skips every branch and reaches the final throw with code 4.
		if (eModule != null) {
			System.out.println("valor do modelo: " + Build.MODEL);
			// The outer test admits two model names. The inner test picks the table, so a model
			// string containing both names uses the first table.
			if (Build.MODEL.contains("GPOS760") || Build.MODEL.contains("GPOS790")) {
				if (Build.MODEL.contains("GPOS760")) {
					// Only PCI queries the device, repeating FirmwareVersionGet's buffer read. Its
					// error message keeps that method's tag.
					switch (eModule) {
						case CL_MPP:
							return "V110";
						case CL_KERNEL:
							return "1.0.0";
						case EMV_L1:
							return "V1.0";
						case EMV_L2:
							return "V211";
						case HW:
							return "V1.00.00";
						case PCI:
							try {
								int[] major = new int[1];
								byte[] infoBytes = new byte[50];
								int ret = this.device.getDevicesVersion(infoBytes, major);
								if (ret != 0) {
									throw new GediException(GEDI_e_Ret.INFO_ERROR, "getDevicesVersion() ret=" + ret);
								}

								String info = new String(infoBytes);
								return info.substring(0, major[0]);
							} catch (Exception ex) {
								throw new GediException(GEDI_e_Ret.INFO_ERROR, "[FirmwareVersionGet] Error.", ex);
							}
						default:
							throw new GediException(10002,
									"[ModuleVersionGet] Module version not available: " + eModule);
					}
				} else {
					// Three of the contactless modules here share one value. Modules listed in
					// neither table hit default and throw 10002.
					switch (eModule) {
						case CL_AEP:
						case CL_DDP:
						case CL_VPW:
							return "210";
						case CL_MPP:
							return "120";
						case CL_KERNEL:
							return "1.0.0";
						case EMV_L1:
							return "1.0.0";
						case EMV_L2:
							return "V214";
						case HW:
							return "1.0.0";
						case PCI:
							try {
								int[] major = new int[1];
								byte[] infoBytes = new byte[50];
								int ret = this.device.getDevicesVersion(infoBytes, major);
								if (ret != 0) {
									throw new GediException(GEDI_e_Ret.INFO_ERROR, "getDevicesVersion() ret=" + ret);
								}

								String info = new String(infoBytes);
								return info.substring(0, major[0]);
							} catch (Exception ex) {
								throw new GediException(GEDI_e_Ret.INFO_ERROR, "[FirmwareVersionGet] Error.", ex);
							}
						default:
							throw new GediException(10002,
									"[ModuleVersionGet] Module version not available: " + eModule);
					}
				}
			} else {
				// Any other model rejects every module, even those listed above.
				throw new GediException(10002,
						"[ModuleVersionGet] Module version not available for " + Build.MODEL);
			}
		}

		throw new GediException(4,
				"[ModuleVersionGet] eModule is null.");

	}

	@Override
	public String ModuleVersionGetEng(GEDI_INFO_e_ModuleEng eModuleEng) throws GediException {
		if (eModuleEng != null) {
			String model = Build.MODEL;

			// This is an exact match, unlike the contains checks above. For the matched model, any
			// module other than the two listed breaks out of the switch and reaches the throw
			// after the if.
			if (model.equals("T1")) {
				switch (eModuleEng) {
					case CL_KO:
						return "TPOS-3-PCD-SW V2.0";
					case CLVWM_MP:
						return "TPOS-3-PCD-HW P2";
					default:
						break;
				}
			} else {
				throw new GediException(10002,
						"[ModuleVersionGet] Module version not available for " + model);
			}

			throw new GediException(10002,
					"[ModuleVersionGetEng] Module version not available: " + eModuleEng);
		}

		throw new GediException(4,
				"[ModuleVersionGet] eModule is null.");
	}

	@Override
	public int ImgVersionNumberGet() throws GediException {
		// The exception is printed and swallowed, so the throw below reports INFO_ERROR without a
		// cause.
		try {
			return this.device.getImgVersionNumber();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		throw new GediException(GEDI_e_Ret.INFO_ERROR, "[ImgVersionNumberGet] Error.");
	}

	@Override
	public boolean TerminalCapabilitiesGet(GEDI_INFO_e_TerminalCapabilities hardware) throws GediException {
		if (hardware != null) {
			// Only the cases that break return hasSupport. The camera cases return directly and
			// default throws.
			boolean hasSupport = false;
			switch (hardware) {
				case PRINTER:
					hasSupport = true;
					break;
				case FLASH:
					hasSupport = true;
					break;
				case PHYSICAL_KEYBOARD:
					hasSupport = Build.MODEL.equals("GPOS760");
					break;
				case BARCODE_READER:
					hasSupport = true;
					break;
				case MAGNETIC_STRIPE_CARD_READER:
					hasSupport = true;
					break;
				case SIM_CARD_READER:
					hasSupport = true;
					break;
				case NFC_READER:
					hasSupport = true;
					break;
				case BACK_CAMERA:
					// CameraManager needs API 21, so older builds report false without querying.
					// The back camera counts as present with at least one camera id and the front
					// camera with at least two. The facing of each id is not read.
					if (Build.VERSION.SDK_INT >= 21) {
						// This dereferences the stored context, so a null Context throws
						// NullPointerException here, and that exception is not wrapped.
						CameraManager manager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
						try {
							return manager.getCameraIdList().length >= 1;
						} catch (CameraAccessException ex) {
							throw new GediException(GEDI_e_Ret.INFO_ERROR, "[TerminalCapabilitiesGet] BACK_CAMERA");
						}
					} else {
						return false;
					}
				case FRONTAL_CAMERA:
					if (Build.VERSION.SDK_INT >= 21) {
						CameraManager manager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
						try {
							return manager.getCameraIdList().length >= 2;
						} catch (CameraAccessException ex) {
							throw new GediException(GEDI_e_Ret.INFO_ERROR, "[TerminalCapabilitiesGet] FRONTAL_CAMERA");
						}
					} else {
						return false;
					}
				default:
					throw new GediException(GEDI_e_Ret.INVALID_PARAMETER,
							"[TerminalCapabilitiesGet] The hardware parameter is invalid");
			}
			return hasSupport;
		}

		// Only a null argument reaches this line, because every non-null value returns or throws
		// inside the switch.
		throw new GediException(GEDI_e_Ret.NULL_PARAMETER,
				"[TerminalCapabilitiesGet] The hardware parameter cannot be null");
	}
}
