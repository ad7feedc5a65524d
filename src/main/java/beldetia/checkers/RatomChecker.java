/*
 * Finds R-atoms, meaning atoms with atomic number 134, in a molecule and, for an R-group molecule,
 * in every R-group member as well. Five persistent flags, all true by default, decide which
 * R-atoms count: all of them, disconnected ones, linkers, generic ones or nested ones. check1
 * passes each atom through checkAtom and gathers the hits into one result. The setters fire
 * property change events under the public searchXxx names.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@CheckerInfo(
    name              = "R-atom Checker",
    localMenuName     = "R-atom",
    description       = "Detects molecules containing R-atoms",
    noErrorMessage    = "No R-atom found",
    oneErrorMessage   = "R-atom found",
    moreErrorMessage  = "R-atoms found",
    actionStringToken = "ratom",
    editorClassName   = "beldetia.marvin.sketch.swing.modules.checker.editors.RatomCheckerEditor",
    helpText          = "Checker searches for R-atoms:" +
            "<table><tr><td>&loz; All</td><td>&loz; Disconnected</td><td>&loz; Generic</td></tr>" +
            "<tr><td>&loz; Linker</td><td>&loz; Nested</td></tr></table>"
)
@PublicApi
public class RatomChecker extends AbstractStructureChecker {
    /**
     * These short keys serve both as the persisted aliases and as the entries the map constructor
     * reads from params.
     */
    private static final String PROPERTY_KEY_GENERIC = "generic";
    private static final String PROPERTY_KEY_NESTED = "nested";
    private static final String PROPERTY_KEY_LINKER = "linker";
    private static final String PROPERTY_KEY_DISCONNECTED = "disconnected";
    private static final String PROPERTY_KEY_ALL = "all";
    /**
     * These public names are used only as property change event names by the setters, and they
     * differ from the persisted aliases.
     */
    public static final String PROPERTY_KEY_SEARCH_ALL = "searchAll";
    public static final String PROPERTY_KEY_SEARCH_DISCONNECTED = "searchDisconnected";
    public static final String PROPERTY_KEY_SEARCH_GENERIC = "searchGeneric";
    public static final String PROPERTY_KEY_SEARCH_LINKER = "searchLinker";
    public static final String PROPERTY_KEY_SEARCH_NESTED = "searchNested";


    /**
     * Every flag starts true, so a checker built with the no-arg constructor reports every R-atom.
     */
    @Persistent(alias = PROPERTY_KEY_ALL)
    private boolean searchAll = true;

    @Persistent(alias = PROPERTY_KEY_DISCONNECTED)
    private boolean searchDisconnected = true;

    @Persistent(alias = PROPERTY_KEY_GENERIC)
    private boolean searchGeneric = true;

    @Persistent(alias = PROPERTY_KEY_LINKER)
    private boolean searchLinker = true;

    @Persistent(alias = PROPERTY_KEY_NESTED)
    private boolean searchNested = true;


    public RatomChecker() {
        super(StructureCheckerErrorType.RATOM);
    }

    /**
     * Each flag is parsed from params by its short key. A missing key gives false, because
     * Boolean.parseBoolean returns false for null, so an empty map turns every search off.
     */
    public RatomChecker(Map<String, String> params) {
        super(StructureCheckerErrorType.RATOM);
        searchAll = Boolean.parseBoolean(params.get(PROPERTY_KEY_ALL));
        searchDisconnected = Boolean.parseBoolean(params.get(PROPERTY_KEY_DISCONNECTED));
        searchLinker = Boolean.parseBoolean(params.get(PROPERTY_KEY_LINKER));
        searchNested = Boolean.parseBoolean(params.get(PROPERTY_KEY_NESTED));
        searchGeneric = Boolean.parseBoolean(params.get(PROPERTY_KEY_GENERIC));
    }

    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        // With every flag off, checkAtom could never return true, so the scan is skipped and no
        // result is returned.
        if (!searchAll && !searchDisconnected && !searchLinker && !searchNested && !searchGeneric) {
            return null;
        }
        List<MolAtom> ratoms = new ArrayList<>();
        for (int i = 0; i < mol.getAtomCount(); ++i) {
            MolAtom atom = mol.getAtom(i);
            // Top-level atoms are checked with checkNested false, so the nested flag alone never
            // reports them.
            if (checkAtom(atom, false)) {
                ratoms.add(atom);
            }
        }
        // R-group members are scanned with checkNested true, so their R-atoms can also be reported
        // as nested. All hits go into the same ratoms list.
        if (mol instanceof RgMolecule rmol) {
            for (int i = 0; i < rmol.getRgroupCount(); ++i) {
                for (int j = 0; j < rmol.getRgroupMemberCount(i); ++j) {
                    Molecule rmember = rmol.getRgroupMember(i, j);
                    checkMemberAtoms(ratoms, rmember);
                }
            }
        }
        // The result marks the found atoms with an empty bond list, and its count is the number of
        // R-atoms found.
        if (!ratoms.isEmpty())
            return new DefaultStructureCheckerResult(this, ratoms, new ArrayList<>(), StructureCheckerErrorType.RATOM, mol, getErrorDescription(ratoms.size()), getName(), getLocalMenuName(), getHelpText(), getIcon(), ratoms.size());
        return null;
    }

    private void checkMemberAtoms(List<MolAtom> ratoms, Molecule rmember) {
        for (int k = 0; k < rmember.getAtomCount(); ++k) {
            MolAtom atom = rmember.getAtom(k);
            if (checkAtom(atom, true)) {
                ratoms.add(atom);
            }
        }
    }

    /**
     * An atom qualifies only if its atomic number is 134 and one of these holds: searchAll is set;
     * or it matches a chosen kind, namely disconnected (no bonds), linker (more than one bond) or
     * generic (R-group 0); or, for member atoms only, searchNested is set. For example, an R-atom
     * in the scaffold with two bonds and R-group 1 is found only when searchAll or searchLinker is
     * set.
     */
    private boolean checkAtom(MolAtom atom, boolean checkNested) {
        // 134 is the atomic number used for R-atoms
        if (atom.getAtno() == 134) {
            if (searchAll || (searchDisconnected && atom.getBondCount() == 0)
                    || (searchLinker && atom.getBondCount() > 1)
                    || (searchGeneric && atom.getRgroup() == 0)) {
                return true;
            } else if (checkNested && searchNested) {
                return true;
            }
        }
        return false;
    }

    public boolean isSearchAll() {
        return searchAll;
    }

    public boolean isSearchDisconnected() {
        return searchDisconnected;
    }

    public boolean isSearchGeneric() {
        return searchGeneric;
    }

    public boolean isSearchLinker() {
        return searchLinker;
    }

    public boolean isSearchNested() {
        return searchNested;
    }

    /**
     * Each setter stores the new value before firing the event, so a listener that calls the
     * getter sees the updated state.
     */
    public void setSearchAll(boolean value) {
        boolean oldValue = this.searchAll;
        this.searchAll = value;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_ALL, oldValue, value);
    }

    public void setSearchDisconnected(boolean value) {
        boolean oldValue = this.searchDisconnected;
        this.searchDisconnected = value;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_DISCONNECTED, oldValue, value);
    }

    public void setSearchGeneric(boolean value) {
        boolean oldValue = this.searchGeneric;
        this.searchGeneric = value;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_GENERIC, oldValue, value);
    }

    public void setSearchLinker(boolean value) {
        boolean oldValue = this.searchLinker;
        this.searchLinker = value;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_LINKER, oldValue, value);
    }

    public void setSearchNested(boolean value) {
        boolean oldValue = this.searchNested;
        this.searchNested = value;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_NESTED, oldValue, value);
    }

}
