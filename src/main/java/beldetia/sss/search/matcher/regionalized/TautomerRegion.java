/*
 * Builds one tautomer region from a data Sgroup of the regionalized tautomer. Every bond whose two
 * ends both lie in the Sgroup is stored once in an unordered endpoint set and is entered into the
 * shared bond-index-to-region map. The region's electron count then comes from the same bonds as
 * found in the original molecule. A valence checker is attached later through addValenceChecker,
 * and equals is not overridden, so two regions are equal only when they are the same object.
 */
package beldetia.sss.search.matcher.regionalized;

import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TautomerRegion implements GenericTautomerFragment {
    int eCnt;
    private final int regionId;
    int bondCnt;
    /**
     * One entry per internal bond; BondEndPoints equality ignores endpoint order and the stored
     * bond index, so seeing a bond from both ends adds it only once.
     */
    private final HashSet<MoleculeTautomerRegionAdministrator.BondEndPoints> regionBondIndexes;
    private ValenceChecker valenceChecker;
    private final DataSgroup sg;

    ElectronPool poolForUnmatchedPart;
    ElectronPool poolForMatchedBySpecificBondsPart;
    Map<TautomerRegion, ElectronPool> poolsForMatchedByTautomerRegions = new HashMap<>();

    /**
     * Creates a tautomer region having the atoms and bonds belonging to sg in tautomerMol
     *
     * @param sg - the sgroup the region is based on
     * @param originalMol - the non-tautomer input mol
     * @param regionId - a unique id for the tautomer region
     * @param bondIdToRepresentative - map from bond index to region, filled with the bonds of this region
     * @param tautomerMol the regionalized tautomer
     */
    public TautomerRegion(Sgroup sg, Molecule originalMol,
                          int regionId,
                          Map<Integer, GenericTautomerFragment> bondIdToRepresentative,
                          Molecule tautomerMol) {
        // Only data Sgroups are accepted, because getSgroup and IsotopeHCountChecker read D/T
        // counts from the Sgroup data.
        if (!(sg instanceof DataSgroup)) {
            throw new IllegalArgumentException("tautomer region should be specified by datasgroup");
        }
        this.sg = (DataSgroup) sg;
        this.regionId = regionId;

        int bondCntReduntantlyCounted = 0;
        regionBondIndexes = new HashSet<>();

        // Each internal bond is reached from both of its atoms, e.g. atoms 3 and 5 give the visits
        // 3→5 and 5→3, so the counter reaches 2 while the set holds the single entry (3,5);
        // bondCnt halves the counter to 1.
        for (MolAtom a: sg.getAtomArray()) {
            int aIdx = tautomerMol.indexOf(a);
            for (MolAtom ligand: a.ligands()) {
                if (sg.contains(ligand)){
                    bondCntReduntantlyCounted++;
                    MolBond b = a.getBondTo(ligand);
                    int bIdx = tautomerMol.indexOf(b);
                    // put overwrites, so if a bond lies in more than one Sgroup, the region built
                    // last keeps it.
                    bondIdToRepresentative.put(bIdx, this);
                    regionBondIndexes.add(new MoleculeTautomerRegionAdministrator.BondEndPoints(aIdx, tautomerMol.indexOf(ligand), bIdx));
                }
            }
        }
        eCnt = getElectronCnt(regionBondIndexes, originalMol);
        bondCnt = bondCntReduntantlyCounted / 2;
    }

    /**
     * Atom indices taken from the tautomer molecule are used to look up atoms in originalMol, so
     * both molecules must share atom numbering. Each non-aromatic bond adds the maximum electron
     * count of its constraint, e.g. two single bonds and one double bond add 2, 2 and 4 if those
     * are their maxima; aromatic bonds are gathered and counted together in one call.
     */
    private int getElectronCnt(Set<MoleculeTautomerRegionAdministrator.BondEndPoints> regionBondIndexes, Molecule originalMol) {
        int eCount = 0;
        final HashSet<MolBond> aromaticBonds = new HashSet<>();
        for (MoleculeTautomerRegionAdministrator.BondEndPoints bEndp : regionBondIndexes) {
            final MolBond bond = originalMol.getAtom(bEndp.larger).getBondTo(originalMol.getAtom(bEndp.smaller));
            if (bond.getBondType() != BondType.AROMATIC) {
                eCount += SpecificBond.of(bond).electronCountConstraint().maxElectrons();
            } else {
                aromaticBonds.add(bond);
            }
        }
        if (!aromaticBonds.isEmpty()) {
            eCount += AromaticElectronCountCalculator.calculateAromaticElectronCount(originalMol, aromaticBonds);
        }
        return eCount;
    }

    public String toString(){
        return String.format(" id: %d, eCnt: %d, bondCnt: %d",
                this.regionId, this.eCnt, this.bondCnt);
    }

    @Override
    public ElectronCountConstraint electronCountConstraint() {
        return ElectronCountConstraint.TAUTOMER_REGION;
    }

    public void expand(ElectronCountConstraint eCount) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public int getElectronCount() {
        return eCnt;
    }

    @Override
    public boolean isSpecificBondRegion() {
        return false;
    }

    /**
     * Must run before getValenceChecker is used, since the field stays null until then; the
     * checker receives this region's bond set.
     */
    public void addValenceChecker(Molecule targetValenceGraph,
                                  Molecule kekuleOrigMol,
                                  EvolvingGenericTautomerHandler evolvingGenericTautomer,
                                  TautomerRegionMatcher regionMatcher) {
        this.valenceChecker = new ValenceChecker(
                this.regionBondIndexes, targetValenceGraph, kekuleOrigMol,
                evolvingGenericTautomer,
                regionMatcher);
    }

    @Override
    public ValenceChecker getValenceChecker() {
        return this.valenceChecker;
    }

    /**
     * The hash depends only on regionId, which the administrator makes unique per region by
     * numbering regions in order; this fits identity equals and the map of pools keyed by region.
     */
    @Override
    public int hashCode() {
        return 10 + regionId;
    }

    /**
     * Returns the field itself rather than a copy; IsotopeHCountChecker reads it to gather the
     * region's atom indices.
     */
    public Collection<MoleculeTautomerRegionAdministrator.BondEndPoints> getRegionBonds() {
        return regionBondIndexes;
    }

    public DataSgroup getSgroup() {
        return this.sg;
    }
}
