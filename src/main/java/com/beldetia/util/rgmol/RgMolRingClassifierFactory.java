package com.beldetia.util.rgmol;

import beldetia.struc.Molecule;

/**
 * Creates {@link RgMolRingClassifier}s.
 */
public final class RgMolRingClassifierFactory {

    private RgMolRingClassifierFactory() {
    }

    /**
     * Creates a classifier for the molecule (an R-group molecule or a plain one) and classifies
     * its atoms and bonds.
     */
    public static RgMolRingClassifier createClassifierAndClassify(Molecule mol) {
        RgMolRingClassifier classifier = new RgMolRingClassifier();
        classifier.classify(mol);
        return classifier;
    }
}
