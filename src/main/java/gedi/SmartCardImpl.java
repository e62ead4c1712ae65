/*
 * Drives the card reader slots (the USER chip slot, SAM_1 and SAM_2) through a GediBridge:
 * powering slots on and off, reporting presence, resetting a card to read its ATR and exchanging
 * APDUs. ResetEMV must succeed once before SendAPDU is accepted, because it sets the shared
 * initialized flag. Every public operation runs checkSlot, which rejects null, SAM_3 and SAM_4,
 * and maps the slot to a numeric card type or protocol word for the bridge. The status field is
 * written both by Status and by the printer-card broadcast receiver. Bridge failures surface as
 * GediException, mostly with code 11300.
 */
package gedi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import br.com.gertec.Logger;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Slot;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Status;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Type;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Voltage;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_SMART_st_ResetInfo;

public class SmartCardImpl extends br.com.gertec.gedi.SmartBase 
{
	private GediBridge cardReader;
    /**
     * Set to true only by a successful ResetEMV and never cleared in this class; SendAPDU refuses
     * to run while it is false.
     */
    private Boolean initialized = false;
    /**
     * Last known card presence; the printer-card receiver and Status both overwrite it, and Status
     * returns it.
     */
    GEDI_SMART_e_Status status;
    int printerCard;

    BroadcastReceiver cardInfoReceiver = new BroadcastReceiver()
	{
		public void onReceive(android.content.Context context, Intent intent) 
		{
			LOG.debug("Received card broadcast.");
		}
	};

	private BroadcastReceiver printerCardReceiver = new BroadcastReceiver() 
	{
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	// An extra of 1 marks the card present and 2 absent; any other value, including the
        	// default 0, leaves status unchanged.
        	printerCard = intent.getIntExtra("printer_c", 0);
    		if (printerCard == 1)
    		{
    			status = GEDI_SMART_e_Status.PRESENT;
    		}
    		else if (printerCard == 2)
    		{
    			status = GEDI_SMART_e_Status.ABSENT;
    		}
        }
    };

    int batteryLevel = 0;
    
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	// Read only for the log line in Status.
        	batteryLevel = intent.getIntExtra("level", 0);
        }
    };

    private static final Logger LOG = Logger.getLogger(SmartCardImpl.class.getName());

	SmartCardImpl(GediBridge _cardReader, Context _context)
	{
		cardReader = _cardReader;
		// Registering at construction means the printer-card broadcast can change status before
		// any call to Status.
		_context.registerReceiver(cardInfoReceiver, new IntentFilter("com.wpos.cardinfo.callback"));
        _context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        LOG.debug("Registering smart card removal broadcast...");
        IntentFilter filter = new IntentFilter("com.wpos.printer_card");
        _context.registerReceiver(printerCardReceiver, filter);
	}

	//POLL CHIP
	private void startCardPolling() 
	{
        // Retries opening card type 1 with operation 1 on a background thread until the bridge
        // returns 0; the 500 ms pause follows only a call that returned, so a thrown exception
        // retries at once with r unchanged.
        new Thread() 
        {
            @Override
            public void run() 
            {
            	int r = -1;
                do 
                {
					try 
					{
						r = cardReader.openCloseCardReader(1, 1);
						Thread.sleep(500);//sleep for 500ms
					}
					catch (Exception e) 
					{
						LOG.debug("Error opening card reader.");
					}
                } while (r != 0); //until the operation returns 0
            }
        }.start();
    }

	private int executeOperation(GEDI_SMART_e_Slot slot, int operation) throws RemoteException, GediException 
	{
		// Mapping runs before checkSlot, so SAM_3 and SAM_4 are rejected by mapSlotToType's
		// default branch with code 11300, and a null slot throws NullPointerException from the
		// switch.
		int cardType = mapSlotToType(slot);

		checkSlot(slot);
		
		LOG.debug("Card Type: {}, Operation: {}: ", cardType, operation);
		return cardReader.openCloseCardReader(cardType, operation);
	}

	void startPolling()
	{
		startCardPolling();
	}

	private void openSlot(GEDI_SMART_e_Slot slot) throws GediException 
	{
		int ret;

		try 
		{
			LOG.debug("[PowerOn] {}", slot);
			
			// Operation 1 is used for power-on here and 2 for power-off in PowerOff; any non-zero
			// result is an error.
			ret = executeOperation(slot, 1);
			LOG.info("[PowerOn] wpos ret={}", ret);

			if (ret != 0) 
			{
				throw new GediException(11300, "[PowerOn] Error On Open SAM " + slot.name() + " : {" + ret + "}.");
			}
		}
		catch(Exception e)
		{
			// The non-zero-result exception thrown above is also caught here, so callers always
			// see the generic "[PowerOn] Error." message with the first exception as cause.
			LOG.error("[PowerOn] Exception={}", e);
			throw new GediException(11300, "[PowerOn] Error.", e);
		} 
	}

	private int mapSlotToType(GEDI_SMART_e_Slot slot) throws GediException 
	{
		switch(slot) 
		{
			case USER:
				return 0x1;
			case SAM_1:
				return 0x41;
			case SAM_2:
				return 0x81;
			default:
				throw new GediException(11300, "PSAM Type Not Supported");
		}
	}

	private void checkSlot(GEDI_SMART_e_Slot slot) throws GediException
	{
		if (slot != null)
		{
			if (slot != GEDI_SMART_e_Slot.SAM_3 && slot != GEDI_SMART_e_Slot.SAM_4)
			{
				return;
			}

			throw new GediException(GEDI_e_Ret.SMART_ERROR, "Slot Not Supported");
		}
		else
		{
			throw new GediException(GEDI_e_Ret.SMART_ERROR, "Slot Not Has Been Null");
		}
	}

	private int readSlot(GEDI_SMART_e_Slot slot, byte[] buffer, int[] length) throws RemoteException, GediException 
	{
		int ret = 0;

		// USER reads through transceiveCommand; every other slot goes to readCard, which uses
		// transceiveRaw with the flag word from getSlotFlags.
		if (slot != GEDI_SMART_e_Slot.USER)
		{
			return readCard(slot, buffer, length);
        }

        ret = cardReader.transceiveCommand(0, 1, 0, buffer, length, "Gedi");

        return ret;
	}

	private int slotProtocol(GEDI_SMART_e_Slot slot) 
	{
		// Protocol word for sendApdu; USER and any unlisted slot keep 0x100, and the words differ
		// from those getSlotFlags gives the raw read path.
		int nProtoc = 0x100;

		switch (slot) 
		{
			case SAM_1:
				nProtoc = 0x9100;
				break;
			case SAM_2:
				nProtoc = 0xA100;
				break;
		}

		return nProtoc;
	}

	private int readCard(GEDI_SMART_e_Slot slot, byte[] buffer, int[] length) throws GediException 
	{
		int nProtoc = 0x100;
		int ret = 0;

		LOG.debug("[ReadCard] Resp: Slot={}", slot.getValue());

		nProtoc = getSlotFlags(slot);

		if(length == null || length.length == 0) 
		{
			throw new GediException(GEDI_e_Ret.BUFFER_NOT_ENOUGH, "Internal_Error: RespLen of Buffer Is Null Or Length Is Zero");
		}

		if (buffer == null || buffer.length == 0) 
		{
			throw new GediException(GEDI_e_Ret.BUFFER_NOT_ENOUGH, "Internal_Error: abSBuf of Buffer Is Null Or Length Is Zero");
		}

		try
		{
			// length is the one-element holder whose first entry callers read back as the response
			// size, which is why an empty array is rejected above.
			ret = cardReader.transceiveRaw((byte) 0, nProtoc, 0x3C, buffer, length, "PP_COMP");
		}
		catch (RemoteException e) 
		{
			LOG.debug("[ReadCard] Exception: {}, {}", e.hashCode(), e.getMessage());
			// The rethrown exception's code is the RemoteException's hash code rather than a fixed
			// value.
			throw new GediException(e.hashCode(), e.getMessage());
		}

		return ret;
	}

	private int getSlotFlags(GEDI_SMART_e_Slot slot)
	{
		int nProtoc = 0x100;

		switch (slot)
		{
		case SAM_1:
			nProtoc = 0x4100;
			break;
		case SAM_2:
			nProtoc = 0x8100;
			break;
		}

		return nProtoc;		
	}

	@Override
	public void PowerOff(GEDI_SMART_e_Slot slot) throws GediException
 	{
		int ret;

		try
		{
			checkSlot(slot);

			ret = executeOperation(slot, 2);
			LOG.info("[PowerOff] wpos ret={}", ret);

			if (ret != 0) 
			{
				throw new GediException(11300, "Error On Close SAM " + slot.name() + " : {" + ret + "}");
			}
		}
		catch(Exception e)
		{
			LOG.error("[PowerOff] Exception={}", e.getMessage());
			throw new GediException(11300, "[PowerOff]" + e.getMessage(), e);
		}
	}

	@Override
	public GEDI_SMART_e_Status Status(GEDI_SMART_e_Slot slot) throws GediException
	{
		LOG.debug("[Status] Init.");
		LOG.debug("[Status] Battery value: " + batteryLevel + "%");

		checkSlot(slot);

		if (slot == GEDI_SMART_e_Slot.USER)
		{
			try
			{
				// 1 means present and 0 absent; -100 and -1 are also reported as absent, and any
				// other value throws, which the catch below rewraps with code 11300.
				int r = cardReader.getCardStatus();

				LOG.debug("[Status] iccDetect(): {}", r);

				if (r != -100 && r != -1)
				{
					switch(r) 
					{
						case 1:
							status = GEDI_SMART_e_Status.PRESENT;
							break;
						case 0:
							status = GEDI_SMART_e_Status.ABSENT;
							break;
						default:
							throw new GediException(11300, "[Status] No Status Founded (" + r + ")");
					}
				}
				else
				{
					status = GEDI_SMART_e_Status.ABSENT;
				}
			}
			catch (Exception e)
			{
				LOG.error("[Status] Exception", e);
				throw new GediException(11300, "[Status] Exception", e);
			}
		}
		else
		{
			try
			{
				byte[] buffer = new byte[256];
				int[] length = new int[1];

				// A SAM counts as present only when the read returns 0 and the first response byte
				// is 0x05; a non-zero result means absent, not an error.
				int r = readSlot(slot, buffer, length);
				
				if (r != 0) 
				{
					status = GEDI_SMART_e_Status.ABSENT;
				}
				else
				{
					String hexBuffer = HexUtils2.bytesToHex(buffer);

					String slotName;

					// Only for the log text: any slot other than SAM_1 is named SAM2.
					if(slot == GEDI_SMART_e_Slot.SAM_1)
						slotName = "SAM1";
					else
						slotName = "SAM2";

					LOG.debug("[Status] Card Success");
					LOG.debug("[Status] output data: {}", hexBuffer);

					if (buffer[0] == 0x05)
					{
						LOG.debug("[Status] Card " + slotName + " Detected");
						status = GEDI_SMART_e_Status.PRESENT;
					}
					else
					{
						LOG.debug("[Status] Card " + slotName + " Not Detected");
						status = GEDI_SMART_e_Status.ABSENT;
					}
				}
			}
			catch (Exception e)
			{
				LOG.debug("[Status] Failed To Read Cards SAM1 Or SAM2 Error: {}", e.getMessage());
				throw new GediException(11300, "[Status] SAM Exception Error", e);
			}
		}

		LOG.debug("[Status] Ret={}", status);
		return status;
	}

	@Override
	public GEDI_SMART_st_ResetInfo ResetEMV(GEDI_SMART_e_Slot slot, GEDI_SMART_e_Voltage vcc) throws GediException
	{
		GEDI_SMART_st_ResetInfo ret = new GEDI_SMART_st_ResetInfo();
		
		LOG.debug("[ResetEMV]");		

		checkSlot(slot);

		// Powers the slot on before reading; a failure there propagates from openSlot with code
		// 11300 without reaching the catches below.
		openSlot(slot);

		try
		{
			int wposRet = 0;

			byte[] buf = new byte[1024];
			int[] bufLen = new int[1];
			// Card type is reported as T1 whatever the card answers, and vcc is not used.
			ret.peCardType = GEDI_SMART_e_Type.T1;
			wposRet = readSlot(slot, buf, bufLen);

			// Results are checked in order: 1 gives 11303, -101 gives POWER_NO_BATTERY, then USER
			// must return exactly 5 while a SAM must return 0 with 0x05 in its first byte,
			// failures giving 11301.
			if (wposRet == 1) 
			{
				throw new GediException(11303, "[ResetEMV] cardReaderDetect ret=" + wposRet);
			}

			if (wposRet == -101) 
			{
				throw new GediException(GEDI_e_Ret.POWER_NO_BATTERY, "[ResetEMV] cardReaderDetect ret=" + wposRet);
			}

			if (GEDI_SMART_e_Slot.USER == slot) 
			{
				if (wposRet != 5) 
				{
					throw new GediException(11301, "[ResetEMV] cardReaderDetact ret=" + wposRet);
				}
			} 
			else 
			{
				if (wposRet != 0 || buf[0] != 5)
					throw new GediException(11301, "[ResetEMV] Chip SAM Card Not Present : " + wposRet);
			}

			// Reached only after the presence checks pass; from here on SendAPDU accepts commands
			// for any supported slot.
			this.initialized = true;

			// When the reader reports no length, a one-byte zero ATR is returned instead of an
			// empty array.
			if (bufLen[0] <= 0) 
			{
				ret.abATR = new byte[1];
				LOG.warn("[ResetEMV] No Data Readed={}", ret.abATR);
			} 
			else 
			{
				ret.abATR = new byte[bufLen[0]];
				System.arraycopy(buf, 0, ret.abATR, 0, bufLen[0]);
			}
		}
		catch (GediException e)
		{
			LOG.warn("[ResetEMV] GediException={}", e);
			e.printStackTrace();
			throw e;
		}
		catch (RemoteException e) 
		{
			LOG.warn("[ResetEMV] RemoteException={}", e);
			e.printStackTrace();
			throw new GediException(11400, "[ResetEMV] Error", e);
		}

		return ret;
	}

	@Override
	public GEDI_SMART_st_ResetInfo WarmResetEMV(GEDI_SMART_e_Slot slot, GEDI_SMART_e_Voltage vcc) throws GediException 
	{
		// A warm reset repeats the full power-on and read sequence of ResetEMV.
		return ResetEMV(slot, vcc);
	}

	@Override
	public byte[] SendAPDU(GEDI_SMART_e_Slot slot, byte[] data) throws GediException 
	{
		int r;
		byte[] reccv = new byte[270];
		int[] len = new int[1];
		int nProtoc = 0x100;
		byte warning = 0;
		int errorCode = 11300;

		LOG.debug("[SendAPDU] buf={}", HexUtils2.bytesToHex(data));

		try
		{
			// Only this check sets errorCode to 11314; the catch below rethrows with errorCode, so
			// every other failure, a bridge error included, is reported as 11300.
			if (!this.initialized) 
			{
				errorCode = 11314;
				throw new GediException(errorCode, "[SendAPDU]");
			}
	
			checkSlot(slot);
			
			nProtoc = slotProtocol(slot);
	
			r = cardReader.sendApdu(nProtoc, data, data.length, reccv, len);
	
			if (r != 0) 
			{
				throw new GediException(11300, "[SendAPDU] wposRet=" + r);
			}
	
			if (GEDI_SMART_e_Slot.USER == slot) 
			{
				boolean isReadyToRead = false;
	
				// A 62xx warning on SELECT: fetch the data with GET RESPONSE and keep the warning status
				if (len[0] == 2 && reccv[0] == 0x62 && data[0] == 0x00 && (data[1] & 0xFF) == 0xA4) 
				{
					warning = reccv[1];
	
					LOG.info("[SendAPDU] Warning ret={}", HexUtils2.bytesToHexLimited(reccv, len[0]));
	
					// GET RESPONSE is sent with protocol 0x100 and reuses reccv and len,
					// overwriting the first answer.
					byte[] cmd = { 0x00, (byte) 0xC0, 0x00, 0x00, 0x00 };
					r = cardReader.sendApdu(0x100, cmd, cmd.length, reccv, len);
	
					if (r != 0) 
					{
						throw new GediException(11300, "[SendAPDU] wposRet=" + r);
					}
					
					if (len[0] >= 2) 
					{
						byte sw1 = reccv[len[0] - 2];
						byte sw2 = reccv[len[0] - 1];
	
						// Only a 90 00 ending counts as success; the last two bytes then become 62
						// and the saved SW2, so a SELECT answered 62 83 returns the fetched data
						// ending in 62 83. Otherwise the GET RESPONSE answer is returned as it is.
						if ((sw1 & 0xFF) == 0x90 && sw2 == 0) 
						{
							isReadyToRead = true;
						}
					}
					
					if (isReadyToRead) 
					{
						reccv[len[0] - 2] = 0x62;
						reccv[len[0] - 1] = warning;
					}
				}
			}
	
			// The response is copied to an array of exactly len[0] bytes, so a zero length yields
			// an empty array rather than null.
			int respLen = len[0];
			byte[] abBuf = new byte[respLen];
			System.arraycopy(reccv, 0, abBuf, 0, respLen);
	
			if (respLen > 0) 
			{
				LOG.debug("[SendAPDU] Resp: len={}, buf={}", respLen, HexUtils2.bytesToHex(abBuf));
			}
			else
			{
				LOG.debug("[SendAPDU] Resp: Buffer Is Null");
			}
	
			return abBuf;
		}				
		catch (Exception e) 
		{
			LOG.error("[SendAPDU] Error. {}", e.toString());
			e.printStackTrace();
			throw new GediException(errorCode, "[SendAPDU] Error " + e.getMessage());
		}
	}
}
