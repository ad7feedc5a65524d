/*
 * Reports atoms that carry an atom map number, using AtomChecker's default result.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

@CheckerInfo(
    name = "Atom Map Checker",
    localMenuName = "Atom Map",
    description = "Detects atom maps",
    noErrorMessage = "No atom map found",
    oneErrorMessage = "atom map found",
    moreErrorMessage = "atom maps found",
    actionStringToken = "atommap",
    helpText = "Checker detects atom maps"
)
@PublicApi
public class AtomMapChecker extends AtomChecker
{
    public AtomMapChecker()
    {
        super(StructureCheckerErrorType.ATOM_MAP);
    }

    @Override
    protected boolean check(Molecule mol, MolAtom atom)
    {
        // A map value of 0 means the atom is unmapped, so any other value, for example 3, flags
        // the atom.
        return atom.getAtomMap() != 0;
    }
}
