package com.beldetia.search;

import com.beldetia.common.annotations.PublicApi;

/**
 * Method used to aromatize atoms and bonds in query and target molecules.
 */
@PublicApi
public enum AromatizationMethod {

    /**
     * Aromaticity will not be set for the atoms and bonds.
     * Thus the user needs to specify its own aromaticity perception of molecules.
     */
    NONE(0),
    /**
     * Basic aromatization method.
     */
    BASIC(1),
    /**
     * Method that finds minimum number of delocalizable electrons for
     * ring atoms not having exocyclic double bonds. Also bond orders get
     * corrected.
     */
    GENERAL(2),
    /**
     * Method that aromatizes rings without considering exocyclic double
     * bonds. Also bond orders are not corrected.
     */
    LOOSE(3),
    /**
     * Method that assigns aromatic bonds to rings so all possible aromatization
     * are considered.
     */
    AMBIGUOUS(5);

    /**
     * Codes are not contiguous: 4 is unused, so the code cannot serve as an ordinal or array
     * index.
     */
    private final int code;

    private AromatizationMethod(int code) {
        this.code = code;
    }

    /**
     * Returns an integer code associated with the aromatization method.
     * 
     * @return the code of the aromatization method
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns the aromatization method associated with the provided code.
     * 
     * @param code identifies the wanted aromatization method
     * @return the aromatization method with the provided code
     */
    public static AromatizationMethod valueOf(final int code) {
        // Linear scan over the five constants; an unknown code such as 4 throws instead of
        // returning null.
        for (final AromatizationMethod type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        throw new IllegalArgumentException("Invalid aromatization method: " + code);
    }

}
