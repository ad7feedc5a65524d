package com.beldetia.webservices.core.request;

/**
 * Hydrogenization method of a hydrogenizer request.
 */
public enum HydrogenizerMethod {
    /** Adds explicit hydrogen atoms for the implicit hydrogens. */
    HYDROGENIZE,
    /** Removes the explicit hydrogen atoms. */
    DEHYDROGENIZE
}
