package com.beldetia.search.vf2;

import beldetia.common.util.ArrayTools;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.search.stereo.DoubleBondStereo;
import com.beldetia.search.stereo.DoubleBondStereoMatchTable;
import com.beldetia.search.stereo.LigandStructure;
import com.beldetia.search.stereo.StereoSearchType;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Computes double bond stereo properties and caches reusable data.
 */
final class DoubleBondStereoMatcher
{
    private final StereoSearchType stereoSearchType;
    private final Molecule query;

    private static class StereoConfiguration
    {
        private final MolAtom pillar1;
        private final MolAtom pillar2;
        private final MolAtom ligand1;
        private final MolAtom ligand2;
        private final DoubleBondStereo value;

        public StereoConfiguration(MolAtom pillar1, MolAtom pillar2, MolAtom ligand1, MolAtom ligand2, DoubleBondStereo value) {
            this.pillar1 = pillar1;
            this.pillar2 = pillar2;
            this.ligand1 = ligand1;
            this.ligand2 = ligand2;
            this.value = value;
        }
    }

    /** 
     * Map from query double bond to its stereo configuration.
     * Contains entries only for those query double bonds whose stereo has to be checked.
     */
    private final Map<MolBond, StereoConfiguration> queryStereoData = new HashMap<>();
    private Molecule target;

    /**
     *  Marks those query levels at which the last atom (pillar or ligand) of a
     *  checked stereo double bond configuration gets mapped.
     */
    private final boolean[] checkNeededForLevel;

    private final boolean checkNeeded;

    DoubleBondStereoMatcher(Vf2SearchOptions searchOptions, Molecule query, int[] queryAtomLevels) {
        this.query = query;

        MatchingMode matchingMode = searchOptions.getDoubleBondStereoMatching();
        // Stereo is only compared when atom and bond types are matched as well.
        if (matchingMode == MatchingMode.IGNORED || !searchOptions.isAtomTypeMatching() || !searchOptions.isBondTypeMatching()) {
            this.stereoSearchType = StereoSearchType.IGNORED;
            this.checkNeededForLevel = null;
            this.checkNeeded = false;
        } else {
            this.stereoSearchType = matchingMode == MatchingMode.EXACT
                    ?
                    StereoSearchType.EXACT
                    :
                    StereoSearchType.SPECIFIC;
            this.checkNeededForLevel = new boolean[queryAtomLevels.length];
            collectQueryStereoData();
            // checkNeeded is true only if at least one query double bond has a configuration to
            // check.
            this.checkNeeded = collectLevelsToCheck(queryAtomLevels);
        }
    }

    private void collectQueryStereoData() {
        for (MolBond bond : query.bonds()) {
            if (bond.getType() != MolBond.DOUBLE) continue;
            MolAtom pillar1 = bond.getAtom1();
            MolAtom pillar2 = bond.getAtom2();
            // Pillars with a second double or triple bond, as in cumulenes, are not treated as
            // stereo double bonds.
            if (countDoubleAndTripleBonds(pillar1) > 1 || countDoubleAndTripleBonds(pillar2) > 1) continue;
            MolAtom ligand1 = getLigandAtom(pillar1);
            MolAtom ligand2 = getLigandAtom(pillar2);
            if (ligand1 == null || ligand2 == null) continue;
            DoubleBondStereo stereoValue = DoubleBondStereo.fromStereoConstants(query.getStereo2(bond, ligand1, ligand2, false));
            if (isStereoToSkip(stereoValue)) continue;
            queryStereoData.put(bond, new StereoConfiguration(pillar1, pillar2, ligand1, ligand2, stereoValue));
        }
    }

    private boolean collectLevelsToCheck(int[] queryAtomLevels) {
        boolean checkNeeded = false;
        for (StereoConfiguration config : queryStereoData.values()) {
            // The check can run only once all four atoms are mapped, which happens at the highest
            // level among them.
            int maxLevel = Stream.of(config.pillar1, config.pillar2, config.ligand1, config.ligand2)
                    .mapToInt(a -> queryAtomLevels[query.indexOf(a)])
                    .max().orElseThrow();
            checkNeededForLevel[maxLevel] = true;
            checkNeeded = true;
        }
        return checkNeeded;
    }

    /**
     * Returns true for query stereo values that need no check:
     * NONE, and UNSPEC in specific search.
     */
    private boolean isStereoToSkip(DoubleBondStereo stereo) {
        return stereo == DoubleBondStereo.NONE
                ||
                stereo == DoubleBondStereo.UNSPEC && stereoSearchType == StereoSearchType.SPECIFIC;
    }


    boolean isCheckNeeded() {
        return checkNeeded;
    }

    boolean isCheckNeeded(int level) {
        return checkNeeded && checkNeededForLevel[level];
    }

    void setTarget(Molecule target) {
        this.target = target;
    }

    /**
     * The current atom may be a pillar itself or a ligand of a neighboring pillar, so both roles
     * are checked.
     */
    boolean checkMapping(int[] currentHit, int currentQueryAtom) {
        if (!checkAsPillar(currentHit, currentQueryAtom)) return false;
        MolAtom qAtom = query.getAtom(currentQueryAtom);
        for (MolBond bond : qAtom.bonds()) {
            if (canBeLigandBond(bond)) {
                MolAtom neighbor = bond.getOtherAtom(qAtom);
                if (!checkAsPillar(currentHit, query.indexOf(neighbor))) return false;
            }
        }
        return true;
    }

    /**
     * 
     * @param currentHit mapping of the current partial solution
     * @param queryAtom current search query atom index
     * @return true iff stereo double bond check passes
     * Assumes stereoMatcher must be initialized, so target is not null.
     */
    private boolean checkAsPillar(int[] currentHit, int queryAtom) {
        MolBond bond = getDoubleBond(query.getAtom(queryAtom));
        if (bond == null) return true;
        StereoConfiguration config = queryStereoData.get(bond);
        if (config == null) return true;
        int targetPillar1Index = currentHit[query.indexOf(config.pillar1)];
        int targetPillar2Index = currentHit[query.indexOf(config.pillar2)];
        int targetLigand1Index = currentHit[query.indexOf(config.ligand1)];
        int targetLigand2Index = currentHit[query.indexOf(config.ligand2)];
        // A not yet mapped atom has a negative entry, and the check is postponed until it is
        // mapped.
        if (targetPillar1Index < 0 || targetPillar2Index < 0 || targetLigand1Index < 0 || targetLigand2Index < 0) {
            return true;
        }
        MolAtom targetPillar1 = target.getAtom(targetPillar1Index);
        MolAtom targetPillar2 = target.getAtom(targetPillar2Index);
        MolAtom targetLigand1 = target.getAtom(targetLigand1Index);
        MolAtom targetLigand2 = target.getAtom(targetLigand2Index);
        MolBond targetBond = targetPillar1.getBondTo(targetPillar2);
        DoubleBondStereo tStereo = DoubleBondStereo.fromStereoConstants(target.getStereo2(targetBond, targetLigand1, targetLigand2, false));
        DoubleBondStereoMatchTable matchTable = DoubleBondStereoMatchTable.get(this.stereoSearchType);
        // A mismatch is still accepted when the target's ligands make the bond symmetric, since
        // then no configuration is defined.
        return matchTable.getComprehensiveMatching(config.value, tStereo, LigandStructure.ASYMMETRIC)
                ||
                getSymmetry(target, targetBond, targetLigand1, targetLigand2) == LigandStructure.SYMMETRIC;
    }

    private static LigandStructure getSymmetry(Molecule target, MolBond bond, MolAtom targetLigand1, MolAtom targetLigand2) {
        // Cached data lists the indexes of symmetric target double bonds; without it, a global
        // stereo of 0 is taken as symmetric.
        int[] cachedStereoData = Vf2CacheHandler.getDoubleBondStereoData(target);
        if (cachedStereoData != null) {
            boolean symmetric = ArrayTools.contains(cachedStereoData, target.indexOf(bond));
            return symmetric ? LigandStructure.SYMMETRIC : LigandStructure.ASYMMETRIC;
        }
        int tStereoGlobal = target.getStereo2(bond, targetLigand1, targetLigand2, true);
        return tStereoGlobal == 0 ? LigandStructure.SYMMETRIC : LigandStructure.ASYMMETRIC;
    }


    /**
     * 
     * @param pillarAtom query atom
     * @return double bond which is attached to given pillar atom
     */
    private static MolBond getDoubleBond(MolAtom pillarAtom) {
        // Returns only the first double bond; collectQueryStereoData skips pillars with more than
        // one.
        for (MolBond b : pillarAtom.bonds()) {
            if (b.getType() == MolBond.DOUBLE) {
                return b;
            }
        }
        return null;
    }


    /**
     * Returns ligand to consider for a pillar atom of a candidate double bond.
     * Returns the first non-hydrogen atom connected to the pillar by a possible ligand bond.
     * @param pillarAtom
     * @return the ligand to consider or null
     */
    private static MolAtom getLigandAtom(MolAtom pillarAtom) {
        for (MolBond b : pillarAtom.bonds()) {
            if (canBeLigandBond(b)) {
                MolAtom ligand = b.getOtherAtom(pillarAtom);
                // Hydrogen ligands are passed over, so a pillar with only hydrogen ligands yields
                // null and its bond is not checked.
                if (ligand.getAtno() != 1) return ligand;
            }
        }
        return null;
    }


    /**
     * 
     * @param atom
     * @return the number of bonds which are either double or triple bonds
     */
    private static int countDoubleAndTripleBonds(MolAtom atom) {
        int count = 0;
        for (MolBond bond : atom.bonds()) {
            int type = bond.getType();
            if (type == MolBond.DOUBLE || type == MolBond.TRIPLE) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * 
     * @param bond
     * @return true iff the bond may have one end on a pillar atom and the other end on a ligand atom
     */
    private static boolean canBeLigandBond(MolBond bond) {
        int type = bond.getType();
        return type == MolBond.SINGLE || type == MolBond.AROMATIC;
    }
}
