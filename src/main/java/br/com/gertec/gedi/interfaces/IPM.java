/*
 * Every package manager call reports failure by throwing GediException.
 */
package br.com.gertec.gedi.interfaces;

import br.com.gertec.gedi.enums.GEDI_FS_e_Storage;
import br.com.gertec.gedi.enums.GEDI_PM_e_TypeCrt;
import br.com.gertec.gedi.exceptions.GediException;

/** Package manager: updates, apps and certificates. */
public interface IPM {
    /**
     * The file is looked up by name in the given storage.
     */
    void UpdateFromFile(String fileName, GEDI_FS_e_Storage storage) throws GediException;

    void ApDelete(String appName) throws GediException;

    void ApDefaultSet(String appName) throws GediException;

    /**
     * Returns the name of the certificate of the given kind.
     */
    String GetNameCrt(GEDI_PM_e_TypeCrt typeCrt) throws GediException;
}
