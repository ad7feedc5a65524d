package beldetia.calculations.clean;

import beldetia.core.util.GeomUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.isomorphism.VentoFoggia;
import org.openscience.cdk.layout.StructureDiagramGenerator;

import javax.vecmath.Point2d;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;

/**
 * The 2D coordinate generator behind {@link Cleaner2D}. The layout itself is made by the CDK
 * structure diagram generator: rings as regular polygons, fused rings sharing their edges, chains
 * in zig-zag, substituents spread round their atom and fragments side by side. Fixed atoms and
 * atoms matched by a template keep their coordinates; the bond length is 1.54. Tetrahedral stereo
 * is kept by setting the parities of the graph again after the layout.
 */
public class Clean2D {

    /**
     * The bond length of the result.
     */
    static final double BOND_LENGTH = 1.54;

    /**
     * The bond length of the CDK layout, which is fixed.
     */
    private static final double CDK_BOND_LENGTH = 1.5;

    private AtomChangeEventListener listener;

    private int sequenceRowLength = 20;

    /**
     * Sets the listener told about each atom moved by a partial clean.
     */
    public void setAtomChangeEventListener(AtomChangeEventListener listener) {
        this.listener = listener;
    }

    /**
     * @return the sequence row length of the options of the last clean
     */
    public int getSequenceRowLength() {
        return sequenceRowLength;
    }

    /**
     * Cleans the graph.
     *
     * @param mg   the graph
     * @param opts the options
     * @return 0 on success
     */
    public int clean(MoleculeGraph mg, String opts) {
        return clean(mg, opts, null);
    }

    /**
     * Cleans the graph keeping the given atoms where they are.
     *
     * @param mg    the graph
     * @param opts  the options
     * @param fixed indexes of the atoms to keep in place, may be null
     * @return 0 on success
     */
    public int clean(MoleculeGraph mg, String opts, int[] fixed) {
        CleanOptions options = new CleanOptions(opts);
        sequenceRowLength = AbstractCleaner.getSequenceRowLength(opts);
        boolean fixedGiven = fixed != null && fixed.length > 0;
        if (!fixedGiven && mg instanceof RxnMolecule) {
            RxnMolecule rxn = (RxnMolecule) mg;
            for (int type = 0; type < 3; type++) {
                for (int i = 0; i < rxn.getComponentCount(type); i++) {
                    layout(rxn.getComponent(type, i), options, null);
                }
            }
            GeomUtil.arrangeReaction(rxn);
            return 0;
        }
        if (!fixedGiven && mg instanceof RgMolecule) {
            RgMolecule rg = (RgMolecule) mg;
            layout(rg.getRoot(), options, null);
            for (int r = 0; r < rg.getRgroupCount(); r++) {
                for (int k = 0; k < rg.getRgroupMemberCount(r); k++) {
                    layout(rg.getRgroupMember(r, k), options, null);
                }
            }
            GeomUtil.arrangeRgoups(rg);
            return 0;
        }
        BitSet fixedAtoms = new BitSet();
        if (fixedGiven) {
            for (int f : fixed) {
                fixedAtoms.set(f);
            }
        }
        return layout(mg.getGraphUnion(), options, fixedGiven ? fixedAtoms : null);
    }

    /**
     * Cleans the graph placing the atoms matched by the template at the template's coordinates.
     *
     * @param mg       the graph
     * @param opts     the options
     * @param template the template, with 2D coordinates
     * @param map      output, may be null: for each template atom the index of the matched atom
     *                 of the graph, -1 if the template does not match
     * @return 0 on success
     */
    public int partialClean(MoleculeGraph mg, String opts, MoleculeGraph template, int[] map) {
        MoleculeGraph graph = mg.getGraphUnion();
        int[] match = match(graph, template);
        if (map != null) {
            for (int i = 0; i < map.length; i++) {
                map[i] = match != null && i < match.length ? match[i] : -1;
            }
        }
        if (match == null) {
            return clean(mg, opts);
        }
        return cleanWithTemplate(graph, opts, template, match);
    }

    /**
     * Cleans the molecule placing the atoms matched by the first matching template at that
     * template's coordinates; without a match the molecule is cleaned whole.
     *
     * @param m         the molecule
     * @param opts      the options
     * @param templates the templates, with 2D coordinates
     * @return 0 on success
     */
    public int partialClean(Molecule m, String opts, Molecule[] templates) {
        MoleculeGraph graph = m.getGraphUnion();
        if (templates != null) {
            for (Molecule template : templates) {
                int[] match = template == null ? null : match(graph, template);
                if (match != null) {
                    return cleanWithTemplate(graph, opts, template, match);
                }
            }
        }
        return clean(m, opts);
    }

    private int cleanWithTemplate(MoleculeGraph graph, String opts, MoleculeGraph template, int[] match) {
        sequenceRowLength = AbstractCleaner.getSequenceRowLength(opts);
        BitSet fixedAtoms = new BitSet();
        for (int i = 0; i < match.length; i++) {
            MolAtom a = graph.getAtom(match[i]);
            MolAtom t = template.getAtom(i);
            a.setXYZ(t.getX(), t.getY(), 0);
            fixedAtoms.set(match[i]);
            fireAtomChanged(a);
        }
        return layout(graph, new CleanOptions(opts), fixedAtoms);
    }

    /**
     * @return for each template atom the index of its match in the graph, or null if the
     * template is empty or does not match
     */
    private static int[] match(MoleculeGraph graph, MoleculeGraph template) {
        if (template.getAtomCount() == 0 || template.getAtomCount() > graph.getAtomCount()) {
            return null;
        }
        IAtomContainer query = CdkConverter.toCdk(template);
        IAtomContainer target = CdkConverter.toCdk(graph);
        int[] match = VentoFoggia.findSubstructure(query).match(target);
        return match.length == template.getAtomCount() ? match : null;
    }

    /**
     * Lays out the graph; fixed atoms keep their coordinates.
     */
    private int layout(MoleculeGraph mg, CleanOptions options, BitSet fixedAtoms) {
        int n = mg.getAtomCount();
        if (n == 0) {
            return 0;
        }
        int[] parities = null;
        if (options.isSetParities()) {
            parities = new int[n];
            boolean any = false;
            for (int i = 0; i < n; i++) {
                parities[i] = mg.getParity(i);
                any |= parities[i] != 0;
            }
            if (!any) {
                parities = null;
            }
        }
        IAtomContainer container = CdkConverter.toCdk(mg);
        double scale = CDK_BOND_LENGTH / BOND_LENGTH;
        Set<IAtom> afix = new HashSet<>();
        Set<IBond> bfix = new HashSet<>();
        if (fixedAtoms != null) {
            for (int i = fixedAtoms.nextSetBit(0); i >= 0 && i < n; i = fixedAtoms.nextSetBit(i + 1)) {
                IAtom atom = container.getAtom(i);
                atom.setPoint2d(new Point2d(mg.getAtom(i).getX() * scale, mg.getAtom(i).getY() * scale));
                afix.add(atom);
            }
            for (IBond bond : container.bonds()) {
                if (afix.contains(bond.getBegin()) && afix.contains(bond.getEnd())) {
                    bfix.add(bond);
                }
            }
        }
        boolean laidOut = false;
        if (!afix.isEmpty()) {
            // CDK moves whole fragments (fixed atoms too) and, around fixed atoms that are not
            // bonded together, leaves broken bonds or fails: each fragment is moved back onto its
            // fixed atoms, and where that does not fit the free layout is moved onto them instead
            try {
                StructureDiagramGenerator sdg = new StructureDiagramGenerator();
                sdg.setMolecule(container, false, afix, bfix);
                sdg.generateCoordinates();
                alignToFixed(container, mg, fixedAtoms, scale);
                laidOut = fitsFixed(container, mg, fixedAtoms, scale);
            } catch (CDKException | RuntimeException e) {
                laidOut = false;
            }
            if (!laidOut) {
                container = CdkConverter.toCdk(mg);
            }
        }
        if (!laidOut) {
            try {
                StructureDiagramGenerator sdg = new StructureDiagramGenerator();
                sdg.setMolecule(container, false);
                sdg.generateCoordinates();
            } catch (CDKException | RuntimeException e) {
                return 1;
            }
            if (!afix.isEmpty()) {
                alignToFixed(container, mg, fixedAtoms, scale);
            }
        }
        for (int i = 0; i < n; i++) {
            if (fixedAtoms != null && fixedAtoms.get(i)) {
                continue;
            }
            Point2d p = container.getAtom(i).getPoint2d();
            if (p == null) {
                return 1;
            }
            MolAtom a = mg.getAtom(i);
            a.setXYZ(p.x / scale, p.y / scale, 0);
            fireAtomChanged(a);
        }
        mg.setDim(2);
        if (parities != null) {
            for (int i = 0; i < mg.getBondCount(); i++) {
                MolBond b = mg.getBond(i);
                if ((b.getFlags() & MolBond.STEREO1_MASK) != MolBond.WIGGLY) {
                    b.setFlags(0, MolBond.STEREO1_MASK);
                }
            }
            mg.setParity(parities);
        }
        return 0;
    }

    /**
     * Turns and moves each fragment of the layout that holds fixed atoms so that these come as near
     * as they can to their own coordinates (least squares, no mirroring, so the stereo is kept).
     */
    private static void alignToFixed(IAtomContainer container, MoleculeGraph mg, BitSet fixedAtoms, double scale) {
        for (IAtomContainer fragment : ConnectivityChecker.partitionIntoMolecules(container).atomContainers()) {
            double px = 0, py = 0, qx = 0, qy = 0;
            int count = 0;
            for (IAtom atom : fragment.atoms()) {
                int i = container.indexOf(atom);
                if (fixedAtoms.get(i)) {
                    px += atom.getPoint2d().x;
                    py += atom.getPoint2d().y;
                    qx += mg.getAtom(i).getX() * scale;
                    qy += mg.getAtom(i).getY() * scale;
                    count++;
                }
            }
            if (count == 0) {
                continue;
            }
            px /= count;
            py /= count;
            qx /= count;
            qy /= count;
            double dot = 0, cross = 0;
            for (IAtom atom : fragment.atoms()) {
                int i = container.indexOf(atom);
                if (fixedAtoms.get(i)) {
                    double ax = atom.getPoint2d().x - px, ay = atom.getPoint2d().y - py;
                    double bx = mg.getAtom(i).getX() * scale - qx, by = mg.getAtom(i).getY() * scale - qy;
                    dot += ax * bx + ay * by;
                    cross += ax * by - ay * bx;
                }
            }
            double angle = Math.atan2(cross, dot);
            double cos = Math.cos(angle), sin = Math.sin(angle);
            for (IAtom atom : fragment.atoms()) {
                double ax = atom.getPoint2d().x - px, ay = atom.getPoint2d().y - py;
                atom.setPoint2d(new Point2d(qx + cos * ax - sin * ay, qy + sin * ax + cos * ay));
            }
        }
    }

    /**
     * @return true if the fixed atoms of the layout are at their own coordinates and the bonds of
     * the other atoms have about the bond length
     */
    private static boolean fitsFixed(IAtomContainer container, MoleculeGraph mg, BitSet fixedAtoms, double scale) {
        for (int i = 0; i < container.getAtomCount(); i++) {
            Point2d p = container.getAtom(i).getPoint2d();
            if (p == null || fixedAtoms.get(i) && p.distance(new Point2d(mg.getAtom(i).getX() * scale,
                    mg.getAtom(i).getY() * scale)) > 0.1 * CDK_BOND_LENGTH) {
                return false;
            }
        }
        for (IBond bond : container.bonds()) {
            double d = bond.getBegin().getPoint2d().distance(bond.getEnd().getPoint2d());
            boolean bothFixed = fixedAtoms.get(container.indexOf(bond.getBegin()))
                    && fixedAtoms.get(container.indexOf(bond.getEnd()));
            if (!bothFixed && (d < 0.5 * CDK_BOND_LENGTH || d > 1.5 * CDK_BOND_LENGTH)) {
                return false;
            }
        }
        return true;
    }

    private void fireAtomChanged(MolAtom atom) {
        if (listener != null) {
            listener.atomChanged(atom);
        }
    }
}
