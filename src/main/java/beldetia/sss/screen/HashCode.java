/*
 * Computes an integer hash of a molecule from bounded-depth walks out of each non-hydrogen atom,
 * summing weighted atomic numbers and bond types. Each getHashCode call first runs initialize,
 * which loads atom types, bond types and the bond and connection tables from the molecule's graph
 * union and applies tautomer-region adjustments. calcGraphHash then recurses over those fields,
 * sharing steps, stepCount and used as a path stack. Int arithmetic wraps silently on overflow.
 */
package beldetia.sss.screen;

import beldetia.core.util.BondTable;
import beldetia.marvin.modelling.util.MulticenterTransform;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;

import com.beldetia.common.annotations.PublicApi;

import java.util.StringTokenizer;

@PublicApi
public final class HashCode {

    public static final int DEFAULT_RECURSION_LEVEL = 4;
    private static final int prime = 7919;

    private int recursionLevel = 0;
    private int atomCount = 0;
    private int[] atomTypes = null;
    private int[] bondTypes = null;
    private BondTable btab = null;
    private int[][] ctab = null;

    public HashCode() {
    }

    public int getHashCode(Molecule mol) {
        return getHashCode(mol, 4);
    }

    /**
     * Hydrogens are neither start points nor entered, and a recursion below 1 yields 0. With
     * recursion 1, a carbon (6) singly bonded to an oxygen (8) gives 6 + 7*1 + 23*8 = 197. Times
     * depth 1 and start type 6 this is 1182, so that start atom adds 101*1182 = 119382.
     */
    public int getHashCode(Molecule mol, int recursion) {
        initialize(mol);
        int code = 0;
        if (recursion < 1) {
            return code;
        }
        code *= prime;
        recursionLevel = recursion;
        used = new boolean[atomCount];
        for (int x = 0; x < atomCount; x++) {
            steps[0] = x;
            stepCount = 1;
            if (atomTypes[x] != 1) {
                used[x] = true;
                code += 101 * calcGraphHash(x);
                used[x] = false;
            }
        }
        return code;
    }

    public int getHashCode(Molecule mol, int[] fp) {
        return getHashCode(mol, fp, 4);
    }

    /**
     * Each fingerprint word is added and then multiplied by the prime, so the order of the words
     * changes the result. An empty array returns the graph hash unchanged.
     */
    public int getHashCode(Molecule mol, int[] fp, int recursion) {
        int code = getHashCode(mol, recursion);
        for (int x = 0; x < fp.length; x++) {
            code += fp[x];
            code *= prime;
        }
        return code;
    }

    private final int[] steps = new int[100];

    private boolean[] used;

    private int stepCount = 1;

    /**
     * depth is the current path length, 1 for the start atom. Beyond recursionLevel only the
     * atom's own type is returned, so walks stop that many bonds out.
     */
    private int calcGraphHash(int atomIndex) {
        int depth = stepCount;
        int graphHash = 0;
        graphHash += atomTypes[atomIndex];
        if (depth > recursionLevel) {
            return graphHash;
        }
        int[] neighbours = ctab[atomIndex];
        int neighbourCount = neighbours.length;
        steps[stepCount++] = atomIndex;

        used[atomIndex] = true;
        for (int x = 0; x < neighbourCount; x++) {
            int neighbour = neighbours[x];
            int bond = btab.getBondIndex(atomIndex, neighbour);

            if (atomTypes[neighbour] != 1) {
                graphHash += 7 * bondTypes[bond];

                // Atoms already on the current path are skipped, which keeps ring walks from
                // looping.
                if (!contains(neighbour)) {
                    graphHash += 23 * calcGraphHash(neighbour);
                }
            }
        }
        stepCount--;
        used[atomIndex] = false;

        // Scaling by depth and by the start atom's type weights a branch by its distance and by
        // where the walk began.
        return graphHash * depth * atomTypes[steps[0]];
    }

    private boolean contains(int atomIndex) {
        return used[atomIndex];
    }

    private void initialize(Molecule mol) {
        boolean isGuiContracted = mol.hasContractedSgroup();
        // Holds the caller's reference so contraction is restored on it even after mol is replaced
        // by a clone.
        Molecule contractedMol = mol;
        if (isGuiContracted) {
            mol.setGUIContracted(false);
        }
        // The multicenter transform runs on a clone, so the caller's molecule is not changed by
        // it.
        if (MulticenterTransform.hasTransformableMulticenters(mol)) {
            mol = mol.clone();
            MulticenterTransform.transformWithoutRestore(mol);
        }
        MoleculeGraph union = mol.getGraphUnion();
        atomCount = union.getAtomCount();
        atomTypes = new int[atomCount];
        for (int x = 0; x < atomCount; x++) {
            atomTypes[x] = union.getAtom(x).getAtno();
        }

        int bondCount = union.getBondCount();
        bondTypes = new int[bondCount];
        for (int x = 0; x < bondCount; x++) {
            bondTypes[x] = union.getBond(x).getType();
        }

        btab = union.getBondTable();
        ctab = union.getCtab();

        // process tautomer regions ----------------------------------------
        processTautomerRegions(mol, union);

        if (isGuiContracted) {
            contractedMol.setGUIContracted(isGuiContracted);
        }
    }

    private void processTautomerRegions(Molecule mol, MoleculeGraph union) {
        int sgroups = mol.getSgroupCount();
        for (int x = 0; x < sgroups; x++) {
            Sgroup sg = mol.getSgroup(x);
            if (sg instanceof DataSgroup dataGroup) {
                String fieldName = dataGroup.getFieldName();
                if ("BEC".equals(fieldName)) {
                    String data = dataGroup.getData();
                    // Only the text before the first 'e' is read as an integer, so data such as
                    // "2e" adds 1493*2 = 2986 to the type of each atom in the group. A non-numeric
                    // count throws NumberFormatException.
                    StringTokenizer st = new StringTokenizer(data, "e");
                    data = st.nextToken();
                    int electrons = Integer.parseInt(data);
                    MolAtom[] atoms = dataGroup.getAtomArray();
                    for (int y = 0; y < atoms.length; y++) {
                        int index = union.indexOf(atoms[y]);
                        atomTypes[index] += 1493 * electrons;
                    }
                }
            }
        }
    }
}
