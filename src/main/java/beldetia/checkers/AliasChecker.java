/*
 * Flags every non-pseudo atom that carries an alias string, then classifies all the flagged atoms
 * together by what their aliases could be turned into. The per-atom test in check feeds the list
 * of flagged atoms that createResult receives. createResult looks each alias up as an element
 * symbol or "*" and in the default abbreviation groups. The combination of those matches chooses
 * one error type for the whole result.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

@CheckerInfo(
    name = "Alias Checker",
    localMenuName = "Atom Alias",
    description = "Detects atom aliases",
    noErrorMessage = "No atom alias found",
    oneErrorMessage = "atom alias found",
    moreErrorMessage = "atom aliases found",
    actionStringToken = "alias",
    helpText = "Checker detects atom aliases in structure"
)
@PublicApi
public class AliasChecker extends AtomChecker
{
    public AliasChecker()
    {
        super(StructureCheckerErrorType.ALIAS);
    }

    @Override
    protected boolean check(Molecule mol, MolAtom atom)
    {
        // Pseudo atoms are skipped even when they carry an alias, and a null alias string means
        // the atom has no alias.
        return !atom.isPseudo() && null != atom.getAliasstr();
    }

    @Override
    protected StructureCheckerResult createResult(final Molecule mol, final List<MolAtom> errors)
    {
        if (errors.isEmpty()) {
            // No flagged atoms means no result, the same convention AtomChecker uses.
            return null;
        }
        final AbbrevGroupStorage defaultAbbrevGroups = StructureCheckerHelper.getDefaultAbbrevGroups();
        boolean hasAliasCouldBeConvertedToAtom = false;
        boolean hasAliasCouldBeConvertedToGroup = false;
        for (MolAtom molAtom : errors) {
            // An alias matches as an atom if it is "*" or a symbol that PeriodicSystem resolves,
            // since getAtomicNumber returns -1 otherwise. One alias may set both flags.
            if (molAtom.getAliasstr().equals("*") || PeriodicSystem.getAtomicNumber(molAtom.getAliasstr()) != -1) {
                hasAliasCouldBeConvertedToAtom = true;
            }
            if (null != defaultAbbrevGroups.getAbbrevGroup(molAtom.getAliasstr())) {
                hasAliasCouldBeConvertedToGroup = true;
            }
        }
        final StructureCheckerErrorType type;
        // The type is decided over the whole list. For example, if one alias resolves as an
        // element and another as an abbreviation group, both flags are set and ALIAS is chosen. If
        // no alias matches either way, ALIAS_NONE is chosen.
        if (hasAliasCouldBeConvertedToAtom && !hasAliasCouldBeConvertedToGroup) {
            type = StructureCheckerErrorType.ALIAS_ATOM;
        } else if (hasAliasCouldBeConvertedToGroup && !hasAliasCouldBeConvertedToAtom) {
            type = StructureCheckerErrorType.ALIAS_GROUP;
        } else if (hasAliasCouldBeConvertedToAtom && hasAliasCouldBeConvertedToGroup) {
            type = StructureCheckerErrorType.ALIAS;
        } else {
            type = StructureCheckerErrorType.ALIAS_NONE;
        }
        // No bonds are reported, and the error count equals the number of flagged atoms.
        return new DefaultStructureCheckerResult(
            this, errors, new ArrayList<MolBond>(), type, mol,
            getErrorDescription(errors.size()), getName(), getLocalMenuName(), getHelpText(), getIcon(), errors.size()
        );
    }

}
