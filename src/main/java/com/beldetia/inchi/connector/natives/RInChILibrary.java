package com.beldetia.inchi.connector.natives;

import com.sun.jna.Library;

/**
 * JNA mapping of the rinchi native library. Each String[] parameter is a one-element out slot that
 * receives the result text.
 */
public interface RInChILibrary extends Library {

    /**
     * Returns the message for the most recent failed call, so read it right after a non-zero
     * return.
     */
    String rinchilib_latest_err_msg();
    /*
     * Function to read reaction file text and output RInChI strings.
     *
     * file_format	File format.
     * file_text	File text.
     * strict	Strict processing flag.
     * rinchi	Contains RInChI text.
     * aux_info	Contains RInChI auxiliary info.
     *
     * Return value non-zero means error.
     **/
    int rinchilib_rinchi_from_file_text(String file_format,
                                        String file_text,
                                        boolean strict,
                                        String[] rinchi,
                                        String[] aux_info);

    /* Function to read reaction file text and output RInChIKey strings.
     *
     * file_format	File format.
     * file_text    	File text.
     * keys_bitmask	 One letter name of the key type.
     * strict        	Strict processing flag.
     * rinchikey    	Contains RInChIKey text.
     *
     * Return value non-zero means error.
     * */
    int rinchilib_rinchikey_from_file_text(String file_format,
                                                  String file_text,
                                                  String keys_bitmask,
                                                  boolean strict,
                                                  String[] rinchikey);


    /* Function to read RInChI strings and output the InChI strings
     *
     * rinchi    	Source RInChI text.
     * rinchiaux	Source RInChI auxinfo text.
     * inchi_out  Contains the union of the InChIs.
     *
     * Return value non-zero means error.
     * */
    int rinchilib_inchis_from_rinchi(String rinchi,
                                     String rinchiaux,
                                     String[] inchi_out);
}
