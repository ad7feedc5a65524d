package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.display.AtomNumberingAlgorithm;
import com.beldetia.noam.tools.model.builders.converters.AtomNumberingAlgorithmConverter;

import java.util.Objects;

class CxonAtomNumberingAlgorithmConverter implements AtomNumberingAlgorithmConverter {

    @Override
    public AtomNumberingAlgorithm convert(String algorithm) {
        // Case-insensitive lookup by enum constant name, the form the CXON exporter writes; null
        // throws NullPointerException and unknown names throw IllegalArgumentException.
        var value = Objects.requireNonNull(algorithm).toUpperCase();
        return AtomNumberingAlgorithm.valueOf(value);
    }

}
