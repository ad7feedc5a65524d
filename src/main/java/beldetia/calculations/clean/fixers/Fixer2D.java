/*
 * Repairs the 2D layout of a molecule with targeted fixes rather than a full clean where it can.
 * Ring geometry is fixed first, then bond lengths and angles, then the result is checked for
 * overlapping atoms and bonds. It falls back to Cleaner.clean when the rings cannot be fixed or
 * overlaps remain. Afterwards the whole structure is moved back toward its original coordinates,
 * using the fragments that needed no fixing as reference. R-group and reaction molecules are split
 * into parts that each go through the same static entry point and are rearranged afterwards.
 */
package beldetia.calculations.clean.fixers;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.clean.fixers.angle.AngleChecker;
import beldetia.calculations.clean.fixers.angle.AngleFixer;
import beldetia.calculations.clean.fixers.collision.AtomCollisionChecker;
import beldetia.calculations.clean.fixers.collision.BondCollisionChecker;
import beldetia.calculations.clean.fixers.length.BondLengthChecker;
import beldetia.calculations.clean.fixers.length.BondLengthFixer;
import beldetia.calculations.clean.fixers.ring.RingChecker;
import beldetia.calculations.clean.fixers.ring.RingFixer;
import beldetia.calculations.clean.fixers.transformer.Fragment;
import beldetia.calculations.clean.fixers.transformer.Fragmenter;
import beldetia.calculations.clean.fixers.transformer.WholeMoleculeTransformer;
import beldetia.calculations.clean.fixers.util.FixerUtil;
import beldetia.core.util.GeomUtil;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.MoleculeUtil;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.sgroup.SgroupAtom;

import java.awt.geom.Point2D;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;

public class Fixer2D {

    private final MoleculeGraph moleculeGraph;

    /**
     * Shared view over the graph union that every checker and fixer in this class reads from.
     */
    private final MoleculeAdapter structure;

    private static final System.Logger logger = System.getLogger(Fixer2D.class.getName());

    /**
     * Fixes a single 2D Molecule or RgMolecule or RxnMolecule. To do so, it checks the
     * broken angles,  bond lengths and ring subsystem. A significant transformation can
     * be applied on the whole molecule to shift back it to its origin's avg location. If
     * the ring fixing isn't possible, cleans again entire structure.
     * <p>
     * In general a REACTANT component of a RXNMolecule constitutes one connected
     * MoleculesGraph but PRODUCTS may consist of 1 or more MoleculeGraph, even if it does
     * not make much sense from a chem. view.
     * <p>
     * MoleculeGraph is also used to make this class compatible with RxnMolecule even
     * though structure prepartions are MoleculeGraph lvl operations.
     *
     * @param moleculeGraph a Molecule or RgMolecule or RxnMolecule
     */
    public static void fixStructure(MoleculeGraph moleculeGraph, String cleanOpts) {
        // Structures the fixer cannot handle get a full 2D clean with the given options instead.
        if (!FixerUtil.isFixableMolecule(moleculeGraph)) {
            Cleaner.clean(moleculeGraph, 2, cleanOpts);
        } else if (moleculeGraph instanceof RgMolecule) {
            fixRgMolecule((RgMolecule)moleculeGraph, cleanOpts);
        } else if (moleculeGraph instanceof RxnMolecule) {
            fixRxnMolecule((RxnMolecule)moleculeGraph, cleanOpts);
        } else {
            new Fixer2D(moleculeGraph).fixStructure(cleanOpts);
        }
    }

    public static void fixStructure(MoleculeGraph moleculeGraph) {
        fixStructure(moleculeGraph, null);
    }

    /**
     * In RxnMolecule all components needs to be fixed apart, then evaluating the components
     * location to avoid overlapping
     */
    private static void fixRxnMolecule(RxnMolecule rxnMolecule, String cleanOpts) {
        // Each component group is fixed separately; only then are overlaps between components
        // checked, because fixing can move atoms into one another.
        fixComponents(rxnMolecule, 0, cleanOpts);
        fixComponents(rxnMolecule, 2, cleanOpts);
        fixComponents(rxnMolecule, 1, cleanOpts); // reagents
        arrangeComponentsIfOverlapping(rxnMolecule);
    }

    /**
     * Checks collisions after fixing RXN structure and arranges the structures if at least
     * one collision found
     */
    private static void arrangeComponentsIfOverlapping(Molecule molecule) {
        final MoleculeAdapter structure = new MoleculeAdapter(molecule);
        // A checker returns true when it finds no collision, so the components are rearranged if
        // either atoms or bonds collide.
        if (!new AtomCollisionChecker<MoleculeAdapter>().check(structure) ||
                !new BondCollisionChecker<MoleculeAdapter>().check(structure)) {
            CleanUtil.arrangeComponents(molecule);
        }
    }

    private static void fixComponents(RxnMolecule rxnMolecule, int componentType, String cleanOpts) {
        for (int i = 0; i < rxnMolecule.getComponentCount(componentType); i++) {
            final MoleculeGraph moleculeGraph = rxnMolecule.getComponent(componentType, i);
            fixStructure(moleculeGraph, cleanOpts);
        }
    }

    /**
     * To fix RgMolecule, all components needs to be fixed individually.
     */
    private static void fixRgMolecule(RgMolecule rgMolecule, String cleanOpts) {
        // The root and every member of every R-group definition are fixed one by one; the parts
        // are rearranged only when at least one definition exists.
        fixStructure(rgMolecule.getRoot(), cleanOpts);
        for (int rgDefinitionIndex = 0; rgDefinitionIndex < rgMolecule.getRgroupCount(); rgDefinitionIndex++) {
            for (int rgMemberIndex = 0; rgMemberIndex < rgMolecule.getRgroupMemberCount(rgDefinitionIndex); rgMemberIndex++) {
                fixStructure(rgMolecule.getRgroupMember(rgDefinitionIndex, rgMemberIndex), cleanOpts);
            }
        }
        if (rgMolecule.getRgroupCount() > 0) {
            CleanUtil.arrangeComponents(rgMolecule);
        }
    }

    private Fixer2D(MoleculeGraph moleculeGraph) {
        this.moleculeGraph = moleculeGraph;
        this.structure = new MoleculeAdapter(moleculeGraph);
    }

    /**
     * The fixer works only if the structure has valid ring system, or can be cleaned by
     * ring system force field. Otherwise, clean the structure entirely.
     */
    private void fixStructure(String cleanOpts) {
        // Expanded S-groups are contracted so the fixers see the contracted structure; the finally
        // block re-expands them even on the early return below.
        final boolean expandedSgroups = areSgroupsExpanded();
        if (expandedSgroups) {
            ((Molecule)moleculeGraph).setGUIContracted(true);
        }
        try {
            final RingChecker.Result<MoleculeAdapter> ringResult = RingChecker.collectWrongRings(structure, 1.54);
            final Collection<Integer> wrongBonds = ringResult.getInvalidBonds();
            // When the ring system cannot be repaired, a full clean replaces all further steps.
            final boolean fixIsPossible = RingFixer.isFixPossible(ringResult);
            if (!fixIsPossible) {
                Cleaner.clean(moleculeGraph, 2, cleanOpts);
                return;
            }
            // Parities and coordinates are captured before any atom moves, so stereo can be
            // restored and the final transform can refer to the starting layout.
            int[] parities = FixerUtil.getParitiesOfAllAtoms(moleculeGraph);
            final Point2D[] originalCoords = collectCoordinates(moleculeGraph);
            if (!ringResult.getInvalidBonds().isEmpty()) {
                final Point2D[] coordinates = RingFixer.calculateCorrectCoordinates(ringResult);
                setNewCoordinates(moleculeGraph, coordinates);
            }
            final ChainChecker chainCheckerResults = new ChainChecker(structure);
            // Chain problems are merged into the ring's invalid bonds, so the fragments below
            // exclude both kinds of broken bond.
            wrongBonds.addAll(chainCheckerResults.getWrongBonds());
            // Fragments are computed before chain fixing moves atoms, and serve as the stable
            // reference for the final transform.
            final Collection<Fragment> niceParts = Fragmenter.calculateConnectedFragments(structure, wrongBonds);
            // Chain fixes run only when length and angle checks both allow it; if the angle check
            // threw, its result is null and must not be used.
            if (chainCheckerResults.isFixPossible()) {
                fixChains(chainCheckerResults);
            }
            boolean structureIsClean = new AtomCollisionChecker<MoleculeAdapter>().check(structure) &&
                    new BondCollisionChecker<MoleculeAdapter>().check(structure);

            // Restore parities that may have been modified while fragments to fix were moved apart
            moleculeGraph.setParity(parities);
            // A full clean still happens after parities are restored if any overlap remains, and
            // the whole-molecule transform below runs in either case.
            if (!structureIsClean) {
                Cleaner.clean(moleculeGraph, 2, cleanOpts);
            }
            transformTheWholeMolecule(originalCoords, niceParts);
            
            // Brackets are placed last, after all coordinates are final.
            GeomUtil.arrangeSgBrackets(moleculeGraph);
        } finally {
            if (expandedSgroups) {
                ((Molecule)moleculeGraph).setGUIContracted(false);
            }
        }
    }

    /**
     * True only for a Molecule that has S-groups and none of them contracted.
     */
    private boolean areSgroupsExpanded() {
        if (moleculeGraph instanceof Molecule) {
            final Molecule molecule = (Molecule)moleculeGraph;
            return molecule.getSgroupCount() != 0 && !molecule.hasContractedSgroup();
        }
        return false;
    }

    /**
     * The length fix runs first and the angle fix then works from those corrected positions; each
     * step is skipped when its checker found no invalid bonds.
     */
    private void fixChains(ChainChecker checkerResults) {
        final BondLengthChecker.Result<MoleculeAdapter> wrongLengthBonds = checkerResults.getWrongLengthBonds();
        if (!wrongLengthBonds.getInvalidBonds().isEmpty()) {
            final Point2D[] coordinates = BondLengthFixer.calculateCorrectCoordinates(wrongLengthBonds);
            setNewCoordinates(moleculeGraph, coordinates);
        }
        final AngleChecker.Result<MoleculeAdapter> wrongAngleBonds = checkerResults.getWrongAngleBonds();
        if (!wrongAngleBonds.getInvalidBonds().isEmpty()) {
            final Point2D[] coordinates = AngleFixer.calculateCorrectCoordinates(wrongAngleBonds,true);
            setNewCoordinates(moleculeGraph, coordinates);
        }
    }

    /**
     * Coordinates are copied into new points in graph-union order, matching the indexes the
     * adapter uses.
     */
    private static Point2D[] collectCoordinates(MoleculeGraph moleculeGraph) {
        final MoleculeGraph graphUnion = moleculeGraph.getGraphUnion();
        final Point2D[] originalCoords = new Point2D[graphUnion.getAtomCount()];
        for (int i = 0; i < originalCoords.length; i++) {
            originalCoords[i] = new Point2D.Double(graphUnion.getAtom(i).getX(),
                    graphUnion.getAtom(i).getY());
        }
        return originalCoords;
    }

    private void transformTheWholeMolecule(Point2D[] originalCoords, Collection<Fragment> niceParts) {
        try {
            // The structure is shifted back toward its original position, using the fragments that
            // needed no fixing as the reference.
            WholeMoleculeTransformer.TransformationResult transformationResult = WholeMoleculeTransformer.transformToFitOriginalPosition(structure, originalCoords, niceParts);
            final Point2D[] coordinates = transformationResult.getTransformedAtomLocations();
            setNewCoordinates(moleculeGraph, coordinates);
            // A mirrored result needs its wedges flipped to keep the same stereo meaning.
            if (transformationResult.isFlipped()) {
                MoleculeUtil.flipWedges(moleculeGraph);
            }
        } catch (UnsupportedOperationException e) {
            logger.log(System.Logger.Level.DEBUG, e.getMessage());
        }
    }

    /**
     * Coordinates are written back by position, so element i of the array must correspond to atom
     * i of the graph.
     */
    private static void setNewCoordinates(MoleculeGraph moleculeGraph, Point2D[] coordinates) {
        for (int i = 0; i < coordinates.length; i++) {
            moleculeGraph.getAtom(i).setXY(coordinates[i].getX(), coordinates[i].getY());
        }
    }

    /**
     * Checks the non-ring parts for wrong bond lengths and angles, collecting every offending bond
     * and whether both problems can be fixed.
     */
    private class ChainChecker {

        private boolean fixIsPossible = true;

        private final Collection<Integer> wrongBonds;

        private final BondLengthChecker.Result<MoleculeAdapter> wrongLengthBonds;

        private AngleChecker.Result<MoleculeAdapter> wrongAngleBonds;

        ChainChecker(MoleculeAdapter structure) {
            wrongBonds = new HashSet<>();
            wrongLengthBonds = BondLengthChecker.collectWrongConnectionLengths(structure, 1.54);
            // Starts true and can only be cleared: first by the length check, then by an angle
            // check that throws.
            fixIsPossible &= BondLengthFixer.isFixPossible(wrongLengthBonds);
            wrongBonds.addAll(wrongLengthBonds.getInvalidBonds());
            final BitSet superAtomIndexes = collectSgroupAtoms();
            wrongAngleBonds = null;
            try {
                // Two-bond S-group atoms are passed separately to the angle check. If it throws
                // UnsupportedOperationException, wrongAngleBonds stays null and fixing is marked
                // impossible.
                wrongAngleBonds = AngleChecker.collectWrongConnectionAngles(structure, superAtomIndexes);
                wrongBonds.addAll(wrongAngleBonds.getInvalidBonds());
            } catch (UnsupportedOperationException e) {
                fixIsPossible = false;
            }
        }

        /**
         * Marks, by graph-union index, the S-group atoms that have exactly two bonds.
         */
        private BitSet collectSgroupAtoms() {
            BitSet result = new BitSet();
            final MolAtom[] atoms = moleculeGraph.getGraphUnion().getAtomArray();
            for (int i = 0; i < atoms.length; i++) {
                if (atoms[i] instanceof SgroupAtom && atoms[i].getBondCount() == 2) {
                    result.set(i);
                }
            }
            return result;
        }

        public Collection<Integer> getWrongBonds() {
            return wrongBonds;
        }

        public BondLengthChecker.Result<MoleculeAdapter> getWrongLengthBonds() {
            return wrongLengthBonds;
        }

        public AngleChecker.Result<MoleculeAdapter> getWrongAngleBonds() {
            return wrongAngleBonds;
        }

        public boolean isFixPossible() {
            return fixIsPossible;
        }
    }
}
