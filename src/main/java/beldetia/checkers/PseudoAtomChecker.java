/*
 * Flags pseudo atoms whose symbol is not in a configurable exclusion list. The list can come from
 * a parameter map or a setter and is persisted under the "excluded" key. Flagged atoms are
 * collected through the AtomChecker flow. createResult then picks the error type: PSEUDO if any
 * flagged atom's alias string names a default abbreviation group, otherwise PSEUDO_NO_GROUP.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.util.AtomLabels;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Examines if the molecule contains pseudo atoms
 *
 */
@CheckerInfo(
        name = "Pseudo Atom Checker",
        localMenuName = "Pseudo Atom",
        description = "Detects pseudo atoms",
        noErrorMessage = "No pseudo atom found",
        oneErrorMessage = "Pseudo atom found",
        moreErrorMessage = "Pseudo atoms found",
        actionStringToken = "pseudoatom",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.PseudoAtomCheckerEditor",
        helpText = "Checker detects pseudo atoms"
        )
@PublicApi
public class PseudoAtomChecker extends AtomChecker {
    public static final String PROPERTY_KEY_EXCLUDED = "excluded";
    public static final String PROPERTY_KEY_SEARCH_EXCLUDED = "searchExcluded";

    /**
     * The alias matches the map key read by the parameter constructor, so persisted and parsed
     * settings share one name.
     */
    @Persistent(alias = PROPERTY_KEY_EXCLUDED)
    private AtomLabels excluded = new AtomLabels();

    public PseudoAtomChecker() {
        super(StructureCheckerErrorType.PSEUDO);
    }

    public PseudoAtomChecker(Map<String, String> params) {
        super(StructureCheckerErrorType.PSEUDO);
        // Without the key, excluded stays an empty AtomLabels, so every pseudo atom is reported.
        if (params.containsKey(PROPERTY_KEY_EXCLUDED)) {
            // The list may be given in brackets, as the help text shows: "excluded=[Del,Var]".
            excluded = AtomLabels.parse(params.get(PROPERTY_KEY_EXCLUDED).replaceAll("^\\[|\\]$", ""));
        }
    }

    public AtomLabels getExcluded() {
        return excluded;
    }

    /**
     * Fires two change events, one for the labels and one for validity before and after. Setting
     * null makes isValid false.
     */
    public void setExcluded(AtomLabels excluded) {
        AtomLabels oldValue = this.excluded;
        boolean oldValid = isValid();
        this.excluded = excluded;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_EXCLUDED, oldValue, excluded);
        propertyChangeSupport.firePropertyChange("VALID", oldValid, isValid());
    }

    @Override
    public boolean isValid() {
        return super.isValid() && excluded != null;
    }

    @Override
    protected boolean check(Molecule molecule, MolAtom atom) {
        // An atom is reported only if it is pseudo and its symbol is not listed.
        return atom.isPseudo() && !excluded.contains(atom.getSymbol());
    }

    @Override
    protected StructureCheckerResult createResult(Molecule molecule, List<MolAtom> atoms) {
        if (atoms.isEmpty()) {
            return null;
        }

        AbbrevGroupStorage defaultAbbrevGroups = StructureCheckerHelper.getDefaultAbbrevGroups();
        boolean hasAtomCanBeConvertedToGroup = false;
        // The loop does not stop at a match. One matching alias among the flagged atoms is enough:
        // for atoms A and B where only B's alias is a known group, the type is PSEUDO.
        for (MolAtom atom : atoms) {
            if (defaultAbbrevGroups.getAbbrevGroup(atom.getAliasstr()) != null) {
                hasAtomCanBeConvertedToGroup = true;
            }
        }
        
        StructureCheckerErrorType errorType;
        
        
        if (hasAtomCanBeConvertedToGroup) {
            errorType = StructureCheckerErrorType.PSEUDO;
        } else {
            errorType = StructureCheckerErrorType.PSEUDO_NO_GROUP;
        }
        
        return new DefaultStructureCheckerResult(this, atoms, new ArrayList<MolBond>(), errorType,
               molecule, getErrorDescription(atoms.size()), getName(), getLocalMenuName(), getHelpText(), getIcon(), atoms.size());
    }
}
