/*
 * Builds an abbreviation as a superatom S-group. Atoms are built in the inherited molecule, and
 * construct() then moves them and the root S-groups into the group and returns it. Labels and
 * attachment points can be set only before construct(), and construct() itself may run only once.
 */
package beldetia.struc.builders;

import beldetia.core.builders.AbbreviationBuilder;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.struc.sgroup.SuperatomSgroupUtil;

public class DefaultAbbreviationBuilder extends DefaultMoleculeBuilder
    implements AbbreviationBuilder<Integer, Integer> {

    /**
     * The SuperAtom Sgroup
     */
    protected SuperatomSgroup group;

    /**
     * If this is true then the build method associated to the construct
     * method have been invoked.
     */
    protected boolean isConstructed = false;

    public DefaultAbbreviationBuilder() {
        super();
        // The group starts with no parent molecule.
        group = new SuperatomSgroup(null, false);
    }

    /**
     * Constructor which accepts the document as parameter.
     *
     * @param document document
     */
    public DefaultAbbreviationBuilder(final MDocument document) {
        this();
        this.document = document;
    }


    @Override
    public void setLabel(String label) {
        if (isConstructed) {
            throw new IllegalStateException("Abbreviation is constructed, it can not be modified.");
        }
        group.setSubscript(label);
    }

    @Override
    public void createAttachment(final Integer atom) {
        // Without an explicit order, the first attachment order not yet used in the group is
        // taken.
        createAttachment(atom, SuperatomSgroupUtil.getFirstUnusedAttachmentPointOrder(group));
    }

    @Override
    public void createAttachment(final Integer atom, final int order) {
        if (isConstructed) {
            throw new IllegalStateException("Abbreviation is constructed, it can not be modified.");
        }
        // The atom argument is an index into the molecule being built.
        AttachmentPoint ap = new AttachmentPoint(molecule.getAtom(atom), order, null);
        SuperatomSgroupUtil.addAttachmentPoint(group, ap);
    }


    @Override
    public SuperatomSgroup construct() {
        if (isConstructed) {
            throw new IllegalStateException("The abbreviation was constructed " +
                    "already. It is not possible to construct it again.");
        }
        build();
        isConstructed = true;
        return group;
    }

    /**
     * Transfers the built atoms and root S-groups into the group.
     */
    protected void build() {
        fixRgroupAttachments();
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            // The attach parent is read before group.add and set back afterwards, so each atom
            // keeps the link it had in the built molecule.
            Sgroup attachParent = atom.getAttachParentSgroup();
            group.add(atom);
            if (attachParent != null) {
                atom.setAttachParentSgroup(attachParent);
            }
        }
        for (Sgroup child : molecule.getRootSgroups()) {
            group.addChildSgroup(child);
        }
        // Places the superatom in a new molecule that takes the built molecule's dimension; no
        // reference to that molecule is kept here.
        Molecule groupParent = new Molecule();
        groupParent.add(group.getSuperAtom());
        groupParent.setDim(molecule.getDim());
    }
}
