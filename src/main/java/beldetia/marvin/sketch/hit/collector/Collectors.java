package beldetia.marvin.sketch.hit.collector;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.hit.Hitable;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.target.MObjectTarget;
import beldetia.marvin.sketch.hit.target.chemical.ChemicalTargets;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The collectors a tool can hand to its detection target: each collects one kind of object of the
 * document's main molecule or of its graphical objects.
 */
public final class Collectors {

    private Collectors() {
    }

    /**
     * @return a collector of the atoms of the main molecule
     */
    public static TargetCollector atomCollector() {
        return new AtomCollector();
    }

    /**
     * @return a collector of the bonds of the main molecule
     */
    public static TargetCollector bondCollector() {
        return new BondCollector();
    }

    /**
     * @param weights the weights handed on to the pointed pairs
     * @param atoms the atoms paired with each other, in pairs (0,1), (0,2)...: the first one is
     *        the start atom of every pair
     * @return a collector of the given atom pairs
     */
    public static TargetCollector atomPairCollector(double[] weights, MolAtom[] atoms) {
        return new AtomPairCollector(weights, atoms);
    }

    /**
     * @return a collector of the graphical objects of the document, as whole objects
     */
    public static TargetCollector mObjectCollector() {
        return new MObjectCollector();
    }

    /**
     * @return a collector of the control points of the graphical objects of the document
     */
    public static TargetCollector mPointCollector() {
        return new MPointCollector();
    }

    private static MoleculeGraph mainMol(MDocument doc) {
        return doc == null ? null : doc.getMainMoleculeGraph();
    }

    private static final class AtomCollector implements TargetCollector {
        @Override
        public Collection<Hitable> collectTargets(MDocument doc, MolPainterTransformations t) {
            List<Hitable> l = new ArrayList<>();
            MoleculeGraph m = mainMol(doc);
            if (m != null) {
                for (int i = 0; i < m.getAtomCount(); i++) {
                    l.add(ChemicalTargets.atom(m.getAtom(i), t));
                }
            }
            return l;
        }
    }

    private static final class BondCollector implements TargetCollector {
        @Override
        public Collection<Hitable> collectTargets(MDocument doc, MolPainterTransformations t) {
            List<Hitable> l = new ArrayList<>();
            MoleculeGraph m = mainMol(doc);
            if (m != null) {
                for (int i = 0; i < m.getBondCount(); i++) {
                    l.add(ChemicalTargets.bond(m.getBond(i), t));
                }
            }
            return l;
        }
    }

    private static final class AtomPairCollector implements TargetCollector {
        private final double[] weights;
        private final MolAtom[] atoms;

        AtomPairCollector(double[] weights, MolAtom[] atoms) {
            this.weights = weights;
            this.atoms = atoms;
        }

        @Override
        public Collection<Hitable> collectTargets(MDocument doc, MolPainterTransformations t) {
            List<Hitable> l = new ArrayList<>();
            for (int i = 1; atoms != null && i < atoms.length; i++) {
                l.add(ChemicalTargets.atomPair(atoms[0], atoms[i], t, weights));
            }
            return l;
        }
    }

    private static final class MObjectCollector implements TargetCollector {
        @Override
        public Collection<Hitable> collectTargets(MDocument doc, MolPainterTransformations t) {
            List<Hitable> l = new ArrayList<>();
            for (int i = 0; doc != null && i < doc.getObjectCount(); i++) {
                MObject o = doc.getObject(i);
                if (!(o instanceof MPoint)) {
                    l.add(new MObjectTarget(o, -1, t));
                }
            }
            return l;
        }
    }

    private static final class MPointCollector implements TargetCollector {
        @Override
        public Collection<Hitable> collectTargets(MDocument doc, MolPainterTransformations t) {
            List<Hitable> l = new ArrayList<>();
            for (int i = 0; doc != null && i < doc.getObjectCount(); i++) {
                MObject o = doc.getObject(i);
                for (int j = 0; j < o.getPointCount(); j++) {
                    l.add(new MObjectTarget(o, j, t));
                }
            }
            return l;
        }
    }
}
