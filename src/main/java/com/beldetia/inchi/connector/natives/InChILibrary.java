/*
 * JNA mapping of the native InChI functions. Each call that fills a struct is paired with a free
 * call that must be given the same struct afterwards. The pairs are GetStructFromINCHI with
 * FreeStructFromINCHI, GetINCHI with FreeINCHI, GetStdINCHI with FreeStdINCHI, and
 * Get_inchi_Input_FromAuxInfo with Free_inchi_Input. Instances come from
 * InChINativeLibraryHandler, which lets one caller at a time use them.
 */
package com.beldetia.inchi.connector.natives;

import com.beldetia.inchi.connector.natives.types.inchi.InputData;
import com.beldetia.inchi.connector.natives.types.inchi.InputINCHI;
import com.beldetia.inchi.connector.natives.types.inchi.InputStruct;
import com.beldetia.inchi.connector.natives.types.inchi.OutputINCHI;
import com.beldetia.inchi.connector.natives.types.inchi.OutputStruct;
import com.sun.jna.Library;

/**
 * Interface to use inchi native library
 *
 */
public interface InChILibrary extends Library {

    /**
     * InChI string handling (InChI -> Structure conversion)
     */
    int GetStructFromINCHI( InputINCHI inp, OutputStruct outStruct );

    void FreeStructFromINCHI( OutputStruct outStruct );

    /* create InChI from structure */

    int GetINCHI( InputStruct inp, OutputINCHI outInchi );
    int GetStdINCHI( InputStruct inp, OutputINCHI outInchi );

    void FreeINCHI( OutputINCHI outInchi );
    void FreeStdINCHI( OutputINCHI outInchi );

    void Free_inchi_Input( InputStruct inp);


    /*
     * Get inchi_Input struct from AuxInfo string
     */
    int Get_inchi_Input_FromAuxInfo( String szInchiAuxInfo, boolean bChiral, boolean bSort, InputData inpdata );


    /**
     * The three byte arrays are output buffers the native call writes into; the caller in this
     * document passes 28 bytes for the key, 64 for each extra part, and 0 for XtraH and bFixedH.
     */
    int GetINCHIKeyFromINCHI(   String szINCHISrc, int XtraH, int bFixedH, byte[] szINCHIKey,
                                byte[] szXtra1, byte[] szXtra2);

}
