/*
 * Produces one molecule per bond type that ExpansionUtil lists for the first enumerable query bond
 * joining two selected atoms. Each output is a clone of the input with that bond's type replaced;
 * when no such bond exists, the enumerator yields nothing.
 */
package beldetia.enumeration;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * This class enumerates the bond types of the first enumerable query bond between selected atoms
 * according to the rules in <code>ExpansionUtil.getEnumeratedBondTypes(MolBond, boolean)</code>.
 * 
 * @see beldetia.enumeration.ExpansionUtil
 */
public class QueryBondListEnumerator extends QueryMolEnumerator {

    private Molecule mol = null;
    private int listBond = -1;
    private int typeIndex = -1;
    private int[] bondTypes = null;

    /**
     * Only the four query bond types in isEnumerableBond qualify, and the lowest-indexed such bond
     * between selected atoms wins.
     */
    private static int findBondList(Molecule molP) {
        int count = molP.getBondCount();
        for (int i = 0; i < count; i++) {
            MolBond mb = molP.getBond(i);
            if (SelectionUtil.isSelected(mb.getAtom1()) && SelectionUtil.isSelected(mb.getAtom2()) && isEnumerableBond(mb)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isEnumerableBond(MolBond mb) {
        int type = mb.getType();
        return type == MolBond.ANY || type == MolBond.SINGLE_OR_AROMATIC || type == MolBond.DOUBLE_OR_AROMATIC || type == MolBond.SINGLE_OR_DOUBLE;
    }

    public QueryBondListEnumerator() {
        super();
    }

    public QueryBondListEnumerator(Molecule molP) {
        super();
        setMol(molP);
    }

    @Override
    public void setMol(Molecule molP) {
        this.mol = molP;
        init();
    }

    @Override
    public Object clone() {
        // The molecule and the bondTypes array are shared with the copy, but typeIndex is copied,
        // so each copy advances on its own.
        QueryBondListEnumerator qble = (QueryBondListEnumerator) super.clone();
        qble.mol = mol;
        qble.listBond = listBond;
        qble.typeIndex = typeIndex;
        qble.bondTypes = bondTypes;
        return qble;
    }

    private void init() {
        listBond = findBondList(mol);
        if (listBond != -1) {
            bondTypes = ExpansionUtil.getEnumeratedBondTypes(mol.getBond(listBond), true);
            typeIndex = 0;
        }
    }

    @Override
    public boolean hasMoreElements() {
        // listBond is checked first because bondTypes stays null when no bond qualified.
        return ( listBond != -1 && typeIndex < bondTypes.length);
    }

    @Override
    public Molecule nextElement() {
        if(hasMoreElements()) {
            return generateOutMol();
        }
        return null;
    }

    private Molecule generateOutMol() {
        Molecule outmol = mol.clone();
        outmol.setValenceCheckEnabled(false);
        // Post-increment uses the current type and advances, so n types give exactly n calls; the
        // bond is also tagged NONAROMATIC.
        int select = typeIndex++;
        MolBond mb = outmol.getBond(listBond);
        mb.setType(bondTypes[select]);
        mb.putProperty("NONAROMATIC", Boolean.TRUE);
        return outmol;
    }
}
