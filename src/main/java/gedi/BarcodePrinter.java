/*
 * Drives a device printer service for bitmaps, colour images, barcodes, paper and sensor queries,
 * and gray level. Each method, once its own argument checks pass, looks up the service manager
 * from DeviceHolder on every call and wraps its printer binder as IPrinterService. It returns
 * -536674303 when there is no manager and -536674300 when no service is obtained; otherwise it
 * passes on the service's integer result. The static initialized flag is shared state: initialize
 * sets it after successful status and paper checks, finish clears it, and getPrinterState reports
 * state 6 until initialize has succeeded. Instances come from the synchronized getInstance
 * singleton.
 */
package gedi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

public class BarcodePrinter implements PrintService {
	/**
	 * Lazily created singleton, guarded by the class lock in getInstance.
	 */
	private static BarcodePrinter instance;

	private BarcodePrinter() {

	}

	/**
	 * Shared by all callers: 1 after a successful initialize, and 0 before any initialize or after
	 * finish.
	 */
	public static int initialized = 0;

	/**
	 * The context argument is not used; the first call creates the instance and every later call
	 * returns that same one.
	 */
	static protected BarcodePrinter getInstance(Context context) {
		synchronized (BarcodePrinter.class) {
			if (instance == null) {
				instance = new BarcodePrinter();
			}
			return instance;
		}
	}


	@Override
	public int initialize() throws RemoteException {
		int ret = -1;
		ServiceManager manager = DeviceHolder.getServiceManager();
		if (manager == null) {
			return -536674303;
		}
		IPrinterService service = IPrinterService.Stub.asInterface(manager.getPrinterBinder());
		if (null == service) {
			return -536674300;
		}

		// Status is checked first, and only a zero status leads to a paper query. Only a zero
		// paper result marks the printer initialized, so ret holds the code of whichever call
		// failed first.
		if ((ret = service.getStatus()) == 0) {
			if ((ret = service.queryPaper()) == 0) {
				initialized = 1;
			}
		}
		return ret;
	}

	@Override
	public int finish() throws RemoteException {
		int ret = -1;
		ServiceManager manager = DeviceHolder.getServiceManager();
		if (manager == null) {
			return -536674303;
		}
		IPrinterService service = IPrinterService.Stub.asInterface(manager.getPrinterBinder());
		if (null == service) {
			return -536674300;
		}
		// The cut result is what gets returned, and the getVersion result is ignored. The flag is
		// cleared even if cutting fails.
		ret = service.cutPaper();
		service.getVersion();
		initialized = 0;
		return ret;
	}

	@Override
	public int printBitmap(Bitmap bitmap, int width, int height, Alignment bmpAlign, int offset) throws RemoteException {
		int ret = -1;
		ServiceManager manager = DeviceHolder.getServiceManager();
		if (manager == null) {
			return -536674303;
		}
		IPrinterService service = IPrinterService.Stub.asInterface(manager.getPrinterBinder());
		if (null == service) {
			return -536674300;
		}
		// Maps alignment to service codes LEFT 1, CENTER 2 and RIGHT 4; null or any other value
		// keeps 1.
		int para = 1;
		if (bmpAlign == Alignment.LEFT) {
			para = 1;
		} else if (bmpAlign == Alignment.CENTER) {
			para = 2;
		} else if (bmpAlign == Alignment.RIGHT) {
			para = 4;
		}
		// Alignment and then position must each return 0 before scaling starts; a failure returns
		// that call's code without printing.
		if ((ret = service.setAlignment(para)) == 0) {
			if ((ret = service.setPosition(offset, 0)) == 0) {
				int w = bitmap.getWidth(), h = bitmap.getHeight();
				Matrix matrix = new Matrix();
				// The scale factors stretch the source to exactly width by height. For example, a
				// 200x100 bitmap with width 384 and height 50 gives factors 1.92 and 0.5 and a
				// 384x50 result. The final true argument enables filtering.
				float scaleWidht = ((float) width / w), scaleHeight = ((float) height / h);
				matrix.postScale(scaleWidht, scaleHeight);
				Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
				ret = service.printBitmap(resizeBmp);
			}
		}
		return ret;
	}

	@Override
	public int printColorBitmap(Bitmap bitmap, int width, int height, Alignment imageAlignment, int offset) throws RemoteException {
		int ret = -1;
		ServiceManager manager = DeviceHolder.getServiceManager();
		if (manager == null) {
			return -536674303;
		}
		IPrinterService service = IPrinterService.Stub.asInterface(manager.getPrinterBinder());
		if (null == service) {
			return -536674300;
		}
		int para = 1;
		if (imageAlignment == Alignment.LEFT) {
			para = 1;
		} else if (imageAlignment == Alignment.CENTER) {
			para = 2;
		} else if (imageAlignment == Alignment.RIGHT) {
			para = 4;
		}
		if ((ret = service.setAlignment(para)) == 0) {
			if ((ret = service.setPosition(offset, 0)) == 0) {
				int w = bitmap.getWidth(), h = bitmap.getHeight();
				Matrix matrix = new Matrix();
				float scaleWidht = ((float) width / w), scaleHeight = ((float) height / h);
				matrix.postScale(scaleWidht, scaleHeight);
				Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
				// Same path as printBitmap, except the scaled image goes to printImage with an
				// isColor flag of 1 in the bundle.
				Bundle bundle = new Bundle();
				bundle.putInt("isColor",1);
				ret = service.printImage(resizeBmp,bundle);
			}
		}
		return ret;
	}

	@Override
	public int printBarcode(String data, BarcodeFormat format, int width, int height, Alignment imageAlignment, int offset) throws RemoteException
	{
		// Height is checked first and returns 1, before the data check and before any service
		// lookup; width is not checked here.
		if (height <= 0) {
			return 1;
		}
		if (TextUtils.isEmpty(data)) {
			return -536805375;
		}
		int ret = -1;
		ServiceManager manager = DeviceHolder.getServiceManager();
		if (manager == null) {
			return -536674303;
		}
		IPrinterService service = IPrinterService.Stub.asInterface(manager.getPrinterBinder());
		if (null == service) {
			return -536674300;
		}
		int para = 1;
		if (imageAlignment == Alignment.LEFT) {
			para = 1;
		} else if (imageAlignment == Alignment.CENTER) {
			para = 2;
		} else if (imageAlignment == Alignment.RIGHT) {
			para = 4;
		}
		// The setAlignment result is not checked, so only a setPosition failure stops printing.
		service.setAlignment(para);
		// The bytes use the platform default charset.
		byte[] bytes = data.getBytes();
		if ((ret = service.setPosition(offset, 0)) == 0) {
			Bundle bundle = new Bundle();
			Log.e("barCodeType","mode = "+format);
			// Width and height travel in the bundle together with the mode, and the service
			// receives the raw bytes of data.
			bundle.putInt("width", width);
			bundle.putInt("height", height);
			// Mode codes are QR_CODE 0, CODE_128 1, PDF_417 2, AZTEC 3, CODABAR 4, CODE_39 5,
			// CODE_93 6 and DATA_MATRIX 7. EAN_8 through UPC_EAN_EXTENSION take 8 to 16 in enum
			// order. A null format falls to the final branch and prints as mode 0.
			if (format == BarcodeFormat.CODE_39) {
				// 39
				bundle.putInt("mode", 5);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.CODE_93) {
				Log.e("barCodeType","CODE="+BarcodeFormat.CODE_93);
				//93
				bundle.putInt("mode", 6);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.CODE_128) {
				// 128
				bundle.putInt("mode", 1);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.CODABAR) {
				bundle.putInt("mode", 4);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.PDF_417) {
				Log.e("barCodeType","CODE="+BarcodeFormat.PDF_417);
				bundle.putInt("mode", 2);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.QR_CODE) {
				bundle.putInt("mode", 0);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.AZTEC) {
				bundle.putInt("mode", 3);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.DATA_MATRIX) {
				bundle.putInt("mode", 7);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.EAN_8) {
				bundle.putInt("mode", 8);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.EAN_13) {
				bundle.putInt("mode", 9);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.ITF) {
				bundle.putInt("mode", 10);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.MAXICODE) {
				bundle.putInt("mode", 11);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.RSS_14) {
				bundle.putInt("mode", 12);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.RSS_EXPANDED) {
				bundle.putInt("mode", 13);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.UPC_A) {
				bundle.putInt("mode", 14);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.UPC_E) {
				bundle.putInt("mode", 15);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.UPC_EAN_EXTENSION) {
				bundle.putInt("mode", 16);
				ret = service.printData(bytes, bundle);
			} else {
				bundle.putInt("mode", 0);
				ret = service.printData(bytes, bundle);
			}
		}
		return ret;
	}


	@Override
	public int printBarcodeNoAlign(String data, BarcodeFormat format, int width, int height, int offset) throws RemoteException
	{
		// Unlike printBarcode, both height and width must be positive, each failing with 1, and no
		// setAlignment call is made.
		if (height <= 0) {
			return 1;
		}
		if (width <= 0) {
			return 1;
		}
		if (TextUtils.isEmpty(data)) {
			return -536805375;
		}

		int ret = -1;
		ServiceManager manager = DeviceHolder.getServiceManager();
		if (manager == null) {
			return -536674303;
		}
		IPrinterService service = IPrinterService.Stub.asInterface(manager.getPrinterBinder());
		if (null == service) {
			return -536674300;
		}

		byte[] bytes = data.getBytes();
		if ((ret = service.setPosition(offset, 0)) == 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("width", width);
			bundle.putInt("height", height);
			Log.e("barCodeType1","mode = "+format);
			// Uses the same format-to-mode table as printBarcode.
			if (format == BarcodeFormat.CODE_39) {
				// 39
				bundle.putInt("mode", 5);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.CODE_93) {
				Log.e("barCodeType","CODE="+BarcodeFormat.CODE_93);
				//93
				bundle.putInt("mode", 6);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.CODE_128) {
				// 128
				bundle.putInt("mode", 1);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.CODABAR) {
				bundle.putInt("mode", 4);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.PDF_417) {
				bundle.putInt("mode", 2);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.QR_CODE) {
				bundle.putInt("mode", 0);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.AZTEC) {
				bundle.putInt("mode", 3);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.DATA_MATRIX) {
				bundle.putInt("mode", 7);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.EAN_8) {
				bundle.putInt("mode", 8);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.EAN_13) {
				bundle.putInt("mode", 9);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.ITF) {
				bundle.putInt("mode", 10);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.MAXICODE) {
				bundle.putInt("mode", 11);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.RSS_14) {
				bundle.putInt("mode", 12);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.RSS_EXPANDED) {
				bundle.putInt("mode", 13);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.UPC_A) {
				bundle.putInt("mode", 14);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.UPC_E) {
				bundle.putInt("mode", 15);
				ret = service.printData(bytes, bundle);
			} else if (format == BarcodeFormat.UPC_EAN_EXTENSION) {
				bundle.putInt("mode", 16);
				ret = service.printData(bytes, bundle);
			} else {
				bundle.putInt("mode", 0);
				ret = service.printData(bytes, bundle);
			}
		}
		return ret;
	}

	@Override
	public int getPaperStatus() throws RemoteException {
		int ret = -1;
		ServiceManager manager = DeviceHolder.getServiceManager();
		if (manager == null) {
			return -536674303;
		}
		IPrinterService service = IPrinterService.Stub.asInterface(manager.getPrinterBinder());
		if (null == service) {
			return -536674300;
		}
		// Returns the paper query result unchanged; this is the same query that initialize
		// requires to return 0.
		return service.queryPaper();
	}

	@Override
	public int getPrinterState(int[] state) throws RemoteException {
		// A null or empty array returns the same code as a missing manager, so the two cases
		// cannot be told apart from the result.
		if (state == null || state.length < 1) {
			return -536674303;
		}

		int ret = -1;
		ServiceManager manager = DeviceHolder.getServiceManager();
		if (manager == null) {
			return -536674303;
		}
		IPrinterService service = IPrinterService.Stub.asInterface(manager.getPrinterBinder());
		if (null == service) {
			return -536674300;
		}

		// printer not initialized yet
		if (initialized == 0) {
			// Until initialize has succeeded, the state is 6 and the service is not queried.
			state[0] = 6;
			return state[0];
		}

		TextLines textLines = new TextLines();
		ret = service.getState(textLines);

		// When getState returns 0: not ready gives 138; ready below 70 gives 6 if mode is 1, else
		// 0; ready at 70 or above gives 139. For example, ready with temperature 65 and mode 0
		// gives 0, while temperature 70 gives 139. A getState result of 1 gives 1, and any other
		// result gives 6.
		if (ret == 0) {
			if (!textLines.isReady()) {
				state[0] = 138;
			} else if (textLines.getTemperature() < 70) {
				if (textLines.getMode() == 1) {
					state[0] = 6;
				} else {
					state[0] = 0;
				}
			} else {
				state[0] = 139;
			}
		} else if (ret == 1) {
			state[0] = 1;
		} else {
			state[0] = 6;
		}
		// The state is both written to state[0] and returned, so once the service is found the
		// return value is a state code, not a service error code.
		return state[0];
	}

    @Override
    public int readSensor(int nSensor, byte[] pbData) throws RemoteException {
        int ret = -1;
        ServiceManager manager = DeviceHolder.getServiceManager();
        if (manager == null) {
            return -536674303;
        }
        IPrinterService service = IPrinterService.Stub.asInterface(manager.getPrinterBinder());
        if (null == service) {
            return -536674300;
        }

        // nSensor 0 selects service sensor 1, and any other value selects sensor 0.
        int sensor = 0;
        if (nSensor == 0) {
            sensor = 1;
        } else {
            sensor = 0;
        }
        int[] pnValue = new int[1];
		ret = service.queryInfo(sensor, pnValue);
		// Only nSensor 1 copies the value out. For any other nSensor the queried value is
		// discarded and pbData is left untouched, and a failed query returns its code without
		// touching pbData.
		if (ret == 0 && nSensor==1) {
            // pbData needs at least 4 bytes; a shorter array returns -536805369 even though the
            // query succeeded.
            if (pbData.length >=4) {
                // value is returned big-endian
                pbData[0] = (byte) ((pnValue[0] >> 24) & 0xFF);
                // For example, a value of 0x01020304 fills pbData with 1, 2, 3, 4, and any bytes
                // past index 3 keep their old values.
                pbData[1] = (byte) ((pnValue[0] >> 16) & 0xFF);
                pbData[2] = (byte) ((pnValue[0] >> 8) & 0xFF);
                pbData[3] = (byte) (pnValue[0] & 0xFF);
            } else {
                return -536805369;
            }
        }

        return ret;
    }

    @Override
    public int setGrayLevel(int level) throws RemoteException {
        int ret = -1;
        ServiceManager manager = DeviceHolder.getServiceManager();
        if (manager == null) {
            return -536674303;
        }
        IPrinterService service = IPrinterService.Stub.asInterface(manager.getPrinterBinder());
        if (null == service) {
            return -536674300;
        }

        // The level is passed to the service with no range check.
        ret = service.setGrayLevel(level);
        return ret;
    }
}
