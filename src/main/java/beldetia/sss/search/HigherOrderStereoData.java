/*
 * Builds and caches the higher-order stereo records (cis-trans, axial, atropisomeric and bicyclo
 * syn-anti) of the searcher input molecule held in a MolStack, with one list per stereo type
 * index. The original records come from the CIP recognizer through calculateAlleneAxialRecords
 * and, unless syn-anti stereo is ignored, from the bicyclo recognizer; they are computed on first
 * use. getInternalStereoRecords copies them with atom indexes mapped to the search-internal layer,
 * and getAtomToStereoRecordsTable indexes those copies by atom. The hydrogen-ligand list behind
 * isSpecialH is also built lazily, and building it rewrites the original records in place.
 */
package beldetia.sss.search;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.core.calculations.stereo.BicycloStereoRecognizer;
import beldetia.core.calculations.stereo.CIPStereoRecognizer;
import beldetia.formats.MolExporter;
import beldetia.sss.search.model.ReadOnlySearchData;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.molstack.MolStackMapper;
import beldetia.struc.BicycloStereoDescriptor;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.StereoActivePart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

/**
 * This class is responsible for recognition of cis-trans, axial, atropisomeric
 * and syn-anti (bicyclo) stereo definitions.
 * The {@link HigherOrderStereoMatcher} defines the matching
 * of stereo definitions in a class.
 */

public class HigherOrderStereoData {
    
    /**
     * Stereo records with atom indexes of the searcher input molecule, grouped by stereo type index.
     */
    private List<HigherOrderStereoRecord>[] stereoOrigIdx = null;
    /**
     * Same grouping as stereoOrigIdx but with search-internal atom indexes; filled by
     * convert2InternalIndexes, which leaves out records whose pillars or ligands have no internal
     * counterpart.
     */
    private List<HigherOrderStereoRecord>[] stereoInternalIdx = null;
    /**
     * Searcher input indexes of hydrogen ligands that could not be swapped for a non-hydrogen
     * pair; null until isSpecialH is first called.
     */
    private IntVector hLigands = null;
    /**
     * For each internal atom index, the internal records that reference that atom; built once by
     * getAtomToStereoRecordsTable.
     */
    private List<List<HigherOrderStereoRecord>> atomToStereoRecordsTable;
    private final SearchOptions searchOptions;
    private final MolStack molStack;

    private static final System.Logger logger = System.getLogger(HigherOrderStereoData.class.getName());
    
    /**
     * Only stores its arguments; every record set is computed lazily from molStack when a getter
     * is first called.
     */
    HigherOrderStereoData(SearchOptions searchOptions, MolStack molStack) {
        this.searchOptions = searchOptions;
        this.molStack = molStack;
    }

    /**
     * Appends one BICYCLO record per kept descriptor to stereoOrigIdx[4], so that list must
     * already exist. The map key becomes the single pillar, the high-bridge atoms become the
     * ligands and the low-bridge atoms become the otherLigands. No CIP descriptor is attached to
     * these records.
     */
    public static void calculateBicycloRecords(Molecule mol, SearchOptions searchOptions, List<HigherOrderStereoRecord>[] stereoOrigIdx) {
        BicycloStereoRecognizer bicycloStereoRecognizer = new BicycloStereoRecognizer();
        bicycloStereoRecognizer.calculateDescriptors(mol);
        // Stereo model 2 selects the recognizer's getDescriptors result; any other model uses
        // getLocalDescriptors.
        HashMap<Integer, BicycloStereoDescriptor[]> descriptors = 
                (searchOptions.getStereoModel() == 2)
                    ? bicycloStereoRecognizer.getDescriptors() 
                    : bicycloStereoRecognizer.getLocalDescriptors();
                
        for (Integer bicycloLigandIndex : descriptors.keySet()) {
            BicycloStereoDescriptor[] bicycloStereoDescriptors = descriptors.get(bicycloLigandIndex);    
            for (BicycloStereoDescriptor bicycloStereoDescriptor : bicycloStereoDescriptors) {        
                int value = bicycloStereoDescriptor.getStereoValue();
                // Descriptors whose stereo value is 6 produce no record.
                if (value == 6) {
                    continue;
                }
                int[] pillars = {bicycloLigandIndex};
                int[] ligands = bicycloStereoDescriptor.getHighBridgeAtomIndexes();
                int[] otherLigands = bicycloStereoDescriptor.getLowBridgeAtomIndexes();
                stereoOrigIdx[4].add(new HigherOrderStereoRecord(HigherOrderStereoType.BICYCLO, 
                    BicycloStereoValue.fromCode(value), pillars, ligands, otherLigands, null));
            }
        }
        if (logger.isLoggable(System.Logger.Level.DEBUG)) {
            logger.log(System.Logger.Level.DEBUG, "SynAntiRecognizer object: " + bicycloStereoRecognizer);
            logger.log(System.Logger.Level.DEBUG, "Syn-anti stereo centers:" + stereoOrigIdx[4].toString());
        }
    }

    /**
     * Moves hydrogen ligands out of the stereo records where possible.
     * <p/>
     * If a ligand is a hydrogen atom and its pair in the otherLigands array
     * is not, the two are interchanged; otherwise the hydrogen atom is
     * stored in the returned vector.
     *
     * @param mol         An input mol graph.
     * @param stereoOrigIdx the stereo records grouped by stereo type index
     * <p/>
     * @return the indexes of hLigands
     */
    private static IntVector changeToNonHRecords(Molecule mol, List<HigherOrderStereoRecord>[] stereoOrigIdx) {
        // Only the lists at type indexes 2 and 3 are visited. Their records are edited in place,
        // and these are the same objects that getOriginalStereoRecords caches and
        // convert2InternalIndexes copies from.
        IntVector hLigands = new IntVector();
        for (int stereoTypeInd = 2; stereoTypeInd < 4; stereoTypeInd++) {
            List<HigherOrderStereoRecord> stereoDefList = stereoOrigIdx[stereoTypeInd];
            for (HigherOrderStereoRecord record : stereoDefList) {
                for (int ligandInd = 0; ligandInd < record.ligands.length; ligandInd++) {
                    if (mol.getAtom(record.ligands[ligandInd]).getAtno() == 1) {
                        // otherLigands[ligandInd] is read as the partner of ligands[ligandInd], as
                        // laid out by calculateAlleneAxialRecords. Example: ligands [5,8] with
                        // atom 5 a hydrogen and otherLigands [7,-1] with atom 7 not a hydrogen
                        // become ligands [7,8] and otherLigands [5,-1], and the stereo value is
                        // switched.
                        int ligandPair = record.otherLigands[ligandInd];
                        if (ligandPair != -1 && mol.getAtom(ligandPair).getAtno() != 1) {
                            // interchanging the hydrogen atom with its non-hydrogen pair switches the stereo value
                            record.otherLigands[ligandInd] = record.ligands[ligandInd];
                            record.ligands[ligandInd] = ligandPair;
                            record.value = HigherOrderStereoMatcher.getSwitchedStereoValue(record);
                        } else {
                            // A hydrogen stays in ligands when its partner is missing (-1) or is
                            // also a hydrogen; isSpecialH then reports it.
                            hLigands.add(record.ligands[ligandInd]);
                        }
                    }
                    if (record.getType().getIndex() == 4) {
                        int pillarAtom = record.pillars[0];
                        if (mol.getAtom(pillarAtom).getAtno() == 1) {
                            hLigands.add(pillarAtom);
                        }
                    }
                }
            }
        }
        return hLigands;
    }

    /**
     * Computed once from the searcher input layer and cached; later calls return the same array,
     * including any edits made by changeToNonHRecords.
     */
    private List<HigherOrderStereoRecord>[] getOriginalStereoRecords() {
        if (stereoOrigIdx == null) {
            stereoOrigIdx = getStereoIndexes(searchOptions, molStack);
        }
        return stereoOrigIdx;
    }
    
    /**
     * Converts only on the first call; calling convert2InternalIndexes directly later replaces the
     * cached result.
     */
    public List<HigherOrderStereoRecord>[] getInternalStereoRecords() {
        if (stereoInternalIdx == null) {
            convert2InternalIndexes();
        }
        return stereoInternalIdx;
    }

    /**
     * Runs changeToNonHRecords once on the searcher input molecule, which also forces the original
     * records to be computed.
     */
    private IntVector getHLigands() {
        if (hLigands == null) {
            Molecule mol = molStack.getMol(MolStack.LayerName.SEARCHER_INPUT).asMolecule();
            hLigands = changeToNonHRecords(mol, getOriginalStereoRecords());
        }
        return hLigands;
    }

    /**
     * Calculates the stereo records of the searcher input molecule.
     *
     * @param searchOptions The search options
     * @param molStack    the molecule stack holding the searcher input
     * <p/>
     * @return the stereoRecord indexes
     */
    private static List<HigherOrderStereoRecord>[] getStereoIndexes(SearchOptions searchOptions, MolStack molStack) {
        // The result array comes from calculateAlleneAxialRecords with a list for every type.
        // Bicyclo records are appended at index 4 only when syn-anti stereo is not ignored.
        Molecule inputMol = molStack.getMol(MolStack.LayerName.SEARCHER_INPUT).asMolecule();
        List<HigherOrderStereoRecord>[] result = calculateAlleneAxialRecords(inputMol, searchOptions);

        if (!searchOptions.isIgnoreSynAntiStereo()) {
            calculateBicycloRecords(inputMol, searchOptions, result);
        }
        return result;
    }

    /**
     * Calculates the cis-trans, axial and atropisomeric stereo descriptors of a molecule.
     *
     * @param mol         An input mol graph.
     * @param searchOptions the search options
     * <p/>
     * @return the stereoRecord indexes
     */
    public static List<HigherOrderStereoRecord>[] calculateAlleneAxialRecords(Molecule mol, SearchOptions searchOptions) {
        // When both cumulene/ring cis-trans and axial stereo are ignored, the recognizer is not
        // called, so the result holds only empty lists and has no atropisomeric records either.
        boolean ignoreRecognizersStereo = searchOptions.isIgnoreCumuleneOrRingCisTransStereo()
                && searchOptions.isIgnoreAxialStereo();
        Collection<CIPStereoDescriptorIface> stereoDefs;
        // the recognizer is not called when all of its stereo types are ignored
        if (ignoreRecognizersStereo) {
            stereoDefs = Collections.emptySet();
        } else {
            EnumSet<CIPStereoDescriptorIface.CIPType> descriptorTypes =
                    EnumSet.of(CIPStereoDescriptorIface.CIPType.CISTRANS,
                            CIPStereoDescriptorIface.CIPType.AXIAL, CIPStereoDescriptorIface.CIPType.ATROP);
            stereoDefs = CIPStereoRecognizer.calculateCIPStereoDescriptors(mol, descriptorTypes);
        }
        if (logger.isLoggable(System.Logger.Level.DEBUG)) {
            logger.log(System.Logger.Level.DEBUG, "Stereo definitions:\n" + stereoDefs);
            try {
                if (logger.isLoggable(System.Logger.Level.TRACE)) {
                    logger.log(System.Logger.Level.TRACE, "Molecule in mrv:\n" + MolExporter.exportToFormat(mol, "mrv"));
                }
            } catch (IOException e) {
                logger.log(System.Logger.Level.TRACE, e.toString());
            }
        }

        // A list is created for every stereo type up front, so callers can index any type even
        // when there are no descriptors.
        List<HigherOrderStereoRecord>[] result = ArrayTools.createArrayOfLists(HigherOrderStereoMatcher.STEREO_TYPE_LEN);
        for (int i = 0; i < HigherOrderStereoMatcher.STEREO_TYPE_LEN; i++) {
            result[i] = new ArrayList<HigherOrderStereoRecord>();
        }
        for (CIPStereoDescriptorIface stereoDef : stereoDefs) {
            HigherOrderStereoType type = HigherOrderStereoType.fromCIPType(stereoDef.getType());
            CIPStereoDescriptorIface.CIPValue value = stereoDef.getStereoValue();
            // Descriptors with a value that isUnknownValue accepts, and tetrahedral ones, produce
            // no record.
            if (isUnknownValue(value) || type == HigherOrderStereoType.TETRAHEDRAL) {
                continue;
            }
            // Every remaining descriptor must have exactly two stereo active parts. Any other
            // count throws IllegalArgumentException and aborts the whole calculation.
            if (stereoDef.getStereoActiveParts().length != 2) {
                throw new IllegalArgumentException("Not handled number of stereo active part:" + Arrays.toString(stereoDef.getStereoActiveParts()));
            }
            StereoActivePart part1 = stereoDef.getStereoActiveParts()[0];
            StereoActivePart part2 = stereoDef.getStereoActiveParts()[1];

            // The stereo active atoms of the two parts become the pillars, in part order.
            int[] pillars = new int[]{
                part1.getStereoActiveAtom(),
                part2.getStereoActiveAtom()
            };

            // pillars connected by a double bond are skipped
            MolBond bondBetweenPillars = mol.getAtom(pillars[0]).getBondTo(mol.getAtom(pillars[1]));
            // A record is also dropped when the ignore options switch off its type.
            if ((bondBetweenPillars != null && bondBetweenPillars.getType() == MolBond.DOUBLE)
                    || type == HigherOrderStereoType.CIS_TRANS && searchOptions.isIgnoreCumuleneOrRingCisTransStereo()
                    || type == HigherOrderStereoType.AXIAL && searchOptions.isIgnoreAxialStereo()) {
                continue;
            }

            // a hydrogen ligand is moved to the back
            int[] part1Ligands = part1.getLigands().clone();
            // The ligand arrays are cloned because switchHLigands reorders its argument in place,
            // and the descriptor's own arrays should stay unchanged.
            switchHLigands(mol, part1Ligands); // in case only the first of two ligands is a hydrogen
            int[] part2Ligands = part2.getLigands().clone();
            // A record is made only when both parts have at least one ligand; otherwise the
            // descriptor is skipped without notice.
            if (part1Ligands.length != 0 && part2Ligands.length != 0) {
                switchHLigands(mol, part2Ligands);

                // the first ligand of each part is stored in ligands, the rest in otherLigands (-1 for a missing one)
                int[] ligands = new int[] {
                    part1Ligands[0],
                    part2Ligands[0]
                };
                // Example: part ligands [3,4] and [8,9] give ligands [3,8] and otherLigands [4,9].
                // With [3,4] and [8], otherLigands is [4,-1], so position i of otherLigands stays
                // paired with position i of ligands.
                IntVector otherLigands = new IntVector(part1Ligands.length + part2Ligands.length - 2);
                otherLigands.addElements(part1Ligands, 1, part1Ligands.length - 1);
                if (part1Ligands.length == 1) {
                    otherLigands.add(-1);
                }
                otherLigands.addElements(part2Ligands, 1, part2Ligands.length - 1);
                if (part2Ligands.length == 1) {
                    otherLigands.add(-1);
                }
                // The record keeps its source descriptor and is filed under its type's index.
                HigherOrderStereoRecord record =
                        new HigherOrderStereoRecord(type, value, pillars, ligands, otherLigands.toArray(), stereoDef);
                result[type.getIndex()].add(record);
            }
        }
        return result;
    }

    /**
     * Treats the three CIP UNKNOWN values and the bicyclo TOWARDS_EITHER_BRIDGE value as unknown.
     */
    private static boolean isUnknownValue(CIPStereoDescriptorIface.CIPValue value) {
        CIPStereoDescriptorIface.CIPValue[] unknownValues = new CIPStereoDescriptorIface.CIPValue[]{
                CIPStereoDescriptorIface.CIPValue.CisTransStereoValue.UNKNOWN,
                CIPStereoDescriptorIface.CIPValue.AxialStereoValue.UNKNOWN,
                CIPStereoDescriptorIface.CIPValue.AtropStereoValue.UNKNOWN,
                BicycloStereoValue.TOWARDS_EITHER_BRIDGE
        };
        return ArrayTools.indexOf(unknownValues, value) != -1;
    }

    /**
     * Swaps only a two-element array whose first atom is a hydrogen and whose second is not, so
     * [hydrogen, carbon] becomes [carbon, hydrogen]. Single ligands, two hydrogens and longer
     * arrays are left as they are.
     */
    private static void switchHLigands(Molecule mol, int[] part1Ligands) {
        if (part1Ligands.length == 2 && mol.getAtom(part1Ligands[0]).getAtno() == 1 && mol.getAtom(part1Ligands[1]).getAtno() != 1) {
            int first = part1Ligands[0];
            part1Ligands[0] = part1Ligands[1];
            part1Ligands[1] = first;
        }
    }

    /**
     * Rebuilds the internal records from scratch on every run and replaces stereoInternalIdx. Each
     * original record is copied before its index arrays are replaced, and the type grouping is
     * kept.
     */
    void convert2InternalIndexes() {
        List<HigherOrderStereoRecord>[] originalStereoRecords = getOriginalStereoRecords();
        List<HigherOrderStereoRecord>[] result = ArrayTools.createArrayOfLists(originalStereoRecords.length);
        for (int i = 0; i < result.length; i++) { result[i] = new ArrayList<HigherOrderStereoRecord>(); }
        for (int stereoTypeInd = 0; stereoTypeInd < originalStereoRecords.length; stereoTypeInd++) {
            recordLoop:
            for (HigherOrderStereoRecord record : originalStereoRecords[stereoTypeInd]) {
                HigherOrderStereoRecord convRecord = new HigherOrderStereoRecord(record);
                // A record is left out when any pillar has no internal mapping (a negative index);
                // the ligands below are checked the same way.
                int[] convIndexes = getConvertedIndex(convRecord.pillars);
                if (hasMinusIndex(convIndexes)) {
                    continue recordLoop;
                }
                convRecord.pillars = convIndexes;
                
                convIndexes = getConvertedIndex(convRecord.ligands);
                if (hasMinusIndex(convIndexes)) {
                    continue recordLoop;
                }
                convRecord.ligands = convIndexes;
                
                convIndexes = getConvertedIndex(convRecord.otherLigands);
                // Only type index 4 drops records with unmapped other ligands. Other types keep
                // negative entries in otherLigands, and the atom table skips only -1 values.
                if (stereoTypeInd == 4 && hasMinusIndex(convIndexes)) {
                    // records of this type are skipped if any other ligand is missing from the internal molecule
                    continue recordLoop;
                }
                convRecord.otherLigands = convIndexes;
                result[stereoTypeInd].add(convRecord);
            }

        }
        stereoInternalIdx = result;
    }

    /**
     * Returns true at the first negative entry; an empty array gives false.
     */
    private static boolean hasMinusIndex(int[] convIndexes) {
        for (int index : convIndexes) {
            if (index < 0) {
                // invalid record, it should not be in the stereo records
                return true;
            }
        }
        return false;
    }

    /**
     * Maps searcher input atom indexes to search-internal ones through the MolStack mapper.
     * Negative results mark atoms without an internal counterpart, which hasMinusIndex then
     * detects.
     */
    private int[] getConvertedIndex(int[] atomIndexes) {
        MolStackMapper inputToInnerMapper = molStack.getMapper(MolStack.LayerName.SEARCHER_INPUT,
                MolStack.LayerName.SEARCH_INTERNAL);
        return inputToInnerMapper.getIndexes(atomIndexes);
    }

    /**
     * Checks if a hydrogen atom is a special hydrogen ligand of a stereo record.
     *
     * @param atomInd The atom index in the graph representation of the source molecule.
     * <p/>
     * @return true iff atomInd is a special hydrogen ligand
     */
    boolean isSpecialH(int atomInd) {
        // atomInd is a searcher input index. The first call builds hLigands and so swaps hydrogen
        // ligands in the original records.
        return getHLigands().contains(atomInd);
    }

    /**
     * Built on the first call, sized by the atom count of searchData; later calls return the
     * cached table and ignore the argument.
     */
    public List<List<HigherOrderStereoRecord>> getAtomToStereoRecordsTable(ReadOnlySearchData searchData) {
        if (atomToStereoRecordsTable == null) {
            atomToStereoRecordsTable = createAtomToStereoRecordTable(getInternalStereoRecords(), searchData.getAtomCount());
        }
        return atomToStereoRecordsTable;
    }

    /**
     * Expects search-internal records whose non-negative atom indexes are below atomCount, since
     * each one is used directly as a list position.
     */
    private List<List<HigherOrderStereoRecord>> createAtomToStereoRecordTable(List<HigherOrderStereoRecord>[] records, int atomCount) {
        List<List<HigherOrderStereoRecord>> result = new ArrayList<List<HigherOrderStereoRecord>>();
        for (int i = 0; i < atomCount; i++) {
            result.add(new ArrayList<HigherOrderStereoRecord>());
        }

        for (int i = 0; i < records.length; i++) {
            List<HigherOrderStereoRecord> stereoRecords = records[i];
            for (HigherOrderStereoRecord stereoRecord : stereoRecords) {
                // Each record is listed under every ligand, pillar and other-ligand atom, skipping
                // -1 entries. For example, pillars [2,5], ligands [1,6] and otherLigands [3,-1]
                // put the record under atoms 1, 6, 2, 5 and 3.
                int[] allStereoAtoms = ArrayTools.concat(stereoRecord.ligands, stereoRecord.pillars, stereoRecord.otherLigands);
                for (int stereoAtom : allStereoAtoms) {
                    if (stereoAtom != -1) {
                        result.get(stereoAtom).add(stereoRecord);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the options given to the constructor, which also drive record calculation.
     */
    public SearchOptions getSearchOptions() {
        return searchOptions;
    }

    public MolStack getMolStack() {
        return molStack;
    }
}
