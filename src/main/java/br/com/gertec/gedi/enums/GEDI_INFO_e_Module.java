/*
 * Module selector for IINFO.ModuleVersionGet; the engineering modules are in GEDI_INFO_e_ModuleEng
 * instead.
 */
package br.com.gertec.gedi.enums;

/** Modules whose version ModuleVersionGet gives. */
public enum GEDI_INFO_e_Module {
    HW,
    PCI,
    EMV_L1,
    EMV_L2,
    CL_KERNEL,
    CL_AEP,
    CL_MPP,
    CL_VPW,
    CL_DDP,
    GED,
    L1SW,
    L1HW,
    PINPAD_HW,
    PED_HW
}
