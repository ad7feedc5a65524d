/*
 * Flags each atom whose element symbol appears in a configurable list of type strings. The list
 * can come from a comma-separated map parameter or from setTypes, and check tests membership
 * case-sensitively with List.contains. The protected constructor lets a subclass reuse this
 * matching under its own error type.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@CheckerInfo(name = "Atom Type Checker", localMenuName = "Atom Type", description = "Detects atoms with the given types", noErrorMessage = "No atom found with the given type", oneErrorMessage = "atom of the given type found", moreErrorMessage = "atoms of the given type found", editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.AtomTypeCheckerEditor")
@PublicApi
public class AtomTypeChecker extends AtomChecker {
    public static final String PROPERTY_KEY_TYPES = "types";

    /**
     * Starts empty in every constructor, and an empty list means no atom matches.
     */
    @Persistent
    protected List<String> types;

    protected AtomTypeChecker(StructureCheckerErrorType type) {
        super(type);
        this.types = new ArrayList<String>();
    }

    public AtomTypeChecker() {
        super(StructureCheckerErrorType.ATOM_TYPE);
        this.types = new ArrayList<String>();
    }

    public AtomTypeChecker(Map<String, String> params) {
        super(StructureCheckerErrorType.ATOM_TYPE);
        this.types = new ArrayList<String>();
        // Without the "types" key the list stays empty. Each item is trimmed after splitting, so
        // "C, N ,O" gives [C, N, O].
        if (params.containsKey(PROPERTY_KEY_TYPES)) {
            String[] data = params.get(PROPERTY_KEY_TYPES).split(",");
            for (String string : data) {
                this.types.add(string.trim());
            }
        }
    }

    @Override
    protected boolean check(final Molecule molecule, final MolAtom component) {
        // The match is exact and case-sensitive: "Cl" matches an atom with symbol "Cl" but not an
        // entry "CL" or "cl".
        return this.types.contains(component.getSymbol());
    }

    /**
     * Returns the live field, so changes made through it alter what check matches, and no change
     * event is fired.
     */
    public List<String> getTypes() {
        return this.types;
    }

    public void setTypes(List<String> types) {
        List<String> oldValue = this.types;
        // Stores the caller's list itself rather than a copy. The event is skipped when the old
        // and new lists are equal by equals.
        this.types = types;
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_TYPES, oldValue, types);
    }
}
