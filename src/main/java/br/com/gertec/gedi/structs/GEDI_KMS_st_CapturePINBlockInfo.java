package br.com.gertec.gedi.structs;

import java.util.List;

/**
 * Result of CapturePINBlock: the request's control, data and PIN blocks, filled in.
 */
public class GEDI_KMS_st_CapturePINBlockInfo {
    public GEDI_KMS_st_Control pstControl;
    public GEDI_KMS_st_Data pstData;
    /**
     * One entry per PIN block requested, each filled in with its encrypted block.
     */
    public List<GEDI_KMS_st_PINBlock> lstPINBlock;

    /**
     * Keeps the given objects as they are, without copying them.
     */
    public GEDI_KMS_st_CapturePINBlockInfo(GEDI_KMS_st_Control pstControl, GEDI_KMS_st_Data pstData,
            List<GEDI_KMS_st_PINBlock> lstPINBlock) {
        this.pstControl = pstControl;
        this.pstData = pstData;
        this.lstPINBlock = lstPINBlock;
    }
}
