/*
 * Keeps a working copy of a generic tautomer in which every bond of the given tautomer regions
 * starts as an ANY bond. Matching then sets those bonds to concrete types one at a time, and
 * callers read the partly settled structure through getAtom and getMol.
 */
package beldetia.sss.search.matcher.regionalized;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.Collection;
import java.util.HashSet;

public class EvolvingGenericTautomerHandler {

    private final Molecule evolvingGenericTautomer;

    private EvolvingGenericTautomerHandler(Collection<MoleculeTautomerRegionAdministrator.BondEndPoints> regionBondIndexes,
                                           Molecule genericTautomer) {
        this.evolvingGenericTautomer = genericTautomer.clone();
        for (MoleculeTautomerRegionAdministrator.BondEndPoints b : regionBondIndexes) {
            this.evolvingGenericTautomer.getBond(b.bIdx).setType(MolBond.ANY);
        }
    }


    public EvolvingGenericTautomerHandler(TautomerRegion[] regions, Molecule genericTautomer) {
        this(getAllTautomerRegionsBonds(regions), genericTautomer);

    }

    /**
     * Gathers the bonds of all regions into one set before the copy's bonds are reset.
     */
    private static HashSet<MoleculeTautomerRegionAdministrator.BondEndPoints> getAllTautomerRegionsBonds(TautomerRegion[] regions) {
        HashSet<MoleculeTautomerRegionAdministrator.BondEndPoints> allTautomerRegionBonds = new HashSet<>();
        for (TautomerRegion representative : regions) {
            allTautomerRegionBonds.addAll(representative.getRegionBonds());
        }
        return allTautomerRegionBonds;
    }

    /**
     * Overwrites the bond's type in the working copy without any check, with tBondIdx indexing
     * that copy directly.
     */
    public void fixRegionBond(int tBondIdx, int type) {
        MolBond genTautBond = this.evolvingGenericTautomer.getBond(tBondIdx);
        genTautBond.setType(type);
    }

    public MolAtom getAtom(int atomIndex) {
        return evolvingGenericTautomer.getAtom(atomIndex);
    }

    /**
     * Returns the working copy itself, so later fixRegionBond calls are visible through it.
     */
    public MoleculeGraph getMol() {
        return this.evolvingGenericTautomer;
    }
}
