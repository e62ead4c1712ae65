package gedi;

/**
 * Values repeat across groups: 0x01 is used by CARD_TYPE_INDUSTRY, CARD_TYPE_TEST, CARD_READ_OPEN
 * and CARD_DETECT_EXIST. So a raw int maps back to a constant only within one group.
 */
public enum CardOperation {

    CARD_TYPE_NORMAL(0X00),
    CARD_TYPE_INDUSTRY(0X01),
    CARD_TYPE_TEST(0X01),

     //the card reading state , all of running modes
     CARD_MODE_ICC(0X0100),

     //the card reading state , all of running modes
     CARD_MODE_PICC(0X0200),

     //the card reading state , all of running modes
     CARD_MODE_MAG(0X0400),

     //the card reading state , all of running modes
     CARD_MODE_PSAM1(0X4100),

     //the card reading state , all of running modes
     CARD_MODE_PSAM2(0X8100),

     //the card reading state , all of running modes
     CARD_MODE_NFC(0X0001 | 0X0010),


     //nmode readtype is MODE_ICC
     CARD_NMODE_ICC(0X0001),

     //nmode readtype is MODE_PICC
     CARD_NMODE_PICC(0X0002),

     //nmode readtype is MODE_MAG
     CARD_NMODE_MAG(0X0004),


     CARD_READ_BANKCARD(0),

     CARD_READ_MAGENC(0),


     CARD_READ_FAIL(1),

     CARD_READ_MAGENCFAIL(2),

     CARD_READ_TIMEOUT(3),

     CARD_READ_CANCELED(4),

     CARD_READ_ICDETACT(5),

     CARD_READ_MANUAL(6),

     CARD_READ_PICCDETACT(7),

     CARD_READ_PSAM1DETACT(0X45),

     /**
      * The byte cast sign-extends, so the stored value is -123, not 0x85 (133). An unsigned status
      * byte matches only after "& 0xFF" is applied to the constant.
      */
     CARD_READ_PSAM2DETACT((byte) 0X85),

     //card reading state
     CARD_READ_OPEN(0X01),

     //card reading state
     CARD_READ_CLOSE(0X02),

     //detecte card brush state
     CARD_DETECT_EXIST(0X01),

     //detecte card brush state
     CARD_DETECT_NOTEXIST(0X00),

     //icc smart apdu command
     CARD_MODE_ICC_APDU(0X8100),

     //psam1 smart apdu command
     CARD_MODE_PSAM1_APDU(0X9100),

     //psam2 smart apdu command
     CARD_MODE_PSAM2_APDU(0XA100),
    ;

    CardOperation(int value) {
        this.value = value;
    }

    private int value;

    public int getValue() {
        return value;
    }

    /**
     * Same value as getValue.
     */
    public int getCode() {
        return value;
    }
}
