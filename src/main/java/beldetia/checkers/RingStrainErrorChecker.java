/*
 * Flags ring bonds in small rings that indicate strain: trans double bonds, double bonds next to
 * another double bond, and triple bonds. Each of the three tests is switched by its own persistent
 * boolean. check1 walks every SSSR ring with fewer than 8 atoms and examines the bond between each
 * pair of consecutive ring atoms, collecting matching bonds without duplicates. The flags start
 * true in the no-arg constructor, can be read from a string map instead, and are changed through
 * setters that fire property change events named by the PROPERTY_KEY constants. Only bonds are
 * reported, and the error count is the number of distinct flagged bonds.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Detects strained small rings containing trans or cumulated double bonds,
 * or triple bonds.
 * 
 * @see StructureCheckerErrorType#SMALL_RING
 */
@CheckerInfo(name = "Ring Strain Error Checker", 
        localMenuName = "Ring Strain Error", 
        description = "Detects strained small rings containing "
                + "trans or cumulated double bonds, or triple bonds", 
        noErrorMessage = "No invalid small ring bond found", 
        oneErrorMessage = "invalid small ring bond found", 
        moreErrorMessage = "invalid small ring bonds found", 
        severity = CheckerSeverity.ERROR,
        actionStringToken = "ringstrainerror,smallringerror",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.RingStrainErrorCheckerEditor",
        helpText = "Checker searches for:" 
        + "<table>" 
        + "<tr><td>&loz; trans double bonds in bridged rings</td>"
        + "<tr><td>&loz; cumulated double bonds in rings</td></tr>"
        + "<tr><td>&loz; triple bonds in rings</td></tr>"
        + "</table>"
)
@PublicApi
public class RingStrainErrorChecker extends AbstractStructureChecker {

    /**
     * Event property names used by the setters; they differ from the keys read by the map
     * constructor.
     */
    public static final String PROPERTY_KEY_DETECT_TRANS_DOUBLE_BONDS = "detectTransDoubleBonds";
    public static final String PROPERTY_KEY_DETECT_CUMULATED_DOUBLE_BONDS = "detectCumulatedDoubleBonds";
    public static final String PROPERTY_KEY_DETECT_TRIPLE_BONDS = "detectTripleBonds";
    
    /**
     * Marked persistent; each of the three flags gates one test in check1.
     */
    @Persistent
    private boolean transDoubleBond;
    @Persistent
    private boolean cumulatedDoubleBond;
    @Persistent
    private boolean tripleBond;

    @SuppressWarnings("unused")
    public RingStrainErrorChecker() {
        super(StructureCheckerErrorType.SMALL_RING);
        cumulatedDoubleBond = true;
        transDoubleBond = true;
        tripleBond = true;
    }
    
    /**
     * Reads the keys transDoubleBond, cumulatedDoubleBond and tripleBond. Boolean.parseBoolean
     * gives true only for "true" (ignoring case), so a missing key or any other value turns that
     * test off, unlike the no-arg constructor.
     */
    @SuppressWarnings("unused")
    public RingStrainErrorChecker(Map<String, String> params) {
        super(StructureCheckerErrorType.SMALL_RING);
        transDoubleBond = Boolean.parseBoolean(params.get("transDoubleBond"));
        cumulatedDoubleBond = Boolean.parseBoolean(params.get("cumulatedDoubleBond"));
        tripleBond = Boolean.parseBoolean(params.get("tripleBond"));
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        List<MolBond> bonds = new ArrayList<>();
        // Each row holds the atom indices of one smallest ring in ring order; the neighbour
        // lookups below depend on that order.
        int[][] sssr = molecule.getSSSR();
        MolAtom atomA;
        MolAtom atomB;
        MolBond bond;
        MolAtom atomBefore;
        MolAtom atomAfterB;
        for (int[] ringAtomIndices : sssr) {
            // Rings of 8 or more atoms are skipped entirely: a 7-membered ring is checked, an
            // 8-membered one is not.
            if (ringAtomIndices.length < 8) {
                for (int j = 0; j < ringAtomIndices.length; j++) {
                    atomA  = molecule.getAtom(ringAtomIndices[j]);
                    // Wraps around at the end of the row: in a 5-ring, position 4 is paired with
                    // position 0, so the closing bond is examined too.
                    atomB = molecule.getAtom(ringAtomIndices[j == ringAtomIndices.length - 1 ? 0 : j + 1]);
                    bond = atomA.getBondTo(atomB);
                    // atomBefore and atomAfterB are the ring neighbours on either side of the A-B
                    // bond. In a 5-ring at j=4 they are positions 3 and 1, since (4+2)%5=1. They
                    // are the reference atoms for the cis/trans calculation.
                    atomBefore = j == 0 ? molecule.getAtom(ringAtomIndices[ringAtomIndices.length - 1])
                            : molecule.getAtom(ringAtomIndices[j - 1]);
                    atomAfterB = molecule.getAtom(ringAtomIndices[(j + 2) % ringAtomIndices.length]);
                    // A double bond counts as trans when calcStereo2, using the two ring
                    // neighbours as references, returns TRANS. The contains tests keep each bond
                    // once, because a bond shared by two small rings is visited from each ring.
                    if (transDoubleBond && bond.getType() == MolBond.DOUBLE && bond.calcStereo2(atomBefore, atomAfterB) == MolBond.TRANS 
                            && !bonds.contains(bond)) {
                        bonds.add(bond);
                    }
                    // Cumulated means the double bond shares an atom with another double bond, as
                    // tested by hasDoubleBondNeighbour.
                    if (cumulatedDoubleBond && bond.getType() == MolBond.DOUBLE
                            && !bonds.contains(bond) && hasDoubleBondNeighbour(bond)) {
                        bonds.add(bond);
                    }
                    // Any triple bond in a ring of fewer than 8 atoms is flagged; no geometry is
                    // consulted.
                    if (tripleBond && bond.getType() == MolBond.TRIPLE
                            && !bonds.contains(bond)) {
                        bonds.add(bond);
                    }
                }
            }
        }        
        // Null signals that no bond was flagged.
        if (bonds.isEmpty()) {
            return null;
        } 
        // The atom list is empty because this checker reports only bonds.
        return new DefaultStructureCheckerResult(this, 
                new ArrayList<>(), 
                bonds, 
                errorType, 
                molecule, 
                getErrorDescription(bonds.size()), 
                getName(), 
                getLocalMenuName(), 
                getHelpText(), 
                getIcon(), 
                bonds.size());
    }
    
    /**
     * Searching for double bond neighbour bonds
     * @param bond given bond
     * @return whether neighbour bond found
     */
    private static boolean hasDoubleBondNeighbour(MolBond bond){
        // Scans the bonds on both end atoms, skipping the bond itself by reference; any other
        // double bond on either end returns true. Example: in C=C=C, checking the first C=C finds
        // the second on the shared central atom. Double bonds outside the ring count too.
        MolAtom atom = bond.getAtom1();
        for (int i = 0; i < atom.getBondCount(); i++) {
            if(atom.getBond(i) != bond && atom.getBond(i).getType() == MolBond.DOUBLE) {
                return true;
            }
        }
        atom = bond.getAtom2();
        for (int i = 0; i < atom.getBondCount(); i++) {
            if(atom.getBond(i) != bond && atom.getBond(i).getType() == MolBond.DOUBLE) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns whether the checker detect trans double bonds.
     * @return whether the checker detect trans double bonds.
     */
    public boolean isDetectTransDoubleBonds() {
        return transDoubleBond;
    }
    
    /**
     * Returns whether the checker detect cumulated double bonds.
     * @return whether the checker detect cumulated double bonds.
     */
    public boolean isDetectCumulatedDoubleBonds() {
        return cumulatedDoubleBond;
    }
    
    /**
     * Returns whether the checker detect triple bonds.
     * @return whether the checker detect triple bonds.
     */
    public boolean isDetectTripleBonds() {
        return tripleBond;
    }
    
    /**
     * Returns the same field as isDetectTransDoubleBonds; the next two getters likewise mirror the
     * isDetect getters.
     */
    public boolean isTransDoubleBond() {
        return transDoubleBond;
    }
    
    public boolean isCumulatedDoubleBond() {
        return cumulatedDoubleBond;
    }
    
    public boolean isTripleBond() {
        return tripleBond;
    }
    
    /**
     * Sets if the checker will detect trans double bonds.
     * @param detectTransDoubleBonds if true trans double bonds fired
     */
    public void setDetectTransDoubleBonds(boolean detectTransDoubleBonds) {
        // Keeps the old value so listeners receive both values; PropertyChangeSupport sends no
        // event when the old and new values are equal.
        boolean oldValue = transDoubleBond;
        transDoubleBond = detectTransDoubleBonds;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_DETECT_TRANS_DOUBLE_BONDS, oldValue, detectTransDoubleBonds);
    }
    
    /**
     * Sets if the checker will detect cumulated double bonds.
     * @param detectCumulatedDoubleBonds if true cumulated double bonds fired
     */
    public void setDetectCumulatedDoubleBonds(boolean detectCumulatedDoubleBonds) {
        boolean oldValue = cumulatedDoubleBond;
        cumulatedDoubleBond = detectCumulatedDoubleBonds;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_DETECT_CUMULATED_DOUBLE_BONDS, oldValue, detectCumulatedDoubleBonds);
    }
    
    /**
     * Sets if the checker will detect triple bonds.
     * @param detectTripleBonds if true triple bonds fired
     */
    public void setDetectTripleBonds(boolean detectTripleBonds) {
        boolean oldValue = tripleBond;
        tripleBond = detectTripleBonds;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_DETECT_TRIPLE_BONDS, oldValue, detectTripleBonds);
    }
}
