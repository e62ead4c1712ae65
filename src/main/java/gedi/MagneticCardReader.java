/*
 * Magnetic-stripe reader that serves tracks from one of two sources, chosen on every Read by
 * reader.isImageOld(): a direct command to the device, or a one-slot buffer filled by a broadcast
 * receiver registered in the constructor. Taking a swipe from the buffer clears it, so each swipe
 * is returned once and later reads get null until the next broadcast. Both paths set per-track
 * status fields that LastErrorGet reports, and startReader opens the card reader on a background
 * thread.
 */
package gedi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import br.com.gertec.Logger;
import br.com.gertec.gedi.MsrBase;
import br.com.gertec.gedi.enums.GEDI_MSR_e_Status;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_MSR_st_LastErrors;
import br.com.gertec.gedi.structs.GEDI_MSR_st_Tracks;

import java.util.Arrays;

class MagneticCardReader extends MsrBase {

    private static final Logger LOGGER = Logger.getLogger(MagneticCardReader.class.getName());

    /**
     * A signature permission of the platform: the terminal's card service, which runs in the
     * platform and sends the swipe broadcast, holds it; an app installed on the terminal does not.
     */
    static final String CARD_INFO_SENDER = "android.permission.DEVICE_POWER";

    /**
     * One-slot swipe buffer. The receiver writes it and takeSwipeTracks takes it, both while
     * holding lock.
     */
    private volatile GEDI_MSR_st_Tracks tracks;
    /**
     * The three statuses describe the latest broadcast or device read, whichever came last, and
     * stay NO_DATA until the first one.
     */
    private volatile GEDI_MSR_e_Status track1Status = GEDI_MSR_e_Status.NO_DATA;
    private volatile GEDI_MSR_e_Status track2Status = GEDI_MSR_e_Status.NO_DATA;
    private volatile GEDI_MSR_e_Status track3Status = GEDI_MSR_e_Status.NO_DATA;
    private Object lock = new Object();
    private GediBridge reader;
    /**
     * With a null handler, Android runs onReceive on the app's main thread.
     */
    BroadcastReceiver cardInfoReceiver;

    MagneticCardReader(GediBridge reader, Context context) {
        this.reader = reader;
        cardInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The extra carries hex text. Byte 0 is the message type, and only type 0x02
                    // is handled; every other type is ignored.
                    byte[] cardInfo = HexUtils2.hexToBytes(intent.getStringExtra("cardInfo"));
                    LOGGER.debug("Received card broadcast. Type: " + cardInfo[0]);
                    if (cardInfo[0] == 0x02) {
                        // Bytes 2 to 4 hold the three track lengths, and track data follows from
                        // offset 5, track 1 first; byte 1 is not read.
                        int tk1Len = cardInfo[2];
                        int tk2Len = cardInfo[3];
                        int tk3Len = cardInfo[4];

                        // The lengths must fit in what follows the five-byte header. With lengths
                        // 3, 5 and 0, a 13-byte message passes and a 12-byte one is rejected. A
                        // rejected message marks every track UNKNOWN_CHAR and leaves the buffer as
                        // it was.
                        if (tk1Len + tk2Len + tk3Len > cardInfo.length - 5) {
                            track1Status = GEDI_MSR_e_Status.UNKNOWN_CHAR;
                            track2Status = GEDI_MSR_e_Status.UNKNOWN_CHAR;
                            track3Status = GEDI_MSR_e_Status.UNKNOWN_CHAR;

                            LOGGER.info("Received card broadcast. Wrong length.");
                            return;
                        }

                        // Building the new set while holding lock keeps takeSwipeTracks from
                        // returning a half-filled one.
                        synchronized (lock) {
                            tracks = new GEDI_MSR_st_Tracks();

                            track1Status = GEDI_MSR_e_Status.SUCCESS;
                            track2Status = GEDI_MSR_e_Status.SUCCESS;
                            track3Status = GEDI_MSR_e_Status.SUCCESS;

                            int currentPos = 5;
                            tracks.abTk1Buf = Arrays.copyOfRange(cardInfo, currentPos, currentPos + tk1Len);
                            currentPos += tk1Len;
                            tracks.abTk2Buf = Arrays.copyOfRange(cardInfo, currentPos, currentPos + tk2Len);
                            currentPos += tk2Len;
                            tracks.abTk3Buf = Arrays.copyOfRange(cardInfo, currentPos, currentPos + tk3Len);

                            // A zero-length track is reported as ABSENT_TRACK rather than SUCCESS.
                            if (tracks.abTk1Buf.length == 0) {
                                track1Status = GEDI_MSR_e_Status.ABSENT_TRACK;
                            }
                            if (tracks.abTk2Buf.length == 0) {
                                track2Status = GEDI_MSR_e_Status.ABSENT_TRACK;
                            }
                            if (tracks.abTk3Buf.length == 0) {
                                track3Status = GEDI_MSR_e_Status.ABSENT_TRACK;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Only a sender holding CARD_INFO_SENDER is heard, so another app cannot hand Read forged tracks.
        context.registerReceiver(cardInfoReceiver, new IntentFilter("com.wpos.cardinfo.callback"), CARD_INFO_SENDER, null);
    }

    @Override
    public GEDI_MSR_st_Tracks Read() throws GediException {
        if (reader.isImageOld()) {
            return readTracksFromDevice();
        } else {
            return takeSwipeTracks();
        }
    }

    /**
     * Takes and clears the buffer in one locked step; returns null when no swipe has arrived since
     * the last take.
     */
    private GEDI_MSR_st_Tracks takeSwipeTracks() throws GediException {
        GEDI_MSR_st_Tracks result;
        synchronized (lock) {
            result = tracks;
            tracks = null;
        }
        return result;
    }

    /**
     * Sends one read command and parses the reply buffer: reply 0 or 2 yields tracks, 1 sets
     * NO_DATA and returns null, and -101 throws POWER_NO_BATTERY. Any other value returns null and
     * leaves the statuses unchanged.
     */
    private GEDI_MSR_st_Tracks readTracksFromDevice() throws GediException {
        byte[] buffer = new byte[1024];
        int[] bufferLen = new int[1];

        // This local shadows the field, so a device read never touches the swipe buffer.
        GEDI_MSR_st_Tracks tracks = null;
        try {
            int ret = reader.transceiveCommand(0, 4, 0, buffer, bufferLen, MagneticCardReader.class.getSimpleName());
            if (ret == 0 || ret == 2) {
                track1Status = GEDI_MSR_e_Status.SUCCESS;
                track2Status = GEDI_MSR_e_Status.SUCCESS;
                track3Status = GEDI_MSR_e_Status.SUCCESS;

                LOGGER.debug("Mag read. len={}", bufferLen[0]);
                tracks = new GEDI_MSR_st_Tracks();
                // Bytes 0 to 2 are the track lengths, and the tracks follow back to back from
                // offset 3: lengths 10, 20 and 0 put track 2 at offset 13 and track 3 at offset
                // 33.
                int len1 = buffer[0];
                int len2 = buffer[1];
                int len3 = buffer[2];

                tracks.abTk1Buf = new byte[len1];
                tracks.abTk2Buf = new byte[len2];
                tracks.abTk3Buf = new byte[len3];

                System.arraycopy(buffer, 3, tracks.abTk1Buf, 0, tracks.abTk1Buf.length);
                System.arraycopy(buffer, 3 + tracks.abTk1Buf.length, tracks.abTk2Buf, 0, tracks.abTk2Buf.length);
                System.arraycopy(buffer, 3 + tracks.abTk1Buf.length + tracks.abTk2Buf.length, tracks.abTk3Buf, 0, tracks.abTk3Buf.length);

                if (tracks.abTk1Buf.length == 0) {
                    track1Status = GEDI_MSR_e_Status.ABSENT_TRACK;
                }
                if (tracks.abTk2Buf.length == 0) {
                    track2Status = GEDI_MSR_e_Status.ABSENT_TRACK;
                }
                if (tracks.abTk3Buf.length == 0) {
                    track3Status = GEDI_MSR_e_Status.ABSENT_TRACK;
                }
            } else if (ret == 1) {
                track1Status = GEDI_MSR_e_Status.NO_DATA;
                track2Status = GEDI_MSR_e_Status.NO_DATA;
                track3Status = GEDI_MSR_e_Status.NO_DATA;
                LOGGER.debug("Mag read. Error");
            } else if (ret == -101) {
                LOGGER.debug("Mag read. Error(No Battery)");
                throw new GediException(GEDI_e_Ret.POWER_NO_BATTERY, "[MSR] MSR error ret=" + ret);
            }
        } catch (GediException e) {
            // GediException is rethrown so that the no-battery case reaches the caller. Any other
            // exception is only logged, and whatever tracks holds at that point is returned.
            throw e;
        } catch (Exception e) {
            LOGGER.error("MSR read exception", e);
        }
        return tracks;
    }

    @Override
    public GEDI_MSR_st_LastErrors LastErrorGet() throws GediException {
        synchronized (lock) {
            GEDI_MSR_st_LastErrors lastErrors = new GEDI_MSR_st_LastErrors();
            lastErrors.peTk1Err = track1Status;
            lastErrors.peTk2Err = track2Status;
            lastErrors.peTk3Err = track3Status;
            return lastErrors;
        }
    }

    void startReader() {
        startReaderLoop();
    }

    /**
     * Calls openCloseCardReader(4, 1) until it returns 0, pausing 500 ms after each call that
     * returns, and then lets the thread end. The caller is not told whether or when the reader
     * opened.
     */
    private void startReaderLoop() {
        Thread th = new Thread() {
            @Override
            public void run() {
                int result = -1;
                do {
                    try {
                        result = reader.openCloseCardReader(4, 1);
                        Thread.sleep(500);
                    } catch (Exception ex) {
                        LOGGER.debug("Error opening card reader.");
                    }
                }
                while (result != 0);
            }
        };
        th.start();
    }
}
