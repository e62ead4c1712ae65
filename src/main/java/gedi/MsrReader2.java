/*
 * Adapts a broadcast-driven magnetic-stripe reader to the GEDI MsrBase interface. The constructor
 * registers a receiver for the card-info broadcast. Each accepted payload is split into three raw
 * tracks, cleaned by parseTracks, and stored as pending tracks with one status per track. Read
 * hands out the pending tracks once and clears them; LastErrorGet hands out the statuses and
 * resets them to NO_DATA. Both take lock, which the receiver also holds while it fills the tracks.
 */
package gedi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import br.com.gertec.gedi.MsrBase;
import br.com.gertec.gedi.enums.GEDI_MSR_e_Status;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_MSR_st_LastErrors;
import br.com.gertec.gedi.structs.GEDI_MSR_st_Tracks;

class MsrReader2 extends MsrBase {
    private volatile GEDI_MSR_e_Status track2Status;
    private volatile GEDI_MSR_e_Status track3Status;
    /**
     * Guards tracks and the three statuses between the receiver and callers of Read and
     * LastErrorGet.
     */
    private Object lock;
    BroadcastReceiver receiver;
    private volatile GEDI_MSR_st_Tracks tracks;
    private volatile GEDI_MSR_e_Status track1Status;

    MsrReader2(GediClient tposCardService, Context context) {
        this.track1Status = GEDI_MSR_e_Status.NO_DATA;
        this.track2Status = GEDI_MSR_e_Status.NO_DATA;
        this.track3Status = GEDI_MSR_e_Status.NO_DATA;
        this.lock = new Object();
        this.receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                try {
                    final byte[] byteArrayExtra = intent.getByteArrayExtra("cardInfo");
                    // Only payloads whose first byte is 2 are handled; anything else returns
                    // without touching state. A missing extra yields a null array, and the
                    // resulting exception is caught below.
                    if (byteArrayExtra[0] != 2) {
                        return;
                    }
                    // Bytes 2, 3 and 4 hold the lengths of tracks 1 to 3, whose data follows back
                    // to back from offset 5. If the declared total exceeds what follows, all
                    // statuses become UNKNOWN_CHAR and no tracks are stored. Example: lengths 3, 5
                    // and 0 need at least 13 bytes, with track 1 at 5..7 and track 2 at 8..12.
                    if (byteArrayExtra[2] + byteArrayExtra[3] + byteArrayExtra[4] > byteArrayExtra.length - 5) {
                        MsrReader2.this.track1Status = GEDI_MSR_e_Status.UNKNOWN_CHAR;
                        MsrReader2.this.track2Status = GEDI_MSR_e_Status.UNKNOWN_CHAR;
                        MsrReader2.this.track3Status = GEDI_MSR_e_Status.UNKNOWN_CHAR;
                        return;
                    }
                    synchronized (MsrReader2.this.lock) {
                        MsrReader2.this.tracks = new GEDI_MSR_st_Tracks();
                        // All statuses start at SUCCESS and are lowered to ABSENT_TRACK below for
                        // any track that comes out empty.
                        MsrReader2.this.track1Status = GEDI_MSR_e_Status.SUCCESS;
                        MsrReader2.this.track2Status = GEDI_MSR_e_Status.SUCCESS;
                        MsrReader2.this.track3Status = GEDI_MSR_e_Status.SUCCESS;

                        byte[] array = new byte[1];
                        array[0] = byteArrayExtra[2];
                        // The hex round trip reads the byte as unsigned, so 0x90 gives 144 rather
                        // than -112.
                        final int intValue = Integer.valueOf(HexUtils.bytesToHexString(array), 16);
                        byte[] array2 = new byte[1];
                        array2[0] = byteArrayExtra[3];
                        final int intValue2 = Integer.valueOf(HexUtils.bytesToHexString(array2), 16);
                        byte[] array3 = new byte[1];
                        array3[0] = byteArrayExtra[4];
                        final int intValue3 = Integer.valueOf(HexUtils.bytesToHexString(array3), 16);
                        byte[] array4 = new byte[512];
                        byte[] track1 = new byte[intValue];
                        byte[] track2 = new byte[intValue2];
                        byte[] track3 = new byte[intValue3];
                        if (intValue > 0) {
                            System.arraycopy(byteArrayExtra, 5, track1, 0, intValue);
                        }
                        if (intValue2 > 0) {
                            System.arraycopy(byteArrayExtra, 5 + intValue, track2, 0, intValue2);
                        }
                        if (intValue3 > 0) {
                            System.arraycopy(byteArrayExtra, 5 + intValue + intValue2, track3, 0, intValue3);
                        }
                        CardData cardData = MsrReader2.this.parseTracks(track1, track2, track3);
                        byte[] bytes = cardData.getTrack1().getBytes();
                        byte[] bytes2 = cardData.getTrack2().getBytes();
                        byte[] bytes3 = cardData.getTrack3().getBytes();

                        int length = bytes.length;
                        int length2 = bytes2.length;
                        int length3 = bytes3.length;

                        System.arraycopy(bytes, 0, array4, 0, bytes.length);
                        System.arraycopy(bytes2, 0, array4, bytes.length, bytes2.length);
                        System.arraycopy(bytes3, 0, array4, bytes.length + bytes2.length, bytes3.length);

                        MsrReader2.this.tracks.abTk1Buf = bytes;
                        MsrReader2.this.tracks.abTk2Buf = bytes2;
                        MsrReader2.this.tracks.abTk3Buf = bytes3;
                        // parseTracks drops each track's first and last byte, so a zero length or
                        // a raw track of two bytes or fewer ends up here as ABSENT_TRACK.
                        if (bytes.length == 0) {
                            MsrReader2.this.track1Status = GEDI_MSR_e_Status.ABSENT_TRACK;
                        }
                        if (bytes2.length == 0) {
                            MsrReader2.this.track2Status = GEDI_MSR_e_Status.ABSENT_TRACK;
                        }
                        if (bytes3.length == 0) {
                            MsrReader2.this.track3Status = GEDI_MSR_e_Status.ABSENT_TRACK;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        context.registerReceiver(this.receiver, new IntentFilter("com.tpos.cardinfo.callback"));
    }

    /**
     * Right-pads a hex string with zeros so that its byte count, length / 2, becomes a multiple of
     * 8; null or empty input returns null. Example: "AB12CD" is 3 bytes, 3 % 8 = 3, so ten zeros
     * are added to reach 16 characters, or 8 bytes. Input already on a block boundary is returned
     * unchanged.
     */
    private String padToBlock(String input) {
        if (input == null) {
            return null;
        }
        if (input.isEmpty()) {
            return null;
        }
        switch (input.length() / 2 % 8) {
            case 1: {
                input = input + "00000000000000";
                break;
            }
            case 2: {
                input = input + "000000000000";
                break;
            }
            case 3: {
                input = input + "0000000000";
                break;
            }
            case 4: {
                input = input + "00000000";
                break;
            }
            case 5: {
                input = input + "000000";
                break;
            }
            case 6: {
                input = input + "0000";
                break;
            }
            case 7: {
                input = input + "00";
                break;
            }
        }
        return input;
    }

    @Override
    public GEDI_MSR_st_Tracks Read() throws GediException {
        synchronized (lock) {
            // Returns the tracks from the last accepted broadcast and clears them, so a second
            // call before another swipe returns null.
            final GEDI_MSR_st_Tracks tracks = this.tracks;
            this.tracks = null;
            return tracks;
        }
    }

    @Override
    public GEDI_MSR_st_LastErrors LastErrorGet() throws GediException {
        synchronized (lock) {
            final GEDI_MSR_st_LastErrors gedi_MSR_st_LastErrors = new GEDI_MSR_st_LastErrors();
            gedi_MSR_st_LastErrors.peTk1Err = track1Status;
            gedi_MSR_st_LastErrors.peTk2Err = track2Status;
            gedi_MSR_st_LastErrors.peTk3Err = track3Status;
            // Statuses reset right after being copied, so each swipe's status is reported once.
            this.track1Status = GEDI_MSR_e_Status.NO_DATA;
            this.track2Status = GEDI_MSR_e_Status.NO_DATA;
            this.track3Status = GEDI_MSR_e_Status.NO_DATA;
            return gedi_MSR_st_LastErrors;
        }
    }

    /**
     * Track text keeps each track minus its first and last byte, and tracks 2 and 3 also go into a
     * hex block. The PAN, expiry and service code come from track 2 when it has a usable ';' ...
     * '=' layout; otherwise the PAN and expiry come from track 3.
     */
    public CardData parseTracks(byte[] track1, byte[] track2, byte[] track3) {
        CardData cardData = new CardData();
        if (track1 == null && track2 == null && track3 == null) {
            return cardData;
        }

        int track2Len = 0;
        int track3Len = 0;

        // length - 2 > 0 needs at least three bytes; a shorter track keeps the empty default.
        if (track1 != null && track1.length - 2 > 0) {
            byte[] array = new byte[track1.length - 2];
            System.arraycopy(track1, 1, array, 0, array.length);
            cardData.setTrack1(new String(array));
        }

        String hexStrT2 = "";
        if (track2 != null && (track2Len = track2.length - 2) > 0) {
            byte[] array2 = new byte[track2Len];
            System.arraycopy(track2, 1, array2, 0, array2.length);
            String track2String = new String(array2);

            String pad = "";
            if (track2Len % 2 != 0) {
                pad = "F";
            }

            byte[] lenByte = new byte[1];
            lenByte[0] = (byte) track2Len;
            String hex2 = HexUtils.bytesToHexString(lenByte);
            String t2 = HexUtils.bytesToHexString(HexUtils.hexToBytesPadded(track2String, false));
            // The block entry is one length byte in hex followed by the converted track text; a
            // 37-character track gets the prefix "25".
            hexStrT2 = hex2 + t2;
            if ("F".equals(pad)) {
                // For an odd length, the last hex nibble is forced to F.
                hexStrT2 = hexStrT2.substring(0, hexStrT2.length() - 1) + "F";
            }
            cardData.setTrack2(track2String);
        }

        String hexStrT3 = "";
        if (track3 != null && (track3Len = track3.length - 2) > 0) {
            byte[] array2 = new byte[track3Len];
            System.arraycopy(track3, 1, array2, 0, array2.length);
            String track3String = new String(array2);

            String pad = "";
            if (track3Len % 2 != 0) {
                pad = "F";
            }
            byte[] lenByte = new byte[1];
            lenByte[0] = (byte) track3Len;
            String hex2 = HexUtils.bytesToHexString(lenByte);
            String t3 = HexUtils.bytesToHexString(HexUtils.hexToBytesPadded(track3String, false));
            hexStrT3 = hex2 + t3;
            if ("F".equals(pad)) {
                hexStrT3 = hexStrT3.substring(0, hexStrT3.length() - 1) + "F";
            }
            cardData.setTrack3(track3String);
        }

        // The "90" suffix keeps the input non-empty, so padToBlock never returns null here.
        String combined = padToBlock(hexStrT2 + hexStrT3 + "90");
        cardData.setEncodedData(combined);

        int panStart = 0;
        int sepIndex = 0;
        if (track2 != null && track2.length >= 2) {
            // Scanning for ';' (59) and '=' (61): panStart follows the last ';' seen before the
            // first '=', and the scan stops at that '='.
            for (int idx = 0; idx < track2.length; idx++) {
                if (track2[idx] == 59) {
                    panStart = idx + 1;
                } else if (track2[idx] == 61) {
                    sepIndex = idx;
                    break;
                }
            }

            // Example: ";123456=7890123?" gives panStart 1 and sepIndex 7, and its length 16 meets
            // sepIndex + 7 = 14. That yields PAN "123456", expiry "7890" and service code "123".
            if (panStart > 0 && sepIndex > panStart && track2.length >= sepIndex + 7) {
                try {
                    int pLen = sepIndex - panStart;
                    byte[] pan = new byte[pLen];
                    System.arraycopy(track2, panStart, pan, 0, pan.length);
                    cardData.setPan(new String(pan));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Each field has its own try, so a tail of exactly 7 bytes from '=' keeps the PAN
                // and expiry while the service-code copy fails and is only printed.
                try {
                    byte[] exp = new byte[4];
                    System.arraycopy(track2, sepIndex + 1, exp, 0, 4);
                    cardData.setExpiry(new String(exp));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    byte[] svc = new byte[3];
                    System.arraycopy(track2, sepIndex + 4 + 1, svc, 0, 3);
                    cardData.setServiceCode(new String(svc));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return cardData;
            }
        }

        if (track3 != null && track3.length >= 3) {
            int startIdx = 0;
            int endIdx = 0;

            for (int idx = 0; idx < track3.length; idx++) {
                if (track3[idx] == 59) {
                    // startIdx skips the ';' and the two bytes after it.
                    startIdx = idx + 3;
                } else if (track3[idx] == 61) {
                    endIdx = idx;
                    break;
                }
            }

            // Requiring 40 bytes from '=' keeps the expiry copy at endIdx + 36 .. endIdx + 39 in
            // range; this path sets no service code.
            if (startIdx > 0 && endIdx > startIdx && track3.length >= endIdx + 40) {
                int pLen = endIdx - startIdx;
                byte[] pan = new byte[pLen];
                System.arraycopy(track3, startIdx, pan, 0, pan.length);
                cardData.setPan(new String(pan));

                byte[] exp = new byte[4];
                System.arraycopy(track3, endIdx + 36, exp, 0, 4);
                cardData.setExpiry(new String(exp));
                return cardData;
            }
        }

        return cardData;
    }
}
