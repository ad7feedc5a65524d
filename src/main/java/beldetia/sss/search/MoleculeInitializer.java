/*
 * Turns an atom-initialized molecule into the flat search graph: dense inner atom indices,
 * per-atom data, bond lists and hydrogen tables, all written into a new SearchData. The entry
 * point walks the molecule's atoms twice in rearranged order with the same skip rules, first
 * sizing each atom's bond list and building the inner/rearranged index maps, then storing bonds
 * and collecting hydrogens, so inner indices line up between the passes. The hydrogen init mode
 * decides how hydrogens appear: in the all mode implicit hydrogens become extra inner atoms
 * appended at the end, while in the special-hydrogens mode they and uninitialized explicit
 * hydrogens are listed in a separate hydrogen array. Excluded atoms, lone pairs and coordinate
 * multicenter atoms never become inner atoms.
 */
package beldetia.sss.search;

import beldetia.common.util.ArrayTools;
import beldetia.marvin.modelling.util.MulticenterTransform;
import beldetia.sss.search.model.AtomInitResult;
import beldetia.sss.search.model.BondDataBuilder;
import beldetia.sss.search.model.SearchData;
import beldetia.sss.search.model.WriteOnlySearchData;
import beldetia.sss.search.util.EmptyArrays;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.Set;

class MoleculeInitializer {

    private final HydrogenInitMode initMode;
    private final AtomInitResult atomInitResult;
    /**
     * Indices of atoms kept out of the search, checked by StructureSearchUtils together with the
     * rearranger's new-to-old map; its length is read unconditionally, so it must not be null
     * (pass an empty array instead).
     */
    private final int[] nonInitializedExcludedIndices;
    private final MolSearchOptions searchOptions;

    MoleculeInitializer(HydrogenInitMode initMode, AtomInitResult atomInitResult, int[] nonInitializedExcludedIndexesQueryOnly, MolSearchOptions searchOptionsAlgOnly) {
        this.initMode = initMode;
        this.atomInitResult = atomInitResult;
        this.nonInitializedExcludedIndices = nonInitializedExcludedIndexesQueryOnly;
        this.searchOptions = searchOptionsAlgOnly;
    }

    /**
     * Fills a fresh SearchData in three stages: counting the bonds of each inner atom and building
     * the index maps, storing edges and hydrogens, then, in the all mode, appending implicit
     * hydrogens as atoms before the bond data is built.
     */
    public WriteOnlySearchData initMolecule() throws SearchException {
        Molecule localMolecule = atomInitResult.getMolecule();
        WriteOnlySearchData writeOnlySearchData = new SearchData();

        AtomRearranger localAtomRearranger = atomInitResult.getAtomRearranger();

        writeOnlySearchData.setMolecule(localMolecule);
        writeOnlySearchData.setSmartsAtomTrees(atomInitResult.getSmartsAtomTrees());
        writeOnlySearchData.setAtomInitResult(atomInitResult);
        writeOnlySearchData.setAtomInitializationIndicator(atomInitResult.getInitializationIndicator());

        int atomCount = writeOnlySearchData.getMolecule().getAtomCount();
        // The atom count of the original molecule.
        writeOnlySearchData.setInitialAtomCount(atomCount);

        // When there is a rearranger its new-to-old map is used to resolve the excluded indices;
        // with none, null is passed and the molecule order is used as is.
        Set<Integer> excludedAtomIndices = StructureSearchUtils.getExcludedAtomIndices(atomCount, localAtomRearranger == null ? null : localAtomRearranger.getNewToOld(), nonInitializedExcludedIndices);

        // Besides recording hydrogen, lone pair and multicenter counts in the search data, this
        // returns the total inner atom count, which sizes the bond builder and the
        // inner-to-rearranged map.
        int atomsInSearch = StructureSearchUtils.setSpecHLpMultiCenterCount(localMolecule, initMode, excludedAtomIndices, searchOptions, writeOnlySearchData);

        // Init molecule.
        BondDataBuilder bondDataBuilder = new BondDataBuilder(atomsInSearch);
        // Sized to the full inner count, including the implicit hydrogen atoms appended at the end
        // in the all mode; those slots stay -1 because they have no molecule atom.
        int [] innerToRearranged = ArrayTools.createArray(atomsInSearch, -1);
        int maxbonds = 0;
        int nextInnerAtomIndex = 0;
        // && binds tighter than ||, so the hydrogen term applies only in the special-hydrogens
        // mode, where explicit hydrogens beyond the special ones stay uninitialized. When the
        // whole expression is false no atom is dropped, so raw bond counts are already right and
        // the neighbor correction below is skipped.
        boolean hasNonInitializedAtoms = initMode == HydrogenInitMode.INITMODE_SPECIAL_HYDROGENS_ONLY && writeOnlySearchData.getExplicitHCount() - writeOnlySearchData.getSpecialHToHandleCount() > 0 || writeOnlySearchData.getLpIndexesSize() > 0 || nonInitializedExcludedIndices.length > 0 || writeOnlySearchData.hasMultiCenterAtom();

        /* ----- Create calculated data ----- */
        {
            // Starts at -1 so that molecule atoms that get no inner index (excluded, lone pair,
            // uninitialized hydrogen, coordinate multicenter) read as unmapped.
            int[] rearrangedToInner = ArrayTools.createArray(atomCount, -1);
            int[] localQueryRearrangedToOrigQueryOnly = localAtomRearranger == null ? null : localAtomRearranger.getNewToOld();
            for (int rearrangedAtomIndex = 0; rearrangedAtomIndex < atomCount; rearrangedAtomIndex++) {
                MolAtom atom = localMolecule.getAtom(rearrangedAtomIndex);
                int atno = atom.getAtno();
                // These skip rules must match the ones in the edge pass below; otherwise
                // innerAtomIndex there would drift away from the inner index assigned here.
                if (StructureSearchUtils.isNonInititializedHydrogen(atno, rearrangedAtomIndex, initMode, writeOnlySearchData.getSpecialHToHandle(rearrangedAtomIndex)) || StructureSearchUtils.isExcludedOrLP(rearrangedAtomIndex, atno, localQueryRearrangedToOrigQueryOnly, nonInitializedExcludedIndices) || StructureSearchUtils.isCoordinateMulticenterAtom(atom)) {
                    continue;
                }
                int bondCountOfAtom = atom.getBondCount();
                int numLigands = bondCountOfAtom;
                if (hasNonInitializedAtoms) {
                    for (int j = 0; j < numLigands; j++) {
                        MolAtom neighborAtom = atom.getLigand(j);
                        int oAtomIndex = localMolecule.indexOf(neighborAtom);
                        int neighborAtno = neighborAtom.getAtno();
                        if (StructureSearchUtils.isExcludedOrLP(oAtomIndex, neighborAtno, localQueryRearrangedToOrigQueryOnly, nonInitializedExcludedIndices) || StructureSearchUtils.isNonInititializedHydrogen(neighborAtno, oAtomIndex, initMode, writeOnlySearchData.getSpecialHToHandle(oAtomIndex))) {
                            bondCountOfAtom--; // Remove excluded, lone pair and non-initialized hydrogen neighbors from bond count.
                        } else if (StructureSearchUtils.isCoordinateMulticenterAtom(neighborAtom)) {
                            bondCountOfAtom--; //Remove multicenter atom's bond to the central atom and add the correct internal atom count.
                            bondCountOfAtom += StructureSearchUtils.getMultiCenterInternalAtomCount(neighborAtom, writeOnlySearchData, localMolecule, initMode, localQueryRearrangedToOrigQueryOnly, nonInitializedExcludedIndices);
                        }
                    }
                    if (writeOnlySearchData.hasMultiCenterAtom()) {
                        for (int k = 0; k < localMolecule.getSgroupCount(); k++) {
                            Sgroup sg = localMolecule.getSgroup(k);
                            // Each multicenter group whose central atom is a coordinate
                            // multicenter atom and which contains this atom adds one bond per
                            // internal ligand of the central atom, plus the internal atom count
                            // for any ligand whose atno is 137.
                            if (sg instanceof MulticenterSgroup mcSg && (StructureSearchUtils.isCoordinateMulticenterAtom(mcSg.getCentralAtom()) && sg.indexOf(atom) != -1)) {
                                                                /*
                                                                Create the correct number of bonds between the central atom,
                                                                the depiction internal atoms and the ligands.
                                                                 */
                                MolAtom centralAtom = ((MulticenterSgroup) sg).getCentralAtom();
                                for (int m = centralAtom.getBondCount() - 1; m >= 0; m--) {
                                    MolAtom centralAtomLigand = centralAtom.getLigand(m);
                                    int centralAtomLigandIndex = localMolecule.indexOf(centralAtomLigand);
                                    int centralAtomLigandAtno = centralAtomLigand.getAtno();
                                    if (centralAtomLigandAtno == 137) {
                                        bondCountOfAtom += StructureSearchUtils.getMultiCenterInternalAtomCount(centralAtomLigand, writeOnlySearchData, localMolecule, initMode, localQueryRearrangedToOrigQueryOnly, nonInitializedExcludedIndices);
                                    } else if (StructureSearchUtils.isInternalAtom(centralAtomLigandIndex, centralAtomLigandAtno, initMode, writeOnlySearchData.getSpecialHToHandle(centralAtomLigandIndex), localQueryRearrangedToOrigQueryOnly, nonInitializedExcludedIndices)) {
                                        bondCountOfAtom++;
                                    }
                                }
                            }
                        }
                    }
                }
                // Add implicit hydrogens to the bond count.
                if (initMode == HydrogenInitMode.INITMODE_ALL) {
                    // In the all mode each implicit hydrogen later becomes a bonded inner atom, so
                    // its bond is counted now; the hydrogen atoms themselves are filled in after
                    // the edge pass.
                    bondCountOfAtom += writeOnlySearchData.getImplicitHCountPerAtom(rearrangedAtomIndex);
                }
                // Inner indices are handed out densely in rearranged order: with atoms 0 to 4 and
                // atom 2 excluded, atoms 0, 1, 3 and 4 get inner indices 0, 1, 2 and 3, and
                // rearrangedToInner[2] stays -1.
                bondDataBuilder.setBondCount(nextInnerAtomIndex, bondCountOfAtom);
                maxbonds = Math.max(maxbonds, bondCountOfAtom);
                writeOnlySearchData.setMaxBonds(maxbonds);
                writeOnlySearchData.setAtno(nextInnerAtomIndex, atno);
                writeOnlySearchData.setMassno(nextInnerAtomIndex, atom.getMassno());
                writeOnlySearchData.setMolAtom(nextInnerAtomIndex, atom);
                innerToRearranged[nextInnerAtomIndex] = rearrangedAtomIndex;
                rearrangedToInner[rearrangedAtomIndex] = nextInnerAtomIndex;
                nextInnerAtomIndex++;
            }
            writeOnlySearchData.setInnerToRearrangedMap(innerToRearranged);
            writeOnlySearchData.setRearrangedToInnerMap(rearrangedToInner);
        }

        // Create hydrogen-related arrays.
        int[] explicitHCountArray = null;
        int[] hcount = null;
        int[] hydrogens = null;
        // Only the special-hydrogens mode keeps per-atom hydrogen tables; the other modes get an
        // empty hcount and leave the hydrogen list and explicit-count array null.
        if (initMode == HydrogenInitMode.INITMODE_SPECIAL_HYDROGENS_ONLY) {
            hcount = new int[atomsInSearch];
            explicitHCountArray = new int[atomsInSearch];
            hydrogens = new int[(writeOnlySearchData.getExplicitHCount() + writeOnlySearchData.getImplicitHCount()) * 3];
        } else {
            hcount = EmptyArrays.INT;
        }

        writeOnlySearchData.setHydrogens(hydrogens);
        // Advances only for atoms the first pass also kept, so it always names the same inner atom
        // that pass assigned.
        int innerAtomIndex = 0;
        int bondIndexStartingPosition = 0;

        /* ----- Create edges ----- */
        {
            int hydrogenIndex = 0;
            int[] localQueryRearrangedToOrigQueryOnly = localAtomRearranger == null ? null : localAtomRearranger.getNewToOld();
            for (int atomIndex = 0; atomIndex < atomCount; atomIndex++) {
                MolAtom atom = localMolecule.getAtom(atomIndex);
                int atno = atom.getAtno();
                if (StructureSearchUtils.isExcludedOrLP(atomIndex, atno, localQueryRearrangedToOrigQueryOnly, nonInitializedExcludedIndices) || StructureSearchUtils.isCoordinateMulticenterAtom(atom) || StructureSearchUtils.isNonInititializedHydrogen(atno, atomIndex, initMode, writeOnlySearchData.getSpecialHToHandle(atomIndex))) {
                    continue;
                }
                // Guards the empty hcount of the other modes, where nothing is written.
                if (hcount.length > innerAtomIndex) {
                    hcount[innerAtomIndex] = 0;
                }
                for (int j = 0; j < atom.getBondCount(); j++) {
                    MolBond bond = atom.getBond(j);
                    MolAtom neighborAtom = bond.getOtherAtom(atom);
                    int neighborIndex = localMolecule.indexOf(neighborAtom);
                    int neighborAtno = neighborAtom.getAtno();
                    // Bonds to excluded atoms and lone pairs are dropped, just as the first pass
                    // subtracted them from the bond count.
                    if (StructureSearchUtils.isExcludedOrLP(neighborIndex, neighborAtno, localQueryRearrangedToOrigQueryOnly, nonInitializedExcludedIndices)) {
                        continue;
                    }
                    // An uninitialized hydrogen is not stored as an edge; its molecule index goes
                    // into the hydrogen list and it counts toward the atom's total and explicit
                    // hydrogen counts.
                    if (StructureSearchUtils.isNonInititializedHydrogen(neighborAtno, neighborIndex, initMode, writeOnlySearchData.getSpecialHToHandle(neighborIndex))) {
                        hydrogens[hydrogenIndex] = neighborIndex;
                        hcount[innerAtomIndex]++;
                        explicitHCountArray[innerAtomIndex]++;
                        hydrogenIndex++;
                        continue;
                    }
                    // storeBond returns how many bond positions it filled, and the running
                    // position advances by that amount so the next bond starts after them.
                    bondIndexStartingPosition += StructureSearchUtils.storeBond(bondDataBuilder, bondIndexStartingPosition, atomIndex, neighborIndex, neighborAtom, bond.getType(), bond.getFlags() & MolBond.TOPOLOGY_MASK, bond.getFlags() & 0xf200, bond.getQuerystr(), writeOnlySearchData, localMolecule, initMode, localQueryRearrangedToOrigQueryOnly, nonInitializedExcludedIndices);
                }
                if (writeOnlySearchData.hasMultiCenterAtom()) {
                    for (int l = localMolecule.getSgroupCount() - 1; l >= 0; l--) {
                        Sgroup sg = localMolecule.getSgroup(l);
                        if (!(sg instanceof MulticenterSgroup msg)) {
                            continue;
                        }
                        // Only groups that contain a coordinate bond and include this atom link it
                        // to the central atom's internal ligands; each such bond is stored from
                        // this atom straight to that ligand.
                        if (!MulticenterTransform.containsCoordinateBond(msg) || sg.indexOf(atom) == -1) {
                            continue;
                        }
                        MolAtom centralAtom = msg.getCentralAtom();
                        for (int m = centralAtom.getBondCount() - 1; m >= 0; m--) {
                            MolBond bond = centralAtom.getBond(m);
                            MolAtom neighborAtom = bond.getOtherAtom(centralAtom);
                            int oIdx = localMolecule.indexOf(neighborAtom);
                            int oAtno = neighborAtom.getAtno();
                            if (StructureSearchUtils.isInternalAtom(oIdx, oAtno, initMode, writeOnlySearchData.getSpecialHToHandle(oIdx), localQueryRearrangedToOrigQueryOnly, nonInitializedExcludedIndices)) {
                                bondIndexStartingPosition += StructureSearchUtils.storeBond(bondDataBuilder, bondIndexStartingPosition, atomIndex, oIdx, neighborAtom, bond.getType(), bond.getFlags() & MolBond.TOPOLOGY_MASK, bond.getFlags() & 0xf200, bond.getQuerystr(), writeOnlySearchData, localMolecule, initMode, localQueryRearrangedToOrigQueryOnly, nonInitializedExcludedIndices);
                            }
                        }
                    }
                }
                int implicitHCountOfAtom = writeOnlySearchData.getImplicitHCountPerAtom(atomIndex);
                if (initMode == HydrogenInitMode.INITMODE_ALL) {
                    // In the all mode the bonds to implicit hydrogens are added after this loop,
                    // so only the position counter moves past them here, matching the count added
                    // in the first pass.
                    bondIndexStartingPosition += implicitHCountOfAtom;
                } else if (initMode == HydrogenInitMode.INITMODE_SPECIAL_HYDROGENS_ONLY) {
                    for (int j = 0; j < implicitHCountOfAtom; j++) {
                        // Implicit hydrogens are stored as the negated parent index; atom 0 uses
                        // Integer.MIN_VALUE because -0 equals 0 and would read as an explicit
                        // hydrogen at index 0. For example, two implicit hydrogens on atom 5
                        // append -5 and -5.
                        hydrogens[hydrogenIndex] = (atomIndex == 0 ? Integer.MIN_VALUE : -atomIndex);
                        hydrogenIndex++;
                    }
                    hcount[innerAtomIndex] += implicitHCountOfAtom;
                }
                innerAtomIndex++;
            }
        }

        /* ----- Save created arrays ----- */
        writeOnlySearchData.setExplicitHCount(explicitHCountArray);
        writeOnlySearchData.setHcount(hcount);
        if (initMode == HydrogenInitMode.INITMODE_ALL) {
            // Implicit hydrogen atoms start right after the inner atoms, and the start index
            // counts every atom except excluded, lone pair and multicenter ones: with 10 atoms, 1
            // excluded and none of the others, the first hydrogen gets inner index 9.
            int newHCount = atomCount - writeOnlySearchData.getExcludedAtomCount() - writeOnlySearchData.getLpIndexesSize()
                    - writeOnlySearchData.getMultiCenterCount();
            for (int atomInd = 0; atomInd < atomCount; atomInd++) {
                int internalAtomInd = writeOnlySearchData.getRearrangedToInnerMap(atomInd);
                int currentImplicitHCount = writeOnlySearchData.getImplicitHCountPerAtom(atomInd);
                for (int implicitHInd = 0; implicitHInd < currentImplicitHCount; implicitHInd++) {
                    // Each implicit hydrogen atom gets one bond, atno 1, mass number 0 and -1 in
                    // the inner-to-rearranged map, and is joined to its parent by a single bond
                    // stored in both directions.
                    bondDataBuilder.setBondCount(newHCount, 1);
                    writeOnlySearchData.setAtno(newHCount, 1);
                    writeOnlySearchData.setMassno(newHCount, 0);
                    innerToRearranged[newHCount] = -1;
                    bondDataBuilder.addBond(newHCount, internalAtomInd, 1, 0, 0, null);
                    bondDataBuilder.addBond(internalAtomInd, newHCount, 1, 0, 0, null);
                    newHCount++;
                    bondIndexStartingPosition++;
                }
            }
        }
        // The bond data is built last, after the implicit hydrogen bonds, so it covers every inner
        // atom.
        writeOnlySearchData.setBondData(bondDataBuilder.build());
        return writeOnlySearchData;
    }
}
