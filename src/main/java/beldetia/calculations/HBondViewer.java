package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the intramolecular hydrogen bonds of a molecule from its 3D coordinates. A hydrogen bond
 * joins a hydrogen on a nitrogen, oxygen or fluorine donor to a nitrogen, oxygen or fluorine
 * acceptor at most 2.5 angstroms away, with a donor-hydrogen-acceptor angle of at least 120
 * degrees, the acceptor being at least three bonds from the donor. The results are given per
 * conformer; only conformers holding a hydrogen bond are counted, so a molecule without hydrogen
 * bonds has none.
 */
public class HBondViewer {

    private static final double MAX_DISTANCE = 2.5;
    private static final double MIN_ANGLE = Math.toRadians(120);

    private Molecule mol;
    private boolean takeConformers = false;
    private final List<List<int[]>> couples = new ArrayList<>();

    /**
     * @param take false to examine the molecule's own coordinates only; no conformers are
     *        generated here, so the molecule's own coordinates are examined either way
     */
    public void setTakeConformers(boolean take) {
        takeConformers = take;
    }

    public void setMolecule(Molecule mol) {
        this.mol = mol;
        couples.clear();
    }

    /**
     * Finds the hydrogen bonds.
     */
    public void calcDACouples() {
        couples.clear();
        List<int[]> found = findCouples(mol);
        if (!found.isEmpty()) {
            couples.add(found);
        }
    }

    private static boolean isPolar(MolAtom a) {
        return a.getAtno() == 7 || a.getAtno() == 8 || a.getAtno() == 9;
    }

    private static List<int[]> findCouples(Molecule m) {
        List<int[]> list = new ArrayList<>();
        for (int h = 0; h < m.getAtomCount(); h++) {
            MolAtom hydrogen = m.getAtom(h);
            if (hydrogen.getAtno() != 1 || hydrogen.getBondCount() != 1) {
                continue;
            }
            MolAtom donor = hydrogen.getLigand(0);
            if (!isPolar(donor)) {
                continue;
            }
            int d = m.indexOf(donor);
            int[] dist = bondDistances(m, d);
            for (int a = 0; a < m.getAtomCount(); a++) {
                MolAtom acceptor = m.getAtom(a);
                if (a == d || !isPolar(acceptor) || dist[a] >= 0 && dist[a] < 3) {
                    continue;
                }
                if (distance(hydrogen, acceptor) <= MAX_DISTANCE
                        && angle(donor, hydrogen, acceptor) >= MIN_ANGLE) {
                    list.add(new int[] {a, h});
                }
            }
        }
        return list;
    }

    /**
     * @return the number of bonds between the atom and each atom, -1 if not connected
     */
    private static int[] bondDistances(Molecule m, int from) {
        int[] dist = new int[m.getAtomCount()];
        java.util.Arrays.fill(dist, -1);
        java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<>();
        dist[from] = 0;
        queue.add(from);
        while (!queue.isEmpty()) {
            int i = queue.poll();
            MolAtom a = m.getAtom(i);
            for (int k = 0; k < a.getBondCount(); k++) {
                int j = m.indexOf(a.getLigand(k));
                if (dist[j] < 0) {
                    dist[j] = dist[i] + 1;
                    queue.add(j);
                }
            }
        }
        return dist;
    }

    private static double distance(MolAtom a, MolAtom b) {
        double dx = a.getX() - b.getX();
        double dy = a.getY() - b.getY();
        double dz = a.getZ() - b.getZ();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * @return the angle at the middle atom, in radians
     */
    private static double angle(MolAtom a, MolAtom mid, MolAtom b) {
        double[] u = {a.getX() - mid.getX(), a.getY() - mid.getY(), a.getZ() - mid.getZ()};
        double[] v = {b.getX() - mid.getX(), b.getY() - mid.getY(), b.getZ() - mid.getZ()};
        double dot = u[0] * v[0] + u[1] * v[1] + u[2] * v[2];
        double lu = Math.sqrt(u[0] * u[0] + u[1] * u[1] + u[2] * u[2]);
        double lv = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        return Math.acos(Math.max(-1, Math.min(1, dot / (lu * lv))));
    }

    /**
     * @return the number of conformers holding a hydrogen bond
     */
    public int getConformerCount() {
        return couples.size();
    }

    /**
     * @param conformer the index among the conformers holding a hydrogen bond
     */
    public int getHBondCountOfConformer(int conformer) {
        return couples.get(conformer).size();
    }

    /**
     * @param conformer the index among the conformers holding a hydrogen bond
     * @param bond the index of the hydrogen bond
     * @return the indexes of the acceptor and of the hydrogen
     */
    public int[] getADCoupleOfConformer(int conformer, int bond) {
        return couples.get(conformer).get(bond).clone();
    }
}
