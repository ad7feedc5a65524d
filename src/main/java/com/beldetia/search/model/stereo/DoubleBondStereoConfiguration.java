/*
 * Holds one cis/trans configuration of a double bond as four atom indices, ligand0 on pillar0, the
 * double bond pillar0=pillar1, and ligand1 on pillar1, together with its stereo type and the
 * structure those indices refer to. The symmetry class is worked out only on the first getSymmetry
 * call and then kept.
 */
package com.beldetia.search.model.stereo;

import com.beldetia.search.model.ChemicalStructure;
import com.beldetia.search.stereo.DoubleBondStereo;
import com.beldetia.search.stereo.LigandStructure;

public class DoubleBondStereoConfiguration {
    private final int ligand0;
    private final int pillar0;
    private final int pillar1;
    private final int ligand1;
    private final DoubleBondStereo type;
    private final ChemicalStructure structure;
    /**
     * Stays null until getSymmetry first fills it, and is never reset afterwards.
     */
    private LigandStructure symmetryType;

    public DoubleBondStereoConfiguration(
            int ligand0,
            int pillar0,
            int pillar1,
            int ligand1,
            DoubleBondStereo cisTransType,
            ChemicalStructure structure
    ) {
        this.ligand0 = ligand0;
        this.pillar0 = pillar0;
        this.pillar1 = pillar1;
        this.ligand1 = ligand1;
        this.type = cisTransType;
        this.structure = structure;
    }


    public int getLigand0() {
        return ligand0;
    }

    public int getPillar0() {
        return pillar0;
    }

    public int getPillar1() {
        return pillar1;
    }

    public int getLigand1() {
        return ligand1;
    }

    public DoubleBondStereo getType() {
        return type;
    }

    public LigandStructure getSymmetry() {
        if (symmetryType == null) {
            // The structure's parity with graph invariants checked decides the class: a result of
            // 0 means symmetric ligands, and any other value means asymmetric.
            symmetryType = (
                    structure.getStereo2(ligand0, pillar0, pillar1, ligand1, true) == 0
                    ? LigandStructure.SYMMETRIC
                    : LigandStructure.ASYMMETRIC
            );
        }
        return symmetryType;
    }
}
