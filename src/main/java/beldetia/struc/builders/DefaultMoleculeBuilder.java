package beldetia.struc.builders;

import beldetia.core.builders.AbbreviationAtomBuilder;
import beldetia.core.builders.AttachedDataBuilder;
import beldetia.core.builders.BondBuilder;
import beldetia.core.builders.ExpandedAbbreviationBuilder;
import beldetia.core.builders.MoleculeBuilder;
import beldetia.core.builders.SgroupBuilder;
import beldetia.core.structure.AbbreviationForBuilder;
import beldetia.core.structure.MoleculeForBuilder;
import beldetia.struc.BondType;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.AminoAcidSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

/**
 * Builds a {@link Molecule}; atoms and bonds are referred to by their indexes.
 */
public class DefaultMoleculeBuilder implements MoleculeBuilder<Integer, Integer> {

    /** The molecule being built. */
    protected Molecule molecule;
    /** The document of the molecule, or null. */
    protected MDocument document;

    public DefaultMoleculeBuilder() {
        molecule = new Molecule();
    }

    @Override
    public DefaultAtomBuilder createAtomBuilder() {
        return new DefaultAtomBuilder(molecule);
    }

    @Override
    public BondBuilder<Integer> createBondBuilder(Integer atom1, Integer atom2) {
        return new DefaultBondBuilder(molecule, atom1, 0, atom2, 0, BondType.SINGLE);
    }

    @Override
    public BondBuilder<Integer> createBondBuilder(Integer atom1, Integer atom2, int bondType) {
        return new DefaultBondBuilder(molecule, atom1, 0, atom2, 0, BondType.convertToBondType(bondType));
    }

    /**
     * At a contracted abbreviation atom the ligand number is the attachment point order the bond
     * takes.
     */
    @Override
    public BondBuilder<Integer> createBondBuilder(Integer atom1, int ligandNum1, Integer atom2, int ligandNum2) {
        return new DefaultBondBuilder(molecule, atom1, ligandNum1, atom2, ligandNum2, BondType.SINGLE);
    }

    /**
     * The atom is built from a copy of the abbreviation, so one abbreviation can be placed
     * several times.
     */
    @Override
    public AbbreviationAtomBuilder<Integer> createAbbrevAtomBuilder(AbbreviationForBuilder abbreviation) {
        return new DefaultAbbreviationAtomBuilder(molecule, ((SuperatomSgroup) abbreviation).clone());
    }

    @Override
    public ExpandedAbbreviationBuilder<Integer, Integer> createExpandedAbbreviationBuilder() {
        return new DefaultExpandedAbbreviationBuilder(molecule, new SuperatomSgroup(molecule));
    }

    @Override
    public ExpandedAbbreviationBuilder<Integer, Integer> createExpandedAminoAcidBuilder() {
        return new DefaultExpandedAbbreviationBuilder(molecule, new AminoAcidSgroup(molecule));
    }

    /**
     * Not supported by the default builders.
     * @throws UnsupportedOperationException always
     */
    @Override
    public SgroupBuilder<Integer, Integer> createSgroupBuilder(SgroupType type) {
        throw new UnsupportedOperationException("S-group builders are not supported by the default molecule builder.");
    }

    /**
     * Not supported by the default builders.
     * @throws UnsupportedOperationException always
     */
    @Override
    public AttachedDataBuilder<Integer> createAttachedDataBuilder() {
        throw new UnsupportedOperationException("Attached data builders are not supported by the default molecule builder.");
    }

    /**
     * Returns the molecule built.
     */
    @Override
    public MoleculeForBuilder construct() {
        return molecule;
    }

    @Override
    public void setName(String name) {
        molecule.setName(name);
    }

    @Override
    public void setLigandOrder(Integer atom, int order, Integer ligand) {
        molecule.getAtom(atom).setLigandOrder(order, molecule.getAtom(ligand));
    }

    @Override
    public void addRgroupAttachmentPoint(Integer atom, int point, BondType bondType) {
        molecule.getAtom(atom).addRgroupAttachmentPoint(point, bondType.ordinal());
    }

    /**
     * Enhanced stereo means stereo groups instead of absolute stereo.
     */
    @Override
    public void setEnhancedStereo(boolean enhanced) {
        molecule.setAbsStereo(!enhanced);
    }

    /**
     * Hook for builders that collect R-group attachments before building; the default builders
     * apply them when each atom is added, so nothing is left to fix.
     */
    protected void fixRgroupAttachments() {
    }
}
