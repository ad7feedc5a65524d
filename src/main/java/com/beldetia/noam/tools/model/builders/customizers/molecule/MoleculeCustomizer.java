/*
 * Narrows the generic customizer contract to molecules, so molecule-specific customizers share one
 * type.
 */
package com.beldetia.noam.tools.model.builders.customizers.molecule;

import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.tools.model.builders.customizers.Customizer;

public interface MoleculeCustomizer extends Customizer<Molecule> {
}
