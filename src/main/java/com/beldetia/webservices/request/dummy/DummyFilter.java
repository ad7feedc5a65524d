package com.beldetia.webservices.request.dummy;

/**
 * Example filters applicable to molecules in order to execute custom actions on them.
 *
 */
public enum DummyFilter {
    /** Standardizes the molecule according to a selected standardizer configuration. */
    standardizer
}
