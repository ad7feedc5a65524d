/*
 * Holds the double-bond and tetrahedral stereo collectors that the SMILES listener fills while
 * parsing, and turns both into stereo entries for one molecule when configureForMolecule is
 * called. The plain configure method does nothing.
 */
package com.beldetia.noam.importers.daylight.smiles;

import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.stereo.StereoChemistry;
import com.beldetia.noam.tools.model.builders.configurators.document.StereoChemistryConfigurator;

final class SmilesStereoChemistryConfigurator implements StereoChemistryConfigurator {

    private final DoubleBondStereoSupport doubleBondStereoSupport = new DoubleBondStereoSupport();
    private final TetrahedralStereoSupport tetrahedralStereoSupport = new TetrahedralStereoSupport();

    @Override
    public void configure(StereoChemistry subject) {
        // nothing to do here
    }

    public void configureForMolecule(StereoChemistry subject, Molecule molecule) {
        // Double-bond stereo is processed before tetrahedral stereo, and both add their entries to
        // the same subject.
        doubleBondStereoSupport.processDoubleBondStereo(subject, molecule);
        tetrahedralStereoSupport.processTetrahedralStereo(subject, molecule);
    }

    public DoubleBondStereoSupport getDoubleBondStereoSupport() {
        return doubleBondStereoSupport;
    }

    public TetrahedralStereoSupport getTetrahedralStereoSupport() {
        return tetrahedralStereoSupport;
    }
}
