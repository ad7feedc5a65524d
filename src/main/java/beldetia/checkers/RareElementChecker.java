/*
 * Reports atoms whose element is not in a fixed set of common symbols. The constructor fills the
 * inherited types collection, and check inverts the parent's type match so that atoms outside the
 * set are flagged.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * Checker detects rare elements in the structures.
 */
@CheckerInfo(
    name               = "Rare Element Checker",
    localMenuName      = "Rare Element",
    description        = "Detects elements that are uncommon in organic compounds",
    noErrorMessage     = "No rare element found",
    oneErrorMessage    = "rare element found",
    moreErrorMessage   = "rare elements found",
    actionStringToken  = "rare,rareelement",
    helpText           = "Checker detects rare elements in the structures"
)
@PublicApi
public class RareElementChecker extends AtomTypeChecker  {

    public RareElementChecker() {
        super(StructureCheckerErrorType.RARE_ELEMENT);
        
        // The set holds the hydrogen isotopes D and T, the usual organic elements, halogens and
        // several common metals.
        types.add("H");  types.add("D");  types.add("T");
        types.add("Li"); types.add("Na"); types.add("K"); 
        types.add("Mg"); types.add("Ca"); 
        types.add("B");  types.add("C");  types.add("N");  types.add("O");
        types.add("F");  types.add("Cl");
        types.add("Br"); types.add("I");  types.add("Al"); types.add("P");
        types.add("S");  types.add("Cr"); types.add("Mn"); types.add("Fe");
        types.add("Co"); types.add("Ni"); types.add("Cu"); types.add("Zn");
    }

    @Override
    protected boolean check(Molecule mol, MolAtom atom) {
        // Atomic numbers of 128 and above are never reported, so R-atoms, which RatomChecker
        // identifies by number 134, are skipped here. Below 128, an atom is flagged when the
        // parent's match against types fails.
        return (atom.getAtno() < 128) && !super.check(mol, atom);
    }
}
