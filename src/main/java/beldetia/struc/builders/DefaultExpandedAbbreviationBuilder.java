package beldetia.struc.builders;

import beldetia.core.builders.AttachedDataBuilder;
import beldetia.core.builders.ExpandedAbbreviationBuilder;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;

/**
 * Builds an expanded abbreviation (or amino acid) over atoms already in the molecule: the atoms
 * are collected, and {@link #add()} lists the group in the molecule and binds its crossing
 * bonds to attachment points.
 */
public class DefaultExpandedAbbreviationBuilder implements ExpandedAbbreviationBuilder<Integer, Integer> {

    private final Molecule molecule;
    private final SuperatomSgroup group;
    private boolean constructed = false;

    public DefaultExpandedAbbreviationBuilder(Molecule molecule, SuperatomSgroup group) {
        this.molecule = molecule;
        this.group = group;
    }

    private void checkConstructed() {
        if (constructed) {
            throw new IllegalStateException("The abbreviation was added to the molecule already. It is not possible to change it.");
        }
    }

    @Override
    public Integer addAtom(Integer atom) {
        checkConstructed();
        molecule.setSgroupParent(molecule.getAtom(atom), group, true);
        return atom;
    }

    @Override
    public void add() {
        checkConstructed();
        molecule.addSgroup(group, true);
        group.calculateAttachmentPoints();
        constructed = true;
    }

    @Override
    public void setLabel(String label) {
        checkConstructed();
        group.setSubscript(label);
    }

    @Override
    public void createAttachment(Integer atom, int ligandNumber) {
        checkConstructed();
        group.addAttachmentPoint(molecule.getAtom(atom), ligandNumber);
    }

    /**
     * Not supported by the default builders.
     * @throws UnsupportedOperationException always
     */
    @Override
    public AttachedDataBuilder<Integer> createAttachedDataBuilder() {
        throw new UnsupportedOperationException("Attached data builders are not supported by the default builders.");
    }
}
