package com.beldetia.marvin.service.hydrogenizer;

/**
 * Hydrogenization method for the requests.
 *
 */
public enum HydrogenizerMethod {

    /**
     * Removes all explicit hydrogen atoms of the given atoms.
     */
    DEHYDROGENIZE,
    /**
     * Adds explicit hydrogen atoms for all implicit hydrogen valences.
     */
    HYDROGENIZE
}
