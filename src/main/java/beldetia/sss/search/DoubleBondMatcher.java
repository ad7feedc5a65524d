/*
 * Prunes candidate query-to-target atom pairs in a SearchMap by comparing cis/trans double-bond
 * stereo. The setters only store the molecule stacks and options and reset the lazy-build flags.
 * compareAllAtoms then builds the query configurations, grouped by their highest atom index, and
 * the stereo containers. For every query configuration and every target atom still mappable to its
 * first pillar, checkQTPair builds the matching target configuration and clears the pair when the
 * stereo match table rejects it. refine repeats that check with pillars already fixed in
 * idxAlgOnly, so it relies on compareAllAtoms having built queryCisTransConfs first.
 */
package beldetia.sss.search;

import beldetia.common.util.IntVector;
import beldetia.sss.search.model.ReadOnlySearchData;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.molstack.MolStackMapper;
import beldetia.sss.search.searchmap.SearchMap;
import beldetia.sss.search.tautomer.TautomerUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.search.stereo.DoubleBondStereo;
import com.beldetia.search.stereo.DoubleBondStereoMatchTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DoubleBondMatcher implements MoleculeMatcher {

    /**
     * Query cis/trans configurations keyed by the largest of their four search-layer atom indexes;
     * built lazily in compareAllAtoms and looked up by that key in refine.
     */
    private Map<Integer, List<DoubleBondStereoDataContainer.CisTransConf>> queryCisTransConfs;
    private DoubleBondStereoDataContainer queryContainer;
    private DoubleBondStereoDataContainer targetContainer;
    /**
     * Cleared whenever the query, target or stereo-related options change, so that compareAllAtoms
     * rebuilds the matching cached data before its next use.
     */
    private boolean isQueryInitialized = false;
    private boolean isTargetInitialized = false;
    private ReadOnlySearchData targetSearchData;
    private MolSearchOptions searchOptions;
    private MolStack queryMolStack;
    private MolStack targetMolStack;
    private int doubleBondStereoMatchingMode;
    private int stereoSearchType;
    private boolean isStereoIgnoredInTautomerRegions;
    /**
     * Per target atom, true if double-bond stereo is checked there; both target pillars must be
     * true before a target configuration is built.
     */
    private boolean[] targetCheckedRegion;

    @Override
    public void setTarget(ReadOnlySearchData targetSearchData, MolStack targetMolStack) {
        // Only the inputs are stored here; the target container and checked region are rebuilt on
        // the next compareAllAtoms.
        isTargetInitialized = false;
        this.targetSearchData = targetSearchData;
        this.targetMolStack = targetMolStack;
    }

    @Override
    public void setQuery(ReadOnlySearchData querySearchData, MolStack queryMolStack) {
        // Only the query stack is kept; the configurations are derived from it lazily.
        this.isQueryInitialized = false;
        this.queryMolStack = queryMolStack;
    }

    @Override
    public void setSearchOptions(MolSearchOptions searchOptions) {
        this.searchOptions = searchOptions;
        int doubleBondStereoMatchingMode = searchOptions.getDoubleBondStereoMatchingMode();
        int stereoSearchType = searchOptions.getStereoSearchType();
        boolean isStereoIgnoredInTautomerRegions = searchOptions.getTautomerSearch() == 3;
        // The caches are invalidated only when one of the three derived values differs, so passing
        // equal options again keeps the built containers. The options object itself is always
        // replaced, and the stereo model is read from it live in checkQTPair.
        if (isStereoIgnoredInTautomerRegions != this.isStereoIgnoredInTautomerRegions || doubleBondStereoMatchingMode != this.doubleBondStereoMatchingMode || stereoSearchType != this.stereoSearchType) {
            this.isQueryInitialized = false;
            this.isTargetInitialized = false;
            this.doubleBondStereoMatchingMode = doubleBondStereoMatchingMode;
            this.stereoSearchType = stereoSearchType;
            this.isStereoIgnoredInTautomerRegions = isStereoIgnoredInTautomerRegions;
        }
    }

    @Override
    public void compareAllAtoms(SearchMap map) {
        // Built once per query and option set; later calls reuse the containers and
        // configurations.
        if (!this.isQueryInitialized) {
            this.queryContainer = new DoubleBondStereoDataContainer(this.queryMolStack, this.doubleBondStereoMatchingMode, this.stereoSearchType);
            this.queryCisTransConfs = getCisTransConfs(this.queryMolStack, this.isStereoIgnoredInTautomerRegions, this.searchOptions);
            this.isQueryInitialized = true;
        }
        // With no query configurations there is nothing to prune, and the target data is never
        // built.
        if (this.queryCisTransConfs.isEmpty()) {
            return;
        }
        // Query mode 1 is turned into 0 for the target container, while every other mode is passed
        // through unchanged: mode 1 gives 0, mode 2 stays 2.
        int targetDoubleBondStereoMatchingMode = this.doubleBondStereoMatchingMode == 1 ? 0 : this.doubleBondStereoMatchingMode;
        if (!this.isTargetInitialized) {
            this.targetContainer = new DoubleBondStereoDataContainer(this.targetMolStack, targetDoubleBondStereoMatchingMode, this.stereoSearchType);
            this.isTargetInitialized = true;
            this.targetCheckedRegion = TautomerUtil.getCheckedRegion(this.targetMolStack, this.isStereoIgnoredInTautomerRegions, this.searchOptions);
        }

        Set<Integer> allMaxIndexes = this.queryCisTransConfs.keySet();
        // Each query configuration is checked against every target atom that the map still allows
        // for its first pillar.
        for (int maxIndex : allMaxIndexes) {
            for (DoubleBondStereoDataContainer.CisTransConf qConf : this.queryCisTransConfs.get(maxIndex)) {
                List<Integer> targetPillar0s = SearchUtil.getMappableTargets(qConf.pillar0(), map);
                for (int targetPillar0 : targetPillar0s) {
                    this.checkQTPair(map, qConf, targetPillar0);
                }
            }
        }
    }

    protected void checkQTPair(SearchMap map, DoubleBondStereoDataContainer.CisTransConf qConf, int targetPillar0) {
        int[] targetPillar0Neigh = this.targetSearchData.getNeighbors(targetPillar0);
        // Looks among the neighbours of the target pillar for the one the map allows for query
        // pillar1. A null result means no such neighbour, and the pair is then left in the map
        // without a stereo check.
        int[] possibleTargetPillar1s = SearchUtil.getMatchingTargetIndexes(new int[]{qConf.pillar1()}, targetPillar0Neigh, map);
        assert possibleTargetPillar1s == null || possibleTargetPillar1s.length == 1;
        if (possibleTargetPillar1s == null) {
            return;
        }
        int targetPillar1 = possibleTargetPillar1s[0];
        // A null result means the target atoms are outside the checked region or a ligand could
        // not be matched; the pair is then left untouched.
        DoubleBondStereoDataContainer.CisTransConf tConf = this.calculateTargetCisTransConf(map, qConf, targetPillar0, targetPillar1);
        if (tConf == null) {
            return;
        }

        DoubleBondStereo qDBStereo = this.queryContainer.getConfigurationInfo(qConf);
        DoubleBondStereo tDBStereo = this.targetContainer.getConfigurationInfo(tConf);

        // Model 0 uses local matching only. Model 1 also accepts a comprehensive match using the
        // target symmetry. Model 2 uses global matching with both sides' symmetry. Any other value
        // keeps canMatch true.
        int stereoModel = this.searchOptions.getStereoModel();
        DoubleBondStereoMatchTable matchTable = DoubleBondStereoMatchTable.get(SearchUtil.convertStereoSearchType(this.searchOptions.getStereoSearchType()));
        boolean canMatch = true;
        switch (stereoModel) {
            case 0: {
                canMatch = matchTable.getLocalMatching(qDBStereo, tDBStereo);
                break;
            }
            case 1: {
                canMatch = matchTable.getLocalMatching(qDBStereo, tDBStereo) || matchTable.getComprehensiveMatching(qDBStereo, tDBStereo, this.targetContainer.getSymmetryInfo(tConf));
                break;
            }
            case 2: {
                canMatch = matchTable.getGlobalMatching(qDBStereo, this.queryContainer.getSymmetryInfo(qConf), tDBStereo, this.targetContainer.getSymmetryInfo(tConf));
                break;
            }
            default:
                break;
        }
        if (!canMatch) {
            // Only the mapping of query pillar0 to target pillar0 is removed; the other candidate
            // pairs stay.
            map.clearMap(qConf.pillar0(), tConf.pillar0());
        }
    }

    protected DoubleBondStereoDataContainer.CisTransConf calculateTargetCisTransConf(SearchMap map, DoubleBondStereoDataContainer.CisTransConf qConf, int targetPillar0, int targetPillar1) {
        // Both target pillars must lie in the checked region, otherwise no target configuration is
        // built.
        if (this.targetCheckedRegion[targetPillar0] && this.targetCheckedRegion[targetPillar1]) {
            int[] targetPillar0Neigh = this.targetSearchData.getNeighbors(targetPillar0);
            // The pillar itself is added to the candidate list because the query pair (ligand0,
            // pillar0) is matched as a whole. The result keeps the query order, so target0Side[0]
            // is the ligand and target0Side[1] is the pillar.
            IntVector possibleTarget0Side = new IntVector(targetPillar0Neigh);
            possibleTarget0Side.add(targetPillar0);
            int[] target0Side = SearchUtil.getMatchingTargetIndexes(new int[]{qConf.ligand0(), qConf.pillar0()}, possibleTarget0Side.toArray(), map);
            if (target0Side == null) {
                return null;
            }
            int[] targetPillar1Neigh = this.targetSearchData.getNeighbors(targetPillar1);
            IntVector possibleTarget1Side = new IntVector(targetPillar1Neigh);
            possibleTarget1Side.add(targetPillar1);
            // The order here is pillar1 then ligand1, so the configuration below has the same
            // field order as the query one.
            int[] target1Side = SearchUtil.getMatchingTargetIndexes(new int[]{qConf.pillar1(), qConf.ligand1()}, possibleTarget1Side.toArray(), map);
            if (target1Side == null) {
                return null;
            }
            return new DoubleBondStereoDataContainer.CisTransConf(target0Side[0], target0Side[1], target1Side[0], target1Side[1]);
        }
        return null;
    }

    private static Map<Integer, List<DoubleBondStereoDataContainer.CisTransConf>> getCisTransConfs(MolStack molStack, boolean isStereoIgnoredInTautomerRegions, MolSearchOptions searchOptions) {
        Map<Integer, List<DoubleBondStereoDataContainer.CisTransConf>> ret = new HashMap<Integer, List<DoubleBondStereoDataContainer.CisTransConf>>();
        // Double bonds are read from the stereo-definition layer, and their atoms are translated
        // into the search-internal layer; a mapped index of -1 means the atom has no counterpart
        // there, and the configuration is skipped.
        MolStack.LayerName stereoDefinitionLayer = TautomerUtil.getStereoDefinitionLayer(searchOptions);
        Molecule transformed = molStack.getMol(stereoDefinitionLayer).asMolecule();
        MolStackMapper mapper = molStack.getMapper(stereoDefinitionLayer, MolStack.LayerName.SEARCH_INTERNAL);
        boolean[] checkedRegion = TautomerUtil.getCheckedRegion(molStack, isStereoIgnoredInTautomerRegions, searchOptions);
        int bondCount = transformed.getBondCount();
        for (int bondInd = 0; bondInd < bondCount; ++bondInd) {
            MolBond bond = transformed.getBond(bondInd);
            if (bond.getType() != MolBond.DOUBLE) {
                continue;
            }
            MolAtom[] pillars = new MolAtom[]{bond.getAtom1(), bond.getAtom2()};
            int[] pillarBondCounts = new int[]{pillars[0].getBondCount(), pillars[1].getBondCount()};
            // Each pillar needs a neighbour besides the other pillar to carry a ligand.
            if (pillarBondCounts[0] > 1 && pillarBondCounts[1] > 1) {
                List<MolAtom[]> confLigandList = DoubleBondMatcher.getLigands(pillars, pillarBondCounts);
                for (MolAtom[] ligands : confLigandList) {
                    MolBond ligand0Bond = pillars[0].getBondTo(ligands[0]);
                    MolBond ligand1Bond = pillars[1].getBondTo(ligands[1]);
                    // Configurations whose ligand bond has a directional / or \ in its query
                    // string are skipped, as are ones missing a ligand.
                    if (DoubleBondMatcher.hasSmartsDoubleBondStereoProperty(ligand0Bond) || DoubleBondMatcher.hasSmartsDoubleBondStereoProperty(ligand1Bond) || ligands[0] == null || ligands[1] == null) {
                        continue;
                    }
                    int ligand0Idx = transformed.indexOf(ligands[0]);
                    int pillar0Idx = transformed.indexOf(pillars[0]);
                    int pillar1Idx = transformed.indexOf(pillars[1]);
                    int ligand1Idx = transformed.indexOf(ligands[1]);
                    int ligand0Mapped = mapper.getIndex(ligand0Idx);
                    int pillar0Mapped = mapper.getIndex(pillar0Idx);
                    int pillar1Mapped = mapper.getIndex(pillar1Idx);
                    int ligand1Mapped = mapper.getIndex(ligand1Idx);
                    if (ligand0Mapped == -1 || pillar0Mapped == -1 || pillar1Mapped == -1 || ligand1Mapped == -1) continue;
                    // All four atoms must lie in the checked region for the configuration to be
                    // kept.
                    if (!checkedRegion[ligand0Mapped] || !checkedRegion[pillar0Mapped] || !checkedRegion[pillar1Mapped] || !checkedRegion[ligand1Mapped]) {
                        continue;
                    }
                    int[] allIndexes = new int[]{ligand0Mapped, pillar0Mapped, pillar1Mapped, ligand1Mapped};
                    Arrays.sort(allIndexes);
                    if (allIndexes[0] <= -1) continue;
                    DoubleBondStereoDataContainer.CisTransConf conf = new DoubleBondStereoDataContainer.CisTransConf(ligand0Mapped, pillar0Mapped, pillar1Mapped, ligand1Mapped);
                    // configurations are grouped by the highest atom index they contain
                    int highestIndex = allIndexes[allIndexes.length - 1];
                    // A list is created the first time a given highest index is seen.
                    List<DoubleBondStereoDataContainer.CisTransConf> confList = ret.get(highestIndex) == null ? new ArrayList<DoubleBondStereoDataContainer.CisTransConf>() : ret.get(highestIndex);
                    confList.add(conf);
                    ret.put(highestIndex, confList);
                }
            }
        }
        return ret;
    }

    private static boolean hasSmartsDoubleBondStereoProperty(MolBond ligand0Bond) {
        String querystr = ligand0Bond.getQuerystr();
        return querystr != null && (querystr.contains("\\") || querystr.contains("/"));
    }

    /**
     * For each pillar, collects the neighbours other than the opposite pillar. At the first
     * neighbour that cannot be hydrogen, the list is reset to that atom alone and the scan stops.
     * The result is every pairing of pillar0 and pillar1 ligands. For example, pillar0 with
     * neighbours H then C gives [C], and pillar1 with H, H gives [H, H], so two pairs are
     * returned.
     */
    static List<MolAtom[]> getLigands(MolAtom[] pillars, int[] pillarBondCounts) {
        assert (pillars.length == 2);
        List<List<MolAtom>> validPillarLigands = new ArrayList<List<MolAtom>>(pillars.length);
        for (int pillarIndex = 0; pillarIndex < pillars.length; ++pillarIndex) {
            validPillarLigands.add(pillarIndex, new ArrayList<MolAtom>(3));
            MolAtom pillar = pillars[pillarIndex];
            for (int pillarNeighbourIndex = 0; pillarNeighbourIndex < pillarBondCounts[pillarIndex]; ++pillarNeighbourIndex) {
                MolAtom ligand = pillar.getLigand(pillarNeighbourIndex);
                if (ligand == pillars[1 - pillarIndex]) continue;
                int ligandAtno = ligand.getAtno();
                // a ligand that cannot be hydrogen is used alone
                if (DoubleBondMatcher.canNotBeH(ligandAtno)) {
                    validPillarLigands.get(pillarIndex).clear();
                    validPillarLigands.get(pillarIndex).add(ligand);
                    break;
                }
                validPillarLigands.get(pillarIndex).add(ligand);
            }
        }
        ArrayList<MolAtom[]> confLigandList = new ArrayList<MolAtom[]>();
        for (MolAtom ligand1 : validPillarLigands.get(0)) {
            for (MolAtom ligand2 : validPillarLigands.get(1)) {
                confLigandList.add(new MolAtom[]{ligand1, ligand2});
            }
        }
        return confLigandList;
    }

    private static boolean canNotBeH(int ligandAtno) {
        // True for atomic numbers 2 through 118 and for the codes 131 and 132; 1 and any other
        // value count as possibly hydrogen.
        return ligandAtno > 1 && ligandAtno <= 118 || ligandAtno == 131 || ligandAtno == 132;
    }

    @Override
    public boolean isSpecialQueryH(int atomInd, MolStack molStack) {
        // This matcher treats no query or target hydrogen as special.
        return false;
    }

    @Override
    public boolean isSpecialTargetH(int atomInd, MolStack molStack) {
        return false;
    }

    @Override
    public void refine(int depth, SearchMap map, int[] idxAlgOnly) {
        // Configurations are keyed by their highest atom index, so depth 5 fetches those whose
        // highest index is 4. Their pillar0 target is then read from idxAlgOnly, which the
        // assertion expects to be assigned already.
        int qAtom = depth - 1;
        List<DoubleBondStereoDataContainer.CisTransConf> qConfList = this.queryCisTransConfs.get(qAtom);
        if (qConfList == null) {
            return;
        }
        for (DoubleBondStereoDataContainer.CisTransConf qConf : qConfList) {
            int qPillar0 = qConf.pillar0();
            int tPillar0 = idxAlgOnly[qPillar0];
            assert (tPillar0 >= 0);
            this.checkQTPair(map, qConf, tPillar0);
        }
    }
}
