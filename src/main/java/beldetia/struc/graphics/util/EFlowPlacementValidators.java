package beldetia.struc.graphics.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules for placing electron flow arrows.
 * <p>
 * The electrons of a flow come from an atom with non-bonding electrons (a lone pair, a radical
 * electron or a negative charge), from a bond, or from a bonded atom pair (the same as its bond).
 * From an atom they can go to another atom, to a bond of the source atom (raising its order) or
 * to an incipient bond between the source and an atom not bonded to it. From a bond they can go
 * to any atom, to a bond sharing an atom with it, or to an incipient bond between one of its ends
 * and an atom not bonded to that end.
 */
@PublicApi
public final class EFlowPlacementValidators {

    private EFlowPlacementValidators() {
    }

    private static MoleculeGraph graph(Molecule m) {
        return m.getGraphUnion();
    }

    private static boolean hasFreeElectrons(MolAtom a, MoleculeGraph g) {
        int i = g.indexOf(a);
        return a.getCharge() < 0 || a.getRadicalValue().getIntValue() != 0
                || (i >= 0 && g.getLonePairCount(i) > 0);
    }

    // ---------------------------------------------------------------- sources

    public static boolean isValidSource(MolAtom a, Molecule m) {
        MoleculeGraph g = graph(m);
        return g.indexOf(a) >= 0 && hasFreeElectrons(a, g);
    }

    public static boolean isValidSource(MolBond b, Molecule m) {
        return graph(m).indexOf(b) >= 0;
    }

    public static boolean isValidSource(MolAtom[] pair, Molecule m) {
        if (pair == null || pair.length != 2) {
            return false;
        }
        MolBond b = pair[0].getBondTo(pair[1]);
        return b != null && isValidSource(b, m);
    }

    public static MolAtom[] getValidSourceAtoms(Molecule m) {
        MoleculeGraph g = graph(m);
        List<MolAtom> l = new ArrayList<>();
        for (int i = 0; i < g.getAtomCount(); i++) {
            if (hasFreeElectrons(g.getAtom(i), g)) {
                l.add(g.getAtom(i));
            }
        }
        return l.toArray(new MolAtom[0]);
    }

    public static MolBond[] getValidSourceBonds(Molecule m) {
        return graph(m).getBondArray();
    }

    public static MolAtom[][] getValidSourceAtomPairs(Molecule m) {
        MolBond[] bonds = graph(m).getBondArray();
        MolAtom[][] r = new MolAtom[bonds.length][];
        for (int i = 0; i < bonds.length; i++) {
            r[i] = new MolAtom[] {bonds[i].getAtom1(), bonds[i].getAtom2()};
        }
        return r;
    }

    // ---------------------------------------------------------------- sinks of an atom source

    public static MolAtom[] getValidSinkAtoms(Molecule m, MolAtom source) {
        MoleculeGraph g = graph(m);
        List<MolAtom> l = new ArrayList<>();
        for (int i = 0; i < g.getAtomCount(); i++) {
            if (g.getAtom(i) != source) {
                l.add(g.getAtom(i));
            }
        }
        return l.toArray(new MolAtom[0]);
    }

    public static MolBond[] getValidSinkBonds(Molecule m, MolAtom source) {
        MoleculeGraph g = graph(m);
        List<MolBond> l = new ArrayList<>();
        for (int i = 0; i < g.getBondCount(); i++) {
            MolBond b = g.getBond(i);
            if (b.getAtom1() == source || b.getAtom2() == source) {
                l.add(b);
            }
        }
        return l.toArray(new MolBond[0]);
    }

    public static MolAtom[][] getValidSinkAtomPairs(Molecule m, MolAtom source) {
        MoleculeGraph g = graph(m);
        List<MolAtom[]> l = new ArrayList<>();
        for (int i = 0; i < g.getAtomCount(); i++) {
            MolAtom a = g.getAtom(i);
            if (a != source && source.getBondTo(a) == null) {
                l.add(new MolAtom[] {source, a});
            }
        }
        return l.toArray(new MolAtom[0][]);
    }

    // ---------------------------------------------------------------- sinks of a bond source

    public static MolAtom[] getValidSinkAtoms(Molecule m, MolBond source) {
        return graph(m).getAtomArray();
    }

    public static MolBond[] getValidSinkBonds(Molecule m, MolBond source) {
        MoleculeGraph g = graph(m);
        List<MolBond> l = new ArrayList<>();
        MolAtom a1 = source.getAtom1();
        MolAtom a2 = source.getAtom2();
        for (int i = 0; i < g.getBondCount(); i++) {
            MolBond b = g.getBond(i);
            if (b != source && (b.getAtom1() == a1 || b.getAtom1() == a2 || b.getAtom2() == a1
                    || b.getAtom2() == a2)) {
                l.add(b);
            }
        }
        return l.toArray(new MolBond[0]);
    }

    public static MolAtom[][] getValidSinkAtomPairs(Molecule m, MolBond source) {
        MoleculeGraph g = graph(m);
        List<MolAtom[]> l = new ArrayList<>();
        for (MolAtom end : new MolAtom[] {source.getAtom1(), source.getAtom2()}) {
            for (int i = 0; i < g.getAtomCount(); i++) {
                MolAtom a = g.getAtom(i);
                if (a != source.getAtom1() && a != source.getAtom2() && end.getBondTo(a) == null) {
                    l.add(new MolAtom[] {end, a});
                }
            }
        }
        return l.toArray(new MolAtom[0][]);
    }

    // ---------------------------------------------------------------- flows

    private static boolean containsPair(MolAtom[][] pairs, MolAtom[] p) {
        if (p == null || p.length != 2) {
            return false;
        }
        for (MolAtom[] q : pairs) {
            if ((q[0] == p[0] && q[1] == p[1]) || (q[0] == p[1] && q[1] == p[0])) {
                return true;
            }
        }
        return false;
    }

    private static <T> boolean contains(T[] arr, T o) {
        for (T t : arr) {
            if (t == o) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidFlow(MolAtom source, MolAtom sink, Molecule m) {
        return isValidSource(source, m) && contains(getValidSinkAtoms(m, source), sink);
    }

    public static boolean isValidFlow(MolAtom source, MolBond sink, Molecule m) {
        return isValidSource(source, m) && contains(getValidSinkBonds(m, source), sink);
    }

    public static boolean isValidFlow(MolAtom source, MolAtom[] sink, Molecule m) {
        return isValidSource(source, m) && containsPair(getValidSinkAtomPairs(m, source), sink);
    }

    public static boolean isValidFlow(MolBond source, MolAtom sink, Molecule m) {
        return isValidSource(source, m) && contains(getValidSinkAtoms(m, source), sink);
    }

    public static boolean isValidFlow(MolBond source, MolBond sink, Molecule m) {
        return isValidSource(source, m) && contains(getValidSinkBonds(m, source), sink);
    }

    public static boolean isValidFlow(MolBond source, MolAtom[] sink, Molecule m) {
        return isValidSource(source, m) && containsPair(getValidSinkAtomPairs(m, source), sink);
    }

    public static boolean isValidFlow(MolAtom[] source, MolAtom sink, Molecule m) {
        return isValidSource(source, m) && isValidFlow(source[0].getBondTo(source[1]), sink, m);
    }

    public static boolean isValidFlow(MolAtom[] source, MolBond sink, Molecule m) {
        return isValidSource(source, m) && isValidFlow(source[0].getBondTo(source[1]), sink, m);
    }

    public static boolean isValidFlow(MolAtom[] source, MolAtom[] sink, Molecule m) {
        return isValidSource(source, m) && isValidFlow(source[0].getBondTo(source[1]), sink, m);
    }
}
