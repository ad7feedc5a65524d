/*
 * Flags atoms that carry selected query properties or a non-empty SMARTS query string. Eleven
 * boolean switches, one per property, decide which per-atom query keys count as a hit. check tests
 * one atom against the switches, and createResult turns a list of atoms into a result that also
 * carries the short keys of the enabled switches. equals, hashCode and toString all read the same
 * switches, so two checkers with the same selection compare equal. The no-argument constructor
 * turns every switch on, the map constructor starts from all off and reads each from a string, and
 * each public setter changes one switch and notifies listeners.
 */
package beldetia.checkers;

import beldetia.checkers.result.AtomQueryPropertyCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Atom QueryProperty Checker identifies atoms having query properties.
 */
@CheckerInfo(name = "Atom Query Property Checker", localMenuName = "Atom Query Property", description = "Detects atoms having query properties", noErrorMessage = "No atom query property found", oneErrorMessage = "atom query property found", moreErrorMessage = "atom query properties found", actionStringToken = "atomqueryproperty", editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.AtomQueryPropertyCheckerEditor", helpText = "Checker detects atoms with any of the following selected query properties:"
        + "<table>"
        + "<tr><td>&loz; Hydrogen Count</td><td>&loz; Connection Count</td><td>&loz; Ring Bond Count</td>"
        + "</tr><tr>"
        + "<td>&loz; Ring Count</td><td>&loz; Implicit Hydrogen Count</td><td>&loz; Smallest Ring Size</td>"
        + "</tr> "
        + "<tr><td>&loz; Aromaticity</td><td>&loz; Substitution Count</td><td>&loz; Unsaturation</td>"
        + "</tr> "
        + "<tr><td>&loz; SMARTS query</td><td>&loz; Explicit Connection Count</td>" + "</tr></table>")
@PublicApi
// @formatter:off
public class AtomQueryPropertyChecker extends AtomChecker {
    public static final String PROPERTY_KEY_HYDROGEN_COUNT = "hydrogenCount"; // NOI18N
    public static final String PROPERTY_KEY_CONNECTION_COUNT = "connectionCount"; // NOI18N
    public static final String PROPERTY_KEY_EXPLICIT_CONNECTION_COUNT = "explicitConnectionCount"; // NOI18N
    public static final String PROPERTY_KEY_RING_COUNT = "ringCount"; // NOI18N
    public static final String PROPERTY_KEY_IMPLICIT_HYDROGEN_COUNT = "implicitHydrogenCount"; // NOI18N
    public static final String PROPERTY_KEY_SMALLEST_RING_SIZE = "smallestRingSize"; // NOI18N
    public static final String PROPERTY_KEY_AROMATCITY = "aromaticity"; // NOI18N
    public static final String PROPERTY_KEY_SUBSTITUTION_COUNT = "substitutionCount"; // NOI18N
    public static final String PROPERTY_KEY_UNSATURATION = "unsaturation"; // NOI18N
    public static final String PROPERTY_KEY_RING_BOND_COUNT = "ringBondCount"; // NOI18N
    public static final String PROPERTY_KEY_SMARTS_QUERY = "recursiveSmarts"; // NOI18N
    
    /**
     * Property names used only in the change events fired by the setters; they differ from the
     * names above, so listeners must match on these strings and not on the parameter keys.
     */
    public static final String PROPERTY_KEY_AROMATICITY_CHECKING = "aromaticityChecking"; // NOI18N
    public static final String PROPERTY_KEY_CONNECTION_COUNT_CHECKING = "conncetionCountChecking"; // NOI18N
    public static final String PROPERTY_KEY_EXPLICIT_CONNECTION_COUNT_CHECKING = "explicitConnectionCountChecking"; // NOI18N
    public static final String PROPERTY_KEY_HYDROGEN_COUNT_CHECKING = "hydrogenCountChecking"; // NOI18N
    public static final String PROPERTY_KEY_IMPLICIT_HYDROGEN_COUNT_CHECKING = "implicitHydrogenCountChecking"; // NOI18N
    public static final String PROPERTY_KEY_RING_BOND_COUNT_CHECKING = "ringBondCountChecking"; // NOI18N
    public static final String PROPERTY_KEY_RING_COUNT_CHECKING = "ringCountChecking"; // NOI18N
    public static final String PROPERTY_KEY_SMALLEST_RING_SIZE_CHECKING = "smallestRingSizeChecking"; // NOI18N
    public static final String PROPERTY_KEY_SUBSTITUTION_COUNT_CHECKING = "substitutionCountChecing"; // NOI18N
    public static final String PROPERTY_KEY_UNSATURATION_CHECKING = "unsaturationChecking"; // NOI18N
    public static final String PROPERTY_KEY_SMARTS_QUERY_CHECKING = "smartsQueryChecking"; // NOI18N
    
    /**
     * Keys passed to MolAtom.getQProp to look up one kind of query property on an atom.
     * propertyList also reports them, so they appear in results and in toString; KEY_SMARTS_QUERY
     * is only reported there and is never looked up, because the SMARTS case is read through
     * getQueryString instead.
     */
    private static final String KEY_HYDROGEN_COUNT = "H"; // NOI18N
    private static final String KEY_CONNECTION_COUNT = "X"; // NOI18N
    private static final String KEY_EXPLICIT_CONNECTION_COUNT = "D"; // NOI18N
    private static final String KEY_RING_COUNT = "R"; // NOI18N
    private static final String KEY_IMPLICIT_HYDROGEN_COUNT = "h"; // NOI18N
    private static final String KEY_SMALLEST_RING_SIZE = "r"; // NOI18N
    private static final String KEY_AROMATCITY = "a"; // NOI18N
    private static final String KEY_SUBSTITUTION_COUNT = "s"; // NOI18N
    private static final String KEY_UNSATURATION = "u"; // NOI18N
    private static final String KEY_RING_BOND_COUNT = "rb"; // NOI18N
    private static final String KEY_SMARTS_QUERY = "SMARTS"; // NOI18N

    /**
     * Each switch defaults to false as a Java field, and the constructors then set it explicitly.
     * When true, an atom that holds the matching query key is reported.
     */
    @Persistent(alias = PROPERTY_KEY_HYDROGEN_COUNT)
    private boolean hydrogenCountChecking;
    
    @Persistent(alias = PROPERTY_KEY_CONNECTION_COUNT)
    private boolean connectionCountChecking;
    
    @Persistent(alias = PROPERTY_KEY_EXPLICIT_CONNECTION_COUNT)
    private boolean explicitConnectionCountChecking;
    
    @Persistent(alias = PROPERTY_KEY_RING_COUNT)
    private boolean ringCountChecking;
    
    @Persistent(alias = PROPERTY_KEY_IMPLICIT_HYDROGEN_COUNT)
    private boolean implicitHydrogenCountChecking;
    
    @Persistent(alias = PROPERTY_KEY_SMALLEST_RING_SIZE)
    private boolean smallestRingSizeChecking;
    
    @Persistent(alias = PROPERTY_KEY_AROMATCITY)
    private boolean aromaticityChecking;
    
    @Persistent(alias = PROPERTY_KEY_SUBSTITUTION_COUNT)
    private boolean substitutionCountChecking;
    
    @Persistent(alias = PROPERTY_KEY_UNSATURATION)
    private boolean unsaturationChecking;
    
    @Persistent(alias = PROPERTY_KEY_RING_BOND_COUNT)
    private boolean ringBondCountChecking;
    
    @Persistent(alias = PROPERTY_KEY_SMARTS_QUERY)
    private boolean smartsQueryChecking;

    /**
     * User can select any combination of properties listed above.
     */
    public AtomQueryPropertyChecker() {
        // Every switch is turned on, so a checker built this way flags an atom holding any of the
        // listed query properties, and also any non-empty SMARTS query.
        super(StructureCheckerErrorType.ATOM_QUERY_PROPERTY);
        setOptions(true);
    }


    /**
     * Sets each switch directly from the argument in the same position, with no property change
     * events; the argument order matches the field order of the declarations above.
     */
    private AtomQueryPropertyChecker(boolean hydrogenCount,
            boolean connectionCount,
            boolean explicitConnectionCount,
            boolean ringCount,
            boolean implicitHydrogenCount,
            boolean smallestRingSize,
            boolean aromaticity,
            boolean substitutionCount,
            boolean unsaturation,
            boolean ringBondCount,
            boolean smartsQuery) {
        super(StructureCheckerErrorType.ATOM_QUERY_PROPERTY);
        this.hydrogenCountChecking = hydrogenCount;
        this.connectionCountChecking = connectionCount;
        this.explicitConnectionCountChecking = explicitConnectionCount;
        this.ringCountChecking = ringCount;
        this.implicitHydrogenCountChecking = implicitHydrogenCount;
        this.smallestRingSizeChecking = smallestRingSize;
        this.aromaticityChecking = aromaticity;
        this.substitutionCountChecking = substitutionCount;
        this.unsaturationChecking = unsaturation;
        this.ringBondCountChecking = ringBondCount;
        this.smartsQueryChecking = smartsQuery;
    }

    public AtomQueryPropertyChecker(Map<String, String> params) {
        super(StructureCheckerErrorType.ATOM_QUERY_PROPERTY);
        // Clears every switch first, so any parameter that is missing from the map leaves its
        // switch off.
        setOptions(false);
        // Boolean.parseBoolean returns true only for "true", ignoring case, and returns false for
        // null or any other text. For example, {"hydrogenCount": "TRUE", "ringCount": "yes"} turns
        // on hydrogen count only, and a missing key reads as null, which gives false.
        hydrogenCountChecking = Boolean.parseBoolean(params.get(PROPERTY_KEY_HYDROGEN_COUNT));
        connectionCountChecking = Boolean.parseBoolean(params.get(PROPERTY_KEY_CONNECTION_COUNT));
        explicitConnectionCountChecking = Boolean.parseBoolean(params.get(PROPERTY_KEY_EXPLICIT_CONNECTION_COUNT));
        ringCountChecking = Boolean.parseBoolean(params.get(PROPERTY_KEY_RING_COUNT));
        implicitHydrogenCountChecking = Boolean.parseBoolean(params.get(PROPERTY_KEY_IMPLICIT_HYDROGEN_COUNT));
        smallestRingSizeChecking = Boolean.parseBoolean(params.get(PROPERTY_KEY_SMALLEST_RING_SIZE));
        aromaticityChecking = Boolean.parseBoolean(params.get(PROPERTY_KEY_AROMATCITY));
        substitutionCountChecking = Boolean.parseBoolean(params.get(PROPERTY_KEY_SUBSTITUTION_COUNT));
        unsaturationChecking = Boolean.parseBoolean(params.get(PROPERTY_KEY_UNSATURATION));
        ringBondCountChecking = Boolean.parseBoolean(params.get(PROPERTY_KEY_RING_BOND_COUNT));
        smartsQueryChecking = Boolean.parseBoolean(params.get(PROPERTY_KEY_SMARTS_QUERY));
    }

    @Override
    protected boolean check(Molecule molecule, MolAtom atom) {
        // The ten property tests run only if atom.hasQProps() is true, and each one needs both its
        // switch on and a non-null value for its key. They are chained with ||, so once one test
        // is true the later getQProp calls are skipped. For example, if hydrogen and ring count
        // checking are on and the atom holds only an "R" property, the hydrogen test gives false
        // and the ring count test gives true.
        boolean qPropToDelete = false;
        // has query properties
        if (atom.hasQProps()) {
            // hydrogen count
            qPropToDelete = hydrogenCountChecking
                    && atom.getQProp(KEY_HYDROGEN_COUNT) != null;
            // connection count
            qPropToDelete = qPropToDelete
                    || (connectionCountChecking && atom.getQProp(KEY_CONNECTION_COUNT) != null);
            // explicit connection count
            qPropToDelete = qPropToDelete
                    || (explicitConnectionCountChecking && atom.getQProp(KEY_EXPLICIT_CONNECTION_COUNT) != null);
            // ring count
            qPropToDelete = qPropToDelete
                    || (ringCountChecking && atom.getQProp(KEY_RING_COUNT) != null);
            // implicit hydrogen count
            qPropToDelete = qPropToDelete
                    || (implicitHydrogenCountChecking && atom.getQProp(KEY_IMPLICIT_HYDROGEN_COUNT) != null);
            // smallest ring size
            qPropToDelete = qPropToDelete
                    || (smallestRingSizeChecking && atom.getQProp(KEY_SMALLEST_RING_SIZE) != null);
            // aromaticity
            qPropToDelete = qPropToDelete
                    || (aromaticityChecking && atom.getQProp(KEY_AROMATCITY) != null);
            // substitution count
            qPropToDelete = qPropToDelete
                    || (substitutionCountChecking && atom.getQProp(KEY_SUBSTITUTION_COUNT) != null);
            // unsaturation
            qPropToDelete = qPropToDelete
                    || (unsaturationChecking && atom.getQProp(KEY_UNSATURATION) != null);
            // ring bond count
            qPropToDelete = qPropToDelete
                    || (ringBondCountChecking && atom.getQProp(KEY_RING_BOND_COUNT) != null);
        }
        // has SMARTS query
        boolean smartsQueryToDelete = smartsQueryChecking
                && atom.getQueryString() != null
                && !atom.getQueryString().equals("");// NOI18N
        // The SMARTS test is separate from the hasQProps block, so an atom with no query
        // properties but a query string such as "[#6]" is still reported when SMARTS checking is
        // on. A null or empty query string never counts. The atom is reported if either test is
        // true.
        return qPropToDelete || smartsQueryToDelete;
    }

    /**
     * An empty atom list means nothing was found, and the method returns null instead of an empty
     * result. Otherwise the result carries the atoms, a message sized by their count, and the
     * short keys of the enabled switches, so a consumer can see which properties were being looked
     * for.
     */
    @Override
    protected StructureCheckerResult createResult(Molecule molecule,
            List<MolAtom> atoms) {
        // No error found
        if (atoms.isEmpty()) {
            return null;
        }
        return new AtomQueryPropertyCheckerResult(this,
                                             atoms,
                                             molecule,
                                             this.getErrorDescription(atoms.size()),// error message...
                                             this.propertyList(),
                                             this.getName(),
                                             this.getLocalMenuName(),
                                             this.getHelpText(),
                                             this.getIcon());
    }

    /**
     * The cast relies on super.equals returning true only for an object of this class. Equality
     * then needs all eleven switches to match one for one.
     */
    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            AtomQueryPropertyChecker other = (AtomQueryPropertyChecker) obj;
            return hydrogenCountChecking == other.hydrogenCountChecking
                   && connectionCountChecking == other.connectionCountChecking
                   && explicitConnectionCountChecking == other.explicitConnectionCountChecking
                   && ringCountChecking == other.ringCountChecking
                   && implicitHydrogenCountChecking == other.implicitHydrogenCountChecking
                   && smallestRingSizeChecking == other.smallestRingSizeChecking
                   && aromaticityChecking == other.aromaticityChecking
                   && substitutionCountChecking == other.substitutionCountChecking
                   && unsaturationChecking == other.unsaturationChecking
                   && ringBondCountChecking == other.ringBondCountChecking
                   && smartsQueryChecking == other.smartsQueryChecking;
            
        }
        return false;
    }

    /**
     * propertyList is built in a fixed order from the same switches that equals compares, so two
     * equal checkers give equal lists and equal hash codes, as long as super.hashCode agrees with
     * super.equals. For example, with only hydrogen and aromaticity on, the list is [H, a].
     */
    @Override
    public int hashCode() {
        return super.hashCode() 
                + 31 * propertyList().hashCode();
    }
    

    /**
     * @return True if aromaticity checking is on.
     */
    public boolean isAromaticityChecking() {
        return aromaticityChecking;
    }

    /**
     * @return True if connection count checking is on.
     */
    public boolean isConnectionCountChecking() {
        return connectionCountChecking;
    }

    /**
     * @return True if explicit connection count checking is on.
     */
    public boolean isExplicitConnectionCountChecking() {
        return explicitConnectionCountChecking;
    }

    /**
     * @return True if hydrogen count checking is on.
     */
    public boolean isHydrogenCountChecking() {
        return hydrogenCountChecking;
    }

    /**
     * @return True if implicit hydrogen count checking is on.
     */
    public boolean isImplicitHydrogenCountChecking() {
        return implicitHydrogenCountChecking;
    }

    /**
     * @return True if ring bond count checking is on.
     */
    public boolean isRingBondCountChecking() {
        return ringBondCountChecking;
    }

    /**
     * @return True if ring count checking is on.
     */
    public boolean isRingCountChecking() {
        return ringCountChecking;
    }

    /**
     * @return True if smallest ring size checking is on.
     */
    public boolean isSmallestRingSizeChecking() {
        return smallestRingSizeChecking;
    }

    /**
     * @return True if substitution count checking is on.
     */
    public boolean isSubstitutionCountChecking() {
        return substitutionCountChecking;
    }

    /**
     * @return True if unsaturation is on.
     */    
    public boolean isUnsaturationChecking() {
        return unsaturationChecking;
    }


    /**
     * @return True if SMARTS query checking is on.
     */
    public boolean isSmartsQueryChecking() {
        return smartsQueryChecking;
    }
    
    private List<String> propertyList() {
        // Keys are added in declaration order, one per enabled switch. With every switch on, the
        // list holds all eleven keys, ending with "SMARTS"; with all off it is empty.
        List<String> result = new ArrayList<String>();
        if (hydrogenCountChecking) {
            result.add(KEY_HYDROGEN_COUNT);
        }
        if (connectionCountChecking) {
            result.add(KEY_CONNECTION_COUNT);
        }
        if (explicitConnectionCountChecking) {
            result.add(KEY_EXPLICIT_CONNECTION_COUNT);
        }
        if (ringCountChecking) {
            result.add(KEY_RING_COUNT);
        }
        if (implicitHydrogenCountChecking) {
            result.add(KEY_IMPLICIT_HYDROGEN_COUNT);
        }
        if (smallestRingSizeChecking) {
            result.add(KEY_SMALLEST_RING_SIZE);
        }
        if (aromaticityChecking) {
            result.add(KEY_AROMATCITY);
        }
        if (substitutionCountChecking) {
            result.add(KEY_SUBSTITUTION_COUNT);
        }
        if (unsaturationChecking) {
            result.add(KEY_UNSATURATION);
        }
        if (ringBondCountChecking) {
            result.add(KEY_RING_BOND_COUNT);
        }
        
        if (smartsQueryChecking) {
            result.add(KEY_SMARTS_QUERY);
        }
        return result;
    }
    
    /**
     * Sets all eleven switches to one value without firing change events; it is used only by the
     * constructors, before any listener can be registered.
     */
    private void setOptions(boolean value) {
        hydrogenCountChecking = value;
        connectionCountChecking = value;
        explicitConnectionCountChecking = value;
        ringCountChecking = value;
        implicitHydrogenCountChecking = value;
        smallestRingSizeChecking = value;
        aromaticityChecking = value;
        substitutionCountChecking = value;
        unsaturationChecking = value;
        ringBondCountChecking = value;
        smartsQueryChecking = value;
    }
    

    /**
     * @param value If true the aromaticity query property is checked
     */
    public void setAromaticityChecking(boolean value) {
        // Each setter follows the same steps: keep the old value, store the new one, then fire a
        // change event under the *_CHECKING name. PropertyChangeSupport skips the event when the
        // old and new values are equal, so setting a switch to its current value notifies no one.
        boolean oldValue = aromaticityChecking;
        this.aromaticityChecking = value;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_AROMATICITY_CHECKING, oldValue, value);
    }

    /**
     * @param value If true the connection count query property is checked
     */
    public void setConnectionCountChecking(boolean value) {
        boolean oldValue = connectionCountChecking;
        this.connectionCountChecking = value;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_CONNECTION_COUNT_CHECKING, oldValue, value);
    }

    /**
     * @param value If true the explicit connection count query property is
     *            checked
     */
    public void setExplicitConnectionCountChecking(boolean value) {
        boolean oldValue = explicitConnectionCountChecking;
        this.explicitConnectionCountChecking = value;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_EXPLICIT_CONNECTION_COUNT_CHECKING, oldValue, value);
    }

    /**
     * @param value If true the hydrogen count query property is checked
     */
    public void setHydrogenCountChecking(boolean value) {
        boolean oldValue = hydrogenCountChecking;
        this.hydrogenCountChecking = value;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_HYDROGEN_COUNT_CHECKING, oldValue, value);
    }

    /**
     * @param value If true the implicit hydrogen count query property is
     *            checked
     */
    public void setImplicitHydrogenCountChecking(boolean value) {
        boolean oldValue = implicitHydrogenCountChecking;
        this.implicitHydrogenCountChecking = value;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_IMPLICIT_HYDROGEN_COUNT_CHECKING, oldValue, value);
    }

    /**
     * @param value If true the ring bond count query property is checked
     */
    public void setRingBondCountChecking(boolean value) {
        boolean oldValue = ringBondCountChecking;
        this.ringBondCountChecking = value;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_RING_BOND_COUNT_CHECKING, oldValue, value);
    }

    /**
     * @param value If true the ring count query property is checked
     */
    public void setRingCountChecking(boolean value) {
        boolean oldValue = ringCountChecking;
        this.ringCountChecking = value;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_RING_COUNT_CHECKING, oldValue, value);
    }

    /**
     * @param value If true the smallest ring size query property is checked
     */
    public void setSmallestRingSizeChecking(boolean value) {
        boolean oldValue = smallestRingSizeChecking;
        this.smallestRingSizeChecking = value;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SMALLEST_RING_SIZE_CHECKING, oldValue, value);
    }

    /**
     * @param value If true the substitution count query property is checked
     */
    public void setSubstitutionCountChecking(boolean value) {
        boolean oldValue = substitutionCountChecking;
        this.substitutionCountChecking = value;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SUBSTITUTION_COUNT_CHECKING, oldValue, value);
    }

    /**
     * @param value If true the unsaturation query property is checked
     */
    public void setUnsaturationChecking(boolean value) {
        boolean oldValue = unsaturationChecking;
        this.unsaturationChecking = value;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_UNSATURATION_CHECKING, oldValue, value);
    }

    /**
     * @param value If true the SMARTS query property is checked
     */
    public void setSmartsQueryChecking(boolean value) {
        boolean oldValue = smartsQueryChecking;
        this.smartsQueryChecking = value;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SMARTS_QUERY_CHECKING, oldValue, value);
    }

    /**
     * ArrayList.toString adds its own brackets, so with hydrogen and aromaticity on the result is
     * the name followed by " [[H, a]]".
     */
    @Override
    public String toString() {
        return getName() + " [" + propertyList() + "]";
    }

}
