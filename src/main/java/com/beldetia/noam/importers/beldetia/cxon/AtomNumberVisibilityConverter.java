package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.display.AtomNumberingVisibility;

import java.util.Objects;

class AtomNumberVisibilityConverter {

    public AtomNumberingVisibility convert(String visibility) {
        // Case-insensitive lookup by enum constant name, the form the CXON exporter writes; null
        // throws NullPointerException and unknown names throw IllegalArgumentException.
        var value = Objects.requireNonNull(visibility).toUpperCase();
        return AtomNumberingVisibility.valueOf(value);
    }

}
