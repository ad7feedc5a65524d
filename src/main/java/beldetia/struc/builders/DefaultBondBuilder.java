package beldetia.struc.builders;

import beldetia.core.builders.BondBuilder;
import beldetia.struc.BondPropertyType;
import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.StereoConstants;
import beldetia.struc.StereoType;
import beldetia.struc.sgroup.NoFreeAttachmentPointException;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.struc.sgroup.SuperatomSgroupUtil;

/**
 * Builds one bond between two atoms of the molecule, given by index. At a contracted
 * abbreviation atom the ligand number is the attachment point order the bond takes.
 */
public class DefaultBondBuilder implements BondBuilder<Integer> {

    private final Molecule molecule;
    private final int atom1;
    private final int atom2;
    private final int ligandNum1;
    private final int ligandNum2;
    private BondType type;
    private StereoType stereo;
    private BondPropertyType.DoubleBondStereo doubleBondStereo;
    private boolean constructed = false;

    /**
     * @param ligandNum1 attachment point order at the first atom, or 0
     * @param ligandNum2 attachment point order at the second atom, or 0
     */
    public DefaultBondBuilder(Molecule molecule, int atom1, int ligandNum1, int atom2, int ligandNum2, BondType type) {
        this.molecule = molecule;
        this.atom1 = atom1;
        this.atom2 = atom2;
        this.ligandNum1 = ligandNum1;
        this.ligandNum2 = ligandNum2;
        this.type = type;
    }

    private void checkConstructed() {
        if (constructed) {
            throw new IllegalStateException("The bond was added to the molecule already. It is not possible to change it.");
        }
    }

    @Override
    public void setType(BondType type) {
        checkConstructed();
        this.type = type;
    }

    @Override
    public void setStereo(StereoType stereo) {
        checkConstructed();
        this.stereo = stereo;
    }

    @Override
    public void setDoubleBondStereo(BondPropertyType.DoubleBondStereo stereo) {
        checkConstructed();
        this.doubleBondStereo = stereo;
    }

    /**
     * Adds the bond.
     * @return the index of the bond
     * @throws NoFreeAttachmentPointException if an abbreviation atom has no free attachment point
     *      for it
     */
    @Override
    public Integer add() {
        checkConstructed();
        MolAtom a1 = molecule.getAtom(atom1);
        MolAtom a2 = molecule.getAtom(atom2);
        MolBond bond = new MolBond(a1, a2, type);
        if (stereo != null) {
            int f = stereo == StereoType.UP ? MolBond.UP : stereo == StereoType.DOWN ? MolBond.DOWN : MolBond.WIGGLY;
            bond.setFlags(f, MolBond.STEREO1_MASK);
        }
        if (doubleBondStereo == BondPropertyType.DoubleBondStereo.CIS_OR_TRANS) {
            bond.setFlags(StereoConstants.CIS_TRANS, StereoConstants.CTUMASK);
        }
        bindToAttachmentPoint(a1, ligandNum1, bond);
        bindToAttachmentPoint(a2, ligandNum2, bond);
        molecule.add(bond);
        constructed = true;
        return molecule.indexOf(bond);
    }

    private static void bindToAttachmentPoint(MolAtom a, int order, MolBond bond) {
        if (!(a instanceof SgroupAtom)) {
            return;
        }
        SuperatomSgroup sg = ((SgroupAtom) a).getSgroup();
        if (sg == null || !sg.isContracted()) {
            return;
        }
        if (order > 0) {
            if (sg.getAttachmentPoint(order) == null || !sg.getAttachmentPoint(order).isFree()) {
                throw new NoFreeAttachmentPointException("Attachment point " + order + " is not free.");
            }
            SuperatomSgroupUtil.setCrossingBond(sg, order, bond);
        } else {
            SuperatomSgroupUtil.addCrossingBond(sg, a, bond);
        }
    }
}
