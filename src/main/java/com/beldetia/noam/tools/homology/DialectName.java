package com.beldetia.noam.tools.homology;

/**
 * The declaration order sets the priority of HomologyDialectSupport.recognize when no dialect is
 * given.
 */
public enum DialectName {
    BELDETIA,
    THOMSON
    // In case of adding new dialects, ensure that HomologyDialectSupport handles the new dialect
    // as well.
}
