/*
 * Declares one callback that applies customizations to a ChemicalDocument's display properties.
 */
package com.beldetia.noam.tools.model.builders.customizers.document;

import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.display.DisplayProperties;

public interface DocumentCustomizer {

    void customize(ChemicalDocument subject, DisplayProperties properties);
}
