/*
 * Tautomerizes a molecule or a reaction one fragment at a time and keeps atom maps between the
 * input and the resulting tautomer. The constructor splits the input into groups of fragments:
 * reactants, products and agents for a RxnMolecule, otherwise the fragments returned by findFrags.
 * For each fragment it records every atom's index in the input, runs TautomerUtil.Tautomerizer on
 * it, and composes the tautomerizer's backward map with those indices. The per-fragment maps are
 * concatenated in fragment order into backwardMap, which is trimmed to its filled length and then
 * inverted into forwardMap. All of this happens in the constructor, so the getters only return
 * stored results.
 */
package beldetia.sss.search.tautomer;

import beldetia.sss.search.options.TautomerTransformationMode;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import beldetia.struc.SelectionMolecule;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.OptionalInt;

public class FragmentAwareTautomerizator {

    private final int pathLength;

    /**
     * Passed unchanged to every Tautomerizer; it is empty when the four-argument constructor is
     * used.
     */
    private final OptionalInt normalCanonicalHeavyAtomCountLimit;

    private final TautomerTransformationMode tautomerizatonMethodType;

    /**
     * The outer index is the fragment group: one group for a plain molecule, three for a reaction.
     * After the constructor's loop, each group holds the tautomers of its fragments in place of
     * the input fragments.
     */
    private final MoleculeGraph[][] fragMols;

    /**
     * Working maps for the group being processed, reassigned on each loop pass; entry k maps atom
     * positions of fragment k's tautomer to atom indices in the input molecule.
     */
    private int[][] fragmentwiseBwdMap;

    /**
     * Maps a result atom index to an input atom index, in the order the fragments' atoms were
     * added to the result.
     */
    private int[] backwardMap;
    /**
     * Maps an input atom index to a result atom index, or -1 when no result atom maps back to it.
     */
    private final int[] forwardMap;

    private Molecule resultMol;

    public FragmentAwareTautomerizator(
            Molecule mol,
            int fragmentationType,
            int pathLength,
            TautomerTransformationMode tautomerizatonMethodType) {
        this(mol, fragmentationType, pathLength, tautomerizatonMethodType, OptionalInt.empty());
    }

    public FragmentAwareTautomerizator(
            Molecule mol,
            int fragmentationType,
            int pathLength,
            TautomerTransformationMode tautomerizatonMethodType,
            OptionalInt normalCanonicalHeavyAtomCountLimit) {
        this.tautomerizatonMethodType = tautomerizatonMethodType;
        this.pathLength = pathLength;
        this.normalCanonicalHeavyAtomCountLimit = normalCanonicalHeavyAtomCountLimit;
        // Both maps are sized to the input atom count before the result size is known; backwardMap
        // is trimmed once the fill length is known.
        final int atomCount = mol.atoms().size();

        backwardMap = new int[atomCount];
        forwardMap = new int[atomCount];

        //Suppose that rxn fragmentation is NORMAL, ie reactants, products and agents.
        final boolean isReaction = mol instanceof RxnMolecule;
        if (isReaction) {
            final RxnMolecule rxnm = (RxnMolecule) mol;
            this.fragMols = new MoleculeGraph[3][];
            this.fragMols[0] = rxnm.getReactants();
            this.fragMols[1] = rxnm.getProducts();
            this.fragMols[2] = rxnm.getAgents();
            // Cloning and then emptying keeps a RxnMolecule with no components, so the
            // tautomerized components can be added group by group.
            this.resultMol = rxnm.clone();
            this.resultMol.removeAll();
        } else {
            this.fragMols = new MoleculeGraph[1][];
            // The fragmentation type is passed straight to findFrags and is not interpreted here.
            this.fragMols[0] = mol.findFrags(SelectionMolecule.class, fragmentationType);
            // The fragments are copied into a fresh array, so the array stored in fragMols is
            // separate from the one findFrags returned.
            final MoleculeGraph[] fragCopy = new MoleculeGraph[fragMols[0].length];
            System.arraycopy(fragMols[0], 0, fragCopy, 0, this.fragMols[0].length);
            this.fragMols[0] = fragCopy;
        }
        int backwardMapActualLength = 0;
        for (int i = 0; i < fragMols.length; i++) {
            fragmentwiseBwdMap  = calculateInitialBwdMap(mol, fragMols[i]);
            // Replaces the group's fragments with their tautomers; fragmentwiseBwdMap is updated
            // in place to point from tautomer atoms to input atoms.
            fragMols[i] = calculateTautomersAndModifyBwdMap(fragMols[i], fragmentwiseBwdMap);
            if (isReaction) {
                // The group index doubles as the component type, so the group order in fragMols
                // (reactants, products, agents) decides which component each tautomer joins.
                final int compType = getComponentType(i);
                for (int j = 0; j < fragMols[i].length; j++) {
                    ((RxnMolecule) resultMol).addComponent(convertToMolecule(fragMols[i][j]), compType);
                }
            } else {
                // A plain molecule has only one group, so this assignment runs once.
                resultMol = getFusedParts(fragMols[i]);
            }

            // Appends this group's maps after the entries already filled, matching the order in
            // which atoms were added to the result. Example: fragments of 3 and 2 atoms fill
            // positions 0 to 2 and 3 to 4, and 5 is returned.
            backwardMapActualLength = fuseWorkingBackwardMap(backwardMap,fragmentwiseBwdMap, backwardMapActualLength);
        }

        // Example: with 10 input atoms and 8 filled entries, backwardMap is cut to length 8 so it
        // has one entry per filled position.
        if (backwardMapActualLength < backwardMap.length) {//contains unfilled fields
            final int[] backwardMapNew = new int[backwardMapActualLength];
            System.arraycopy(backwardMap, 0, backwardMapNew, 0, backwardMapNew.length);
            backwardMap = backwardMapNew;
        }

        // Runs after trimming so that only filled backward entries are inverted.
        calculateFwdMap();
    }

    private Molecule convertToMolecule(MoleculeGraph graph) {
        final Molecule m = new Molecule();
        m.fuse(graph);
        return m;
    }

    /**
     * Returns the index unchanged for 0, 1 and 2; any other index throws, since fragMols holds at
     * most three groups.
     */
    private int getComponentType(int i) {
        switch (i) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                throw new InvalidParameterException("Parameter must be between 0 and 2.");
        }
    }

    private int[][] calculateInitialBwdMap(final Molecule mol, final MoleculeGraph[] fragMols) {
        final int[][] initialBwdMap = new int[fragMols.length][];
        for (int fragIndex = 0; fragIndex < fragMols.length; fragIndex++) {
            initialBwdMap[fragIndex] = calculateFragmentBwdMap(mol, fragMols[fragIndex]);
        }
        return initialBwdMap;
    }

    /**
     * Example: if the fragment's atoms sit at input indices 4 and 2, the map is [4, 2].
     */
    private int[] calculateFragmentBwdMap(final Molecule mol, final MoleculeGraph fragment) {
        final int fragLength = fragment.getAtomCount();
        final int[] fragMap = new int[fragLength];
        for (int i = 0; i < fragLength; i++) {
            fragMap[i] = mol.indexOf(fragment.getAtom(i));
        }
        return fragMap;
    }

    private MoleculeGraph[] calculateTautomersAndModifyBwdMap(
            final MoleculeGraph[] fragMols,
            final int[][] workingBwdMap) {
        final MoleculeGraph[] tautFrags = new MoleculeGraph[fragMols.length];
        for (int fragIndex = 0; fragIndex < fragMols.length; fragIndex++) {
            final Molecule fragment;
            // The tautomerizer takes a Molecule, so a fragment of another graph type is fused into
            // a new Molecule first.
            if (fragMols[fragIndex] instanceof Molecule) {
                fragment = (Molecule) fragMols[fragIndex];
            } else {
                fragment = new Molecule();
                fragment.fuse(fragMols[fragIndex]);
            }
            final TautomerUtil.Tautomerizer tautomerizer =
                    new TautomerUtil.Tautomerizer(fragment, pathLength, tautomerizatonMethodType,normalCanonicalHeavyAtomCountLimit);
            tautFrags[fragIndex] = tautomerizer.getTautomer();
            // Composes the tautomerizer's map with the fragment map, so the stored entry maps
            // tautomer atoms directly to input atom indices.
            workingBwdMap[fragIndex] = modifyBwdMap(workingBwdMap[fragIndex],tautomerizer.getBwdMap());
        }
        return tautFrags;
    }

    /**
     * With no modifier the working map is kept. Example: workMap [5, 7, 9] and modifierMap [2, 0,
     * 1] give [9, 5, 7].
     */
    private int[] modifyBwdMap(int[] workMap, int[] modifierMap) {
        if (modifierMap == null) {
            return workMap;
        }
        int[] newMap = new int[modifierMap.length];
        for (int i = 0; i < modifierMap.length; i++) {
            newMap[i] = workMap[modifierMap[i]];
        }
        return newMap;
    }

    /**
     * Fragments are fused in array order, which is the same order fuseWorkingBackwardMap uses to
     * write their backward entries.
     */
    private Molecule getFusedParts(final MoleculeGraph[] fragMols) {
        final Molecule fusedMol = new Molecule();
        for (int i = 0; i < fragMols.length; i++) {
            final MoleculeGraph frag = fragMols[i];
            fusedMol.fuse(frag);
        }
        return fusedMol;
    }

    private int fuseWorkingBackwardMap(int[] backwardMap, int[][] workingBwdMap, int initialFilledLength) {
        int totalLength = initialFilledLength;
        for (int i = 0; i < workingBwdMap.length; i++) {
            addBwdMapPart(backwardMap, workingBwdMap[i],totalLength);
            totalLength += workingBwdMap[i].length;
        }
        return totalLength;
    }

    private void addBwdMapPart(
            final int[] backwardMap,
            final int[] workingBwdMap,
            final int totalFilledInBwdMap) {
        System.arraycopy(workingBwdMap, 0, backwardMap, totalFilledInBwdMap, workingBwdMap.length);
    }

    /**
     * Input atoms that no result atom maps back to stay -1; if two result atoms map to the same
     * input atom, the later one wins. Example: backwardMap [9, 5, 7] sets forwardMap[9]=0,
     * forwardMap[5]=1 and forwardMap[7]=2.
     */
    private void calculateFwdMap() {
        Arrays.fill(forwardMap, -1);
        for (int i = 0; i < backwardMap.length; i++) {
            forwardMap[backwardMap[i]] = i;
        }
    }

    public Molecule getTautomer() {
        return resultMol;
    }

    public int[] getFwdMap() {
        return this.forwardMap;
    }

    public int[] getBwdMap() {
        return this.backwardMap;
    }
}
