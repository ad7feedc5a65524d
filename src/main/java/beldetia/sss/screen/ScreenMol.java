package beldetia.sss.screen;

import beldetia.core.util.BondTable;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

/**
 * Screening data of molecules: the hashed path fingerprint.
 */
public final class ScreenMol {

    private ScreenMol() {
    }

    /**
     * Makes the chemical fingerprint of a molecule: every linear path of at most
     * {@code bondCount} bonds (single atoms included) is described by its atomic numbers and bond
     * types, read in the direction that gives the smaller code, and that code switches on
     * {@code bitCount} bits of the fingerprint. The same path in two molecules sets the same bits.
     *
     * @param mol the molecule
     * @param length the fingerprint length in bytes
     * @param bondCount the longest path, in bonds
     * @param bitCount the bits set for each path
     * @param ignoreHydrogens true to leave explicit hydrogen atoms out of the paths
     * @return the fingerprint, {@code length} bytes
     */
    public static byte[] fingerprint(Molecule mol, int length, int bondCount, int bitCount, boolean ignoreHydrogens) {
        byte[] fp = new byte[length];
        MoleculeGraph graph = mol.getGraphUnion();
        int n = graph.getAtomCount();
        int[] atno = new int[n];
        for (int i = 0; i < n; i++) {
            atno[i] = graph.getAtom(i).getAtno();
        }
        int[][] ctab = graph.getCtab();
        BondTable btab = graph.getBondTable();
        int[] path = new int[bondCount + 1];
        boolean[] onPath = new boolean[n];
        for (int start = 0; start < n; start++) {
            if (!(ignoreHydrogens && atno[start] == 1)) {
                path[0] = start;
                onPath[start] = true;
                walk(graph, atno, ctab, btab, path, 1, onPath, ignoreHydrogens, fp, bitCount);
                onPath[start] = false;
            }
        }
        return fp;
    }

    private static void walk(MoleculeGraph graph, int[] atno, int[][] ctab, BondTable btab, int[] path, int size,
            boolean[] onPath, boolean ignoreHydrogens, byte[] fp, int bitCount) {
        setBits(fp, pathCode(graph, atno, btab, path, size), bitCount);
        if (size == path.length) {
            return;
        }
        for (int next : ctab[path[size - 1]]) {
            if (!onPath[next] && !(ignoreHydrogens && atno[next] == 1)) {
                path[size] = next;
                onPath[next] = true;
                walk(graph, atno, ctab, btab, path, size + 1, onPath, ignoreHydrogens, fp, bitCount);
                onPath[next] = false;
            }
        }
    }

    private static long pathCode(MoleculeGraph graph, int[] atno, BondTable btab, int[] path, int size) {
        long forward = 17;
        long backward = 17;
        for (int i = 0; i < size; i++) {
            int f = path[i];
            int b = path[size - 1 - i];
            forward = forward * 131 + atno[f];
            backward = backward * 131 + atno[b];
            if (i < size - 1) {
                forward = forward * 131 + 200 + graph.getBond(btab.getBondIndex(f, path[i + 1])).getType();
                backward = backward * 131 + 200 + graph.getBond(btab.getBondIndex(b, path[size - 2 - i])).getType();
            }
        }
        return Math.min(forward, backward);
    }

    private static void setBits(byte[] fp, long code, int bitCount) {
        int bits = fp.length * 8;
        long x = code;
        for (int k = 0; k < bitCount; k++) {
            // a 64-bit mix step, so each bit of the code affects every chosen bit position
            x += 0x9E3779B97F4A7C15L;
            long z = x;
            z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            z ^= z >>> 31;
            int bit = (int) Math.floorMod(z, (long) bits);
            fp[bit >> 3] |= (byte) (1 << (bit & 7));
        }
    }
}
