/*
 * Builds a CCL molecule from a noam molecule in a fixed order. Atoms come first, and the dimension
 * is derived from their coordinates. Ordinary, position-variation and coordinate bonds follow,
 * then R-atom ligand orders, groups, link nodes, attached data and extra properties. Each part is
 * mapped through the shared mediator, which the later steps query again for atoms mapped earlier.
 * Stereo data is converted only when every coordinate is near zero. The valence check runs last,
 * so written implicit hydrogen counts can be reapplied on top of its result.
 */
package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ChiralityInterpretation;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.groups.RepeatingUnit;

import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NoamMoleculeConverter implements Converter<Molecule, beldetia.struc.Molecule> {

    private static final Logger LOGGER = LoggerFactory.getLogger(NoamMoleculeConverter.class);

    /**
     * Passed unchanged to every part converter that convert creates.
     */
    private final Mediator mediator;

    NoamMoleculeConverter(Mediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public beldetia.struc.Molecule convert(Molecule noamMolecule) {
        beldetia.struc.Molecule cclMolecule = new beldetia.struc.Molecule();
        // Hands the source and target pair to the mediator before any atom is mapped.
        mediator.map(noamMolecule, cclMolecule);
        // Dimension starts at 0, and only the atom loop below raises it.
        cclMolecule.setDim(0);
        cclMolecule.setId(noamMolecule.getReferenceId());
        noamMolecule.getName().ifPresent(cclMolecule::setName);
        cclMolecule.setAbsStereo(ChiralityInterpretation.ABSOLUTE == noamMolecule.getChiralityInterpretation());

        // Computed before any mapping; R-atoms in this set are skipped when ligand orders are
        // written.
        Set<Atom> excludedAtoms = new NoamAtomFinder().getExcludedAtoms(noamMolecule);
        noamMolecule.getAtoms().forEach(noamAtom -> {
            MolAtom molAtom = mediator.map(noamAtom);
            cclMolecule.add(molAtom);
            // Any atom with |z| above 1e-5 makes the molecule 3D, and nothing lowers it again, so
            // later flat atoms keep it at 3.
            if (cclMolecule.getDim() != 3 && Math.abs(molAtom.getLocation().z) > 0.00001D) {
                cclMolecule.setDim(3);
            }
            // Only a still-0D molecule can become 2D. For example, atoms at (0,0,0) then (1.2,0,0)
            // give 2, and a further atom at (0,0,0.5) lifts it to 3.
            if (cclMolecule.getDim() == 0
                    && (Math.abs(molAtom.getLocation().x) > 0.00001D || Math.abs(molAtom.getLocation().y) > 0.00001D)) {
                cclMolecule.setDim(2);
            }
        });

        for (Bond noamBond : noamMolecule.getBonds()) {
            MolBond molBond = mediator.map(noamBond);
            cclMolecule.add(molBond);
        }

        // The position-variation converter is built only when such bonds exist, and it runs after
        // all atoms and ordinary bonds are in place.
        if (!noamMolecule.getPositionVariationBonds().isEmpty()) {
            NoamPositionVariationBondConverter posVarBondConverter =
                new NoamPositionVariationBondConverter(mediator, noamMolecule);
            noamMolecule.getPositionVariationBonds()
                .stream()
                .map(posVarBondConverter::convert)
                .forEach(cclMolecule::add);
        }

        if (!noamMolecule.getComplexCoordinateBonds().isEmpty()) {
            NoamComplexCoordinateBondConverter complexCoordinateBondConverter =
                new NoamComplexCoordinateBondConverter(mediator, noamMolecule);

            noamMolecule.getComplexCoordinateBonds()
                .stream()
                .map(complexCoordinateBondConverter::convert)
                .forEach(cclMolecule::add);
        }

        // Ligand orders are written only after every kind of bond has been added, since each order
        // names a neighbour of the R-atom.
        handleLigandOrdersOfRAtoms(noamMolecule, excludedAtoms);
        handleContainedGroups(noamMolecule, cclMolecule);
        handleLinkNodes();

        // Attached data held by the mediator is converted after groups and link nodes; a converter
        // result of null adds nothing.
        if (!mediator.getAttachedData().isEmpty()) {
            NoamAttachedDataConverter attachedDataConverter =
                new NoamAttachedDataConverter(mediator, noamMolecule, cclMolecule);
            mediator.getAttachedData()
                .forEach(attachedData -> {
                    DataSgroup cclDataSgroup = attachedDataConverter.convert(attachedData);
                    if (null != cclDataSgroup) {
                        cclMolecule.addSgroup(cclDataSgroup, false);
                    }
                });
        }

        copyProperties(noamMolecule, cclMolecule);

        // Dimension 0 means every coordinate was within 1e-5 of zero; only then is the noam stereo
        // model converted, otherwise it is not used.
        if (cclMolecule.getDim() == 0) {
            mediator.getStereoConverter().convert(noamMolecule);
        } // else skip (stereo data on a 2D/3D molecule will be ignored)

        // Runs after all atoms, bonds and sgroups exist, so hydrogens are computed on the finished
        // structure.
        cclMolecule.valenceCheck();
        // A written hydrogen count that the valence check does not give is kept by a valence
        // property.
        noamMolecule.getAtoms().forEach(noamAtom -> noamAtom.getImplicitHydrogenCount()
                .ifPresent(h -> keepImplicitHcount(mediator.map(noamAtom), h)));

        return cclMolecule;
    }

    /**
     * Reapplies a written hydrogen count h unless the atom already has it or carries a valence
     * property of 0 or more. If setting h directly does not hold, the valence property is set to
     * the bond part of the valence plus h, and the check is rerun. For example, valence 4 with 3
     * implicit H gives bonds 1, so a wanted h of 2 sets valence property 3.
     */
    private static void keepImplicitHcount(MolAtom atom, int h) {
        if (atom.getImplicitHcount() == h || atom.getValenceProp() >= 0) {
            return;
        }
        // Taken before the count changes, so it is the valence minus the hydrogens the earlier
        // check computed.
        int bonds = atom.getValence() - atom.getImplicitHcount();
        atom.setImplicitHcount(h);
        atom.setIsValenceCheckNeeded(true);
        // Reads the count back; a value other than h means the direct setting did not hold.
        if (atom.getImplicitHcount() != h) {
            atom.setValenceProp(bonds + h);
            atom.valenceCheck();
        }
    }

    /**
     * Copies every extra property stored for the noam molecule in the noam document onto the CCL
     * molecule by key; an empty set copies nothing.
     */
    private void copyProperties(Molecule noamMolecule, beldetia.struc.Molecule molecule) {
        ExtraProperties extraProps = mediator.getNoamDocument().getExtraProperties(noamMolecule);
        extraProps.entrySet()
            .forEach(entry -> molecule.setProperty(entry.getKey(), entry.getValue()));
    }

    /**
     * For each R-atom outside the excluded set, numbers its neighbours from 1 in ligand order and
     * writes that order on the mapped atom.
     */
    private void handleLigandOrdersOfRAtoms(Molecule noamMolecule, Set<Atom> excludedAtoms) {
        noamMolecule.getAtoms()
            .filter(atom -> !excludedAtoms.contains(atom))
            .filter(atom -> AtomNature.R_ATOM == atom.getNature())
            .forEach(rAtom -> {
                int index = 0;
                MolAtom convertedRAtom = mediator.map(rAtom);
                for (Atom neighbour : noamMolecule.getNeighboursInLigandOrderOf(rAtom)) {
                    boolean ligandSuccesfullyAdded = false;
                    try {
                        // Incremented before the call, so orders start at 1 and a failed neighbour
                        // still uses up its number.
                        index = index + 1;
                        ligandSuccesfullyAdded = convertedRAtom.setLigandOrder(index, mediator.map(neighbour));
                    } catch (Exception e) {
                        LOGGER.error("Swallowed exception to trace (see explanation below)", e);
                    } finally {
                        if (!ligandSuccesfullyAdded) {
                            LOGGER.error("The ligand (refId={}) is not an existing ligand of this atom (refId={}) or "
                                + "the order ({}) is bigger than the number of ligands (noam:{}, molAtom:{}).",
                                neighbour.getReferenceId(), rAtom.getReferenceId(), index,
                                noamMolecule.getNeighboursOf(rAtom).size(), convertedRAtom.getLigands().length);
                        }

                    }
                }
            });
    }

    /**
     * Maps each group against the target molecule; groups the mediator maps to null are skipped.
     */
    private void handleContainedGroups(Molecule noamMolecule, beldetia.struc.Molecule molecule) {
        for (Group noamGroup : noamMolecule.getGroups()) {
            Sgroup sgroup = mediator.map(noamGroup, molecule);
            if (sgroup != null) {
                molecule.addSgroup(sgroup, false);
            }
        }
    }

    /**
     * Sets the maximum repetitions of each link-node atom from its repeating unit's label: "1-4"
     * gives 4, while a label without "-" gives 0. A second part that is not an integer makes
     * parseInt throw NumberFormatException. Atoms without a repeating unit are left unchanged.
     */
    private void handleLinkNodes() {
        mediator.getLinkNodeAtoms()
            .forEach(atom -> {
                Optional<RepeatingUnit> ru = mediator.getLinkNode(atom);
                ru.ifPresent(repeatingUnit -> {
                    String[] range = repeatingUnit.getRepetitionLabel().split("-");
                    int max = range.length > 1 ? Integer.parseInt(range[1]) : 0;

                    MolAtom cclAtom = mediator.map(atom);
                    cclAtom.setMaxRepetitions(max);
                    cclAtom.setLinkNodeDefaultOuters();
                });
            });
    }
}
