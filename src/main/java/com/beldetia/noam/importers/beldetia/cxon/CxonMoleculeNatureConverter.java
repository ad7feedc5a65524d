/*
 * Maps a CXON molecule-nature string to MoleculeNature, ignoring case.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.MoleculeNature;
import com.beldetia.noam.tools.model.builders.converters.MoleculeNatureConverter;

class CxonMoleculeNatureConverter implements MoleculeNatureConverter {

    @Override
    public MoleculeNature convert(String nature) {
        if (nature == null) {
            return MoleculeNature.PLAIN;
        }
        // Any text other than SALT or NO_STRUCTURE yields PLAIN, as null does above, so this
        // converter never throws.
        switch (nature.toUpperCase()) {
            case "SALT":
                return MoleculeNature.SALT;

            case "NO_STRUCTURE":
                return MoleculeNature.NO_STRUCTURE;

            default:
                return MoleculeNature.PLAIN;
        }
    }

}
