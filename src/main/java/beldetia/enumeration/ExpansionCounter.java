package beldetia.enumeration;

import beldetia.license.Licensable;
import beldetia.license.LicenseHandler;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts the structures a Markush structure stands for, with the features of
 * {@link MarkushEnumeratorFactory#MarkushEnumeratorFactory()}: the product over the positions of
 * the number of their choices, where an R atom has the sum of the counts of its R-group members.
 */
public class ExpansionCounter implements Licensable {

    /**
     * Thrown when the count does not fit in a long.
     */
    public static class ArithmeticOverflowException extends Exception {

        private static final long serialVersionUID = 1L;

        public ArithmeticOverflowException(String message) {
            super(message);
        }
    }

    private Molecule mol;
    private int[] indexes;
    private boolean enumerateHomology = false;
    private String licenseEnvironment = "";

    /**
     * @param molecule the Markush structure
     * @param atomIndexes graph union indexes of the atoms to enumerate, or null for all
     */
    public void setMolecule(Molecule molecule, int[] atomIndexes) {
        this.mol = molecule;
        this.indexes = atomIndexes;
    }

    /**
     * @param molecule the Markush structure, all of whose atoms are enumerated
     */
    public void setMolecule(Molecule molecule) {
        setMolecule(molecule, null);
    }

    public void setEnumerateHomology(boolean enumerateHomology) {
        this.enumerateHomology = enumerateHomology;
    }

    /**
     * @return the number of structures
     * @throws ArithmeticOverflowException if it does not fit in a long
     */
    public long countExpansions() throws ExpansionException, ArithmeticOverflowException {
        BigInteger count = countExpansionsLarge();
        if (count.bitLength() > 63) {
            throw new ArithmeticOverflowException("The number of expansions is too large: " + count);
        }
        return count.longValue();
    }

    public BigInteger countExpansionsLarge() throws ExpansionException {
        if (mol == null) {
            throw new ExpansionException("No molecule is set.");
        }
        Molecule work = mol.clone();
        if (indexes != null) {
            SelectionUtil.select(work, indexes);
        }
        RgMolecule defs = work instanceof RgMolecule rg ? rg : null;
        Molecule root = defs != null ? defs.getRoot() : work;
        return count(root, defs, indexes != null, new HashMap<>(), 0);
    }

    /** @return the count in decimal */
    public String countExpansionsString() throws ExpansionException {
        return countExpansionsLarge().toString();
    }

    /** @return the number of decimal digits of the count */
    public int countExpansionsMagnitude() throws ExpansionException {
        return countExpansionsLarge().toString().length();
    }

    /** @return false: the count is exact for the counted features */
    public boolean isApproximateCount() throws ExpansionException {
        return false;
    }

    private static BigInteger count(Molecule m, RgMolecule defs, boolean selection,
            Map<Molecule, BigInteger> memberCounts, int depth) throws ExpansionException {
        if (depth > 64) {
            throw new ExpansionException("Recursive R-group definition.");
        }
        BigInteger total = BigInteger.ONE;
        for (int i = 0; i < m.getAtomCount(); i++) {
            if (selection && !m.getAtom(i).isSelected()) {
                continue;
            }
            int atno = m.getAtom(i).getAtno();
            if (atno == 134 && defs != null && defs.findRgroupIndex(m.getAtom(i).getRgroup()) >= 0) {
                BigInteger sum = BigInteger.ZERO;
                for (Molecule member : MarkushEnumeratorFactory.getMembers(m, i, defs)) {
                    BigInteger c = memberCounts.get(member);
                    if (c == null) {
                        c = count(member, defs, selection, memberCounts, depth + 1);
                        memberCounts.put(member, c);
                    }
                    sum = sum.add(c);
                }
                total = total.multiply(sum);
            } else if (atno == 128 && m.getAtom(i).getList() != null && m.getAtom(i).getList().length > 0) {
                total = total.multiply(BigInteger.valueOf(m.getAtom(i).getList().length));
            } else if (MarkushEnumeratorFactory.getMulticenter(m, m.getAtom(i)) != null) {
                total = total.multiply(BigInteger.valueOf(MarkushEnumeratorFactory.getChoiceCount(m, i, defs)));
            }
            if (m.getAtom(i).isLinkNode()) {
                total = total.multiply(BigInteger.valueOf(MarkushEnumeratorFactory.getChoiceCount(m,
                        m.getAtomCount() + m.getBondCount() + i, defs)));
            }
        }
        for (int j = 0; j < m.getSgroupCount(); j++) {
            int[] repetitions = MarkushEnumeratorFactory.getRepetitions(m.getSgroup(j));
            if (repetitions != null && (!selection
                    || Arrays.stream(m.getSgroup(j).getAtomArray()).allMatch(MolAtom::isSelected))) {
                total = total.multiply(BigInteger.valueOf(repetitions.length));
            }
        }
        for (int i = 0; i < m.getBondCount(); i++) {
            if (selection && !(m.getBond(i).getAtom1().isSelected() && m.getBond(i).getAtom2().isSelected())) {
                continue;
            }
            int t = m.getBond(i).getType();
            if (t == MolBond.ANY || t == MolBond.SINGLE_OR_DOUBLE || t == MolBond.SINGLE_OR_AROMATIC || t == MolBond.DOUBLE_OR_AROMATIC) {
                total = total.multiply(BigInteger.valueOf(MarkushEnumeratorFactory.getChoiceCount(m,
                        m.getAtomCount() + i, defs)));
            }
        }
        return total;
    }

    /**
     * Checks that a Markush structure can be expanded: its position variations are valid and its
     * R-group definitions are not recursive.
     *
     * @param mol the Markush structure
     * @throws ExpansionException if it cannot be expanded
     */
    public static void checkMarkushStructure(Molecule mol) throws ExpansionException {
        checkPositionVariation(mol);
        ExpansionCounter counter = new ExpansionCounter();
        counter.setMolecule(mol);
        counter.countExpansionsLarge();
    }

    /**
     * Checks the position variations of a structure: the central atom of each multicenter S-group
     * must be bound to exactly one atom (the variable substituent), and the S-group must hold at
     * least one possible position besides it.
     *
     * @param mol the structure
     * @throws ExpansionException for an invalid position variation
     */
    public static void checkPositionVariation(Molecule mol) throws ExpansionException {
        for (Sgroup sg : mol.getSgroupArray()) {
            if (sg instanceof MulticenterSgroup mc) {
                MolAtom central = mc.getCentralAtom();
                if (central == null || central.getBondCount() != 1 || mc.getAtomCount() < 2) {
                    throw new ExpansionException("Invalid position variation bond.");
                }
            }
        }
    }

    @Override
    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed(MolEnumerator.PRODUCT_NAME, licenseEnvironment);
    }

    @Override
    public void setLicenseEnvironment(String env) {
        this.licenseEnvironment = env;
    }
}
