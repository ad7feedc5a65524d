/*
 * Writes the noam stereo model held by the mediator onto the mapped CCL atoms and bonds, and
 * returns nothing. It does nothing when no stereochemistry is set. Otherwise it sets tetrahedral
 * and allenic parities for each mapped atom first, then cis/trans flags for each mapped bond.
 * Centres and ligands are resolved to CCL objects through the mediator, and parities are written
 * by index on each atom's parent graph.
 */
package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.stereo.AllenicStereo;
import com.beldetia.noam.model.stereo.Configuration;
import com.beldetia.noam.model.stereo.DoubleBondStereo;
import com.beldetia.noam.model.stereo.Rotation;
import com.beldetia.noam.model.stereo.TetrahedralStereo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

final class NoamStereoConverter implements Converter<Molecule, Void> {

    private final Mediator mediator;

    NoamStereoConverter(Mediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public Void convert(Molecule source) {
        if (mediator.getStereoChemistry() == null) { // No stereochemistry is set
            return null;
        }

        convertTetrahedralAndAllenic();
        convertCistrans();

        return null;
    }

    /**
     * Bonds without double-bond stereo are left alone, and a configuration other than CIS, TRANS
     * or UNKNOWN sets no flag.
     */
    private void convertCistrans() {
        mediator.mappedNoamBonds()
                .forEach(bond -> {
                    Optional<DoubleBondStereo> bondStereo =
                            mediator.getStereoChemistry().getDoubleBondStereo(bond);
                    if (bondStereo.isPresent()) {
                        DoubleBondStereo stereoCenter = bondStereo.get();
                        Bond stereoctr = stereoCenter.getStereoCenter();
                        MolBond cclBond = mediator.map(bond);
                        MolAtom startAtom = mediator.map(stereoCenter.getStartLigand());
                        MolAtom endAtom = mediator.map(stereoCenter.getEndLigand());
                        // stereo flags: 128 = cis, 64 = trans, 192 = either
                        if (stereoCenter.getConfiguration() == Configuration.CIS) {
                            cclBond.setStereo2Flags(startAtom, endAtom, MolBond.CIS);
                        }
                        if (stereoCenter.getConfiguration() == Configuration.TRANS) {
                            cclBond.setStereo2Flags(startAtom, endAtom, MolBond.TRANS);
                        }
                        if (stereoCenter.getConfiguration() == Configuration.UNKNOWN) {
                            cclBond.setStereo2Flags(startAtom, endAtom, MolBond.CIS_TRANS);
                        }
                    }
                });
    }

    private void convertTetrahedralAndAllenic() {
        mediator.mappedNoamAtoms()
                .forEach(atom -> {
                    convertTetrahedral(atom);
                    convertAllenic(atom);
                });
    }

    /**
     * Parity is set only when four ligands result and the rotation is known; two ligands or an
     * UNKNOWN rotation leave the atom untouched.
     */
    private void convertTetrahedral(Atom atom) {
        // Stereo center with tetrahedral geometry
        Optional<TetrahedralStereo> tetraHedralOpt =
                mediator.getStereoChemistry().getTetrahedralStereo(atom);
        if (tetraHedralOpt.isPresent()) {
            TetrahedralStereo stereoCenter = tetraHedralOpt.get();
            Atom stereoctr = stereoCenter.getStereoCenter();
            MolAtom cclAtom = mediator.map(stereoctr);
            MoleculeGraph parentMol = cclAtom.getParent();
            int atomIndex = parentMol.indexOf(cclAtom);
            // The rotation holds against the ligand order (R: seen from the first ligand the others
            // turn clockwise); with three ligands the centre stands last for its implicit H.
            List<Atom> ligands = new ArrayList<>(stereoCenter.getLigands());
            if (ligands.size() == 3) {
                ligands.add(stereoctr);
            }
            if (ligands.size() == 4 && stereoCenter.getRotation() != Rotation.UNKNOWN) {
                // Ranks follow atom order in the parent graph. A ligand whose getAtno is 1 and
                // getMassno is 0 is pushed behind all indexes by adding the atom count, and the
                // centre ranks last with MAX_VALUE. For example, ligands at indexes 5, 2 and 7,
                // plus such a hydrogen at 3 in a 10-atom molecule, give ranks 5, 2, 7 and 13.
                int[] rank = ligands.stream().mapToInt(l -> l == stereoctr ? Integer.MAX_VALUE
                        : parentMol.indexOf(mediator.map(l)) + (mediator.map(l).getAtno() == 1
                        && mediator.map(l).getMassno() == 0 ? parentMol.getAtomCount() : 0)).toArray();
                boolean even = MolAtom.paritySign(rank[0], rank[1], rank[2], rank[3]) > 0;
                // Parity is 1 when a positive sign meets R or a non-positive sign meets S; the
                // other two cases give 2.
                parentMol.setParity(atomIndex, even == (stereoCenter.getRotation() == Rotation.R) ? 1 : 2);
            }
        }
    }

    /**
     * R sets parity 2 and S sets parity 1; any other rotation leaves the parity as it was.
     */
    private void convertAllenic(Atom atom) {
        // Stereo center with allenic geometry
        Optional<AllenicStereo> allenic =
                mediator.getStereoChemistry().getAllenicStereo(atom);
        if (allenic.isPresent()) {
            AllenicStereo stereoCenter = allenic.get();
            Atom stereoctr = stereoCenter.getStereoCenter();
            MolAtom cclAtom = mediator.map(stereoctr);
            MoleculeGraph parentMol = cclAtom.getParent();
            int atomIndex = parentMol.indexOf(cclAtom);
            if (stereoCenter.getRotation() == Rotation.R) {
                parentMol.setParity(atomIndex, 2);
            }
            if (stereoCenter.getRotation() == Rotation.S) {
                parentMol.setParity(atomIndex, 1);
            }
        }
    }

}
