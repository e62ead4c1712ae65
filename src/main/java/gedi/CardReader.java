/*
 * Reads magnetic stripe tracks that arrive by broadcast. The constructor registers a receiver for
 * the card-info action, and each broadcast is parsed into three track buffers and per-track
 * statuses. Read hands out the latest parsed tracks once and then clears them. LastErrorGet
 * reports the statuses set by the most recent broadcast whose first byte was 2.
 */
package gedi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import br.com.gertec.gedi.enums.GEDI_MSR_e_Status;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_MSR_st_LastErrors;
import br.com.gertec.gedi.structs.GEDI_MSR_st_Tracks;

import java.util.Arrays;

class CardReader extends br.com.gertec.gedi.MsrBase {
	
	CardReader(GediService service, Context context) {

		this.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final int TK1LEN = 0;
				final int TK2LEN = 1;
				final int TK3LEN = 2;
				try {
					byte[] cardDataInfo = intent
							.getByteArrayExtra("cardInfo");
					// Only messages whose first byte is 2 are handled; any other message leaves
					// tracks and statuses unchanged.
					if (cardDataInfo[0] != 2)
						return;
					// Bytes 2, 3 and 4 hold the lengths of tracks 1 to 3, and track data starts at
					// byte 5, so the three lengths must fit in the remaining bytes. For example,
					// lengths 0, 37 and 0 in a 42-byte message pass the check, and track 2 is
					// bytes 5 to 41.
					if (cardDataInfo[2 + TK1LEN] + cardDataInfo[2 + TK2LEN]
							+ cardDataInfo[2 + TK3LEN] > cardDataInfo.length - 5) {
						// cardDataInfo declared length isn't correct
						track1Status = track2Status = track3Status = GEDI_MSR_e_Status.UNKNOWN_CHAR;
						return;
					}
					synchronized (lock) {
						tracks = new GEDI_MSR_st_Tracks();
						int index = 5;
						track1Status = track2Status = track3Status = GEDI_MSR_e_Status.SUCCESS;
						tracks.abTk1Buf = Arrays.copyOfRange(cardDataInfo,
								index, index += cardDataInfo[2 + TK1LEN]);
						tracks.abTk2Buf = Arrays.copyOfRange(cardDataInfo,
								index, index += cardDataInfo[2 + TK2LEN]);
						tracks.abTk3Buf = Arrays.copyOfRange(cardDataInfo,
								index, index += cardDataInfo[2 + TK3LEN]);
						// An empty slice marks that track ABSENT_TRACK, while the other tracks
						// stay SUCCESS.
						if (tracks.abTk1Buf.length == 0)
							track1Status = GEDI_MSR_e_Status.ABSENT_TRACK;
						if (tracks.abTk2Buf.length == 0)
							track2Status = GEDI_MSR_e_Status.ABSENT_TRACK;
						if (tracks.abTk3Buf.length == 0)
							track3Status = GEDI_MSR_e_Status.ABSENT_TRACK;
					}
				} catch (Exception e) {
					// A missing extra or any other failure is printed, and the broadcast is
					// dropped.
					e.printStackTrace();
				}
			}
		};

		context.registerReceiver(this.receiver, new IntentFilter(
				"com.fpos.cardinfo.callback"));
	}
	
	BroadcastReceiver receiver;

	private volatile GEDI_MSR_st_Tracks tracks;

	@Override
	public GEDI_MSR_st_Tracks Read() throws GediException {

		// Returns null when nothing new has been read. Clearing under the lock means each parsed
		// card is returned at most once.
		synchronized (lock) {
			GEDI_MSR_st_Tracks result = tracks;
			tracks = null;
			return result;
		}
	}

	private volatile GEDI_MSR_e_Status track1Status = GEDI_MSR_e_Status.NO_DATA;
	private volatile GEDI_MSR_e_Status track2Status = GEDI_MSR_e_Status.NO_DATA;
	private volatile GEDI_MSR_e_Status track3Status = GEDI_MSR_e_Status.NO_DATA;

	/**
	 * Field initializers run before the constructor body, so the lock exists before the receiver
	 * can fire.
	 */
	private Object lock = new Object();

	@Override
	public GEDI_MSR_st_LastErrors LastErrorGet() throws GediException {
		synchronized (lock) {
			GEDI_MSR_st_LastErrors result = new GEDI_MSR_st_LastErrors();
			result.peTk1Err = track1Status;
			result.peTk2Err = track2Status;
			result.peTk3Err = track3Status;
			return result;
		}
	}
}
