package gedi;

import android.os.IInterface;

/** Listener the printer service (PrinterService2.registerCallback) takes; nothing here registers one. */
public interface PrintCallback extends IInterface {
}
