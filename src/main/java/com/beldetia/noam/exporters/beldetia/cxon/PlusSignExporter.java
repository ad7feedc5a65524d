/*
 * Exports a plus sign using only the shared superclass fields, passing "PLUSSIGN" and "line"; this
 * class adds nothing of its own.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.graphical.PlusSign;

public class PlusSignExporter extends AbstractPlainGraphicalElementExporter<PlusSign> {

    PlusSignExporter(PlusSign plusSign, ExtraProperties extraProperties) {
        super(plusSign, extraProperties, "PLUSSIGN", "line");
    }

}
