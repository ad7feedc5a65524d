/*
 * Supplies atom property lookup to UIdToIndexMapper; a null atom throws, and a non-string value
 * fails the cast.
 */
package com.beldetia.webservices.utils;

import beldetia.struc.MolAtom;

import java.util.Objects;

public class AtomUIdToIndexMapper extends UIdToIndexMapper<MolAtom> {
    @Override
    protected String getProperty(MolAtom source, String key) {
        Objects.requireNonNull(source);
        return (String) source.getProperty(key);
    }
}
