package com.beldetia.noam.importers.thomson.vmn.internal.generator;

import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnFatherSonConnection;
import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnGroupInformation;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.MarkushRole;
import com.beldetia.noam.model.MarkushScaffold;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.markush.RDefinition;
import com.beldetia.noam.tools.fragment.Fragmenter;
import com.beldetia.noam.tools.numbering.CentralIdGenerator;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service Class to collect steps to generate a markush defined in a VmnDocument
 */
class MarkushGenerator {
    private static final Logger LOGGER = LoggerFactory.getLogger(MarkushGenerator.class);

    private final ComponentFactory componentFactory;
    private final CentralIdGenerator idGenerator;

    private MarkushStructure markush;
    private List<MoleculeGenerator> generators;
    private List<List<Molecule>> rDefAlternatives;

    /**
     * Constructor
     * @param componentFactory factory object to delegate the real creation process of Molecule entities
     * @param idGenerator id generator service to create unique ids on multiple hierarchy levels
     */
    MarkushGenerator(ComponentFactory componentFactory, CentralIdGenerator idGenerator) {
        this.componentFactory = componentFactory;
        this.idGenerator = idGenerator;
    }

    /**
     * Initialised the markush generation by pre-allocate the molecules
     * @param refIdForMarkush the reference id of the markush to be generated
     * @param size overall molecule count of the markush to be generated
     */
    void initMarkush(String refIdForMarkush, int size) {
        this.markush = componentFactory.createEmptyMarkushStructure(refIdForMarkush);
        // Lists are fixed-size and indexed by group number, so later lookups by group index
        // resolve directly; size must cover every group.
        generators = Arrays.asList(new MoleculeGenerator[size]);
        rDefAlternatives = Arrays.asList(new List[size]);
    }

    /**
     * The main Markush generator method that can process the delegated workloads from a vmn markush
     * @param groupInfos the molecule information to generate to part from
     */
    void fillMarkush(List<VmnGroupInformation> groupInfos) {
        int index = 0;
        for (VmnGroupInformation groupInfo : groupInfos) {
            MoleculeGenerator moleculeGenerator = new MoleculeGenerator(componentFactory, idGenerator);

            moleculeGenerator.initMolecule(idGenerator.getNextMoleculedId());
            moleculeGenerator.fillMolecule(groupInfo);
            generators.set(index, moleculeGenerator);

            // Group 0 becomes the scaffold; every later group N becomes definition "R" + N.
            if (0 == index) {
                moleculeGenerator.getMolecule().setMarkushRole(MarkushRole.RGROUP_ROOT);
                markush.setScaffold(moleculeGenerator.getMolecule());
            } else {
                RDefinition rdef = new RDefinition("R" + index);
                Fragmenter fragmenter = new Fragmenter();
                // A group may split into several disconnected fragments, each stored as a separate
                // alternative.
                List<Molecule> currentAlternatives = fragmenter.fragment(moleculeGenerator.getMolecule());

                currentAlternatives.forEach(rdefAlternative -> {
                    rdefAlternative.setMarkushRole(MarkushRole.RDEFINITION_COMPONENT);
                    rdef.addAlternative(rdefAlternative);
                });

                rDefAlternatives.set(index, currentAlternatives);
                markush.addRDefinition(rdef);
            }
            index++;
        }
        // Normalization runs once more over scaffold and all alternatives together after every
        // group is built.
        new AtomLocationNormalizer().normalize(moleculeStreamOf(markush).toList());
    }

    /**
     * Getter for the markush generated from the vmn structure
     * @return the markush object if the computation has been done
     */
    MarkushStructure getMarkush() {
        return markush;
    }

    /**
     * Returns the Atom on the father side of a VMN-father-son connection
     * @param connection the connection object to describe the Atom location in the markush
     * @return the proper Atom from the generated result
     * @see VmnFatherSonConnection
     */
    Atom getFatherAtomOf(VmnFatherSonConnection connection) {
        return getAtom(connection.getNumberOfFather(), connection.getNumberOfConnectedAtomInFather() - 1);
    }

    /**
     * Returns the Molecule on the father side of a VMN-father-son connection
     * @param connection the connection object to describe the Atom location in the markush
     * @return the proper Molecule from the generated result
     * @see VmnFatherSonConnection
     */
    Molecule getFatherMoleculeOf(VmnFatherSonConnection connection) {
        // The father number is used directly as a 0-based index into the group list.
        return generators.get(connection.getNumberOfFather()).getMolecule();
    }

    /**
     * Returns the Atom on the son side of a VMN-father-son connection
     * @param connection the connection object to describe the Atom location in the markush
     * @return the proper Atom from the generated result
     * @see VmnFatherSonConnection
     */
    Atom getSonAtomOf(VmnFatherSonConnection connection) {
        return getAtom(connection.getNumberOfSon(), connection.getNumberOfConnectedAtomInSon() - 1);
    }

    /**
     * Returns the Molecule on the son side of a VMN-father-son connection
     * @param connection the connection object to describe the Atom location in the markush
     * @return the proper Molecule from the generated result
     * @see VmnFatherSonConnection
     */
    Molecule getSonMoleculeOf(VmnFatherSonConnection connection) {
        return generators.get(connection.getNumberOfSon()).getMolecule();
    }

    /**
     * Returns an Atom from a generated molecule
     * @param groupIndex the group index in the VMN representation
     * @param atomIndex the index of the atom in the group
     * @return null if the index is out of bounds of the created atom count
     */
    Atom getAtom(int groupIndex, int atomIndex) {
        MoleculeGenerator generator = generators.get(groupIndex);

        // Only out-of-range atom indexes are turned into null; an out-of-range group index still
        // throws.
        try {
            return generator.getAtom(atomIndex);
        } catch (IndexOutOfBoundsException e) {
            LOGGER.warn("IndexOutOfBoundsException swallowed: dead reference to atom which skipped to be created");
        }

        return null;
    }

    /**
     * Returns with the collection of r-atoms created in the markush but with not yet added ligand orders.
     * @return list of LigandOrderInfo where min-neighbour set is determined by a single r-atom that corresponds to
     *     the ligand-order of that r-atom
     */
    List<LigandOrderInfo> getRAtomsInOrderWihoutNeighbours() {
        List<LigandOrderInfo> result = new LinkedList<>();

        for (int groupIndex = 0; groupIndex < generators.size(); groupIndex++) {
            MoleculeGenerator generator = generators.get(groupIndex);
            // Indexes follow the VMN atom order of the group, not the order of atoms in the
            // molecule.
            for (int atomIndex = 0; atomIndex < generator.getAtomCount(); atomIndex++) {
                Atom candidate = generator.getAtom(atomIndex);
                if (null != candidate && AtomNature.R_ATOM == candidate.getNature()) {
                    result.add(new LigandOrderInfo(candidate, atomIndex, generator.getMolecule(), groupIndex));
                }
            }
        }

        return result;
    }

    private Molecule getRoot(MarkushStructure markush) {
        MarkushScaffold scaffold = markush.getScaffold();

        // A null scaffold passes through and ends up as null in the stream.
        if (null != scaffold && !(scaffold instanceof Molecule)) {
            throw new UnsupportedOperationException("Markush reactions not supported yet.");
        }

        return (Molecule) scaffold;
    }

    private Stream<Molecule> moleculeStreamOf(MarkushStructure markush) {
        return Stream.concat(
                Stream.of(getRoot(markush)),
                markush.getRDefinitionNames().stream()
                        .map(markush::getRDefinition)
                        .flatMap(rDefinition -> rDefinition.getAlternatives().stream())
        );
    }
}
