/*
 * Recomputes the 2D coordinates of part of a molecule flagged for bond-angle, bond-length or
 * overlap errors while other atoms stay fixed. The fix method first requires fixable, which
 * accepts only layouts where each side fragment reaches the largest fragment through at most one
 * flagged bond. It then requires checkFixResult, which trial-cleans a clone and re-runs the
 * checkers. After that it stores parity and double-bond stereo flags, picks the atoms to hold
 * fixed, and calls Cleaner.partialClean. Fragments come from a breadth-first coloring of the
 * connection table that treats flagged bonds as cut.
 */
package beldetia.fixers;

import beldetia.calculations.clean.Cleaner;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.BasicCheckerRunner;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Partial cleaner for handling faulty areas of molecular structures.
 * It is not possible to repair complicated cases with less input information.
 */
@Fixes({StructureCheckerErrorType.BOND_ANGLE, StructureCheckerErrorType.BOND_LENGTH, StructureCheckerErrorType.OVERLAPPING_BONDS, StructureCheckerErrorType.OVERLAPPING_ATOMS})
@FixerInfo(name = "Partial Clean", description = "Recalculates some of the atom coordinates for two dimensional layout. Only available for the simplest cases.", actionStringToken = "partialclean", priority = 25)
@PublicApi
public class PartialCleanFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(StructureCheckerResult checkerResult) {
        // Having nothing to work on counts as success: a null result, or one without a bond list,
        // returns true and the molecule is not touched.
        if (checkerResult == null || checkerResult.getBonds() == null) {
            return true;
        }
        // checkFixResult runs only when fixable passes, so the trial clean on a clone happens only
        // for accepted layouts.
        if (!fixable(checkerResult) || !checkFixResult(checkerResult)) {
            return false;
        }
        // For overlapping atoms, the flagged atom list decides which atoms move, so a null or
        // empty list cannot be handled.
        if (checkerResult.getErrorType() == StructureCheckerErrorType.OVERLAPPING_ATOMS) {
            List<MolAtom> overlappingAtoms = checkerResult.getAtoms();
            if (overlappingAtoms == null || overlappingAtoms.isEmpty()) {
                return false;
            }
        }
        Molecule mol = checkerResult.getMolecule();
        // Only when the molecule has coordinates, each atom's local parity is computed from the
        // current layout and stored in its flags under mask 7, before any coordinates change.
        if (mol.getDim() > 0) {
            for(int i = 0; i < mol.getAtomCount(); i++) {
                MolAtom atom = mol.getAtom(i);
                int parity = mol.getLocalParity(i);
                atom.setFlags(parity, 7);
            }
        }
        // In the same way, each bond that has both CT reference atoms gets its double-bond stereo,
        // taken from the current layout, stored under STEREO2_MASK. Bonds missing either reference
        // atom are left as they are.
        if (mol.getDim() > 0) {
            for(int i = 0; i < mol.getBondCount(); i++) {
                MolBond bond = mol.getBond(i);
                MolAtom ligand1 = bond.getCTAtom1();
                MolAtom ligand4 = bond.getCTAtom4();
                if (ligand1 != null && ligand4 !=null) {
                    int stereo = mol.getStereo2(bond, ligand1, ligand4);
                    bond.setFlags(stereo, MolBond.STEREO2_MASK);
                }
            }
        }
        // The atoms in fixed keep their coordinates. For overlapping atoms these are all unflagged
        // atoms; for the other errors, they are the largest fragment left after cutting the
        // flagged bonds.
        int[] fixed;
        if (checkerResult.getErrorType() == StructureCheckerErrorType.OVERLAPPING_ATOMS) {
            fixed = getFixedAtoms(checkerResult);
        } else {
            fixed = getMaxSizedComponent(checkerResult.getMolecule(), checkerResult.getBonds());
        }
        // Same arguments as the trial clean in checkFixResult. The one difference is that the
        // trial always holds the largest fragment fixed, even for overlapping atoms.
        return Cleaner.partialClean(mol, 2, fixed, null);
    }

    // Returns true when every fragment reached from the largest one by a flagged bond is reached
    // by only one such bond. Example: flagged bonds 3-7 and 5-8, with 3 and 5 in the main fragment
    // and 7 and 8 in the same side fragment, mark that fragment twice, so the result is false.
    public boolean fixable(StructureCheckerResult checkerResult) {
        int[] mainComponent = getMaxSizedComponent(checkerResult.getMolecule(), checkerResult.getBonds());
        // Sorted because binarySearch, here and in filterBonds, needs ascending order.
        Arrays.sort(mainComponent);
        List<MolBond> bonds = filterBonds(checkerResult.getMolecule(), mainComponent, checkerResult.getBonds());
        // Fragments are recomputed with only the bonds leaving the main fragment cut, so each side
        // fragment gets its own index in newComponents.
        int[][] newComponents = calculateFragments(checkerResult.getMolecule(), bonds);
        boolean found[] = new boolean[newComponents.length];
        Arrays.fill(found, false);
        for (MolBond bond : bonds) {
            int atom1 = checkerResult.getMolecule().indexOf(bond.getAtom1());
            int atom2 = checkerResult.getMolecule().indexOf(bond.getAtom2());
            int index = -1;
            // Whichever end lies outside the main fragment identifies the side fragment this bond
            // reaches.
            if (Arrays.binarySearch(mainComponent, atom1) >= 0) {
                index = findIndex(newComponents, atom2);
            } else {
                index = findIndex(newComponents, atom1);
            }
            if (found[index]) {
                return false;
            }
            found[index] = true;
        }
        return true;
    }

    // Linear search that returns the position of the fragment holding the atom index, or -1 when
    // no fragment holds it.
    private int findIndex(int[][] components, int index) {
        for(int i = 0; i < components.length; i++) {
            for(int j = 0; j < components[i].length; j++) {
                if (components[i][j] == index) {
                    return i;
                }
            }
        }
        return -1;
    }

    // Dry run on a clone: clean it with the largest fragment held fixed, re-check it, and accept
    // only if none of the flagged bonds, mapped onto the clone, is reported again.
    private boolean checkFixResult(StructureCheckerResult checkerResult) {
        Molecule target = checkerResult.getMolecule().clone();
        // Bonds are matched to the clone by atom indices, because the clone holds different bond
        // objects.
        List<MolBond> targetBonds = cloneBonds(checkerResult.getMolecule(), target, checkerResult.getBonds());
        Cleaner.partialClean(target, 2, getMaxSizedComponent(target, targetBonds), null);
        List<StructureCheckerResult> checkResult = runChecker(target);
        return !contains(checkResult, targetBonds);
    }

    // True when any bond reported by any result equals one of the target bonds. Null inputs give
    // false.
    private boolean contains(List<StructureCheckerResult> results, List<MolBond> targetBonds) {
        if (results == null || targetBonds == null) {
            return false;
        }
        for (StructureCheckerResult result : results) {
            if (result.getBonds() != null) {
                for (MolBond faultyBond : result.getBonds()) {
                    for (MolBond targetBond : targetBonds) {
                        if (targetBond.equals(faultyBond)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private List<StructureCheckerResult> runChecker(Molecule target) {
        // Only the bond angle, bond length and overlapping bond checks named in this action string
        // are re-run, so overlapping atoms are not re-checked.
        ConfigurationReader reader = new ActionStringBasedConfigurationReader("bondangle..bondlength..overlappingbonds");
        BasicCheckerRunner runner = new BasicCheckerRunner(reader);
        runner.setMolecule(target);
        return runner.checkAndWait();
    }

    // Maps each bond of base to the clone bonds with the same pair of atom indices, in either
    // order. Matching is by index, so it holds only when the clone lists atoms in base's order.
    // Any null argument yields null.
    private List<MolBond> cloneBonds(Molecule base, Molecule clone, List<MolBond> bonds) {
        if (base == null || clone == null || bonds == null) {
            return null;
        }
        List<MolBond> result = new ArrayList<>();
        for (MolBond bond : bonds) {
            int atom1 = base.indexOf(bond.getAtom1());
            int atom2 = base.indexOf(bond.getAtom2());
            for (int i = 0; i < clone.getBondCount(); i++) {
                int cloneAtom1 = clone.indexOf(clone.getBond(i).getAtom1());
                int cloneAtom2 = clone.indexOf(clone.getBond(i).getAtom2());
                if ((atom1 == cloneAtom1 && atom2 == cloneAtom2) || (atom1 == cloneAtom2 && atom2 == cloneAtom1)) {
                    result.add(clone.getBond(i));
                }
            }
        }
        return result;
    }

    // Keeps the flagged bonds that have exactly one end in the main fragment. Each such bond
    // matches one position of that end and is added once.
    private List<MolBond> filterBonds(Molecule molecule, int[] mainComponent, List<MolBond> bonds) {
        List<MolBond> result = new ArrayList<>();
        for(MolBond bond : bonds) {
            int atom1 = molecule.indexOf(bond.getAtom1());
            int atom2 = molecule.indexOf(bond.getAtom2());
            for(int i = 0; i < mainComponent.length; i++) {
                // Matches a bond with exactly one end in the main fragment. mainComponent is sorted.
                if ((atom1 == mainComponent[i] && Arrays.binarySearch(mainComponent, atom2) < 0)
                        || (atom2 == mainComponent[i] && Arrays.binarySearch(mainComponent, atom1) < 0)) {
                    result.add(bond);
                }
            }
        }
        return result;
    }

    // Returns the indices of all atoms not flagged as overlapping, in the molecule's atom order.
    // These atoms stay put while the flagged ones are laid out again.
    private int[] getFixedAtoms(StructureCheckerResult checkerResult) {
        List<MolAtom> overlappingAtoms = checkerResult.getAtoms();
        Molecule molecule = checkerResult.getMolecule();
        List<MolAtom> fixedAtoms = new ArrayList<>(molecule.atoms());
        fixedAtoms.removeAll(overlappingAtoms);
        int[] fixed = new int[fixedAtoms.size()];
        int i = 0;
        for (MolAtom a :  fixedAtoms) {
            fixed[i ++] = molecule.indexOf(a);
        }
        return fixed;
    }

    /*
     * Goes with a breadth-first search. Skips skippedBonds, so
     * when the graph reaches for example an R group, it will not be included in the graph.
     * Returns with the atom indices of the biggest graph
     */
    private static int[] getMaxSizedComponent(Molecule molecule, List<MolBond> skippedBonds) {
        // Ties go to the earliest fragment, since only a strictly longer one replaces the current
        // best; with sizes 3, 5 and 5, the first 5-atom fragment wins.
        int[][] fragments = calculateFragments(molecule, skippedBonds);
        int[] result = null;
        int maxLength = 0;
        for(int i = 0; i < fragments.length; i++) {
            if (fragments[i].length > maxLength) {
                maxLength = fragments[i].length;
                result = fragments[i];
            }
        }
        return result;
    }

    /*
     * Calculates the graphs. Each graph will represent a molecule's whole components (ions and molecules min 1 atom)
     */
    private static int[][] calculateFragments(Molecule molecule, List<MolBond> skippedBonds) {
        if (molecule == null) {
            return null;
        }
        // Each row of the connection table lists the neighbour indices of one atom. A null or
        // empty table makes the result null.
        int[][] connectionTable = molecule.getCtab();
        if (connectionTable == null || connectionTable.length == 0) {
            return null;
        }
        // Colors start at 1, and 0 in nodeColors marks an atom not yet visited.
        int currentNodeColor = 1;
        int[] nodeColors = new int[connectionTable.length];
        LinkedList<Integer> foundNodes = new LinkedList<>();

        int foundNodeCount = 0, firstNodeToProcess = 0;
        // Each outer pass seeds a new color at the lowest unvisited atom and floods that atom's
        // fragment, until every atom has a color.
        while (foundNodeCount != connectionTable.length) {
            // Skips to the first uncolored atom. Atoms before it are all colored, so the scan
            // resumes where it stopped.
            for (; nodeColors[firstNodeToProcess] != 0; firstNodeToProcess++) {
            }
            nodeColors[firstNodeToProcess] = currentNodeColor;
            foundNodes.add(firstNodeToProcess);
            foundNodeCount++;

            // The inner loop also stops once every atom is colored, even if the queue is not
            // empty; the outer test then ends the loop.
            while (!foundNodes.isEmpty() && foundNodeCount != connectionTable.length) { //Breadth-first search
                int currentIndex = foundNodes.getFirst();
                for (int i = 0; i < connectionTable[currentIndex].length; i++) {
                    // A neighbour joins only when it is uncolored and not linked by a skipped
                    // bond, so skipped bonds split the molecule into separate fragments.
                    if (nodeColors[connectionTable[currentIndex][i]] == 0 && !contains(molecule, skippedBonds,currentIndex, connectionTable[currentIndex][i])) {
                        foundNodes.add(connectionTable[currentIndex][i]);
                        foundNodeCount++;
                        nodeColors[connectionTable[currentIndex][i]] = currentNodeColor;
                    }
                }
                foundNodes.removeFirst();
            }
            currentNodeColor++;
        }
        // After the last pass, currentNodeColor is one past the last color used, so decrementing
        // it gives the fragment count. Example: atoms 0-1 bonded and atom 2 alone get colors 1, 1,
        // 2, so the count is 2.
        currentNodeColor--;

        return generateFragmentArray(currentNodeColor, nodeColors);
    }

    /*
     * Checks if list of bonds contains bond, described by index1 and index2
     */
    private static boolean contains(Molecule molecule,List<MolBond> skippedBonds, int index1, int index2) {
        // Linear scan that compares atom indices in either order, so 2-5 matches a bond stored as
        // 5-2.
        for(MolBond bond : skippedBonds) {
            int atom1 = molecule.indexOf(bond.getAtom1());
            int atom2 = molecule.indexOf(bond.getAtom2());
            if ((atom1 == index1 && atom2 == index2) || (atom2 == index1 && atom1 == index2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Groups the node indices by their colors.
     *
     * @param componentCount the result will contain as many components as this parameter
     * @param nodeColors the color of each node in a component
     * @return an array of arrays, from which the index of the first array will represent the component ID (label) and the inner array holds the node indices of that component in ascending order.
     */
    private static int[][] generateFragmentArray(int componentCount, int[] nodeColors) {
        // Works in three passes: count atoms per color, allocate each row and reset its counter,
        // then fill the rows in index order, which keeps each row ascending. Colors 1, 1, 2 give
        // rows [0, 1] and [2].
        int[][] result = new int[componentCount][];
        int[] counter = new int[componentCount];
        for(int i = 0; i < nodeColors.length; i++) {
            counter[nodeColors[i]-1]++;
        }
        for(int i = 0; i < componentCount; i++) {
            result[i] = new int[counter[i]];
            counter[i] = 0;
        }
        for(int i = 0; i < nodeColors.length; i++) {
            result[nodeColors[i]-1][counter[nodeColors[i]-1]] = i;
            counter[nodeColors[i]-1]++;
        }
        return result;
    }

}
