package com.beldetia.noam.model.display;

/**
 * Display of amino acids
 */
public enum DisplayPeptide {

    /**
     * One letter amino acid code
     */
    ONE_LETTER,

    /**
     * Three letter amino acid code
     */
    THREE_LETTER

}
