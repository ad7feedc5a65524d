/*
 * Reports explicit hydrogen atoms in a molecule that fall into any of twelve selectable
 * categories. Each category is a boolean option, set from a string map in the constructor or
 * through setters, and every change is folded into one integer bit mask. check1 hands that mask to
 * Hydrogenize.getImplicitizableHList, collects the atoms whose entries come back true and wraps
 * them in a result that also carries the mask. Equality and hashing read the mask, so checkers
 * with the same selected categories compare equal once the inherited comparison also agrees.
 */
package beldetia.checkers;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.checkers.result.ExplicitHydrogenResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@CheckerInfo(
        name                = "Explicit Hydrogen Checker",
        localMenuName       = "Explicit Hydrogen",
        description         = "Detects various explicit hydrogens",
        noErrorMessage      = "No explicit hydrogen found",
        oneErrorMessage     = "explicit hydrogen found",
        moreErrorMessage    = "explicit hydrogens found",
        editorClassName     = "beldetia.marvin.sketch.swing.modules.checker.editors.ExplicitHydrogenCheckerEditor",
        helpText            = "Checker detects the following explicit hydrogens" +
                              "<table>" +
                              "<tr><td>&loz; Lonely</td><td>&loz; Charged</td><td>&loz; Mapped</td></tr>" +
                              "<tr><td>&loz; Isotopic</td><td>&loz; Radical</td><td>&loz; Wedged</td></tr>" +
                              "<tr><td>&loz; Hydrogen connected</td><td>&loz; Polymer End Group</td><td>&loz; S-group</td></tr>" +
                              "<tr><td>&loz; S-group End</td><td>&loz; Valence Error</td><td>&loz; Bridgehead</td></tr>" +
                              "</table>",
        actionStringToken = "explicith"
)
@PublicApi
public class ExplicitHydrogenChecker extends AbstractStructureChecker {
    public static final String PROPERTY_KEY_LONELY = "lonely";
    public static final String PROPERTY_KEY_CHARGED = "charged";
    public static final String PROPERTY_KEY_MAPPED = "mapped";
    public static final String PROPERTY_KEY_ISOTOPIC = "isotopic";
    public static final String PROPERTY_KEY_RADICAL = "radical";
    public static final String PROPERTY_KEY_WEDGED = "wedged";
    public static final String PROPERTY_KEY_H_CONNECTED = "hconnected";
    public static final String PROPERTY_KEY_POLYMER_END_GROUP = "polymerendgroup";
    public static final String PROPERTY_KEY_SGROUP_END = "sgroupend";
    public static final String PROPERTY_KEY_SGROUP = "sgroup";
    public static final String PROPERTY_KEY_VALENCE_ERROR = "valenceerror";
    public static final String PROPERTY_KEY_BRIDGEHEAD = "bridgehead";

    /**
     * Property names for the change events fired by the setters; they differ from the short keys
     * above, so listeners must register under these names.
     */
    public static final String PROPERTY_KEY_SEARCH_CHARGED = "searchCharged";
    public static final String PROPERTY_KEY_SEARCH_ISOTOPIC = "searchIsotopic";
    public static final String PROPERTY_KEY_SEARCH_LONELY = "searchLonely";
    public static final String PROPERTY_KEY_SEARCH_MAPPED = "searchMapped";
    public static final String PROPERTY_KEY_SEARCH_RADICAL = "searchRadical";
    public static final String PROPERTY_KEY_SEARCH_WEDGED = "searchWedged";
    public static final String PROPERTY_KEY_SEARCH_H_CONNECTED = "searchHconnected";
    public static final String PROPERTY_KEY_SEARCH_POLYMER_END_GROUP = "searchPolymerendgroup";
    public static final String PROPERTY_KEY_SEARCH_SGROUP_END = "searchSgroupend";
    public static final String PROPERTY_KEY_SEARCH_SGROUP = "searchSgroup";
    public static final String PROPERTY_KEY_SEARCH_VALENCE_ERROR = "searchValenceerror";
    public static final String PROPERTY_KEY_SEARCH_BRIDGEHEAD = "searchBridgehead";

    /**
     * Derived from the twelve options and assigned only by setImplicitizeFlag, which runs after
     * the map constructor and after each setter; check1, equals and hashCode all read it.
     */
    private int implicitizeFlag;

    /**
     * Every option defaults to false, so a checker built with the no-arg constructor selects no
     * category.
     */
    @Persistent(alias = PROPERTY_KEY_LONELY)
    private boolean searchLonely = false;

    @Persistent(alias = PROPERTY_KEY_CHARGED)
    private boolean searchCharged = false;

    @Persistent(alias = PROPERTY_KEY_MAPPED)
    private boolean searchMapped = false;

    @Persistent(alias = PROPERTY_KEY_ISOTOPIC)
    private boolean searchIsotopic = false;

    @Persistent(alias = PROPERTY_KEY_RADICAL)
    private boolean searchRadical = false;

    @Persistent(alias = PROPERTY_KEY_WEDGED)
    private boolean searchWedged = false;

    @Persistent(alias = PROPERTY_KEY_H_CONNECTED)
    private boolean searchHConnected = false;

    @Persistent(alias = PROPERTY_KEY_POLYMER_END_GROUP)
    private boolean searchPolymerEndGroup = false;

    @Persistent(alias = PROPERTY_KEY_SGROUP_END)
    private boolean searchSgroupEnd = false;

    @Persistent(alias = PROPERTY_KEY_SGROUP)
    private boolean searchSgroup = false;

    @Persistent(alias = PROPERTY_KEY_VALENCE_ERROR)
    private boolean searchValenceError = false;

    @Persistent(alias = PROPERTY_KEY_BRIDGEHEAD)
    private boolean searchBridgehead = false;

    /**
     * Leaves every option false and the mask at its default 0 without calling setImplicitizeFlag,
     * which is the same mask that method would build from all-false options.
     */
    public ExplicitHydrogenChecker() {
        super(StructureCheckerErrorType.EXPLICIT_H);
    }

    /**
     * A missing key gives null, which Boolean.parseBoolean turns into false, and any value other
     * than a case-insensitive "true" also gives false; for example
     * {"lonely":"TRUE","charged":"yes"} selects only lonely. Fields are assigned directly, so no
     * change events fire here, and the mask is computed once at the end. A null map fails on the
     * first get.
     */
    public ExplicitHydrogenChecker(Map<String, String> params) {
        this();
        searchLonely = Boolean.parseBoolean(params.get(PROPERTY_KEY_LONELY));
        searchCharged = Boolean.parseBoolean(params.get(PROPERTY_KEY_CHARGED));
        searchMapped = Boolean.parseBoolean(params.get(PROPERTY_KEY_MAPPED));
        searchIsotopic = Boolean.parseBoolean(params.get(PROPERTY_KEY_ISOTOPIC));
        searchRadical = Boolean.parseBoolean(params.get(PROPERTY_KEY_RADICAL));
        searchWedged = Boolean.parseBoolean(params.get(PROPERTY_KEY_WEDGED));
        searchHConnected = Boolean.parseBoolean(params.get(PROPERTY_KEY_H_CONNECTED));
        searchPolymerEndGroup = Boolean.parseBoolean(params.get(PROPERTY_KEY_POLYMER_END_GROUP));
        searchSgroupEnd = Boolean.parseBoolean(params.get(PROPERTY_KEY_SGROUP_END));
        searchSgroup = Boolean.parseBoolean(params.get(PROPERTY_KEY_SGROUP));
        searchValenceError = Boolean.parseBoolean(params.get(PROPERTY_KEY_VALENCE_ERROR));
        searchBridgehead = Boolean.parseBoolean(params.get(PROPERTY_KEY_BRIDGEHEAD));
        setImplicitizeFlag();
    }

    // Builds the bit mask passed to Hydrogenize.getImplicitizableHList
    private void setImplicitizeFlag() {
        // Starts from zero and ORs in one distinct bit per selected option, so the whole mask is
        // rebuilt from all twelve fields on each call; for example lonely, isotopic and mapped
        // give 1 | 2 | 0x10 = 0x13.
        int flag = 0;
        if (searchLonely) {
            flag |= 1;
        }
        // The bit values do not follow the field order: charged is 4 while isotopic, tested later,
        // is 2, and sgroup uses 0x800 while valence error uses 0x400, so keep each option paired
        // with its own bit when editing.
        if (searchCharged) {
            flag |= 4;
        }
        if (searchMapped) {
            flag |= 0x10;
        }
        if (searchIsotopic) {
            flag |= 2;
        }
        if (searchRadical) {
            flag |= 8;
        }
        if (searchWedged) {
            flag |= 0x20;
        }
        if (searchHConnected) {
            flag |= 0x40;
        }
        if (searchPolymerEndGroup) {
            flag |= 0x100;
        }
        if (searchSgroupEnd) {
            flag |= 0x200;
        }
        if (searchSgroup) {
            flag |= 0x800;
        }
        if (searchValenceError) {
            flag |= 0x400;
        }
        if (searchBridgehead) {
            flag |= 0x1000;
        }
        // The field is written in a single step after all tests, so it never holds a partly built
        // mask.
        implicitizeFlag = flag;
    }

    public boolean isSearchLonely() {
        return searchLonely;
    }

    public boolean isSearchCharged() {
        return searchCharged;
    }

    public boolean isSearchMapped() {
        return searchMapped;
    }

    public boolean isSearchIsotopic() {
        return searchIsotopic;
    }

    public boolean isSearchRadical() {
        return searchRadical;
    }

    public boolean isSearchWedged() {
        return searchWedged;
    }

    public boolean isSearchHConnected() {
        return searchHConnected;
    }

    public boolean isSearchPolymerEndGroup() {
        return searchPolymerEndGroup;
    }

    public boolean isSearchSgroupEnd() {
        return searchSgroupEnd;
    }

    public boolean isSearchSgroup() {
        return searchSgroup;
    }

    public boolean isSearchValenceError() {
        return searchValenceError;
    }

    public boolean isSearchBridgehead() {
        return searchBridgehead;
    }

    /**
     * Each setter stores the value, rebuilds the mask and only then fires the event, so a listener
     * that queries the checker sees a mask matching the new option; PropertyChangeSupport skips
     * the event when old and new values are equal.
     */
    public void setSearchLonely(final boolean searchLonely) {
        final boolean oldValue = this.searchLonely;
        this.searchLonely = searchLonely;
        setImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_LONELY, oldValue, searchLonely);
    }

    public void setSearchCharged(final boolean searchCharged) {
        final boolean oldValue = this.searchCharged;
        this.searchCharged = searchCharged;
        setImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_CHARGED, oldValue, searchCharged);
    }

    public void setSearchMapped(final boolean searchMapped) {
        final boolean oldValue = this.searchMapped;
        this.searchMapped = searchMapped;
        setImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_MAPPED, oldValue, searchMapped);
    }

    public void setSearchIsotopic(final boolean searchIsotopic) {
        final boolean oldValue = this.searchIsotopic;
        this.searchIsotopic = searchIsotopic;
        setImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_ISOTOPIC, oldValue, searchIsotopic);
    }

    public void setSearchRadical(final boolean searchRadical) {
        final boolean oldValue = this.searchRadical;
        this.searchRadical = searchRadical;
        setImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_RADICAL, oldValue, searchRadical);
    }

    public void setSearchWedged(final boolean searchWedged) {
        final boolean oldValue = this.searchWedged;
        this.searchWedged = searchWedged;
        setImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_WEDGED, oldValue, searchWedged);
    }

    public void setSearchHConnected(final boolean searchHConnected) {
        final boolean oldValue = this.searchHConnected;
        this.searchHConnected = searchHConnected;
        setImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_H_CONNECTED, oldValue, searchHConnected);
    }

    public void setSearchPolymerEndGroup(final boolean searchPolymerEndGroup) {
        final boolean oldValue = this.searchPolymerEndGroup;
        this.searchPolymerEndGroup = searchPolymerEndGroup;
        setImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_POLYMER_END_GROUP, oldValue, searchPolymerEndGroup);
    }

    public void setSearchSgroupEnd(final boolean searchSgroupEnd) {
        final boolean oldValue = this.searchSgroupEnd;
        this.searchSgroupEnd = searchSgroupEnd;
        setImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_SGROUP_END, oldValue, searchSgroupEnd);
    }

    public void setSearchSgroup(final boolean searchSgroup) {
        final boolean oldValue = this.searchSgroup;
        this.searchSgroup = searchSgroup;
        setImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_SGROUP, oldValue, searchSgroup);
    }

    public void setSearchValenceError(final boolean searchValenceError) {
        final boolean oldValue = this.searchValenceError;
        this.searchValenceError = searchValenceError;
        setImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_VALENCE_ERROR, oldValue, searchValenceError);
    }

    public void setSearchBridgehead(final boolean searchBridgehead) {
        final boolean oldValue = this.searchBridgehead;
        this.searchBridgehead = searchBridgehead;
        setImplicitizeFlag();
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_BRIDGEHEAD, oldValue, searchBridgehead);
    }

    @Override
    protected StructureCheckerResult check1(final Molecule molecule) {
        // The array is indexed like the molecule's atoms, with true for each hydrogen the mask
        // selects; the loop runs over its length, so each index given to getAtom comes from it.
        final boolean[] implicitValues = Hydrogenize.getImplicitizableHList(molecule, implicitizeFlag);
        final List<MolAtom> atoms = new ArrayList<>();
        for (int i = 0; i < implicitValues.length; i++) {
            if (implicitValues[i]) {
                atoms.add(molecule.getAtom(i));
            }
        }
        // No selected hydrogen yields null, which is how a clean molecule is reported; otherwise
        // the result holds the atoms, an empty bond list, a description built from the atom count
        // and the mask itself.
        return atoms.isEmpty() ? null : new ExplicitHydrogenResult(this, atoms, new ArrayList<>(), molecule,
                getErrorDescription(atoms.size()), implicitizeFlag, getName(), getLocalMenuName(), getHelpText(), getIcon());
    }

    @Override
    public boolean equals(final Object obj) {
        // Once the inherited comparison passes, two checkers differ only if their masks differ, so
        // comparing the mask covers all twelve options at once.
        if (!super.equals(obj)) {
            return false;
        }
        return implicitizeFlag == ((ExplicitHydrogenChecker) obj).implicitizeFlag;
    }

    @Override
    public int hashCode() {
        // Adds the mask times 31 to the inherited hash, so checkers that are equal, and therefore
        // share a mask, also share a hash.
        return super.hashCode() + 31 * implicitizeFlag;
    }
}
