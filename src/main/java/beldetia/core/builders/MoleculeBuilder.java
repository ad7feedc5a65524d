package beldetia.core.builders;

import beldetia.core.structure.AbbreviationForBuilder;
import beldetia.core.structure.MoleculeForBuilder;
import beldetia.struc.BondType;
import beldetia.struc.SgroupType;

/**
 * Builds a molecule from atoms of type A and bonds of type B; construct() returns the finished
 * molecule.
 */
public interface MoleculeBuilder<A, B> {

    AtomBuilder<A> createAtomBuilder();

    /**
     * Creates a BondBuilder with the specified atoms, and a default bond type.
     *
     * @param atom1 the first end atom
     * @param atom2 the second end atom
     * @return a BondBuilder instance pre-configured with a valid bond type and end points
     */
    BondBuilder<B> createBondBuilder(A atom1, A atom2);

    /**
     * Creates a BondBuilder with the specified atoms, and the specified bond type.
     *
     * @param atom1    the first end atom
     * @param atom2    the second end atom
     * @param bondType the type of the bond being built
     * @return a BondBuilder instance pre-configured with a bond type and end points
     */
    BondBuilder<B> createBondBuilder(A atom1, A atom2, int bondType);

    /**
     * Creates a BondBuilder with the specified atoms, and a default bond type.
     *
     * @param atom1      the first endpoint atom
     * @param ligandNum1 the ligand index of the first atom on the new bond
     * @param atom2      the second endpoint atom
     * @param ligandNum2 the ligand index of the second atom on the new bond
     * @return a BondBuilder instance pre-configured with a default bond type and specified endpoints and ligand indices
     */
    BondBuilder<B> createBondBuilder(A atom1, int ligandNum1, A atom2, int ligandNum2);

    /**
     * Creates an AbbreviationAtomBuilder for the specified abbreviation.
     *
     * @param abbreviation the abbreviation the atom represents
     * @return an AbbreviationAtomBuilder instance for the specified abbreviation
     */
    AbbreviationAtomBuilder<A> createAbbrevAtomBuilder(AbbreviationForBuilder abbreviation);

    /**
     * The expanded-abbreviation and expanded-amino-acid builders share one interface and differ
     * only in the factory method.
     */
    ExpandedAbbreviationBuilder<A, B> createExpandedAbbreviationBuilder();

    ExpandedAbbreviationBuilder<A, B> createExpandedAminoAcidBuilder();

    SgroupBuilder<A, B> createSgroupBuilder(SgroupType type);

    MoleculeForBuilder construct();

    AttachedDataBuilder<A> createAttachedDataBuilder();

    void setName(String name);

    /**
     * Both A arguments are atoms of this molecule; order is the ligand position being assigned.
     */
    void setLigandOrder(A atom, int order, A order2);

    /**
     * Marks atom as carrying R-group attachment point number point with the given bond type.
     */
    void addRgroupAttachmentPoint(A atom, int point, BondType bondType);

    void setEnhancedStereo(boolean enhanced);
}
