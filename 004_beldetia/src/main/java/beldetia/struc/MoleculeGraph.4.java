package beldetia.struc;

import beldetia.core.calculations.Aromata;
import beldetia.core.calculations.stereo.BicycloStereoRecognizer;
import beldetia.core.calculations.valencecheck.MoleculeWithValence;
import beldetia.core.structure.MoleculeForBuilder;
import beldetia.core.util.BondTable;
import beldetia.struc.gearch.MoleculeGraphGearch;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.stereo.EZConfiguration;

import com.beldetia.common.annotations.PublicApi;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@PublicApi
public class MoleculeGraph implements MoleculeWithValence<MolAtom>, MTransformable, StereoConstants, MoleculeForBuilder, Serializable {

    protected transient MoleculeGraph superGraph;

    protected transient MoleculeGraph parentGraph;

    /**
     * The array of atoms.
     */
    protected transient MolAtom[] theAtoms;
    /**
     * Number of atoms.
     */
    protected transient int atomCount;
    /**
     * The array of bonds.
     */
    protected transient MolBond[] theBonds;
    /**
     * Number of bonds.
     */
    protected transient int bondCount;
    /**
     * The origin of atomic coordinates.
     */
    protected transient double orix, oriy, oriz;

    private transient int flags = 34;

    protected transient long grinvCC;

    /**
     * The connection table.
     */
    protected transient int[][] ctab;
    /**
     * The bond table.
     */
    protected transient BondTable btab;

    public transient MoleculeGraphGearch gearch;

    private transient beldetia.core.calculations.Parity parityModule;
    private transient Aromata aromataModule;

    private transient int[] lonePairCounts;
    private transient long lonePairCountsGrinvCC;
    private transient int[] explicitLonePairCounts;

    protected transient MPropertyContainer propertyContainer;

    protected transient boolean useOnlyFirstAtomInStereoCalculation = true;

    boolean hasBicycloStereo;

    protected MolBond[] getBonds(MolAtom atom) {
        MolBond[] tmpBo = new MolBond[atom.getBondCount()];
        for (int i = 0; i < tmpBo.length; i++) {
            tmpBo[i] = atom.getBond(i);
        }
        return tmpBo;
    }

    /**
     * With an indices array, array[indices[i]] is compared and the position i within indices is
     * returned; -1 means not found. Objects are compared by identity.
     */
    protected static int findInArray(Object[] array, int[] indices,
                                     int n, Object o) {
        if (indices == null) {
            for (int i = 0; i < n; i++) {
                if (array[i] == o) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < n; i++) {
                if (array[indices[i]] == o) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A null cnodes array returns the backing atom array itself, so it may contain trailing nulls
     * beyond atomCount.
     */
    private MolAtom[] toAtomArray(int[] cnodes) {
        if (cnodes == null) {
            return theAtoms;
        }

        int na = cnodes.length;

        MolAtom[] atoms = new MolAtom[na];

        for (int i = 0; i < na; i++) {
            atoms[i] = theAtoms[cnodes[i]];
        }

        return atoms;
    }

    /**
     * Copies this graph into <code>that</code> without cloning the atoms and
     * bonds; the atoms, bonds, tables and the property container are shared.
     * If <code>this</code> has no parent then <code>that</code> becomes its
     * own super graph.
     */
    @Deprecated
    public void clonelesscopy(MoleculeGraph that) {
        if (parentGraph == null) {
            that.superGraph = that;
        }

        // Arrays are new but their elements are the same atom and bond objects; ctab and btab are
        // shared by reference.
        that.theAtoms = new MolAtom[atomCount];
        that.atomCount = atomCount;
        System.arraycopy(theAtoms, 0, that.theAtoms, 0, atomCount);

        that.theBonds = new MolBond[bondCount];
        that.bondCount = bondCount;
        System.arraycopy(theBonds, 0, that.theBonds, 0, bondCount);
        that.ctab = ctab; // connection table
        that.btab = btab; // bond table

        // gearch
        if (gearch != null) {
            that.regenGearch();
            gearch.clonelesscopy(that.gearch);
        }

        that.grinvCC = grinvCC;

        that.orix = orix;
        that.oriy = oriy;
        that.oriz = oriz;

        that.flags = flags;

        that.parityModule = parityModule;
        that.aromataModule = aromataModule;
        // Lone pair caches are dropped, not shared, so that they are computed again for the copy.
        that.lonePairCounts = null;
        that.lonePairCountsGrinvCC = 0L;
        that.explicitLonePairCounts = null;

        that.propertyContainer = propertyContainer;
        // The shared container is handed over to the copy, so it no longer refers to this graph.
        that.propertyContainer.molecule = that;
    }

    /**
     * This method checks whether this molecule has any self-referring
     * properties.
     *
     * @return true if this molecule has any self-referring properties
     */
    public final boolean hasSelfReferringProperty() {
        for (MProp p : propertyContainer.getPropList()) {
            if (isSelfReference(p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether the value of the property is this molecule.
     */
    public boolean isSelfReference(MProp p) {
        return p.getPropValue() == this;
    }

    protected boolean fixSelfReferringProperty(MProp prop) {
        return false;
    }

    public String toString() {
        String s = super.toString();
        int i = s.lastIndexOf('.');
        StringBuilder sb = new StringBuilder(i >= 0 ? s.substring(i + 1) : s);

        int na = atomCount;
        int nb = bondCount;

        sb.append('[');

        // A single isolated atom is printed itself; otherwise counts appear, such as "3a,2b", and
        // the trailing comma is trimmed before a single separator is added.
        if (na == 1 && nb == 0) {
            sb.append(getAtom(0)).append(",");
        } else {
            boolean empty = true;

            if (na != 0) {
                sb.append(na).append("a,");
                empty = false;
            }

            if (nb != 0) {
                sb.append(nb).append("b,");
                empty = false;
            }

            if (!empty) {
                sb.setLength(sb.length() - 1);
            }

            sb.append(",");
        }

        sb.append(getLocation());
        sb.append(']');
        return sb.toString();
    }

    public MoleculeGraph clone() {
        // A graph that is its own super graph gives null, so the clone does not point back at this
        // object.
        MoleculeGraph m = new MoleculeGraph(superGraph == this ? null : superGraph, atomCount, bondCount);
        clonecopy(m);
        return m;
    }

    /**
     * returns the parity type of an atom:
     * <ul>
     * <li>0 - none
     * <li>1 - atom parity
     * <li>2 - bond parity
     * </ul>
     *
     * @param idx atom index
     */
    public int getParityType(int idx) {
        MolAtom a = getAtom(idx);
        int atno = a.getAtno();

        if (atno == 1) {
            return 0;
        }

        int edgeCount = a.getBondCount();

        // Exactly two bonds, both double, marks an allene-like centre with bond parity; other
        // two-bond cases fall through to 0.
        if (edgeCount == 2) {

            for (int i = 0; i < edgeCount; i++) {

                if (a.getBond(i).getType() != 2) {
                    // let the usual handling process it
                    return 0;
                }
            }

            return 2;
        } else if (edgeCount == 3 || edgeCount == 4) {
            return 1;
        }

        return 0;
    }

    /**
     * Returns the parity of the i'th atom.
     *
     * @param i atom index
     */
    public int getParity(int i) {
        synchronized (this) {
            if (parityModule == null) {
                parityModule = new beldetia.core.calculations.Parity();
                parityModule.setMolecule(this);
            }
            // The parity module is reloaded when the molecule changed since its last load.
            if (isParityRecalculationNeeded()) {
                parityModule.setMolecule(this);
            }
        }
        return parityModule.getParity(getAtom(i));
    }

    /**
     * returns the local parity of the specified atom. The returned value is 0
     * or one of the PARITY constant values.
     * 
     * @param i the index of the atom
     */
    public int getLocalParity(int i) {
        int type = getParityType(i);
        return getLocalParity(i, type);
    }

    private int getLocalParity(int i, int type) {
        MolAtom atom = getAtom(i);

        if (type == 1) {
            int atno = atom.getAtno();
            int bondCount = atom.getBondCount();
            int impH = atom.getImplicitHcount();

            if (surelyNoParity(atom, atno, bondCount, impH)) {
                return 0;
            }

            int expH = 0;
            boolean centerS = atno == 16 || atno == 15;
            int doubleBondCount = 0;
            int updownWedgeCount = 0;

            // Any triple or higher bond, or, on S or P, a third double bond or a double bond to
            // something other than N, O, S or P, rules out parity.
            for (int j = bondCount - 1; j >= 0; j--) {
                MolAtom ligand = atom.getLigand(j);
                int ligandAtno = ligand.getAtno();

                if (ligandAtno == 1 && ligand.getMassno() == 0) {
                    expH++;
                }

                MolBond bond = atom.getBond(j);
                int bondType = bond.getType();

                if (bondType == 2) {
                    doubleBondCount++;
                    if (centerS) {
                        if (doubleBondCount <= 2 && (
                                ligandAtno == 7 || ligandAtno == 8 ||
                                        ligandAtno == 16 || ligandAtno == 15)) {
                            ;
                        } else {
                            return 0;
                        }
                    }
                } else if (bondType > 2) {
                    return 0;
                }

                int bondFlags = bond.getFlags();

                // A bond with both bits 0x30 set (wiggly) that starts at this atom gives parity 3
                // (either).
                if ((bondFlags & 0x30) == 48 && bond.getAtom1() == atom) {
                    return 3;
                }

                if ((bondFlags & 0x30) != 0) {
                    updownWedgeCount++;
                }
            }

            // A neutral, fully substituted atom with fewer than 4 bonds and no double bond has no
            // parity, unless it is in group 15.
            if (bondCount < 4 && doubleBondCount == 0 && atom.getImplicitHcount() == 0 && atom.getCharge() == 0 && PeriodicSystem.getColumn(atno) != 15) {
                return 0;
            }

            if (getDim() == 2 && updownWedgeCount == 0) {
                return 0;
            }

            // Two or more hydrogens, implicit or explicit, make the centre non-stereogenic. In 0D
            // the stored flag bits are returned.
            if (impH > 1 || impH + expH > 2) {
                return 0;
            } else if (getDim() == 0) {
                return getAtom(i).getFlags() & 7;
            }
            if (getExplicitLonePairCount(i) > 1) {
                return 0;
            }

            int parity = beldetia.core.calculations.Parity.getLocalParity(this, atom, type);
            // A computed value of 3 is reported as 0 from this method.
            return parity == 3 ? 0 : parity;
        } else if (type == 2) {
            return beldetia.core.calculations.Parity.getLocalParity(this, atom, type);
        }

        return 0;
    }

    private boolean surelyNoParity(MolAtom atom, int atno, int bondCount, int impH) {
        // Returns true when there is more than one implicit H, or when a three-bonded centre
        // without H is not S or P, and is not N whose twice-bond-sum is 6.
        return impH > 1 || (bondCount == 3 && impH == 0 && atno != 16 && atno != 15 && (atno != 7 || atom.twicesumbonds(true, false) != 6));
    }

    /**
     * Set the parity of the i'th atom to p.
     *
     * @param i The index of the atom.
     * @param p The new parity of the atom.
     */
    public boolean setParity(int i, int p) {
        synchronized (this) {
            if (parityModule == null) {
                parityModule = new beldetia.core.calculations.Parity();
            }
            parityModule.setMolecule(this);
            return parityModule.setParity(i, p);
        }
    }

    /**
     * Sets parity of molecule atoms using the actual wedges.
     *
     * @param p the array of parity values for each atom
     */
    public boolean setParity(int[] p) {
        return setParity(p, true);
    }

    /**
     * Sets parity of molecule atoms.
     *
     * @param p the array of parity values for each atom
     * @param useActualWedges true, if actual bond stereo info is needed
     */
    public boolean setParity(int[] p, boolean useActualWedges) {
        synchronized (this) {
            if (parityModule == null) {
                parityModule = new beldetia.core.calculations.Parity();
            }
            parityModule.setMolecule(this);
            return parityModule.setParity(p, useActualWedges);
        }
    }

    /**
     * Sets the local parity of the specified atoms.
     * 
     * @param p the parity flags w.r.t. the atoms
     * @param useActualWedges true, if the current stereo info of the molecule
     * should be used
     */
    public boolean setLocalParity(int[] p, boolean useActualWedges) {
        return setLocalParity(null, p, useActualWedges);
    }

    /**
     * Sets the local parity of the specified atoms.
     * 
     * @param idxes the index of the atoms
     * @param p the parity flags w.r.t. the atoms specified by
     * <code>idxes</code>
     * @param useActualWedges true, if the current stereo info of the molecule
     * should be used
     */
    public boolean setLocalParity(int[] idxes, int[] p, boolean useActualWedges) {
        // If only the first atom is not used in stereo calculation, nothing is set and false is
        // returned.
        if (!useOnlyFirstAtomInStereoCalculation) {
            return false;
        }
        return beldetia.core.calculations.Parity.setLocalParity(this, idxes, p, useActualWedges);
    }

    /**
     * Returns the chirality of the i'th atom, or 0 if the molecule has fewer
     * than 4 atoms.
     *
     * @param i the index of the atom
     */
    public int getChirality(int i) {
        if (getAtomCount() < 4) {
            return 0;
        }

        synchronized (this) {
            if (parityModule == null) {
                parityModule = new beldetia.core.calculations.Parity();
                parityModule.setMolecule(this);
            }
            if (isParityRecalculationNeeded()) {
                parityModule.setMolecule(this);
            }

            return parityModule.getChirality(getAtom(i));
        }
    }

    /**
     * Sets the chirality of the atoms defined as the keys of the map.
     *
     * @param chiralities map containing the index of atoms as key and their
     *                    chirality as the value of the map
     */
    public boolean setChirality(Map<Integer, Integer> chiralities) {
        synchronized (this) {
            if (parityModule == null) {
                parityModule = new beldetia.core.calculations.Parity();
            }
            parityModule.setMolecule(this);
            return parityModule.setChirality(chiralities);
        }
    }

    /**
     * Sets the chirality of the i'th atom to c. Values 24 and 3 are treated
     * as 0; other values than 0, 8 and 16 are rejected.
     *
     * @param i The index of the atom.
     * @param c the chirality
     */
    public boolean setChirality(int i, int c) {
        // 24 and 3 both map to 0 before validation.
        if (c == 24 || c == 3) {
            c = 0;
        }
        if (c != 0 &&
                c != 8 && c != 16) {
            return false;
        }
        synchronized (this) {
            if (parityModule == null) {
                parityModule = new beldetia.core.calculations.Parity();
            }
            parityModule.setMolecule(this);
            return parityModule.setChirality(getAtom(i), c);
        }
    }

    /**
     * Returns the cis-trans configuration of the bond between the second and
     * third atoms with respect to the first and fourth atoms, or 0 if the bond
     * cannot express cis-trans isomerism.
     *
     * @param index1 index of the first atom
     * @param index2 index of the second atom
     * @param index3 index of the third atom
     * @param index4 index of the fourth atom
     */
    public int getStereo2(int index1, int index2, int index3, int index4) {
        int i = getBondTable().getBondIndex(index2, index3);

        if (i >= 0) {
            MolBond bond = getBond(i);

            if (MolBond.CAN_BE_CTDOUBLE[bond.getType()] ||
                    bond.isConjugated()) {
                MolAtom ctAtom1 = getAtom(index1);
                MolAtom ctAtom4 = getAtom(index4);
                // Bond atom order decides direction: if the bond starts at index3, the roles are
                // reversed so that the first reference atom lies next to bond atom 1.
                if (bond.getAtom1() == getAtom(index3)) {
                    return getStereo2(bond, ctAtom4, index3, index2, ctAtom1);
                }
                return getStereo2(bond, ctAtom1, index2, index3, ctAtom4);
            }
        }

        return 0;
    }

    /**
     * Returns the cis-trans configuration of the bond between the second and
     * third atoms with respect to the first and fourth atoms, or 0 if the bond
     * cannot express cis-trans isomerism.
     *
     * @param ctAtom1 the first atom
     * @param index2 index of the second atom
     * @param index3 index of the third atom
     * @param ctAtom4 the fourth atom
     */
    public int getStereo2(MolAtom ctAtom1, int index2, int index3, MolAtom ctAtom4) {
        int i = getBondTable().getBondIndex(index2, index3);

        if (i >= 0) {
            MolBond bond = getBond(i);

            if (MolBond.CAN_BE_CTDOUBLE[bond.getType()] ||
                    bond.isConjugated()) {
                if (bond.getAtom1() == getAtom(index3)) {
                    return getStereo2(bond, ctAtom4, index3, index2, ctAtom1);
                }
                return getStereo2(bond, ctAtom1, index2, index3, ctAtom4);
            }
        }

        return 0;
    }

    /**
     * Gets the CT stereo info of the bond based on the specified atoms.
     * 
     * @param bond the bond
     * @param ctAtom1 the first CT atom (could be {@code null})
     * @param ctAtom4 the second CT atom (could be {@code null})
     */
    public int getStereo2(MolBond bond, MolAtom ctAtom1, MolAtom ctAtom4) {
        return getStereo2(bond, ctAtom1, ctAtom4, false);
    }

    /**
     * Gets the CT stereo info of the bond based on the specified atoms.
     * 
     * @param bond the bond
     * @param ctAtom1 the first CT atom (could be {@code null})
     * @param ctAtom4 the second CT atom (could be {@code null})
     * @param grcheck passed on to the cis-trans capability check
     */
    public int getStereo2(MolBond bond, MolAtom ctAtom1, MolAtom ctAtom4, boolean grcheck) {
        if (ctAtom1 == null || ctAtom4 == null) {
            return 0;
        }
        if (!MolBond.CAN_BE_CTDOUBLE[bond.getType()] &&
                !bond.isConjugated()) {
            return 0;
        }
        MolAtom bondAtom1 = bond.getAtom1();
        MolAtom bondAtom2 = bond.getAtom2();

        int index2 = indexOf(bondAtom1);
        int index3 = indexOf(bondAtom2);

        // If the given reference atoms are swapped relative to bond atom 1 and atom 2, they are
        // passed in reversed order so that ctAtom1 sits on atom 1's side.
        if (ctAtom1.isBoundTo(bondAtom2) && ctAtom4.isBoundTo(bondAtom1)) {
            return getStereo2(bond, ctAtom4, index2,
                    index3, ctAtom1, grcheck);
        } else {
            return getStereo2(bond, ctAtom1, index2,
                    index3, ctAtom4, grcheck);
        }
    }

    /**
     * Gets the EZ stereo info of the specified bond.
     */
    public EZConfiguration getEZStereo(MolBond bond) {
        return EZConfiguration.forIntValue(getStereo2(bond));
    }

    /** 
     * Tells what is the CT (cis-trans) stereoisomery related configuration of the bond,
     * or 0 if the bond cannot express cis-trans isomerism.
     * @param b the bond
     */
    public int getStereo2(MolBond b) {
        synchronized (this) {
            // Fewer than 3 bonds cannot give a cis-trans centre with references on both ends.
            if (getBondCount() < 3 || !canBeCT(indexOf(b.getAtom1()), indexOf(b.getAtom2()), true)) {
                return 0;
            }
            if (parityModule == null) {
                parityModule = new beldetia.core.calculations.Parity();
                parityModule.setMolecule(this);
            }
            if (isParityRecalculationNeeded()) {
                parityModule.setMolecule(this);
            }
            return parityModule.getCTStereoForBond(b);
        }
    }

    /**
     * Returns the cis-trans configuration of the bond with respect to the
     * specified ligand atoms.
     *
     * @param index2 index of the second atom
     * @param index3 index of the third atom
     * @param ctAtom4 the fourth atom
     */
    protected final int getStereo2(MolBond bond, MolAtom ctAtom1, int index2,
                                   int index3, MolAtom ctAtom4) {
        return getStereo2(bond, ctAtom1, index2, index3, ctAtom4, false);
    }

    /**
     * Returns the cis-trans configuration of the bond with respect to the
     * specified ligand atoms.
     *
     * @param index2 index of the second atom
     * @param index3 index of the third atom
     * @param ctAtom4 the fourth atom
     * @param grcheck passed on to the cis-trans capability check
     */
    protected final int getStereo2(MolBond bond, MolAtom ctAtom1, int index2, int index3, MolAtom ctAtom4, boolean grcheck) {
        // The low 4 bits of the flags hold the bond type; bits 0x1c0 hold the stored cis-trans
        // stereo.
        int flags = bond.getFlags();
        if (!MolBond.CAN_BE_CTDOUBLE[flags & 0xf] &&
                !bond.isConjugated()) {
            return 0;
        }

        flags &= 0x1c0;

        if (getDim() != 0) {
            int bondIndex1, bondIndex3;

            // In 2D or 3D, the result is 0 unless the bond can be cis-trans, both reference atoms
            // are in this graph, and each is joined to its end atom by a bond that may act as a
            // cis-trans single.
            if (!canBeCT(index2, index3, grcheck) ||
                    indexOf(ctAtom1) < 0 || indexOf(ctAtom4) < 0 ||
                    (bondIndex1 = getBondTable().getBondIndex(indexOf(ctAtom1),
                            index2)) < 0 ||
                    (bondIndex3 = getBondTable().getBondIndex(index3,
                            indexOf(ctAtom4))) < 0 ||
                    !MolBond.CAN_BE_CTSINGLE[
                            this.getBond(bondIndex1).getType()] ||
                    !MolBond.CAN_BE_CTSINGLE[
                            this.getBond(bondIndex3).getType()]) {
                return 0;
            }

            // If both up/down bits are set (0xc0 = 192), the stored flags are returned as they
            // are.
            if ((flags & 0xc0) == 192) {
                return flags;
            }

            int stereo;

            // The geometry is used only when no neighbouring bond is wiggly and the bond is either
            // not degenerate or has a coordinate-bond neighbour; otherwise the result is 192.
            if (!MolBondUtil.hasBondWigglyNeighbour(bond) &&
                    (!MolBondUtil.isDegenerateCTBond(bond, this) ||
                            hasCoordinateBond(bond))) {
                stereo = bond.calcStereo2(ctAtom1, ctAtom4);
            } else {
                stereo = 192;
            }

            // Bit 0x100 from the stored flags is kept in the computed value.
            return (stereo | (flags & 0x100));
        } else {
            // In 0D, the stored flags are re-expressed for the given reference atoms; a result of
            // 0 becomes 192 when the bond can be cis-trans.
            flags = bond.transformCT(ctAtom1, ctAtom4, flags);

            // check whether the bond can be a stereocentre according
            // to the actual Ctab

            if (flags == 0) {
                return canBeCT(index2, index3, grcheck) ?
                        192 : 0;
            }

            return canBeCT(index2, index3, grcheck) ?
                    flags : 0;
        }
    }

    private static boolean hasCoordinateBond(MolBond b) {
        return MolAtomUtil.hasBondWithType(b.getAtom1(), 9) ||
               MolAtomUtil.hasBondWithType(b.getAtom2(), 9);
    }    

    protected void removeBond(MolBond bond, int cleanupFlags) {
        int n = bondCount;

        for (int i = 0; i < n; i++) {
            if (theBonds[i] == bond) {
                removeBond0(i, cleanupFlags);
                return;
            }
        }
    }

    protected void removeBond(int i, int cleanupFlags) {
        removeBond0(i, cleanupFlags);
    }

    private void removeBond0(int i, int cleanupFlags) {
        MolBond bond = theBonds[i];
        bondCount--;
        // Shifts the bonds after i one slot left, so bonds keep their order. bondCount is already
        // decremented, so bondCount - i entries are moved; for 5 bonds and i = 1, bonds 2..4 go to
        // 1..3.
        System.arraycopy(theBonds, i + 1, theBonds, i,
                bondCount - i);

        // The last slot now holds a duplicate reference after the shift; clearing it keeps every
        // slot at or past bondCount null.
        theBonds[bondCount] = null;

        if (bond.getParent() == this) {
            bond.setParent(null);
        }

        // Every bond that moved down one slot has its stored index decremented to match its new
        // position. Bonds owned by another parent keep their index.
        for (int j = bondCount - 1; j >= i; j--) {
            MolBond shiftedBond = getBond(j);

            if (shiftedBond != null &&
                    shiftedBond.getParent() == this) {
                shiftedBond.setIndex(shiftedBond.getIndex() - 1);
            }
        }

        // Bit 1 of cleanupFlags detaches the bond from its end atoms; without it the atoms still
        // list the removed bond.
        if ((cleanupFlags & 1) != 0) {
            cleanUpEdge(bond);
        }

        // The connection table is rebuilt after any removal, since bond indices have shifted.
        resetCtab();
        
        // Bicyclo stereo is recomputed only when the bond was actually detached (bit 1) and bit
        // 0x80 does not suppress it.
        if (hasBicycloStereo && (cleanupFlags & 1) != 0 
                             && (cleanupFlags & 0x80) == 0) {
            recalculateBicycloStereoRelatedInfo();
        }
    }

    private void recalculateBicycloStereoRelatedInfo() {
        BicycloStereoRecognizer bicycloRecognizer = new BicycloStereoRecognizer();
        bicycloRecognizer.calculateDescriptors(this);
        HashMap<Integer, BicycloStereoDescriptor[]> bicycloDescriptors = bicycloRecognizer.getDescriptors();
        
        hasBicycloStereo = !bicycloDescriptors.isEmpty();

        for (int atomId = 0; atomId < atomCount; atomId++) {
            BicycloStereoDescriptor[] currentDescriptor = bicycloDescriptors.get(atomId);
            theAtoms[atomId].setBicycloStereo(currentDescriptor);
        }
    }

    // disconnect bond from the bond's 2 node atoms

    private void cleanUpEdge(MolBond e) {
        MolAtom atom1 = e.getAtom1();
        MolAtom atom2 = e.getAtom2();

        if (atom1 != null) {
            removeBondAndResetParity(atom1, e);
        }

        if (atom2 != null) {
            removeBondAndResetParity(atom2, e);
        }
    }

    private void removeBondAndResetParity(MolAtom atom, MolBond bond) {
        int indexOfAtom = indexOf(atom);
        int parityType = -1;

        // The parity type is read before the bond is removed, because removal changes the bond
        // count that getParityType depends on. It is read only for 0D graphs and for atoms in this
        // graph; otherwise it stays -1 and no parity is touched.
        if (getDim() == 0 && indexOfAtom > -1) {
            parityType = getParityType(indexOfAtom);
        }

        atom.removeBond(bond);

        // recalculate the atom parity after the removal; bond parity is reset

        if (parityType == 1) {
            // Atom parity is recomputed from the new neighbourhood and written into the low 3 flag
            // bits. A bond-parity atom has its parity bits cleared instead.
            int localParity = getLocalParity(indexOfAtom, parityType);
            atom.setFlags(localParity, 7);
        } else if (parityType == 2) {
            atom.setFlags(0, 7);
        }
    }

    private void removeH(int i, int cleanupFlags) {
        MolAtom atom = getAtom(i);

        // The stereo-preserving path runs only when bit 2 of cleanupFlags is set and the atom has
        // exactly one bond.
        if ((cleanupFlags & 2) != 0 && atom.getBondCount() == 1) {
            MolAtom otherAtom = atom.getLigand(0);
            MolBond bond = atom.getBond(0);
            int otherIndex = indexOf(otherAtom);

            // the neighbour is not in this graph
            if (otherIndex < 0) {
                removeAtom00(i, cleanupFlags);
                return;
            }

            // The neighbour's parity is captured before the removal; Sgroup atoms count as 0. A
            // low-two-bit value of 1 or 2 means a parity is set.
            int parity = otherAtom instanceof SgroupAtom ? 0 : getParity(otherIndex);
            int x = parity & 3;
            boolean parityIsSet = x == 1 || x == 2;
            MolAtom neighbour = otherAtom;
            MolAtom ctAtom1 = null;
            MolAtom ctAtom4 = null;
            MolBond otherBond = null;
            int stereoFlags = 0;

            // When the neighbour keeps three bonds, a wedge on another of its bonds that refers to
            // the removed atom as a cis-trans reference has its up/down bits flipped (XOR 0xc0),
            // so the configuration still reads the same.
            if (neighbour.getBondCount() == 3) {
                for (int k = 0; k < otherAtom.getBondCount() && otherBond == null; k++) {
                    MolBond b = neighbour.getBond(k);

                    if (b == bond) {
                        continue;
                    }

                    stereoFlags = b.getFlags() & 0x1c0;
                    x = stereoFlags & 0xc0;

                    MolAtom farAtom = b.getOtherAtom(neighbour);

                    if ((x == 128 || x == 64) && farAtom.getBondCount() >= 2) {
                        otherBond = b;
                        ctAtom1 = b.getCTAtom1();
                        ctAtom4 = b.getCTAtom4();

                        if (ctAtom1 == atom || ctAtom4 == atom) {
                            stereoFlags ^= 0xc0;
                            otherBond.setStereo2Flags(ctAtom1, ctAtom4, stereoFlags);
                        }
                    }
                }
            }

            removeAtom00(i, cleanupFlags);

            // Removal can shift atom indices, so the neighbour's index is looked up again before
            // its parity is restored.
            otherIndex = indexOf(otherAtom);

            // Parity is restored only in 2D, only if one was set, and only when the neighbour is
            // left with three bonds.
            if (getDim() == 2 && parityIsSet && otherAtom.getBondCount() == 3) {
                setParity(otherIndex, parity);
            }
        } else {
            removeAtom00(i, cleanupFlags);
        }
    }

    /**
     * regenerates the bond array from the bonds of the available atoms;
     * <code>theAtoms</code> remains untouched.
     */
    public void regenBonds() {
        // Bonds are re-collected from the atoms, and each one is added again with a fresh index.
        List<MolBond> tmp = getBondList(theAtoms, atomCount);
        theBonds = new MolBond[tmp.size()];
        bondCount = 0;

        for (int i = 0; i < tmp.size(); i++) {
            MolBond e = tmp.get(i);
            addBond0(e);
        }

        resetCtab();
    }

    /**
     * removes bond connections and removes link to the atom. The remaining
     * object is <em>undefined</em>.
     */
    protected void isolate(MolAtom node) {
        // Runs backwards because removing bonds changes the atom's bond list. Slots are set to
        // null without compacting; removeIsolatedBonds or removeIsolatedAtoms must follow.
        for (int i = node.getBondCount() - 1; i >= 0; i--) {
            MolBond edge = node.getBond(i);
            MolAtom ligand = edge.getOtherAtom(node);
            ligand.removeBond(edge);
            theBonds[edge.getIndex()] = null;
            edge.setIndex(-1);
        }
        theAtoms[node.index] = null;
        node.index = -1;
        node.theBonds = null;
    }

    /**
     * removes bond connections and removes link to the bond. The remaining
     * object is <em>undefined</em>.
     */
    protected void isolate(MolBond edge) {
        MolAtom atom1 = edge.getAtom1();
        MolAtom atom2 = edge.getAtom2();

        if (atom1 != null) {
            atom1.removeBond(edge);
        }

        if (atom2 != null) {
            atom2.removeBond(edge);
        }

        theBonds[edge.getIndex()] = null;
        edge.setIndex(-1);
    }

    /**
     * removes the isolated nodes and compacts the atom array.
     */
    protected void removeIsolatedAtoms() {
        // Compacts in place, keeping order; k is the last filled slot, so an all-null array gives
        // a count of 0.
        int k = -1;

        for (int i = 0; i < atomCount; i++) {
            if (theAtoms[i] != null) {
                k++;
                theAtoms[k] = theAtoms[i];
                theAtoms[k].index = k;
            }
        }

        for (int i = k + 1; i < atomCount; i++) {
            theAtoms[i] = null;
        }

        atomCount = k + 1;
    }

    /**
     * removes the isolated edges and compacts the bond array.
     */
    protected void removeIsolatedBonds() {
        int k = -1;

        for (int i = 0; i < bondCount; i++) {
            if (theBonds[i] != null) {
                k++;
                theBonds[k] = theBonds[i];
                theBonds[k].setIndex(k);
            }
        }

        for (int i = k + 1; i < bondCount; i++) {
            theBonds[i] = null;
        }

        bondCount = k + 1;
    }

    public boolean canBeCT(int index2, int index3) {
        return canBeCT(index2, index3, true);
    }

    /**
     * checks whether the bond between the 2 atoms can be a stereocentre for
     * cis/trans isomerism
     * @param grcheck passed on to the checks of the end atoms
     */
    public boolean canBeCT(int index2, int index3, boolean grcheck) {
        int bondType;
        btab = getBondTable();
        int k = btab.getBondIndex(index2, index3);

        if (k >= 0) {
            MolBond bond = getBond(k);

            // Conjugated bonds count as possible cis-trans centres whatever their type.
            if (bond.isConjugated()) {
                return true;
            }

            bondType = bond.getType();

            if (!MolBond.CAN_BE_CTDOUBLE[bondType]) {
                return false;
            }

            // Both end atoms must pass canBeCTAtom, each checked against the other end.
            ctab = getCtab();

            if (!canBeCTAtom(index2, ctab[index2], btab, index3, grcheck)) {
                return false;
            }

            if (!canBeCTAtom(index3, ctab[index3], btab, index2, grcheck)) {
                return false;
            }

            return true;
        }

        return false;
    }


    public boolean canBeCT(MolBond bond) {
        return canBeCT(indexOf(bond.getAtom1()),
                indexOf(bond.getAtom2()), true);
    }

}
