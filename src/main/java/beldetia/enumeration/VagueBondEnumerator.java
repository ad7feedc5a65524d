package beldetia.enumeration;

import beldetia.core.calculations.BondClassifier;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Creates a single element from the given molecule in which bonds have been
 * set to any or to aromatic-or query types depending on the mode.
 */
public class VagueBondEnumerator extends QueryMolEnumerator {
    
    Molecule mol = null;
    Molecule outMol = null;
    boolean first = true;
    /**
     * Default mode is 320, which turns every bond into type 0.
     */
    int mode = 320;
    
    private static final int MASK = 448;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setMol(Molecule molP) {
        mol = molP;
        init();
    }
    
    /**
     * Returns a cloned enumerator with the same molecule and mode.
     */
    @Override
    public Object clone() {
        VagueBondEnumerator vbe = (VagueBondEnumerator) super.clone();
        vbe.mol = mol;
        vbe.mode = mode;
        vbe.init();
        return vbe;
    }
    
    private void init() {
        first = true;
        if (mol == null) {
            return;
        }
        // All edits happen on a clone; mol is never changed. The result is built eagerly here.
        outMol = mol.clone();
        BondClassifier bc = null;
        // In mode 64 ring bonds are classified before aromatization so the ring test sees the same
        // molecule that is then edited.
        if (mode == 64) {
            bc = new BondClassifier();
            bc.classify(outMol);
        }
        if (mode == 64 ||
                mode == 192) {
            outMol.aromatize(4);
        }
        for (int i = 0; i < outMol.getBondCount(); i++) {
            MolBond b = outMol.getBond(i);
            switch (mode) {
                case 64:
                    // only ring bonds are changed
                    if (b.getType() != MolBond.AROMATIC) {
                        int a1 = outMol.indexOf(b.getAtom1());
                        int a2 = outMol.indexOf(b.getAtom2());
                        if (!bc.isRingBond(a1, a2)) {
                            continue;
                        }
                        toOrAromatic(b);
                    }
                    break;
                case 192:
                    if (b.getType() != MolBond.AROMATIC) {
                        toOrAromatic(b);
                    }
                    break;
                case 320:
                    toAny(b);
                    break;
                default:
                    break;
            }
        }

    }
    
    /**
     * True if the molecule has not been enumerated yet.
     * @return true until the single element has been returned.
     */
    @Override
    public boolean hasMoreElements() {
        return first;
    }
    
    /**
     * Returns the modified copy of the molecule as the only enumerated element.
     */
    @Override
    public Molecule nextElement() {
        // The same outMol instance is returned on the single call; later calls return null.
        Molecule next = hasMoreElements() ? outMol : null;
        first = false;
        return next;
    }
    
    private void toOrAromatic(MolBond b) {
        int flags = b.getFlags();
        // Only the low four bits hold the bond type; the other flag bits are kept.
        int newType = addArom(flags & MolBond.TYPE_MASK);
        int otherFlags = flags & ~MolBond.TYPE_MASK;
        b.setFlags(otherFlags | newType);
    }
    
    private void toAny(MolBond b) {
        int flags = b.getFlags();
        int newType = MolBond.ANY;
        int otherFlags = flags & ~MolBond.TYPE_MASK;
        b.setFlags(otherFlags | newType);
    }

    private int addArom(int bondType) {
        int newBt = bondType;
        // Types 1 and 2 map to 6 and 7, types 3 and 5 to 0; any other type is unchanged.
        switch (bondType) {
            case MolBond.SINGLE:
                newBt = MolBond.SINGLE_OR_AROMATIC;
                break;
            case MolBond.DOUBLE:
                newBt = MolBond.DOUBLE_OR_AROMATIC;
                break;
            case MolBond.TRIPLE:
                newBt = MolBond.ANY;
                break;
            case MolBond.SINGLE_OR_DOUBLE:
                newBt = MolBond.ANY;
                break;
            default:
                break;
        }
        return newBt;
    }

    @Override
    protected void setFeatures(int f) {
        // Only bits in 448 are kept; a value other than 64, 192 or 320 leaves bonds unchanged.
        mode = f & MASK;
    }
    
}
