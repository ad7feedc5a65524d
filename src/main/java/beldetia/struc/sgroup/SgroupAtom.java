package beldetia.struc.sgroup;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Sgroup;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

/**
 * The pseudo atom standing for a contracted {@link SuperatomSgroup}. While the group is
 * contracted, the crossing bonds of the group end at this atom.
 */
@PublicApi
public class SgroupAtom extends MolAtom {
    private static final long serialVersionUID = -6315146563016542716L;

    /** Atomic number of S-group pseudo atoms. */
    static final int SGROUP_ATNO = 135;

    /** The S-group this atom stands for. */
    SuperatomSgroup sgroup;
    private String leftName;
    private String rightName;
    private int labelCenter;

    /**
     * Creates the pseudo atom of the given group.
     * @param sg the group, or null if it is set later
     */
    public SgroupAtom(SuperatomSgroup sg) {
        super(SGROUP_ATNO);
        this.sgroup = sg;
    }

    /**
     * Returns the S-group this atom stands for.
     */
    public SuperatomSgroup getSgroup() {
        return sgroup;
    }

    /**
     * Returns the label used when the group stands left of its attachment, or null.
     */
    public String getLeftName() {
        return leftName;
    }

    public void setLeftName(String leftName) {
        this.leftName = leftName;
    }

    /**
     * Returns the label used when the group stands right of its attachment, or null.
     */
    public String getRightName() {
        return rightName;
    }

    public void setRightName(String rightName) {
        this.rightName = rightName;
    }

    /**
     * Returns the position of the label letter that bonds point to: positive for an explicit
     * position, -1 for automatic placement, 0 if not set.
     */
    public int getLabelCenter() {
        return labelCenter;
    }

    public void setLabelCenter(int labelCenter) {
        this.labelCenter = labelCenter;
    }

    /**
     * The symbol of the pseudo atom is the label of its group.
     */
    @Override
    public String getSymbol() {
        if (sgroup != null && sgroup.getSubscript() != null && !sgroup.getSubscript().isEmpty()) {
            return sgroup.getSubscript();
        }
        return super.getSymbol();
    }

    /**
     * A new bond of the pseudo atom of a contracted group takes the first free attachment point
     * of the group, unless a point of the group already holds it.
     * @throws NoFreeAttachmentPointException if the group has no free attachment point
     */
    @Override
    public boolean add(MolBond b) {
        if (sgroup != null && sgroup.isContracted() && indexOf(b) < 0
                && SuperatomSgroupUtil.getAttachmentPointOfCrossingBond(sgroup, b) == null) {
            List<Integer> free = sgroup.getFreeAttachmentPointOrders();
            if (free.isEmpty()) {
                throw new NoFreeAttachmentPointException("There is no free attachment point in "
                        + sgroup.getSubscript() + ".", this);
            }
            sgroup.apContainer.getAttachmentPoint(free.get(0)).setBond(b);
        }
        return super.add(b);
    }

    /**
     * Returns a copy of this atom for a copied S-group: the copy has no bonds and no group.
     */
    SgroupAtom cloneFromSgroupCopy() {
        SgroupAtom a = (SgroupAtom) super.clone();
        a.sgroup = null;
        return a;
    }

    /**
     * Returns the pseudo atom of a deep copy of the group, so that a cloned molecule gets its
     * own copy of each contracted group. An atom without a group is copied alone.
     */
    @Override
    public SgroupAtom clone() {
        if (sgroup == null) {
            return cloneFromSgroupCopy();
        }
        return sgroup.clone().getSuperAtom();
    }

    /**
     * Transforms the coordinates of this atom only.
     */
    void transformAtomOnly(CTransform3D t, boolean incg) {
        DPoint3 p = getLocation();
        t.transform(p);
        setLocation(p);
    }

    /**
     * Moves the given crossing bonds from the atoms of the group to this atom. The former
     * bonds of this atom are dropped first.
     * @param aps the bound attachment points of the bonds
     * @param xbonds the crossing bonds, which become the bonds of this atom in this order
     */
    void bind(List<AttachmentPoint> aps, MolBond[] xbonds) {
        while (getBondCount() > 0) {
            removeConnection(0);
        }
        for (MolBond b : xbonds) {
            MolAtom member = memberEnd(b, aps);
            if (member == null) {
                continue;
            }
            int k = member.indexOf(b);
            if (k >= 0) {
                member.removeConnection(k);
            }
            if (b.getAtom1() == member) {
                b.setAtom1(this);
            } else {
                b.setAtom2(this);
            }
            add(b);
        }
    }

    private MolAtom memberEnd(MolBond b, List<AttachmentPoint> aps) {
        MolAtom a1 = b.getAtom1();
        MolAtom a2 = b.getAtom2();
        if (sgroup != null) {
            if (sgroup.contains(a1) && !sgroup.contains(a2)) {
                return a1;
            }
            if (sgroup.contains(a2) && !sgroup.contains(a1)) {
                return a2;
            }
        }
        for (AttachmentPoint ap : aps) {
            if (ap.getBond() == b) {
                MolAtom v = visibleAtom(ap.getAtom());
                if (v == a1 || v == a2) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Moves the bonds of the given attachment points from this atom back to the attachment
     * atoms. The bonds stay in the bond list of this atom until the atom leaves the molecule.
     * @return the bonds in the order of the attachment points
     */
    MolBond[] unbind(List<AttachmentPoint> aps) {
        MolBond[] xbonds = new MolBond[aps.size()];
        int n = 0;
        for (AttachmentPoint ap : aps) {
            MolBond b = ap.getBond();
            if (b == null) {
                continue;
            }
            MolAtom member = visibleAtom(ap.getAtom());
            if (b.getAtom1() == this) {
                b.setAtom1(member);
            } else if (b.getAtom2() == this) {
                b.setAtom2(member);
            } else {
                continue;
            }
            member.add(b);
            xbonds[n++] = b;
        }
        if (n < xbonds.length) {
            MolBond[] tmp = new MolBond[n];
            System.arraycopy(xbonds, 0, tmp, 0, n);
            xbonds = tmp;
        }
        return xbonds;
    }

    /**
     * Returns the atom that represents the given atom of the group: the pseudo atom of the
     * outermost contracted S-group nested in this group that holds it, or the atom itself.
     */
    private MolAtom visibleAtom(MolAtom a) {
        MolAtom v = a;
        for (Sgroup sg = a.getAttachParentSgroup(); sg != null && sg != sgroup; sg = sg.getParentSgroup()) {
            if (sg instanceof SuperatomSgroup && ((SuperatomSgroup) sg).isContracted()) {
                v = ((SuperatomSgroup) sg).getSuperAtom();
            }
        }
        return v;
    }
}
