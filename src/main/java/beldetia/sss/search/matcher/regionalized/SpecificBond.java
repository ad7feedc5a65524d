/*
 * Maps a bond type to one shared fragment per electron-count constraint;
 * MoleculeTautomerRegionAdministrator uses these as the region of any bond that no tautomer region
 * claimed. Equality and hashing look only at the constraint, so any two instances with the same
 * constraint are interchangeable as map keys. Methods that only make sense for a tautomer region
 * throw UnsupportedOperationException here, and isSpecificBondRegion returning true lets callers
 * tell the two kinds of fragment apart.
 */
package beldetia.sss.search.matcher.regionalized;

import beldetia.struc.BondType;
import beldetia.struc.MolBond;

public class SpecificBond implements GenericTautomerFragment {
    /**
     * Shared instances returned by of(BondType), one per constraint, so repeated lookups for the
     * same bond type give back the same object.
     */
    static SpecificBond eSingleBond = new SpecificBond(ElectronCountConstraint.E_SINGLE);
    static SpecificBond eDoubleBond = new SpecificBond(ElectronCountConstraint.E_DOUBLE);
    static SpecificBond eTripleBond = new SpecificBond(ElectronCountConstraint.E_TRIPLE);
    static SpecificBond eAromatic = new SpecificBond(ElectronCountConstraint.E_AROMATIC);
    static SpecificBond eCoordinate = new SpecificBond(ElectronCountConstraint.E_COORDINATE);
    static SpecificBond eAnyBond = new SpecificBond(ElectronCountConstraint.E_ANY);
    // querybond
    static SpecificBond eSorDBond = new SpecificBond(ElectronCountConstraint.E_SINGLE_OR_DOUBLE);
    static SpecificBond eSorABond = new SpecificBond(ElectronCountConstraint.E_SINGLE_OR_AROMATIC);
    static SpecificBond eDorABond = new SpecificBond(ElectronCountConstraint.E_DOUBLE_OR_AROMATIC);

    private final ElectronCountConstraint ec;

    public SpecificBond(ElectronCountConstraint eCount) {
        this.ec = eCount;
    }

    public static GenericTautomerFragment of(MolBond bond) {
        return of(bond.getBondType());
    }

    /**
     * Maps each listed bond type to its shared instance, e.g. DOUBLE yields eDoubleBond with
     * E_DOUBLE. Any other bond type throws a RuntimeException, so getRegionForBond first passes
     * query bond types through correctQueryBondType.
     */
    public static SpecificBond of(BondType bondType) {
        switch (bondType) {
            case SINGLE -> {
                return eSingleBond;
            }
            case AROMATIC -> {
                return eAromatic;
            }
            case DOUBLE -> {
                return eDoubleBond;
            }
            case SINGLE_OR_AROMATIC -> {
                return eSorABond;
            }
            case SINGLE_OR_DOUBLE -> {
                return eSorDBond;
            }
            case DOUBLE_OR_AROMATIC -> {
                return eDorABond;
            }
            case TRIPLE -> {
                return eTripleBond;
            }
            case COORDINATE -> {
                return eCoordinate;
            }
            case ANY -> {
                return eAnyBond;
            }
            default -> {
                throw new RuntimeException("unexpected bond type: " + bondType);
            }
        }
    }

    @Override
    public String toString(){
        if (ec == ElectronCountConstraint.NEVER){
            return "AUX[ U ]";
        }
        return String.format("AUX[ %s ]", ec.toString());
    }

    @Override
    public ElectronCountConstraint electronCountConstraint() {
        return ec;
    }

    /**
     * There is no fixed electron count for a single bond fragment; only TautomerRegion returns
     * one, so callers must check isSpecificBondRegion before asking.
     */
    public int getElectronCount() {
        throw new UnsupportedOperationException("auxilary region: ec is not supported.");
    }

    public boolean isSpecificBondRegion() {
        return true;
    }

    @Override
    public ValenceChecker getValenceChecker() {
        throw new UnsupportedOperationException("Should be called only on tautomer region.");
    }

    /**
     * The constraint ordinal is enough for the hash because equals compares nothing but the
     * constraint.
     */
    @Override
    public int hashCode() {
        return ec.ordinal();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return ec == ((SpecificBond) o).ec;
    }
}
