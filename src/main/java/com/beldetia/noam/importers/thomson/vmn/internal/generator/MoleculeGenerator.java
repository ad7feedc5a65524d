package com.beldetia.noam.importers.thomson.vmn.internal.generator;

import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnGroupInformation;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.tools.numbering.CentralIdGenerator;

import java.util.List;

/**
 * Collects steps to generate a molecule defined in a VmnDocument
 */
class MoleculeGenerator {

    private final ComponentFactory componentFactory;
    private final AtomGenerator atomGenerator;
    private final BondGenerator bondGenerator;
    private final CentralIdGenerator idGenerator;

    private Molecule molecule;
    private VmnGroupInformation groupInfo;

    /**
     * Constructor
     * @param componentFactory the factory object to delegate actual entity creation
     * @param idGenerator The class, passed to its sub-steps to create unique ids on multiple hierarchy levels
     */
    MoleculeGenerator(ComponentFactory componentFactory, CentralIdGenerator idGenerator) {
        this.componentFactory = componentFactory;
        this.idGenerator = idGenerator;
        // Atom ids come from the shared generator, keeping them unique across all molecules of a
        // markush.
        this.atomGenerator = new AtomGenerator(componentFactory, idGenerator.getAtomIdGenerator());
        this.bondGenerator = new BondGenerator(componentFactory, idGenerator, atomGenerator);
    }

    /**
     * Initialises the molecule generation by pre-allocating an object and assigns a reference id to it.
     * @param referenceId the reference id of the molecule, also used as its name
     */
    void initMolecule(String referenceId) {
        molecule = componentFactory.createEmptyMolecule(referenceId);
        molecule.setName(referenceId);
    }

    /**
     * The main Molecule generator method.
     * It will be done in a sequential way: create atoms, then the bonds with their attachment atoms.
     * @param groupInfo the bean-like classed collected during vmn document parsing. This object contains relevant
     *     data to build a molecule with from.
     */
    void fillMolecule(VmnGroupInformation groupInfo) {
        this.groupInfo = groupInfo;
        // Atoms must exist before bonds, because bond generation resolves its ends through the
        // atom generator.
        atomGenerator.generateAtoms(groupInfo);
        atomGenerator.getAllAtoms().forEach(molecule::addAtom);

        bondGenerator.generateBonds(groupInfo);
        // Attachment atoms created while building bonds have to be added before the bonds that
        // refer to them.
        bondGenerator.getAttachmentAtoms().forEach(molecule::addAtom);
        bondGenerator.getAllBonds().forEach(molecule::addBond);

        new AtomLocationNormalizer().normalize(List.of(molecule));
    }

    /**
     * Getter for the molecule generated from the vmn structure
     * @return the molecule object if the computation has been done
     */
    Molecule getMolecule() {
        return molecule;
    }

    /**
     * Returns an Atom from the generated molecule.
     * @param i the position of the atom in the group definition of the VMN structure
     * @return Atom from the generated molecule
     * @see #fillMolecule(VmnGroupInformation)
     */
    Atom getAtom(int i) {
        // Index i refers to VMN atom info order; throws if i is outside that list, and requires
        // fillMolecule to have run.
        return atomGenerator.getAtom(groupInfo.getAtomInfos().get(i));
    }

    /**
     * Returns the number of atoms that has been created to this extent.
     * @return the number of atoms computed to this extent
     * @see #getAtom(int)
     */
    int getAtomCount() {
        // This counts atom definitions, which can exceed atoms actually created, so getAtom may
        // still yield null.
        return groupInfo.getAtomInfos().size();
    }
}
