/*
 * Implements the GEDI contactless interface on top of a GediBridge. It turns the bridge's int
 * return codes into GediException codes and its raw byte buffers into GEDI polling, ATR and block
 * structures. ISO_Polling reads a card, and getPollingInfo records the card's type in the static
 * cardType; the MF_ methods switch on that field to choose M1 key, Ultralight password or NFC tag
 * calls, and PowerOff resets it to 0. Creating an instance starts a background thread that keeps
 * opening the reader until it succeeds, and registers screen-on and battery receivers on the given
 * context.
 */
package gedi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import br.com.gertec.Logger;
import br.com.gertec.gedi.enums.GEDI_CL_e_ISO_Type;
import br.com.gertec.gedi.enums.GEDI_CL_e_MF_KeyType;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_CL_st_ISO_PollingInfo;
import br.com.gertec.gedi.structs.GEDI_CL_st_MF_Key;
import br.com.gertec.gedi.structs.GEDI_CL_st_ResetEMVInfo;

import java.util.Arrays;

import static java.lang.System.arraycopy;

public class ContactlessCardReader2 extends br.com.gertec.gedi.ClBase {
	static final Logger LOG = Logger.getLogger(ContactlessCardReader2.class.getName());
	// Type of the last polled card, 0 when the reader is powered off
	private static int cardType;
	/**
	 * Every hardware call in this class goes through this bridge, and each method treats a return
	 * of 0 as success.
	 */
	GediBridge reader;
	/**
	 * Package-visible so CardReaderResetTask can unregister it after a failed reset; the
	 * constructor registers it for screen-on broadcasts.
	 */
	BroadcastReceiver screenOnReceiver = new ScreenOnReceiver(this);
	/**
	 * Latest value of the "level" extra from battery-changed broadcasts; it is 0 until a broadcast
	 * arrives or when the extra is absent.
	 */
	int batteryLevel;
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			batteryLevel = intent.getIntExtra("level", 0);
		}
	};

	/**
	 * Polling starts before the receivers are registered, and the constructor does not wait for
	 * the reader to open.
	 */
	ContactlessCardReader2(GediBridge reader, Context context) {
		this.reader = reader;
		startReaderPolling();
		context.registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

	}

	private void startReaderPolling() {

		Thread thread = new Thread() {
			@Override
			public void run() {
				// The -1 keeps the loop going when the first call throws. A later exception leaves
				// the previous result in place, so the thread retries every 500 ms until
				// openCloseCardReader returns 0, with no upper limit.
				int openCloseCardReader = -1;
				do {
					try {
						Thread.sleep(500);
						openCloseCardReader = reader.openCloseCardReader(2, 1);
					} catch (Exception e) {
						LOG.debug("Error opening card reader.");

					}
				} while (openCloseCardReader != 0);
			}
		};
		thread.start();
	}

	/**
	 * ISO_Polling calls this once readCard has found a card. It reads the serial and the
	 * contactless info, and a throw from either becomes a CL_ERROR GediException. Parse failures
	 * never throw; they give empty polling info instead.
	 */
	private GEDI_CL_st_ISO_PollingInfo getPollingInfo(int cardType) throws GediException {
		GEDI_CL_st_ISO_PollingInfo pollingInfo = new GEDI_CL_st_ISO_PollingInfo();

		LOG.debug("[getPollingInfo] start");

		byte[] abRBuf = new byte[100];
		int[] plen = new int[1];

		int retVal;

		try {
			reader.getCardSerial(abRBuf, plen);
		} catch (Exception exc) {
			exc.printStackTrace();
			LOG.error("[getPollingInfo] getCardSNFunction() error: " + exc);
			throw new GediException(GEDI_e_Ret.CL_ERROR, "[getPollingInfo] getCardSNFunction error.", exc);
		}

		byte[] abAnswerToSelect;
		int[] tempLength = new int[1];

		try {
			abAnswerToSelect = new byte[200];
			retVal = reader.readContactlessInfo(abAnswerToSelect, tempLength);
		} catch (Exception exc) {
			exc.printStackTrace();
			LOG.error("[getPollingInfo] readContactlessInfo() error: " + exc);
			throw new GediException(GEDI_e_Ret.CL_ERROR, "[getPollingInfo] readContactlessInfo error.", exc);
		}

		// The type goes into the static field, which all instances share, before any parsing. The
		// MF_ methods therefore use this type even when the info below comes back empty.
		ContactlessCardReader2.cardType = cardType;
		LOG.debug("[getPollingInfo] captured info: " + HexUtils2.bytesToHex(Arrays.copyOf(abAnswerToSelect, tempLength[0])));

		// Byte 0 is the payload length and the payload starts at offset 3, so it must fit inside
		// the reported length: for length 20 the reply needs at least 23 bytes, and bytes 3..22
		// are copied. A negative length byte (above 127 unsigned) is rejected. Byte 3, the
		// payload's first byte, selects the parser, and any other value keeps the empty info.
		if (retVal == 0 && abAnswerToSelect[0] >= 0 && 3 + abAnswerToSelect[0] <= tempLength[0]) {
			byte[] abTempBuf = new byte[abAnswerToSelect[0]];
			arraycopy(abAnswerToSelect, 3, abTempBuf, 0, abTempBuf.length);

			// 'A' marks a type A card
			if (abAnswerToSelect[3] == 65) {
				pollingInfo = parseTypeA(abTempBuf);
			}

			// 'Q' marks a type B card
			if (abAnswerToSelect[3] == 81) {
				pollingInfo = parseTypeB(abTempBuf);
			}

		} else {// We have received one card, but in this function we couldn't
				// get info about it, so we returned invalid polling info
			pollingInfo = new GEDI_CL_st_ISO_PollingInfo();
		}

		// This sets peType from the polled type, whatever the parse produced. Types 55, 87 and 135
		// force A_3, overriding parseTypeA's A_4, and 71 forces A_4. Type 7 keeps the parsed type,
		// and unknown types get ERR.
		switch (cardType) {
		case 7:
			LOG.debug("[IsoPolling]: NON-CONTACT IC");
			break;
		case 71:
			LOG.debug("[IsoPolling]: M1-S70");
			pollingInfo.peType = GEDI_CL_e_ISO_Type.A_4;
			break;
		case 55:
			LOG.debug("[IsoPolling]: M1-S50");
			pollingInfo.peType = GEDI_CL_e_ISO_Type.A_3;
			break;
		case 87:
			LOG.debug("[IsoPolling]: MIFARE ULTRALIGHT");
			pollingInfo.peType = GEDI_CL_e_ISO_Type.A_3;
			break;
		case 135:
			LOG.debug("[IsoPolling]: MIFARE DESFIRE");
			pollingInfo.peType = GEDI_CL_e_ISO_Type.A_3;
			break;
		default:
			pollingInfo.peType = GEDI_CL_e_ISO_Type.ERR;
		}

		return pollingInfo;
	}

	/**
	 * True when len bytes starting at from lie inside buf. It rejects negative lengths, which a
	 * length byte above 127 yields because Java bytes are signed.
	 */
	private static boolean fitsIn(byte[] buf, int from, int len) {
		return from >= 0 && len >= 0 && from + len <= buf.length;
	}

	/**
	 * Reads a type A payload laid out as: ATQA at bytes 2 and 3, SAK at 6, ATS length at 8 with
	 * the ATS from 9, one skipped byte, then a UID length byte and the UID. Any length that
	 * overruns the buffer yields empty polling info rather than an exception.
	 */
	private GEDI_CL_st_ISO_PollingInfo parseTypeA(byte[] abATRBuf) {
		if (abATRBuf.length < 9 || !fitsIn(abATRBuf, 9, abATRBuf[8])) {
			return new GEDI_CL_st_ISO_PollingInfo();
		}

		GEDI_CL_st_ISO_PollingInfo pollingInfo = new GEDI_CL_st_ISO_PollingInfo();
		pollingInfo.peType = GEDI_CL_e_ISO_Type.A_4;

		// Copy ATQA
		pollingInfo.abATQA = new byte[2];
		pollingInfo.abATQA[0] = abATRBuf[2];
		pollingInfo.abATQA[1] = abATRBuf[3];

		// Copy SAK
		pollingInfo.bSAK = abATRBuf[6];

		// Copy ATS
		pollingInfo.abATS = new byte[abATRBuf[8]];
		arraycopy(abATRBuf, 9, pollingInfo.abATS, 0, pollingInfo.abATS.length);

		// Copy UID
		int pos = 9 + pollingInfo.abATS.length + 1;
		// With a 5-byte ATS in bytes 9..13, pos goes from 15 to 16. Byte 14 is skipped, byte 15
		// holds the UID length and the UID starts at 16.
		pos++;

		// Checking pos > length keeps the pos - 1 read in bounds. When pos equals the length, the
		// check passes only with a UID length of 0.
		if (pos > abATRBuf.length || !fitsIn(abATRBuf, pos, abATRBuf[pos - 1])) {
			return new GEDI_CL_st_ISO_PollingInfo();
		}

		pollingInfo.abUID = new byte[abATRBuf[pos - 1]];
		arraycopy(abATRBuf, pos, pollingInfo.abUID, 0, pollingInfo.abUID.length);

		return pollingInfo;
	}

	/**
	 * Layout used here: ATQB length at offset 1 and the ATQB after it, then a gap of two bytes,
	 * then 4 PUPI bytes, then a gap of one byte, then an ATTRIB length byte followed by the
	 * response.
	 */
	private GEDI_CL_st_ISO_PollingInfo parseTypeB(byte[] abATRBuf) {
		GEDI_CL_st_ISO_PollingInfo pollingInfo = new GEDI_CL_st_ISO_PollingInfo();
		pollingInfo.peType = GEDI_CL_e_ISO_Type.B;

		int pos = 1;

		if (abATRBuf.length <= pos || !fitsIn(abATRBuf, pos + 1, abATRBuf[pos])) {
			return new GEDI_CL_st_ISO_PollingInfo();
		}

		// Copy ATQB
		pollingInfo.abATQB = new byte[abATRBuf[pos]];
		arraycopy(abATRBuf, pos + 1, pollingInfo.abATQB, 0, pollingInfo.abATQB.length);
		// For an 11-byte ATQB in bytes 2..12, pos becomes 14 here and 15 after the increment
		// below. PUPI is then bytes 15..18, the ATTRIB length sits at byte 20 and the response
		// starts at 21.
		pos += pollingInfo.abATQB.length + 2;

		// Copy PUPI
		pos++;

		if (!fitsIn(abATRBuf, pos, 4)) {
			return new GEDI_CL_st_ISO_PollingInfo();
		}

		pollingInfo.abPUPI = new byte[4];
		arraycopy(abATRBuf, pos, pollingInfo.abPUPI, 0, pollingInfo.abPUPI.length);
		pos += pollingInfo.abPUPI.length + 1;

		// Copy ATTRIB response
		pos++;

		if (pos > abATRBuf.length || !fitsIn(abATRBuf, pos, abATRBuf[pos - 1])) {
			return new GEDI_CL_st_ISO_PollingInfo();
		}

		pollingInfo.abATTRIBResp = new byte[abATRBuf[pos - 1]];
		arraycopy(abATRBuf, pos, pollingInfo.abATTRIBResp, 0, pollingInfo.abATTRIBResp.length);

		return pollingInfo;
	}

	/**
	 * Checks the value-block format on a block of at least 16 bytes. Bytes 0..3 must equal bytes
	 * 8..11 and be the bitwise inverse of bytes 4..7. Address byte 12 must equal byte 14 and be
	 * the inverse of bytes 13 and 15; for address 0x05, bytes 13 and 15 must be 0xFA. A shorter
	 * array makes arraycopy throw an index exception.
	 */
	private boolean verifyValueBlock(byte[] abValBlock) {
		byte[] auLeftVal = new byte[4];
		byte[] auRightVal = new byte[4];
		byte[] auInvValue = new byte[4];
		arraycopy(abValBlock, 0, auLeftVal, 0, 4);
		arraycopy(abValBlock, 8, auRightVal, 0, 4);

		if (!Arrays.equals(auLeftVal, auRightVal))
			return false;

		// Invert the stored inverted copy of the value
		arraycopy(abValBlock, 4, auInvValue, 0, 4);
		for (int i = 0; i < 4; i++) {
			auInvValue[i] = (byte) ~auInvValue[i];
		}

		if (!Arrays.equals(auLeftVal, auInvValue))
			return false;

		// Verify the address byte and its copies
		if (abValBlock[12] != abValBlock[14])
			return false;
		if (abValBlock[12] != (byte) (~abValBlock[13]))
			return false;
		if (abValBlock[12] != (byte) (~abValBlock[15]))
			return false;

		return true;
	}

	/**
	 * Opens the reader with the same call the polling thread repeats. A nonzero return throws
	 * inside the try and is caught and rewrapped, so callers get 11600 with the first exception as
	 * its cause.
	 */
	@Override
	public void PowerOn() throws GediException {
		try {
			int retVal = reader.openCloseCardReader(2, 1);
			LOG.debug("[PowerOn] openCloseCardReader: " + retVal);

			if (retVal != 0) {
				throw new GediException(11600, "[PowerOn] openCloseCardReader ret=" + retVal);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new GediException(11600, "[PowerOn] Error.", exc);
		}
	}

	/**
	 * cardType is cleared before the close call, so later MF_ block and value calls fail as
	 * unsupported even if closing fails.
	 */
	@Override
	public void PowerOff() throws GediException {
		try {
			cardType = 0; // card not polled anymore
			int retVal = reader.openCloseCardReader(2, 2);
			LOG.debug("[PowerOff] openCloseCardReader: " + retVal);

			if (retVal != 0) {
				throw new GediException(11600, "[PowerOff] openCloseCardReader ret=" + retVal);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new GediException(11600, "[PowerOff] Error.", exc);
		}
	}

	/**
	 * Returns exactly piRLen bytes of the reply, read from a 270-byte buffer. Every failure
	 * reaches the caller as 11400 with its cause attached, including the 11600 exception that a
	 * nonzero return throws inside the try.
	 */
	@Override
	public byte[] SendAPDU(byte[] abSBuf) throws GediException {
		try {
			LOG.debug("[SendAPDU] abSBuf={}", HexUtils2.bytesToHex(abSBuf));
			byte[] abRBuf = new byte[270];
			int[] piRLen = new int[1];
			int retVal = reader.sendApdu(512, abSBuf, abSBuf.length, abRBuf, piRLen);
			if (retVal != 0) {
				LOG.error("[SendAPDU] error. Return: " + retVal);
				throw new GediException(11600, "[SendAPDU] sendAPDU ret=" + retVal);
			}

			byte[] abReturn = new byte[piRLen[0]];
			arraycopy(abRBuf, 0, abReturn, 0, piRLen[0]);
			LOG.debug("[SendAPDU] ret={}", HexUtils2.bytesToHex(abReturn));

			return abReturn;
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new GediException(11400, "[SendAPDU] Error.", exc);
		}
	}

	@Override
	public GEDI_CL_st_ISO_PollingInfo ISO_Polling(int nTimeoutMs) throws GediException {
		// This local shadows the static cardType; only getPollingInfo sets the static field.
		int cardType;
		byte[] abRBuf = new byte[1024];
		int[] piRLen = new int[1];

		try {
			// The first reply byte is the card type. A return of -101 maps to POWER_NO_BATTERY and
			// any other nonzero return to CL_ERROR.
			int retVal = reader.readCard((byte) 0x00, 512, nTimeoutMs, abRBuf, piRLen, "Gedi");

			if (retVal != 0) {
				if (retVal == -101) {
					throw new GediException(GEDI_e_Ret.POWER_NO_BATTERY, "[ISO_Polling] readCard returned " + retVal);
				}

				throw new GediException(GEDI_e_Ret.CL_ERROR, "[ISO_Polling] readCard returned " + retVal);
			}

			// Type 1 is reported as a general error and 39 as a collision (11602); other values
			// fall through to the check below.
			switch ( cardType=(abRBuf[0] & 0xFF)) {
			case 1:
				throw new GediException(11600, "[ISO_Polling] error.");
			case 39:
			  throw new GediException(11602,"[ISO_Polling] collision.");
				default:

			}

			// Only the five types that getPollingInfo knows are accepted. A first byte of 0x37
			// (55), for example, gives polling info with peType A_3, while 0x10 throws 11601.
			switch (abRBuf[0] & 0xFF) {
			case 71:
			case 55:
			case 87:
			case 135:
				case 7:
				return getPollingInfo(abRBuf[0] & 0xFF);
			default:
				throw new GediException(11601, "[ISO_Polling] generic error.");
			}

		} catch (GediException exc) {
			throw exc;
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new GediException(11600, "[ISO_Polling] Error.", exc);
		}
	}

	@Override
	public int readCardInfo(byte[] abGetInfoBuf, int[] pInfoLen) {
		byte[] abRBuf = new byte[1024];
		int[] piRLen = new int[1];

		try {
			int retVal = reader.readContactlessInfo(abRBuf, piRLen);
			if (retVal != 0) {
				return 11600;
			}

			if (abGetInfoBuf != null) {
				arraycopy(abRBuf, 0, abGetInfoBuf, 0, piRLen[0]);
			}
			if (pInfoLen != null) {
				pInfoLen[0] = piRLen[0];
			}

			return 0;
		} catch (Exception exc) {
			exc.printStackTrace();
			return 11400;
		}
	}

	@Override
	public GEDI_CL_st_ResetEMVInfo ResetEMV() throws GediException {
		GEDI_CL_st_ResetEMVInfo resetEMV = new GEDI_CL_st_ResetEMVInfo();
		try {
			byte[] abRBuf = new byte[1024];
			int[] piRLen = new int[1];

			int retVal = reader.readContactlessInfo(abRBuf, piRLen);
			if (retVal != 0) {
				throw new GediException(11600, "[ResetEMV] readContactlessInfo ret=" + retVal);
			}

			resetEMV.abATR = new byte[piRLen[0]];
			arraycopy(abRBuf, 0, resetEMV.abATR, 0, piRLen[0]);
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new GediException(11400, "[ResetEMV] Error.", exc);
		}

		return resetEMV;
	}

	@Override
	public void MF_Authentication(int iAuthenticationMode, GEDI_CL_st_MF_Key pstKey, byte[] abUID) throws GediException {
		int retVal = -1;

		switch (cardType) {
		case 71:
		case 55:
			int keyType = pstKey.eType.equals(GEDI_CL_e_MF_KeyType.KEY_A) ? 0x41 : 0x42;

			try {
				retVal = reader.m1CardKeyAuth(keyType, iAuthenticationMode, pstKey.abValue.length, pstKey.abValue,
						abUID.length, abUID);
				if (retVal != 0) {
					throw new GediException(11611, "m1CardKeyAuth: " + retVal);
				}
			} catch (RemoteException e) {

				e.printStackTrace();
				throw new GediException(11600, "m1CardKeyAuth:" + e.toString());
			}
			break;
		case 87:
			final int MAX_TRIES = 2;
			final byte[] password = pstKey.abValue;
			final byte[] responseBuf = new byte[100];
			final int[] responseLen = new int[1];

			// Tries the password at most twice and stops at the first 0 return. Success is then
			// judged by a nonempty response rather than by retVal, and the response's first byte
			// is logged as the PACK.
			for (int i = 0; i < MAX_TRIES; i++) {
				try {
					retVal = reader.m0CardKeyAuth(password, password.length, responseBuf, responseLen);
				} catch (RemoteException e) {
					e.printStackTrace();
					throw new GediException(GEDI_e_Ret.SYS_ERROR,"M0CardKeyAuth: " + e);
				}

				if (retVal == 0) {
					break;
				}
			}
			if (responseLen[0] == 0) {
				LOG.debug("password verification failed.");
				throw new GediException(GEDI_e_Ret.CL_MF_AUTHENTICATE,"M0CardKeyAuth: " + retVal);
			}
			LOG.debug("OK. PACK: " + String.format("%02x", responseBuf[0]));
			break;
		}

	}

	@Override
	public byte[] MF_SignatureGet(int iInitMode) throws GediException {
		byte sig[] = new byte[64];
		int sigLen[] = new int[1];
		boolean error = true;
		int numRetries = 0;
		int retVal;

		while (error && (numRetries < 15)) {
			try {
				retVal = reader.getSignature(iInitMode, sig, sigLen);
				if (retVal != 0) {
					numRetries++;
					LOG.error("[MF_SignatureGet] Error, retVal: " + retVal + ", numRetries: " + numRetries);
				} else {
					error = false;
					break;
				}
			} catch (RemoteException exc) {
				exc.printStackTrace();
				throw new GediException(GEDI_e_Ret.CL_MF_ERROR,"[MF_SignatureGet] SDK exception:" + exc);
			}
		}

		return Arrays.copyOf(sig, sigLen[0]);
	}

	@Override
	public byte[] MF_BlockRead(int nBlockNum) throws GediException {
		final byte[] data = new byte[128];
		final byte[] abRespBuffer = new byte[100];
		final int[] abRespBufferLen = new int[1];
		int retVal = -1;

		switch (cardType) {
		case 7:
			try {
				retVal = reader.m1CardReadBlock(nBlockNum, abRespBuffer, abRespBufferLen);
				if (retVal != 0) {
					throw new GediException(GEDI_e_Ret.CL_MF_ERROR, String.valueOf(retVal));
				}
				return Arrays.copyOfRange(abRespBuffer, 1, abRespBufferLen[0]);

			} catch (RemoteException e) {
				e.printStackTrace();
				throw new GediException(GEDI_e_Ret.CL_MF_ERROR,"m1CardReadBlockData exception: ", e);
			}
		case 71:
		case 55:
			try {
				retVal = reader.m1CardReadBlock(nBlockNum, abRespBuffer, abRespBufferLen);

				if (retVal != 0) {

					throw new GediException(GEDI_e_Ret.CL_MF_ERROR, String.valueOf(retVal));
				}
				return Arrays.copyOfRange(abRespBuffer, 1, abRespBufferLen[0]);

			} catch (Exception e) {
				e.printStackTrace();
				throw new GediException(GEDI_e_Ret.CL_MF_ERROR,"m1CardReadBlockData exception: ", e);
			}
		case 87:
			try {
				retVal = reader.nfcTagReadBlock(nBlockNum, data, abRespBufferLen);
				if (retVal != 0)
					throw new GediException(GEDI_e_Ret.CL_MF_ERROR,"NFCTagReadBlock ret: " + retVal);				

			} catch (Exception e) {
				e.printStackTrace();
				throw new GediException(GEDI_e_Ret.CL_MF_ERROR,"NFCTagReadBlock exception: ", e);
			}
			
			
			// Since this function is from a Ultralight card, returned data will
			// maybe have zero length.
			if (abRespBufferLen[0] == 0)
				return null;
			// A length of 1 gives an empty array, since only the first byte is dropped.
			return Arrays.copyOfRange(data, 1, abRespBufferLen[0]);
		default:
			throw new GediException(GEDI_e_Ret.CL_MF_ERROR,"Card not supported " + retVal);
			
		}
	}

	@Override
	public void MF_BlockWrite(int nBlockNum, byte[] abWriteData) throws GediException {
		final byte[] abRespBuffer = new byte[100];
		final int[] abRespBufferLen = new int[1];
		int retVal = -1;

		switch (cardType) {
		case 71:
		case 55:
			try {
				retVal = reader.m1CardWriteBlock(nBlockNum, abWriteData.length, abWriteData);
				if (retVal == 0) {
					Thread.sleep(10);

					retVal = reader.m1CardReadBlock(nBlockNum, abRespBuffer, abRespBufferLen);
					if (retVal == 0) {
						if (Arrays.equals(abWriteData, Arrays.copyOfRange(abRespBuffer, 1, abRespBufferLen[0]))) {
							LOG.debug("m1CardReadBlockData success.");
						} else {
							throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardReadBlockData.check failed.");
						}
					} else {
						throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardReadBlockData.check:" + retVal);
					}
				}

				else {
					throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardReadBlockData:" + retVal);
				}
			} catch (RemoteException | InterruptedException exc) {
				exc.printStackTrace();
				throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardReadBlockData: " + retVal);
			}
			break;
		case 87:
			try {
				retVal = reader.nfcTagWriteBlock(nBlockNum, abWriteData);
				if (retVal != 0)
					throw new GediException(GEDI_e_Ret.CL_MF_ERROR,"NFCTagWriteBlock ret: " + retVal);
			} catch (Exception exc) {
				exc.printStackTrace();
				throw new GediException(GEDI_e_Ret.CL_MF_ERROR,"NFCTagWriteBlock exception: " + exc.toString(), exc);
			}

			break;
		default:
			throw new GediException(GEDI_e_Ret.CL_MF_ERROR,"Card not supported " + retVal);
		}

	}

	@Override
	public void MF_Increment(int nBlockNum, int value) throws GediException {
		int retVal = -1;
		switch (cardType) {
		case 71:
		case 55:
			final int Increment = 0x2b;

			try {
				// The same block is both source and destination, so the result stays in nBlockNum.
				// Other card types are not supported.
				retVal = reader.m1CardValueOperation(Increment, nBlockNum, value, nBlockNum);

				if (retVal != 0) {
					throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardValueOperation: " + retVal);
				}

				LOG.debug("m1CardValueOperation success." );
			}
			
			catch (RemoteException exc) {
				throw new GediException(GEDI_e_Ret.CL_MF_ERROR, exc.toString());
			}
			break;
		default:
			throw new GediException(GEDI_e_Ret.CL_MF_ERROR,"Card not supported " + retVal);
		}
	}

	@Override
	public void MF_Decrement(int nBlockNum, int value) throws GediException {
		int retVal = -1;
		switch (cardType) {
		case 71:
		case 55:

			final int Decrement = 0x2d;
			try {
				retVal = reader.m1CardValueOperation(Decrement, nBlockNum, value, nBlockNum);
				LOG.debug("m1CardValueOperation success." );
				if (retVal != 0) {
					throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardValueOperation: " + retVal);
				}
			}

			catch (RemoteException exc) {
				throw new GediException(GEDI_e_Ret.CL_MF_ERROR, exc.toString());
			}
			break;
		default:
			throw new GediException(GEDI_e_Ret.CL_MF_ERROR,"Card not supported " + retVal);
		}

		
	}

	@Override
	public void MF_Restore(int nBlockNumOrigin, int nBlockNumDest) throws GediException {
		byte[] abOriginData;

		switch (cardType) {
		case 71:
		case 55:
			
			abOriginData = MF_BlockRead(nBlockNumOrigin);

			if (abOriginData == null || verifyValueBlock(abOriginData) == false) {
				throw new GediException(11610,"Origin block not formatted as value block.");
			}

			MF_BlockWrite(nBlockNumDest, abOriginData);
			break;
		case 135:
			throw new GediException(11610,"Not yet supported.");
		case 87:
			throw new GediException(11610,"Not supported.");
		default:
			throw new GediException(11610,"Card not supported.");
		}
	}

	@Override
	public void MF_Transfer(int nBlockNum) throws GediException {
		throw new GediException(11600);
	}
}
