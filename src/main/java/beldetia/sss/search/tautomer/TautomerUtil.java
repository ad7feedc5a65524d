/*
 * Derives a tautomer of a molecule with a TautomerizationPlugin and provides helpers that
 * configure the plugin and decide which atoms of the internal search layer keep their stereo
 * checks. Tautomerizer builds a fresh plugin from the transformation mode and path length, then
 * runs it on a copy whose bonds have STEREO_CARE cleared. It keeps the first structure together
 * with old-to-new and new-to-old index maps. If the molecule is rejected or the run throws, it
 * keeps the stripped copy and sets both maps to null. getCheckedRegion reads the MolStack tautomer
 * layer and clears the flag of atoms inside the mode's tautomerization-region data Sgroups, mapped
 * to internal indices.
 */
package beldetia.sss.search.tautomer;

import beldetia.enumeration.bracket.PolymerUtil;
import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.sss.SearchTypeUtils;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.Search;
import beldetia.sss.search.matcher.BondAromaticityMarker;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.molstack.MolStack.LayerName;
import beldetia.sss.search.molstack.MolStackMapper;
import beldetia.sss.search.options.TautomerEqualityMode;
import beldetia.sss.search.options.TautomerTransformationMode;
import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.DataSgroup;

import com.beldetia.search.model.ChemicalStructure;
import com.beldetia.search.model.Feature;

import java.util.Arrays;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Utility class for tautomer derivation.
 */
public class TautomerUtil {
    /**
     * Used only when tautomer generation fails: a warning is logged, and the molecule itself is
     * logged at the search output level.
     */
    private static final System.Logger logger = System.getLogger(TautomerUtil.class.getName());

    /**
     * Suggested tautomerization path length.
     */
    public static final int SUGGESTED_PATH_LENGTH = 4;

    public TautomerUtil() {
    }

    /**
     * Checks whether {@code mol} can be handled by {@code tautomerizationPlugin}.
     * @param tautomerizationPlugin tautomerization plugin
     * @param mol the tested molecule
     * @return true if {@code mol} can be handled by {@code tautomerizationPlugin}
     */
    public static boolean isTautomerizable(TautomerizationPlugin tautomerizationPlugin, Molecule mol) {
        // Polymer Sgroups are rejected here, so checkMolecule is never called for polymers.
        if (PolymerUtil.hasPolymerSgroup(mol)) {
            return false;
        }
        try {
            // checkMolecule reports rejection by throwing PluginException, which is turned into
            // false instead of being propagated.
            tautomerizationPlugin.checkMolecule(mol);
            return true;
        } catch (PluginException e) {
            return false;
        }
    }

    /**
     * Stereo definitions come from the tautomer representation layer only when all three hold:
     * equality search, tautomer search set to 1, and NORMAL_CANONICAL equality mode. Every other
     * combination uses the transformed layer.
     */
    public static LayerName getStereoDefinitionLayer(MolSearchOptions searchOptions) {
        return SearchTypeUtils.isEqualitySearch(searchOptions.getSearchType())
            && searchOptions.getTautomerSearch() == 1
            && searchOptions.getTautomerEqualityMode() == TautomerEqualityMode.NORMAL_CANONICAL
                ? LayerName.TAUTOMER_REPRESENTATION : LayerName.TRANSFORMED;
    }

    /**
     * Calculates tautomer.
     */
    public static class Tautomerizer {
        /**
         * Either the plugin's first tautomer or, when generation was skipped or failed, the
         * flag-stripped clone of the input.
         */
        private Molecule tauMol;
        /**
         * Old-to-new atom index map from the plugin; null when no tautomer was generated, so
         * callers must check for null before indexing.
         */
        private int[] mapFwd;
        private int[] mapBwd;

        public Tautomerizer(Molecule mol, int pathLength, TautomerTransformationMode tautomerEqualityMode) {
            this(mol, pathLength, tautomerEqualityMode, OptionalInt.empty());
        }

        /**
         * The heavy-atom limit checker is installed only for NORMAL_CANONICAL. An empty limit
         * becomes Integer.MAX_VALUE, so the checker is still added but never limits in practice.
         */
        public Tautomerizer(Molecule mol, int pathLength, TautomerTransformationMode tautomerEqualityMode, OptionalInt normalCanonicalHeavyAtomCountLimit) {
            TautomerizationPlugin tautomerizationPlugin = new TautomerizationPlugin();
            if (tautomerEqualityMode == TautomerTransformationMode.NORMAL_CANONICAL) {
                tautomerizationPlugin.addHeavyAtomLimitChecker(normalCanonicalHeavyAtomCountLimit.orElse(Integer.MAX_VALUE));
            }

            createTautomer(mol, tautomerizationPlugin, pathLength, tautomerEqualityMode);
        }

        /**
         * The strategy adjusts the plugin first, so the ring-chain and path-length settings
         * written afterwards are the final values passed in here.
         */
        private void createTautomer(Molecule mol, TautomerizationPlugin tautomerizationPlugin, int pathLength, TautomerTransformationMode tautomerizationStrategy) {
            tautomerizationPlugin.setLicenseEnvironment("LicenseEnvironmentForFreeIsomersInternalUsage");
            tautomerizationStrategy.adjustTautomerizationPlugin(tautomerizationPlugin);
            if (tautomerizationStrategy.isRegionalizedMatchingCompatible()) {
                switchOffAllProtects(tautomerizationPlugin);
            }
            tautomerizationPlugin.setRingChainTautomerizationAllowed(false);
            tautomerizationPlugin.setMaximumTautomerizationPathLength(pathLength);

            // All work happens on a clone, so the caller's bond flags stay unchanged. Both
            // fallback paths also return this clone, not the original.
            Molecule workingMol = removeDoubleBondMarking(mol);
            try {
                // A rejected molecule is returned without running the plugin, with both maps null.
                if (!isTautomerizable(tautomerizationPlugin, workingMol)) {
                    tauMol = workingMol;
                    mapFwd = null;
                    mapBwd = null;
                    return;
                }
                tautomerizationPlugin.setMolecule(workingMol);
                tautomerizationPlugin.run();

                // Only structure 0 is used; postModification changes it in place before it is
                // stored.
                Molecule tautomer = tautomerizationPlugin.getStructure(0);
                tautomerizationStrategy.postModification(tautomer);

                tauMol = tautomer;
                mapFwd = tautomerizationPlugin.getOldNewIndexMap();
                mapBwd = tautomerizationPlugin.getNewOldIndexMap();
            } catch (Exception e) {
                if (logger.isLoggable(System.Logger.Level.WARNING)) {
                    logger.log(System.Logger.Level.WARNING,
                        String.format(
                            "%s tautomer generation threw exception: %s, \npath length: %d\nmolecule can be seen on loggel level: %s",
                            tautomerizationStrategy, e.getClass().getName(), pathLength, Search.MRV_OUTPUT_LEVEL));
                }
                if (logger.isLoggable(Search.MRV_OUTPUT_LEVEL)) {
                    logger.log(Search.MRV_OUTPUT_LEVEL, "Molecule: " + Search.getTargetAsString(workingMol));
                }

                tauMol = workingMol;
                mapFwd = null;
                mapBwd = null;
            }
        }

        /**
         * Only the STEREO_CARE bit is cleared; other bits survive. For example, flags holding
         * STEREO_CARE plus one other bit keep just that other bit.
         */
        private static Molecule removeDoubleBondMarking(Molecule mol) {
            Molecule molClone = mol.clone();
            for (MolBond bond : molClone.getBondArray()) {
                bond.setFlags(bond.getFlags() & ~MolBond.STEREO_CARE);
            }
            return molClone;
        }

        public Molecule getTautomer() {
            return tauMol;
        }

        /**
         * Returns the stored array itself, or null when no tautomer was generated.
         */
        public int[] getFwdMap() {
            return mapFwd;
        }

        public int[] getBwdMap() {
            return mapBwd;
        }
    }

    /**
     * Switches off all protects.
     *
     * @param tautomerizationPlugin {@code TautomerizationPlugin} to configure
     */
    public static void switchOffAllProtects(TautomerizationPlugin tautomerizationPlugin) {
        // Turns off every protection option this plugin exposes here. createTautomer calls it only
        // for regionalized-matching-compatible modes.
        tautomerizationPlugin.setProtectAllTetrahedralStereoCenters(false);
        tautomerizationPlugin.setProtectAromaticity(false);
        tautomerizationPlugin.setProtectCharge(false);
        tautomerizationPlugin.setProtectDoubleBondStereo(false);
        tautomerizationPlugin.setProtectEsterGroups(false);
        tautomerizationPlugin.setProtectLabeledTetrahedralStereoCenters(false);
    }

    /**
     * Marks the internal atoms to be checked; atoms of tautomer regions are unmarked when stereo is ignored there.
     *
     * @param isStereoIgnoredInTautomerRegions whether stereo chemistry information is ignored in tautomer search regions
     * or not
     * @param searchOptions search configuration
     * @return checked flag for each atom of the internal search layer
     */
    public static boolean[] getCheckedRegion(MolStack molStack, boolean isStereoIgnoredInTautomerRegions, MolSearchOptions searchOptions) {
        // All atoms start as checked. The result stays all true when stereo is not ignored, the
        // tautomer layer is undefined, or that layer lacks the GENERIC_TAUTOMER feature.
        boolean[] result = new boolean[molStack.getMolSize(LayerName.SEARCH_INTERNAL)];
        Arrays.fill(result, true);

        if (isStereoIgnoredInTautomerRegions && molStack.isLayerDefined(LayerName.TAUTOMER_REPRESENTATION)) {
            // stereo chemistry information is ignored in tautomer search regions
            ChemicalStructure tautomerChemicalStructure = molStack.getMol(LayerName.TAUTOMER_REPRESENTATION);
            if (tautomerChemicalStructure.canRepresent(Feature.GENERIC_TAUTOMER)) {
                Molecule tautomer = tautomerChemicalStructure.asMolecule();
                MolStackMapper tautomerToInternal = molStack.getMapper(LayerName.TAUTOMER_REPRESENTATION, LayerName.SEARCH_INTERNAL);

                // Equality searches take the transformation mode from the equality mode; every
                // other search type uses GENERIC. The mode's Sgroup name must match a data Sgroup
                // field name exactly.
                TautomerTransformationMode tautomerTransformationMode = SearchTypeUtils.isEqualitySearch(searchOptions.getSearchType())
                    ? searchOptions.getTautomerEqualityMode().getTautomerTransformationMode()
                    : TautomerTransformationMode.GENERIC;
                int sgroupCount = tautomer.getSgroupCount();
                for (int i = 0; i < sgroupCount; i++) {
                    Sgroup sgroup = tautomer.getSgroup(i);
                    if (sgroup.getSgroupType() == SgroupType.DATA) {
                        if(((DataSgroup)sgroup).getFieldName().equals(
                            tautomerTransformationMode.getTautomerizationSgroupName())
                        ) {
                            // atoms of the tautomerization region sgroup are not checked
                            for (int j = 0; j < sgroup.getAtomCount(); j++) {
                                MolAtom atom = sgroup.getAtom(j);
                                // The atom's index in the tautomer is translated through the
                                // mapper to the internal layer. An atom shared by several region
                                // Sgroups is simply cleared again.
                                int indexOfAtom = tautomer.indexOf(atom);
                                result[tautomerToInternal.getIndex(indexOfAtom)] = false;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Derives tautomer from molecule.
     *
     * @param mol molecule.
     * @param pathLength length limit for tautomer path
     * @param tautomerEqualityMode search configuration
     * @return tautomer
     */
    public static Molecule createTautomer(Molecule mol, int pathLength, TautomerTransformationMode tautomerEqualityMode) {
        // Convenience form without a heavy-atom limit; the index maps are discarded.
        return new Tautomerizer(mol, pathLength, tautomerEqualityMode).getTautomer();
    }

    /**
     * Marks aromatic and aliphatic bonds of the molecule.
     *
     * @param molecule the molecule just modified by tautomerization
     */
    static void markBondAromaticity(Molecule molecule) {
        // Every bond lands in exactly one of the two sets, split on whether its type is AROMATIC,
        // and each set is marked with its matching marker.
        Set<MolBond> aromaticBonds = Arrays.stream(molecule.getBondArray()).filter(bond -> BondType.AROMATIC == bond.getBondType()).collect(Collectors.toSet());
        BondAromaticityMarker.AROMATIC.markBonds(molecule, aromaticBonds);
        Set<MolBond> aliphaticBonds = Arrays.stream(molecule.getBondArray()).filter(bond -> BondType.AROMATIC != bond.getBondType()).collect(Collectors.toSet());
        BondAromaticityMarker.ALIPHATIC.markBonds(molecule, aliphaticBonds);
    }
}
