/*
 * Reacts to each screen-on broadcast by starting a new thread that runs CardReaderResetTask for
 * the owning reader, so onReceive returns without waiting for the reset.
 */
package gedi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenOnReceiver extends BroadcastReceiver {
	final ContactlessCardReader2 owner;

	ScreenOnReceiver(ContactlessCardReader2 contactlessCardReader) {
		this.owner = contactlessCardReader;
	}

	public void onReceive(Context context, Intent intent) {

		ContactlessCardReader2.LOG.debug("Received Screen On broadcast.");
		// Reset the card reader on a background thread
		new Thread(new CardReaderResetTask(this, context)).start();
	}

}
