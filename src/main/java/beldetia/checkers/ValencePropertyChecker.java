/*
 * Reports atoms that carry an explicit valence property, split into those equal to the element's
 * default valence and those that differ from it. Two flags, both on by default, choose which kind
 * counts. check compares each atom's property with a default derived from its atomic number. The
 * flags take part in equals and hashCode, and their setters fire property change events.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

/**
 * Structure checker for searching atoms with marked default and non-default
 * valence properties.
 */
@CheckerInfo(name = "Valence Property Checker", localMenuName = "Valence Property",
   description = "Detects valence properties",
   noErrorMessage = "No valence property found",
   oneErrorMessage = "valence property found",
   moreErrorMessage = "valence properties found",
   actionStringToken = "valenceproperty",
   editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.ValencePropertyCheckerEditor",
   helpText = "Checker detects atoms with marked default and non-default valence properties"
           + " <table><tr><td>&loz; Default valence properties</td></tr>"
           + "<tr><td>&loz; Non-default valence properties</td></tr>"
           + "<tr><td>&loz; All non-default valence properties</td></tr></table>")
@PublicApi
public class ValencePropertyChecker extends AtomChecker {

    /**
     * Persistence and parameter-map key for the default-valence flag.
     */
    public static final String PROPERTY_KEY_DEFAULT_VALENCE = "defaultValence";

    /**
     * Persistence and parameter-map key for the non-default flag; setSearchNonDefaultValence also
     * uses it as its event name.
     */
    public static final String PROPERTY_KEY_NON_DEFAULT_VALENCE = "nonDefaultValence";

    /**
     * Event name fired by setSearchDefaultValence.
     */
    public static final String PROPERTY_KEY_SEARCH_DEFAULT_VALENCE = "searchDefaultValence";

    public static final String PROPERTY_KEY_SEARCH_NON_DEFAULT_VALENCE = "searchNonDefaultValence";

    @Persistent(alias = PROPERTY_KEY_DEFAULT_VALENCE)
    private boolean searchDefaultValence = true;

    @Persistent(alias = PROPERTY_KEY_NON_DEFAULT_VALENCE)
    private boolean searchNonDefaultValence = true;

   /**
    * Constructor
    */
    public ValencePropertyChecker() {
        super(StructureCheckerErrorType.VALENCE_PROPERTY);
    }

    /**
     * @param params property setting of the checker
     */
    public ValencePropertyChecker(Map<String, String> params) {
        super(StructureCheckerErrorType.VALENCE_PROPERTY);
        // A missing key gives parseBoolean(null), which is false, so this constructor turns off
        // any flag whose key is absent, unlike the default of true.
        this.searchDefaultValence = Boolean.parseBoolean(
                params.get(PROPERTY_KEY_DEFAULT_VALENCE)
        );
        this.searchNonDefaultValence = Boolean.parseBoolean(
                params.get(PROPERTY_KEY_NON_DEFAULT_VALENCE)
        );
    }

    @Override
    protected boolean check(Molecule molecule, MolAtom component) {
        boolean result = false;
        final int vp = component.getValenceProp();
        // A value of -1 marks an atom without a valence property, and such atoms are never
        // reported.
        if (vp != -1) {
            final int dv = Math.abs(MolAtom.oxstateOf(component.getAtno(), 0));
            // With both flags on, any atom with a property is reported. A property of 4 on an atom
            // whose default is 4 counts only through searchDefaultValence, and a property of 2 on
            // that atom only through searchNonDefaultValence. With both flags off, nothing is
            // reported.
            if (this.searchDefaultValence && vp == dv) {
                result = true;
            }
            if (this.searchNonDefaultValence && vp != dv) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }

        // The cast relies on super.equals having returned true for obj.
        final ValencePropertyChecker other = (ValencePropertyChecker) obj;

        return (this.searchDefaultValence == other.searchDefaultValence
                && this.searchNonDefaultValence == other.searchNonDefaultValence);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // The two flags add 31 and 62, so the four combinations add 0, 31, 62 or 93 to the base
        // hash.
        return super.hashCode() + prime * (this.searchDefaultValence ? 1 : 0)
                + prime * (this.searchNonDefaultValence ? 2 : 0);
    }

    public boolean isSearchDefaultValence() {
        return searchDefaultValence;
    }

    public boolean isSearchNonDefaultValence() {
        return searchNonDefaultValence;
    }
    
    public void setSearchDefaultValence(boolean value) {
        final boolean oldValue = this.searchDefaultValence;
        this.searchDefaultValence = value;
        
        // Listeners receive the previous and the new flag value.
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_DEFAULT_VALENCE,
                oldValue, value);
    }
    
    public void setSearchNonDefaultValence(boolean value) {
        final boolean oldValue = this.searchNonDefaultValence;
        this.searchNonDefaultValence = value;
        
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_NON_DEFAULT_VALENCE,
                oldValue, value);
    }
}
