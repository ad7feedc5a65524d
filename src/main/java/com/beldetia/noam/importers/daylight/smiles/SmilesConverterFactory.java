/*
 * Overrides two converters for SMILES: every molecule nature maps to PLAIN, and group type
 * conversion always fails.
 */
package com.beldetia.noam.importers.daylight.smiles;

import com.beldetia.noam.importers.ConverterFactoryAdapter;
import com.beldetia.noam.model.MoleculeNature;
import com.beldetia.noam.tools.model.builders.converters.GroupTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.MoleculeNatureConverter;

/**
 * Converter factory for SMILES format.
 *
 */
final class SmilesConverterFactory extends ConverterFactoryAdapter {

    @Override
    public MoleculeNatureConverter getMoleculeNatureConverter() {

        // The input string is ignored.
        return moleculeNatureStr -> MoleculeNature.PLAIN;
    }

    @Override
    public GroupTypeConverter getGroupTypeConverter() {

        return (referenceId, typeStr) -> {
            // Reaching a group while building from SMILES aborts the import with this exception.
            throw new IllegalStateException("Groups are not supported in SMILES format");
        };
    }
}
