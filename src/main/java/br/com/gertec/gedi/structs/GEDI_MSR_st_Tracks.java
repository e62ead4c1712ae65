package br.com.gertec.gedi.structs;

/**
 * The three tracks of a swiped card.
 */
public class GEDI_MSR_st_Tracks {
    /**
     * Raw bytes per track; GEDI_MSR_st_LastErrors says how each read went.
     */
    public byte[] abTk1Buf;
    public byte[] abTk2Buf;
    public byte[] abTk3Buf;
}
