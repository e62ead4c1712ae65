/*
 * Power-cycles the owner's contactless reader with the same calls PowerOff and then PowerOn make.
 * If either call throws, it logs the error and unregisters the owner's screen-on receiver, so
 * later screen-on broadcasts no longer reset the reader.
 */
package gedi;

import android.content.Context;

class CardReaderResetTask implements Runnable {
	final ScreenOnReceiver receiver;
	final Context context;

	CardReaderResetTask(ScreenOnReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	public void run() {
		try {
			receiver.owner.reader.openCloseCardReader(2, 2);
			receiver.owner.reader.openCloseCardReader(2, 1);
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				ContactlessCardReader2.LOG.error("Error opening/Close card reader.");
				context.unregisterReceiver(receiver.owner.screenOnReceiver);
			}

			catch (Exception ex2) {
				ex2.printStackTrace();
				ContactlessCardReader2.LOG.error("Error unregisterReceiver");
			}
		}
	}
}
