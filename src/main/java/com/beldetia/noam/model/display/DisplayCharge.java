package com.beldetia.noam.model.display;

/**
 * Display of charges
 */
public enum DisplayCharge {

    /**
     * Plain charge display
     */
    PLAIN,

    /**
     * Circled charge display
     */
    CIRCLED

}
