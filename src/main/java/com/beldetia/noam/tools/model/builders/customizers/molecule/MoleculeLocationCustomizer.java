/*
 * Places a molecule in custom display properties: the held point builder is built when customize
 * runs, and the point is stored as that molecule's location.
 */
package com.beldetia.noam.tools.model.builders.customizers.molecule;

import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.tools.model.builders.PointBuilder;

public class MoleculeLocationCustomizer implements MoleculeCustomizer {

    private final PointBuilder location;

    public MoleculeLocationCustomizer(PointBuilder location) {
        this.location = location;
    }

    @Override
    public void customize(Molecule subject, CustomDisplayProperties customDisplayProperties) {
        // build() is called on each customize call, not once in the constructor.
        customDisplayProperties.setLocation(subject, location.build());
    }
}
