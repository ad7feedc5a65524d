/*
 * Turns zero-based model numbering into VMN numbers for groups and atoms.
 */
package com.beldetia.noam.exporters.thomson.vmn.numbering;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.groups.RepeatingUnit;

public class VmnNumberingSupport {

    private final NumberingSupport modelNumberingSupport;

    public VmnNumberingSupport(ChemicalDocument document) {
        modelNumberingSupport = NumberingSupportFactory.forDocument(document);
    }

    public int getNuMappingFor(Group group) {
        // Only repeating units are counted, and the index is scaled by 100. Index 0 becomes 100
        // and index 2 becomes 300, while a group not found (-1) becomes 0.
        return 100 * (modelNumberingSupport.numberingOf(group, RepeatingUnit.class) + 1);
    }

    public int getNuMappingFor(Atom atom) {
        // Attachment points are skipped and the index becomes 1-based, so an atom not found gives
        // 0.
        return modelNumberingSupport.numberingOf(atom, NumberingSupport.Option.R_ATTACHMENT_DOES_NOT_COUNT) + 1;
    }
}
