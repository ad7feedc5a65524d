/*
 * Implements a sketch tool that draws a new bond from the pointer, or edits the bond under the
 * pointer when a press lands on one. A press on empty space or on an atom starts drawing:
 * beginBondDrawing puts a two-atom fragment into the editor's current fragment and a cloned
 * "flying" copy beside it, and doBondDrawing moves them with the pointer, fixing the flying copy's
 * length and snapping its angle. endBondOrChainDrawing joins the fragment into the molecule
 * through MolJoin, sets atomic numbers and valences, historizes and clears the drawing state; a
 * release after a long drag or the next press triggers it. Feedback for the pointed atom is cached
 * per atom and modifier set, and an inner rotor cycles single, double and triple on repeated
 * clicks of one bond.
 */
package beldetia.marvin.sketch.tool;

import beldetia.core.calculations.Parity;
import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.bond.BondType;
import beldetia.marvin.paint.internal.graphicselement.bond.calculation.DoubleBondAlignment;
import beldetia.marvin.paint.internal.properties.NonVisiblePropertyKey;
import beldetia.marvin.paint.internal.util.sgroup.SgroupBondUtil;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.BondPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.collector.Collectors;
import beldetia.marvin.sketch.modules.AminoAcidUtil;
import beldetia.marvin.sketch.modules.BondFeedback;
import beldetia.marvin.sketch.modules.RxnActions;
import beldetia.marvin.sketch.modules.SgroupUtilShadow;
import beldetia.marvin.sketch.util.tool.MoleculeRelatedUtilities;
import beldetia.marvin.sketch.util.validation.BondDrawing;
import beldetia.marvin.util.CleanUtil;
import beldetia.marvin.util.ValenceUtil;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.QueryBond;
import beldetia.struc.RxnMolecule;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.struc.sgroup.SuperatomSgroupUtil;
import beldetia.struc.util.moleculeutil.BondCrossingUtil;

import com.beldetia.marvin.editor.molecule.fusion.MolJoin;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bond drawing tool.
 *
 */
public class BondSM extends SketchMode implements BondFeedbackSupport {

    private static final Logger LOG = LoggerFactory.getLogger(BondSM.class);

    /**
     * Template bond given at construction: its type, flags and query string decide the shape of
     * new bonds and how a clicked bond is changed, and containedObjectEquals compares it.
     */
    private final MolBond bond;
    /**
     * Held for the tool's lifetime so repeated clicks on the same bond continue the cycle instead
     * of restarting it.
     */
    private final BondTypeRotor bondTypeRotor = new BondTypeRotor();

    /**
     * Position getMol moves the template molecule to; moveTo stores a clone, so later changes to
     * the caller's point do not move it.
     */
    protected DPoint3 origin;
    /**
     * Fixed length of the flying bond, set in beginBondDrawing from the start atom's element, the
     * second atom's element (carbon when 0), the piece bond type and the molecule dimension.
     */
    double thisBondlen;
    /**
     * lastPointedAtom and lastModifiers record the inputs that produced bondFeedback, so
     * updateBondFeedback rebuilds it only when one of them changes.
     */
    private MolAtom lastPointedAtom = null;
    private MolBond bondFeedback = null;

    private int lastModifiers = 0;

    /**
     * The origin starts at the coordinate origin until moveTo is called.
     */
    public BondSM(MolEditor e, ToolOwner owner, MolBond b) {
        super(e, owner);
        origin = new DPoint3(0, 0, 0);
        bond = b;
    }

    /**
     * Hit testing for this tool collects only atoms and bonds.
     */
    @Override
    protected TargetCollector[] getHitTargetCollectors() {
        return new TargetCollector[]{
            Collectors.atomCollector(),
            Collectors.bondCollector()
        };
    }

    /**
     * Type of the template bond; updateBondFeedback and branch use it as the type of the bond to
     * add.
     */
    public int getType() {
        return bond.getType();
    }

    /**
     * Equal only for the same class, template bonds equal by equals, and equal flags, which are
     * compared in addition to equals.
     */
    @Override
    public boolean containedObjectEquals(EditorTool o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!bond.equals(((BondSM) o).bond)) {
            return false;
        }
        return bond.getFlags() == ((BondSM) o).bond.getFlags();
    }

    /**
     * Builds a new two-atom molecule on every call, a query bond when the template is a QueryBond
     * and a plain bond with the template's flags otherwise, then moves it to origin.
     */
    @Override
    public Molecule getMol() {
        Molecule m = null;
        if (bond instanceof QueryBond) {
            m = createQueryBondMol(bond.getQuerystr());
        } else {
            m = createBondMol(bond.getFlags());
        }
        m.moveTo(origin);
        return m;
    }

    @Override
    public void moveTo(DPoint3 o) {
        LOG.debug("{}", bond);
        origin = o.clone();
    }

    /**
     * Same query-or-plain choice as getMol, but on the supplied atoms, which become members of the
     * returned molecule.
     */
    static Molecule createMolFromBond(MolBond pb, MolAtom a1, MolAtom a2) {
        Molecule bondMol = null;
        if (pb instanceof QueryBond) {
            bondMol = createQueryBondMol(pb.getQuerystr(), a1, a2);
        } else {
            bondMol = createBondMol(pb.getFlags(), a1, a2);
        }
        return bondMol;
    }

    /**
     * Creates a query bond molecule.
     *
     * @param qs the query string of the bond
     * @return the molecule containing the query bond
     */
    public static Molecule createQueryBondMol(String qs) {
        // Atoms start with atomic number 0 at x = -0.77 and x = 0.77, so the bond is 1.54 long and
        // centred on the origin.
        MolAtom a1 = new MolAtom(0, -0.77, 0, 0);
        MolAtom a2 = new MolAtom(0, 0.77, 0, 0);
        return createQueryBondMol(qs, a1, a2);
    }

    public static Molecule createQueryBondMol(String qs, MolAtom a1, MolAtom a2) {
        Molecule m = new Molecule(null, 2, 1);
        // Both atoms are added before the bond that connects them.
        m.add(a1);
        m.add(a2);
        m.add(new QueryBond(a1, a2, qs));
        return m;
    }

    public static Molecule createBondMol(int f) {
        // Same placement as the query variant: 1.54 long along x, centred on the origin.
        MolAtom a1 = new MolAtom(0, -0.77, 0, 0);
        MolAtom a2 = new MolAtom(0, 0.77, 0, 0);
        return createBondMol(f, a1, a2);
    }

    public static Molecule createBondMol(int f, MolAtom a1, MolAtom a2) {
        Molecule m = new Molecule(null, 2, 1);
        m.add(a1);
        m.add(a2);
        m.add(new MolBond(a1, a2, f));
        return m;
    }

    // returns the single bond of the molecule built by createBondMol(int)
    public static MolBond createBond(int flags) {
        return createBondMol(flags).getBond(0);
    }

    @Override
    public boolean canPointToAtom() {
        return true;
    }

    @Override
    public boolean canPointToBond() {
        return true;
    }

    @Override
    public boolean canPointToSgroup() {
        return true;
    }

    /**
     * The floating template is painted only when the superclass allows it and the editor drags the
     * bond along with the pointer.
     */
    @Override
    public boolean isFloatingObjectPainted() {
        return super.isFloatingObjectPainted() && editor.isBondDraggedAlong();
    }

    /**
     * Starts drawing a new bond, or changes the type or stereo of the pointed bond.
     */
    @Override
    public int buttonDown(boolean dblClick, int modifiers, MouseEvent ev) {
        // In persistent move mode the press is ignored and nothing changes.
        if (editor.isMoveModePersistent()) {
            return 0;
        }

        Molecule mol = editor.getMol();
        PointedObject po = editor.getPointedObject();
        // A press on an sgroup atom that still has free attachment points turns on amino-acid mode
        // in the painter; buttonUp turns it off again.
        if (po != null && po instanceof AtomPO
                && ((AtomPO) po).getAtom() instanceof SgroupAtom
                && ((SgroupAtom) ((AtomPO) po).getAtom()).getSgroup().getFreeAttachmentPointCount() > 0) {
            editor.getPainter().getCommon().setAminoAcidMode(true);
        }
        // A double click that opens an sgroup URL consumes the press.
        if (tryOpenSgroupURL(dblClick, modifiers, po)) {
            return 0;
        }
        // ret becomes 2 when the molecule was changed; changed, bondTypeChanged and bondSwapped
        // decide the notification and the history step at the end.
        int ret = 0;
        boolean changed = false;
        boolean bondTypeChanged = false;
        boolean bondSwapped = false;
        editor.setMoveMode(0, false);
        // An empty current fragment means no drawing is in progress, so the press either edits a
        // pointed bond or starts a new bond; otherwise the press finishes the drawing.
        if (editor.getCurfrag().isEmpty()) {
            //draw new bond
            synchronized (mol.getLock()) {
                editor.getContext().unselect();
                MolBond pointedBond = getPointedBond(); //do not recompute!!!
                if (pointedBond != null) { //Change type or stereo center
                    // Alignment cycling applies only when neither the template nor the pointed
                    // bond is query-like.
                    boolean noChangeToQuery = !isQueryLikeBond(bond) && !isQueryLikeBond(pointedBond);
                    // Clicking a double bond with a double-bond template cycles its drawn
                    // alignment instead of changing its type.
                    if (bond.getType() == MolBond.DOUBLE && pointedBond.getType() == MolBond.DOUBLE && noChangeToQuery) {
                        setManualDoubleBondAlignment(pointedBond);
                        ret = 2;
                        changed = true;
                    } else if (editor.canArrangeCrossingBond(pointedBond, 0)) {
                        BondCrossingUtil.arrangeCrossingBonds(pointedBond, mol, true);
                        ret = 2;
                        changed = true;
                    } else {
                        //if the new bond is a query bond while the old one is not the object must change
                        if (bond instanceof QueryBond) {
                            MoleculeGraph parent = pointedBond.getParent();
                            if (parent != null) {
                                parent.removeBond(pointedBond);
                                parent.add(new QueryBond(pointedBond.getAtom1(), pointedBond.getAtom2(), bond.getQuerystr()));
                            }
                        }
                        // Template and pointed flags are split with the same masks, so each part
                        // can be compared below to decide on ungrouping and on reporting a change.
                        int flags = bond.getFlags();
                        int type = flags & MolBond.TYPE_MASK;
                        int stereo = flags & 0x3f0;
                        int topo = flags & MolBond.TOPOLOGY_MASK;
                        int stereoCare = flags & MolBond.STEREO_CARE;
                        int flagsOfPointed = pointedBond.getFlags();
                        int typeOfPointed = flagsOfPointed & MolBond.TYPE_MASK;
                        int stereoOfPointed = flagsOfPointed & 0x3f0;
                        int stereo1OfPointed = flagsOfPointed & 0x3f0;
                        int topologyOfPointed = flagsOfPointed & MolBond.TOPOLOGY_MASK;
                        int stereoCareOfPointed = flagsOfPointed & MolBond.STEREO_CARE;

                        // With a stereo template and no stereo-care bit, clicking a bond of the
                        // same type and stereo swaps its direction, so repeated clicks flip it;
                        // otherwise the template's flags are applied.
                        if (stereo != 0) {
                            if (stereoCare == 0) {
                                if (bond.getType() == pointedBond.getType()
                                        && stereoOfPointed == stereo && stereo1OfPointed != 0) {
                                    pointedBond.swap();
                                    bondSwapped = true;
                                } else {
                                    MoleculeGraph parent = pointedBond.getParent();
                                    MolAtom a1 = pointedBond.getAtom1();
                                    MolAtom a2 = pointedBond.getAtom2();
                                    // chiralAtoms returns one flag per atom of the parent, indexed
                                    // by the parent's atom index.
                                    boolean[] chir = Parity.chiralAtoms(parent);
                                    boolean chir1 = chir[parent.indexOf(a1)];
                                    boolean chir2 = chir[parent.indexOf(a2)];
                                    // Swapping when only the second atom is chiral makes the
                                    // chiral atom the bond's first atom before the stereo flags
                                    // are set.
                                    if (chir2 && !chir1) {
                                        pointedBond.swap();
                                        bondSwapped = true;
                                    }
                                    //Sgroup bonds have no stereo
                                    if (!SgroupBondUtil.isBondRegisteredAsSgroupBond(pointedBond)) {
                                        pointedBond.setType(type);
                                        pointedBond.setFlags(flags, -1073741328);
                                        bondTypeChanged = true;
                                    }
                                }
                            } else {
                                // A template carrying the stereo-care bit toggles that bit on the
                                // pointed bond; a non-single template also replaces the type.
                                // Example: pointed bond with the bit set → bit cleared.
                                if (type != MolBond.SINGLE) {
                                    flagsOfPointed = (flagsOfPointed & ~MolBond.TYPE_MASK) | type;
                                }
                                pointedBond.setFlags((stereoCareOfPointed != 0)
                                        ? (flagsOfPointed & ~stereoCare) : (flagsOfPointed | stereoCare));
                            }
                        } else if (topo != 0) {
                            // Clicking with the topology the bond already has clears it; any other
                            // value sets the template's topology.
                            pointedBond.setFlags((topologyOfPointed == topo) ? 0 : topo, MolBond.TOPOLOGY_MASK);
                            if (type != MolBond.SINGLE) {
                                pointedBond.setType(type);
                                bondTypeChanged = true;
                            }
                        } else if (bond.isBold() || bond.isHashed()) {
                            // The template's bits inside the mask replace the pointed bond's; the
                            // bits outside the mask are kept from the pointed bond.
                            int mask = -1073741313;
                            flags = bond.getFlags() & mask;
                            flagsOfPointed = pointedBond.getFlags() & ~mask;
                            pointedBond.setFlags(flagsOfPointed | flags);
                            pointedBond.setType(type);
                            bondTypeChanged = true;
                        } else { //rotate bond type
                            // Only a plain pointed bond (no stereo, bold or hashed) that is not an
                            // sgroup bond is rotated, and only with a non-coordination template.
                            if (stereoOfPointed == 0
                                    && !pointedBond.isBold() && !pointedBond.isHashed()
                                    && type != MolBond.COORDINATION
                                    && !SgroupBondUtil.isBondRegisteredAsSgroupBond(pointedBond)) {
                                //pointed bond has no stereo flags, its type is rotated
                                pointedBond.setFlags(0, 1008);
                                // When the rotor reports no change (template not single, or
                                // pointed type not single, double or triple) the template's type
                                // is applied instead. Example: single template on a double bond →
                                // triple.
                                changed = bondTypeRotor.rotate(pointedBond);
                                if (!SgroupBondUtil.isBondRegisteredAsSgroupBond(pointedBond)) {
                                    if (changed) {
                                        pointedBond.setType(bondTypeRotor.getCurrentTypeValue());
                                    } else {
                                        pointedBond.setType(type);
                                    }
                                    bondTypeChanged = true;
                                }
                            } else {
                                // Single and single-or-aromatic templates drop the pointed bond's
                                // stereo-care value before it is written back below.
                                if (type == MolBond.SINGLE || type == MolBond.SINGLE_OR_AROMATIC) {
                                    stereoCareOfPointed = 0;
                                }
                                if (pointedBond.isBold() || pointedBond.isHashed()) {
                                    final int mask = -1073741313;
                                    flags = bond.getFlags() & mask;
                                    flagsOfPointed = pointedBond.getFlags() & ~mask;
                                    pointedBond.setFlags(flagsOfPointed | flags);
                                } else {
                                    // Differing flags overwrite the masked bits of the pointed
                                    // bond with stereoCareOfPointed; with equal flags a
                                    // coordination template swaps the bond's direction.
                                    if (flags != flagsOfPointed
                                            && !SgroupBondUtil.isBondRegisteredAsSgroupBond(pointedBond)) {
                                        pointedBond.setFlags(stereoCareOfPointed, 1008);
                                    } else if (type == MolBond.COORDINATION) {
                                        pointedBond.swap();
                                        bondSwapped = true;
                                    }
                                }
                                if (!SgroupBondUtil.isBondRegisteredAsSgroupBond(pointedBond)) {
                                    pointedBond.setType(type);
                                    bondTypeChanged = true;
                                }
                            }
                        }
                        // Any differing part of the flags, or a swap, ungroups the sgroup that
                        // holds the pointed bond.
                        if ((type != typeOfPointed)
                                || (stereo != stereoOfPointed)
                                || (topo != topologyOfPointed)
                                || (stereoCare != stereoCareOfPointed)
                                || bondSwapped) {
                            SgroupUtilShadow.ungroupSgroupOf(pointedBond, editor.getContext());
                        }
                        // A change is reported only for bonds that are not registered as sgroup
                        // bonds.
                        if (!SgroupBondUtil.isBondRegisteredAsSgroupBond(pointedBond)) {
                            if ((flags != flagsOfPointed)
                                    || (type != typeOfPointed)
                                    || bondSwapped) {
                                changed = true;
                                ret = 2;
                            }
                        }
                    }
                } else { //otherwise, create new!
                    // Both new atoms start at the pointer; beginBondDrawing moves the first onto
                    // the pointed atom when there is one.
                    DPoint3 p = editor.getPointerPos();
                    MolAtom a1 = new MolAtom(0, p.x, p.y, p.z);
                    MolAtom a2 = new MolAtom(0, p.x, p.y, p.z);

                    MolAtom pointedAtom = getPointedAtom();
                    if (pointedAtom != null && pointedAtom instanceof SgroupAtom) {
                        // The sgroup atom's atomic number travels with the first atom as the
                        // temporary object "atomicNumberFlag"; flagAtomForDrawingBond does the
                        // same for the second atom while dragging.
                        a1.storeTemporaryObject("atomicNumberFlag", pointedAtom.getAtno());
                    }
                    // Drawing starts from empty space, or from an atom that BondDrawing allows
                    // bonds from.
                    if (pointedAtom == null || BondDrawing.isAllowedFrom(pointedAtom)) {
                        beginBondDrawing(a1, a2);
                    }
                }
            }

        } else if (endBondOrChainDrawing(ev.getComponent())) {
            ret = 2;
        }
        // Listeners are told only about type changes and swaps, while any change, including
        // alignment and crossing arrangement, is historized.
        if (bondTypeChanged || bondSwapped) {
            fireBondChanged();
        }
        if (changed || bondTypeChanged || bondSwapped) {
            editor.historize(changed);
        }
        return ret;
    }

    /**
     * An absent alignment property becomes centred; otherwise the next value in declaration order
     * is stored, wrapping from the last value back to the first.
     */
    private void setManualDoubleBondAlignment(MolBond pointedBond) {
        Object alignment = pointedBond.getProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_BOND_ALIGNMENT.toString());
        if (alignment == null) {
            pointedBond.putProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_BOND_ALIGNMENT.toString(), DoubleBondAlignment.Value.ALIGN_CENTER.toString());
        } else {
            DoubleBondAlignment.Value[] alignments = DoubleBondAlignment.Value.values();
            // values() is sorted by ordinal, which is the enum's natural order, so binarySearch
            // yields the stored value's ordinal.
            int index = Arrays.binarySearch(alignments, DoubleBondAlignment.Value.valueOf((String) alignment));
            pointedBond.putProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_BOND_ALIGNMENT.toString(), alignments[(index + 1) % alignments.length].toString());
        }
    }

    private boolean isQueryLikeBond(MolBond bond) {
        return BondType.isQueryLike(bond);
    }

    @Override
    public int buttonUp(int modifiers, boolean doHist, MouseEvent ev) {
        MDocument cf = editor.getCurfrag();
        // Ends the amino-acid mode turned on in buttonDown.
        editor.getPainter().getCommon().setAminoAcidMode(false);
        if (!cf.isEmpty()) {
            //second click on existing atom, end bond operation
            double dx, dy;
            // dx and dy are the pointer's offset from the fragment's first atom, measured in view
            // coordinates.
            synchronized (editor.getMol().getLock()) {
                MoleculeGraph mcf = cf.getMainMoleculeGraph();
                MolBond b = mcf.getBond(0);
                MolAtom a1 = b.getAtom1();
                DPoint3 pa1 = a1.getLocation();
                editor.getPainter().getTransformations().getViewTransform().transform(pa1);
                DPoint3 p = editor.getPointerPos();
                dx = p.x - pa1.x;
                dy = p.y - pa1.y;
            }
            double sr = editor.getStickdst();
            //Cursor was dragged
            if ((editor.getPointedObject() == null
                    || editor.isDragged()
                    && (dx * dx + dy * dy) > sr * sr)
                    && endBondOrChainDrawing(ev.getComponent())) {
                editor.setDragged(false);
                updateBondFeedback(ev.getModifiers());
                return 2;
            }
            //cursor was not dragged
            PointedObject po = editor.getPointedObject();
            // A release on an atom without a drag either replaces a hydrogen (3D, explicit H only)
            // or adds a branch bond to that atom.
            if (po != null && po instanceof AtomPO && !editor.isDragged()) {
                //cursor on existing atom
                MolAtom a = ((AtomPO) po).getAtom();

                if (editor.getMolDim() == 3 && a.getExplicitHcount() != 0 && a.getImplicitHcount() == 0) {
                    replaceOutermostH(a);

                } else {
                    // branch's result is returned to the caller as this release's result.
                    int branch = branch(a, ev.getComponent(), getType(), ev.getModifiers());
                    updateBondFeedback(ev.getModifiers());
                    return branch;
                }

            }
        }
        // Any other release only resets the drag flag and reports no change.
        editor.setDragged(false);
        return 0;
    }

    //find the outermost H atom and put a carbon atom at its position
    private void replaceOutermostH(MolAtom a0) {
        // Distances are measured against the union of all graphs in the document, not just the
        // main one.
        MoleculeGraph mol = editor.getDocument().getMainMoleculeGraph();
        mol = mol.getGraphUnion();
        MolAtom best_H = getBestHPosition(a0, mol);

        Molecule m = MoleculeDrawingUtil.createMolFromAtom(new MolAtom(6));
        // The branch piece is set before moveTo, which acts on getAtomBranchPiece, and is cleared
        // before putPiece places the carbon.
        editor.setAtomBranchPiece(m);
        editor.getAtomBranchPiece().moveTo(best_H.getLocation());
        editor.setPiece0(m, m);
        editor.setAtomBranchPiece(null);
        editor.putPiece();
        // The tool is set again afterwards so bond drawing continues.
        getOwner().setTool(this, false, false);
    }

    /**
     * Picks the hydrogen neighbour with the largest CleanUtil.sumDistanceSquare value; starting at
     * -1 takes the first hydrogen for any non-negative value, and the result is null when there is
     * no hydrogen neighbour.
     */
    private MolAtom getBestHPosition(MolAtom a0, MoleculeGraph mol) {
        MolAtom best_H = null;
        double best_d = -1;
        for (int i = 0; i < a0.getBondCount(); i++) {
            MolAtom a = a0.getLigand(i);
            if (a.getAtno() == 1) {
                double d = CleanUtil.sumDistanceSquare(mol, a.getLocation());
                if (d > best_d) {
                    best_H = a;
                    best_d = d;
                }
            }
        }
        return best_H;
    }

    /**
     * Updates the drawn bond and the bond feedback when the pointer moves.
     *
     * @param modifiers the modifier keys
     * @param ev the mouse event
     * @return always true
     */
    @Override
    public boolean pointerMove(int modifiers, MouseEvent ev) {
        // The drawn bond follows the pointer first, then the feedback is updated for the new
        // pointed atom.
        setPointer(modifiers);
        updateBondFeedback(modifiers);
        return true;
    }

    /**
     * Place the pointer somewhere
     * 
     * @param modifiers the modifier keys used while drawing the bond
     */
    protected void setPointer(int modifiers) {
        MDocument cf = editor.getCurfrag();
        editor.pntAB(false);

        MoleculeGraph mcf = cf.getMainMoleculeGraph();
        // Only a current fragment that is a single bond is moved.
        if (MoleculeDrawingUtil.isBond(mcf)) {
            doBondDrawing(modifiers);
        }
    }

    private void updateBondFeedback(int modifiers) {
        MolAtom pointedAtom = getPointedAtom();
        // Rebuilt only when the pointed atom or the modifiers change; no pointed atom means no
        // feedback.
        if (pointedAtom != lastPointedAtom || modifiers != lastModifiers) {
            lastPointedAtom = pointedAtom;
            lastModifiers = modifiers;
            if (pointedAtom == null) {
                bondFeedback = null;
            } else {
                BondFeedback bf = new BondFeedback(editor, getType(), lastPointedAtom, modifiers);
                bondFeedback = bf.getBondFeedback();
            }
        }
    }

    /**
     * lastModifiers is kept, but clearing lastPointedAtom forces a rebuild at the next pointed
     * atom.
     */
    private void clearBondFeedback() {
        bondFeedback = null;
        lastPointedAtom = null;
    }

    @Override
    public void checkPointedObject(PointedObject pointedObject) {
        // When the pointer leaves every object, the feedback and its cached atom are dropped.
        if (pointedObject == null) {
            editor.pntAB(false);
            lastPointedAtom = null;
            bondFeedback = null;
        }
    }

    @Override
    public boolean pointerDrag(int modifiers, MouseEvent ev) {
        MDocument cf = editor.getCurfrag();
        // Feedback is hidden while a bond is being dragged.
        clearBondFeedback();

        editor.pntAB(false);

        MoleculeGraph mcf = cf.getMainMoleculeGraph();
        MolAtom pointedAtom = getPointedAtom();
        flagAtomForDrawingBond(mcf, pointedAtom);
        // Only a two-atom, one-bond fragment follows the drag; longer fragments return false.
        if (mcf.getAtomCount() == 2 && mcf.getBondCount() == 1) {
            return doBondDrawing(modifiers);
        }
        return false;
    }

    private void flagAtomForDrawingBond(MoleculeGraph mcf, MolAtom pointedAtom) {
        // The pointed atom's atomic number is stored on the fragment's second atom under
        // "atomicNumberFlag"; nothing is stored without a pointed atom or with fewer than two
        // atoms.
        if (pointedAtom != null && mcf != null
                && mcf.getAtomCount() > 1) {
            mcf.getAtom(1).storeTemporaryObject("atomicNumberFlag", pointedAtom.getAtno());
        }
    }

    /**
     * Modifier key state change-triggered method.
     *
     * <p>Updates the bond feedback and rotates the currently drawn molecule
     * when the modifier keys change accordingly.
     *
     * @return 1 if repaint is required, 0 otherwise
     */
    @Override
    public int modkeyChange(int mod) {
        int result = 0; //no repaint required
        // Feedback is refreshed only while an atom is pointed.
        if (lastPointedAtom != null) {
            updateBondFeedback(mod);
            result = 1; //method returns "repaint required"
        }
        int oldmod = editor.getModifiers();
        // Rotates when bit 1 is set in the editor's previous modifiers but clear in mod while bit
        // 0x10 is set in mod.
        if ((mod & 1) == 0 && (oldmod & 1) != 0
                && (mod & 0x10) != 0) {
            editor.rotateCurrentMoleculeTo3DegreesLine();
            result = 1;
        }
        return result;
    }

    private MolAtom getPointedAtom() {
        if (editor.getPointedObject() instanceof AtomPO) {
            return ((AtomPO) editor.getPointedObject()).getAtom();
        }
        return null;
    }

    private MolBond getPointedBond() {
        if (editor.getPointedObject() instanceof BondPO) {
            return ((BondPO) editor.getPointedObject()).getBond();
        }
        return null;
    }

    /**
     * get atoms to connect if the given MDocument is a 2 atom 1 bond connected
     * fragment, and drawn near for atoms in the current molecule(editor.getMol)
     *
     * @param fragment a fragment belongs to the fragment of MolJoin
     * @return the List of atoms to connect, returns null if the criterion not
     * fulfilled
     */
    public List<MolAtom> getAtomsToConnect(MDocument fragment) {
        // Only a two-atom fragment whose bond flags equal MolBond.SINGLE exactly qualifies, so any
        // extra flag bit gives null.
        MoleculeGraph drawnMol = fragment.getMainMoleculeGraph();
        if ((drawnMol.getAtomCount() == 2) && (drawnMol.getBondCount() == 1)) {
            MolBond drawnBond = drawnMol.getBond(0);
            if (drawnBond.getFlags() != MolBond.SINGLE) {
                return null;
            }
            ArrayList<MolAtom> atomList = new ArrayList<>();
            // Collects every molecule atom within the stick distance (in 2D) of either end, so the
            // list can hold more or fewer than two atoms.
            for (MolAtom a : editor.getMol().getAtomArray()) {
                if ((a.getLocation().distance2D(drawnBond.getAtom1().getLocation()) < editor.getStickdst())
                        || (a.getLocation().distance2D(drawnBond.getAtom2().getLocation()) < editor.getStickdst())) {
                    atomList.add(a);
                }
            }
            if (!atomList.isEmpty()) {
                return atomList;
            }
        }
        return null;
    }

    /**
     * checks whether a bond placed between two SgroupAtom-s or not
     *
     * @param atomList a List of atoms returned by the getAtomsToConnect method
     * @return true if the given atomList has two atoms and both are SgroupAtom
     */
    public boolean isAminoAcidBondNeeded(List<MolAtom> atomList) {
        // Returns false for null lists and lists of any size other than two.
        if ((atomList != null) && (atomList.size() == 2)) {
            return atomList.stream().allMatch(atom -> (atom instanceof SgroupAtom));
        }
        return false;
    }

    /**
     * add an sgroup bond between the two SgroupAtom, calls the SgroupUtilShadow.
     * getSelectedAttachOrder method to retrieve the attachment point orders;
     * does nothing if no valid order is selected
     *
     * @param a1 first SgroupAtom
     * @param a2 second SgroupAtom
     * @param dialogParent parent component of the possibly open attachment point 
     *                     selector dialog
     */
    public void addAminoAcidBond(SgroupAtom a1, SgroupAtom a2, final Component dialogParent) {
        SuperatomSgroup sgroup1 = a1.getSgroup();
        SuperatomSgroup sgroup2 = a2.getSgroup();
        // The second attachment point is requested only after the first is positive, and the bond
        // is added only when both orders are positive.
        int order1 = SgroupUtilShadow.getSelectedAttachOrder(a1, "From", dialogParent);
        AminoAcidUtil.clearOHOn3rdAttPointInAspOrGlu(sgroup1, Integer.valueOf(order1));
        if (order1 > 0) {
            int order2 = SgroupUtilShadow.getSelectedAttachOrder(a2, "To", dialogParent);
            AminoAcidUtil.clearOHOn3rdAttPointInAspOrGlu(sgroup2, Integer.valueOf(order2));
            if (order2 > 0) {
                MolAtom atom1 = sgroup1.getAttachmentPoint(order1).getAtom();
                MolAtom atom2 = sgroup2.getAttachmentPoint(order2).getAtom();
                // The bond is added between the atoms at the chosen attachment points of the two
                // superatom sgroups.
                SuperatomSgroupUtil.addBondToSgroupAtoms((Molecule) (a1.getParent()), a1, a2, atom1, atom2);
            }
        }
    }

    /**
     * joins the drawn fragment (editor.getCurfrag) to the editor.getMol molecule
     *
     * @param joinForFragment : the MolJoin of the Fragment(editor.getCurfrag)
     * @param atomsToConnect : nearest atoms of the Fragment(editor.getCurfrag)
     */
    private void addBondToMolecule(MolJoin joinForFragment, List<MolAtom> atomsToConnect) {
        AminoAcidUtil.clearOHOn3rdAttPointInAspOrGlu(atomsToConnect);
        // The joined document replaces the current fragment only when the join returns one.
        MDocument scf = editor.join(joinForFragment, editor.getCurfrag(), 0);
        if (scf != null) {
            editor.setCurfrag(scf);
        }
    }

    void beginBondDrawing(MolAtom a1, MolAtom a2) {
        beginBondDrawing(a1, a2, null);
    }

    void beginBondDrawing(MoleculeGraph bondMol) {
        beginBondDrawing(bondMol.getAtom(0), bondMol.getAtom(1), bondMol);
    }

    private void beginBondDrawing(MolAtom a1, MolAtom a2, MoleculeGraph bondMolecule) {
        MoleculeGraph bondMol = bondMolecule;
        // Nothing starts when the editor's piece has no bond.
        if (editor.getPiece().getBondCount() < 1) {
            return;
        }
        Molecule mol = getMol();
        MolBond pieceBond = editor.getPiece().getBond(0);
        int atno2 = a2.getAtno();
        // Atomic number 0 on the second atom counts as carbon for the length.
        if (atno2 == 0) {
            atno2 = 6;
        }
        PointedObject po = editor.getPointedObject();
        if (po != null && po instanceof AtomPO) {
            MolAtom a = ((AtomPO) po).getAtom();
            a1.setLocation(a.getLocation());
            // When an atom is pointed the first atom moves onto it and the length uses its
            // element; otherwise carbon is assumed for the start.
            thisBondlen = MolBond.desiredLength(a.getAtno(), atno2,
                    pieceBond.getType(), mol.getDim());
        } else {
            thisBondlen = MolBond.desiredLength(6, atno2, pieceBond.getType(), mol.getDim());
        }
        if (bondMol == null) {
            // With no prepared molecule one is built from the piece bond on a1 and a2.
            bondMol = createMolFromBond(pieceBond, a1, a2);
        }
        // The current fragment follows the pointer exactly, while the flying clone is regularized
        // to a fixed length and snapped angle; endBondOrChainDrawing chooses between them.
        editor.setCurfrag(new MDocument(bondMol));
        editor.setFlyingBondMol(bondMol.clone());
        editor.bondDrawMode = true;
        // Modifiers 0 places the first drawn position with angle snapping on.
        doBondDrawing(0);
    }

    boolean doBondDrawing(int mod) {
        // Fragments with fewer than two atoms are not moved.
        if (editor.getCurfrag().getMainMoleculeGraph().getAtomCount() < 2) {
            return false;
        }
        MolAtom secondAtom = editor.getCurfrag().getMainMoleculeGraph().getAtom(1);
        secondAtom.setLocation(editor.getPointerPos());

        MolAtom firstAtom = editor.getFlyingBondMol().getAtom(0);
        DPoint3 secondAtomLocation = secondAtom.getLocation();
        DPoint3 firstAtomLocation = firstAtom.getLocation();

        if (firstAtom.isPseudo()) {
            //automatic intelligent setting for variable atoms
            secondAtom.setAliasstr(firstAtom.getAliasstr());
        }

        MolPainterTransformations transformations = editor.getPainter().getTransformations();
        CTransform3D trot = transformations.getViewTransform();
        trot.transform(secondAtomLocation);
        trot.transform(firstAtomLocation);

        // The direction is measured in view coordinates; coincident points give a direction of 0.
        double bondVectorX = secondAtomLocation.x - firstAtomLocation.x;
        double bondVectorY = secondAtomLocation.y - firstAtomLocation.y;
        double bondVectorDirection = (bondVectorX == 0 && bondVectorY == 0) ? 0
                : Math.atan2(bondVectorY, bondVectorX);

        double l = thisBondlen;
        // With bit 1 set the flying bond takes the exact pointer direction; otherwise the angle is
        // rounded to 7.5° steps. Example: 20° → 20/7.5 = 2.67 → 3 → 22.5°.
        if ((mod & 1) != 0) {
            //this method updates the currently dragged bond's location
            MoleculeRelatedUtilities.regularize(firstAtom,
                    editor.getFlyingBondMol().getAtom(1), l, bondVectorDirection, transformations);
        } else {
            // snap the direction to multiples of 7.5 degrees
            final double step = Math.PI / 24;
            final double relAngle = Math.round(bondVectorDirection / step) * step;
            MoleculeRelatedUtilities.regularize(firstAtom,
                    editor.getFlyingBondMol().getAtom(1), l, relAngle, transformations);
        }

        // Returns whether the input state records pointer movement.
        return editor.getInputState().isPointerMoved();
    }

    /**
     * Finishes chain/bond drawing and joins the drawn fragment to the molecule.
     *
     * @param dialogParent parent component of possibly opening message dialogs
     * (from getAtomsToConnect - isAminoAcidBondNeeded - addAminoAcidBond)
     *
     * @return true if the molecule was changed
     */
    public boolean endBondOrChainDrawing(Component dialogParent) {
        boolean changed = false;
        double stickRange = editor.getStickdst();
        double mergeRange = editor.getMergedst();
        Molecule mol = editor.getMol();
        synchronized (mol.getLock()) {
            MoleculeGraph fragmentGraph = editor.getCurfrag().getMainMoleculeGraph();
            CTransform3D trot = editor.getPainter().getTransformations().getViewTransform();
            // For a chain fragment of more than two atoms, overlapping atoms are merged in both
            // copies before joining.
            if (this instanceof ChainSM && fragmentGraph.getAtomCount() > 2) {
                removeDuplicatedAtomsAndBondsInMol(fragmentGraph, mergeRange);
                removeDuplicatedAtomsAndBondsInMol(editor.getFlyingBondMol(), mergeRange);
            }
            // Both joins use the same host, distances, rotation centre and view transform, so
            // either copy can be joined with identical rules.
            MolJoin joinForFragment = MolJoin.builder()
                    .setHostMolecule(mol)
                    .setGuestMolecule(fragmentGraph)
                    .setStickDistance(stickRange)
                    .setMergeDistance(mergeRange)
                    .setRotationCenter(editor.getJointAtom())
                    .setViewTranformation(trot)
                    .setOptions(0)
                    .createMolJoin();
            MolJoin joinForFlyingBondMol = MolJoin.builder()
                    .setHostMolecule(mol)
                    .setGuestMolecule(editor.getFlyingBondMol())
                    .setStickDistance(stickRange)
                    .setMergeDistance(mergeRange)
                    .setRotationCenter(editor.getJointAtom())
                    .setViewTranformation(trot)
                    .setOptions(0)
                    .createMolJoin();
            // The join points are read in pairs: connections is half the list size, and elements 1
            // and 3 are compared with fragment atoms below.
            List<MolAtom> primaryOfFragment = joinForFragment.getPrimaryJoinPoints();
            List<MolAtom> primaryOfFlyingBondMol = joinForFlyingBondMol.getPrimaryJoinPoints();
            MolAtom[] atoms = fragmentGraph.getAtomArray();
            MolAtom a1 = atoms[0];
            // if the second click happens exactly over to the first, 
            //probably it was on a "free" (not bond connected) atom
            if (primaryOfFragment == null
                    || (primaryOfFragment.size() == 2 && primaryOfFragment.get(1) == a1)) {
                // Falls back to the snapped flying copy and its join when the exact fragment gives
                // no join points or when its first pair's element 1 is the first atom.
                editor.setCurfrag(new MDocument(editor.getFlyingBondMol()));
                fragmentGraph = editor.getFlyingBondMol();
                joinForFragment = joinForFlyingBondMol;
                primaryOfFragment = primaryOfFlyingBondMol;
            }
            atoms = fragmentGraph.getAtomArray();

            checkRgroupAttachmentpoints(mol);
            // Stops when the third join point is an atom BondDrawing does not allow bonds from.
            if (primaryOfFragment != null && primaryOfFragment.size() > 2
                    && !BondDrawing.isAllowedFrom(primaryOfFragment.get(2))) {
                return false;
            }
            if (fragmentGraph.getBondCount() < 1) {
                return false;
            }
            MolBond b = fragmentGraph.getBond(0);
            a1 = b.getAtom1(); //this is also updated by regularize method
            MolAtom a2 = b.getAtom2();
            DPoint3 pa1 = a1.getLocation();
            DPoint3 pa2 = a2.getLocation();
            trot.transform(pa1);
            trot.transform(pa2);
            // lscr is the bond's on-screen length.
            double lscr = pa1.distance(pa2);
            // squared distance of first atom from pointer:
            // FIXME here I want the same distance in 3D also:
            double drsq1 = Math.pow(pa1.distance2D(editor.getInputState().getPointerLocation()), 2);
            // a2isjoin is true when a2 is element 1 of the first pair or element 3 of the second
            // pair.
            int connections = primaryOfFragment != null ? primaryOfFragment.size() / 2 : 0;
            boolean a2isjoin = connections != 0 && primaryOfFragment != null
                    && (primaryOfFragment.get(1) == a2
                    || connections == 2 && primaryOfFragment.get(3) == a2);
            if (connections == 0) {
                // nothing is connected (single atom drawn)
                if (a1.getAtno() == 0) {
                    a1.setAtno(6);
                }
                if (a2.getAtno() == 0) {
                    a2.setAtno(6);
                    PointedObject po = editor.getPointedObject();
                    // Releasing near the start with no atom pointed, and not for a multi-atom
                    // chain, turns the second atom to 30°. Example: offset (20, 0), lscr 20 →
                    // (17.32, 10), length kept 20.
                    if (drsq1 < stickRange * stickRange
                            && (po == null || !(po instanceof AtomPO)) && !(this instanceof ChainSM && fragmentGraph.getAtomCount() > 2)) {
                        // if the current point is on the
                        // starting point we will put the
                        // atom to a default location:
                        // (30 degree above x axis):
                        // TODO: implement next line with Vec3D
                        pa2.x -= lscr - Math.cos(Math.PI / 6) * lscr;
                        pa2.y += Math.sin(Math.PI / 6) * lscr;
                        editor.getPainter().getTransformations().getInvViewTransform().transform(pa2);
                        a2.setLocation(pa2);
                    }
                }
            } else { // molecule is drawn on an existing connection
                // The first atom becomes carbon only when it is not a join target as element 1, or
                // element 3 with two connections.
                if (primaryOfFragment!=null && (primaryOfFragment.get(1) != a1
                        && (connections == 1 || primaryOfFragment.get(3) != a1) && a1.getAtno() == 0)) {
                    a1.setAtno(6);
                }
                if (!a2isjoin && a2.getAtno() == 0) {
                    a2.setAtno(6);
                }
            }
            // Every chain atom after the first gets carbon when unset.
            if (atoms.length > 2) {
                // chain drawing was used, there may be atoms with atno 0:
                for (int i = 1; i < atoms.length; i++) {
                    if (atoms[i].getAtno() == 0) {
                        atoms[i].setAtno(6);
                    }
                }
            }
            // Only bonds longer on screen than the stick distance are joined; two nearby sgroup
            // atoms get an amino-acid bond, all other cases the standard join.
            if (lscr > stickRange) {
                List<MolAtom> atomsToConnect = getAtomsToConnect(editor.getCurfrag());
                if (isAminoAcidBondNeeded(atomsToConnect)) {
                    addAminoAcidBond((SgroupAtom) atomsToConnect.get(0), (SgroupAtom) atomsToConnect.get(1), dialogParent);
                } else {
                    addBondToMolecule(joinForFragment, atomsToConnect);
                }
            }
            RxnActions.restoreNonReactionIfPossible(editor.getContext());
            ValenceUtil.setValenceCheckIfEnabled(fragmentGraph);
            // Only atoms that still have a parent are valence-checked.
            for (int i = 0; i < atoms.length; i++) {
                if (atoms[i].getParent() != null) {
                    atoms[i].valenceCheck();
                }
            }
            // An unjoined first atom at z 0 takes the z of the joined second atom.
            if (!joinForFragment.isJoin(a1) && a1.getZ() == 0 && joinForFragment.isJoin(a2)) {
                a1.setZ(a2.getZ());
            }
            if (primaryOfFragment != null) {
                for (int i = 0; i < primaryOfFragment.size(); i++) {
                    MolAtom a = primaryOfFragment.get(i);
                    // Host atoms among the join points, other than a1 and a2 and outside the
                    // fragment, lose their implicit hydrogens and are valence-checked.
                    if (a != a1
                            && a != a2
                            && a.getParent() != null
                            && a.getParent() != fragmentGraph) {
                        a.setImplicitHcount(0);
                        ValenceUtil.setValenceCheckIfEnabled(a.getParent());
                        a.valenceCheck();
                    }
                }
            }
            SgroupUtilShadow.removeUngroupedSgroups(editor.getContext());
            fixReaction();
            // changed is true whenever the locked block finishes without an early return; the
            // cleanup below runs only on that path.
            changed = true;
        }
        // The molecule becomes 3D when the editor uses a 3D view transform.
        if (mol.getDim() < 3 && editor.isTransform3D()) {
            mol.setDim(3);
        }
        if (changed) {
            editor.historize(changed);
        }
        editor.pntAB(false);
        // Clearing the fragment makes the next buttonDown start a new bond instead of ending one.
        editor.clearCurfrag(); //clears curfrag
        editor.setCurfragJoin(null); //clear temporary object 
        editor.setPntbond(null); //clear temporary object
        editor.bondDrawMode = false; /// painting related flag
        // A pending atom branch piece becomes the current piece at the pointer.
        if (editor.getAtomBranchPiece() != null) {
            //switch from bond drawing mode to atom branch mode
            editor.getAtomBranchPiece().moveTo(editor.getPointerPos());
            editor.setPiece0(editor.getAtomBranchPiece(), null);
            editor.setAtomBranchPiece(null);
        }
        return changed;
    }

    /**
     * Only a molecule that is part of a reaction is fixed, and the automatic setting passed on
     * requires both editor support and the painter option.
     */
    private void fixReaction() {
        MolPainter painter = editor.getPainter();
        MolPainterCommon common = painter.getCommon();
        final boolean automaticReactionEnabled = common.isAutomaticReactionEnabled();
        boolean reactionSupported = editor.isReactionSupported();
        final boolean automaticReactionIsSupportedAndEnabled = reactionSupported && automaticReactionEnabled; 

        RxnMolecule reactionMolecule = RxnMolecule.getReaction(editor.getMol());

        final boolean reactionMoleculeIsPresent = reactionMolecule != null;

        if (reactionMoleculeIsPresent) {
            ReactionEditUtils.fixReaction(
                    reactionMolecule,
                    automaticReactionIsSupportedAndEnabled,
                    editor);
        }
    }

    /**
     * Removes atoms lying on top of other atoms and reconnects their bonds.
     *
     * @param mcf MoleculeGraph which atoms positions will be compared
     * @param mr magnitude of the distance between atom position
     */
    private void removeDuplicatedAtomsAndBondsInMol(MoleculeGraph mcf, double mr) {
        // Each atom not yet removed absorbs every other atom lying within mr of it in 2D: the
        // other atom is removed and its bonds are recreated on the kept atom.
        MolAtom[] atoms = mcf.getAtomArray();
        List<MolAtom> atomlist = new ArrayList<>();

        for (MolAtom atom : atoms) {
            if (!atomlist.contains(atom)) {

                // The array is fetched again for each kept atom, so atoms removed earlier are not
                // revisited.
                MolAtom[] ratoms = mcf.getAtomArray();
                for (MolAtom a : ratoms) {
                    if (a != atom) {
                        if (a.getLocation().distance2D(atom.getLocation()) < mr) {
                            int bcount = a.getBondCount();
                            List<MolBond> bondlista = new ArrayList<>();
                            for (int i = 0; i < bcount; i++) {
                                bondlista.add(a.getBond(i));
                            }

                            mcf.removeAtom(a);

                            List<MolBond> bondlistatom = new ArrayList<>();
                            int bn = atom.getBondCount();
                            for (int i = 0; i < bn; i++) {
                                bondlistatom.add(atom.getBond(i));
                            }
                            for (MolBond bond : bondlista) {
                                MolAtom othera = bond.getOtherAtom(a);
                                boolean addbond = true;
                                // A bond is not recreated when the kept atom already bonds to a
                                // different neighbour lying within mr of the removed atom's
                                // neighbour.
                                for (MolBond b : bondlistatom) {
                                    MolAtom otheratom = b.getOtherAtom(atom);
                                    if ((otheratom != othera) && (otheratom.getLocation().distance2D(othera.getLocation()) < mr)) {
                                        addbond = false;
                                    }
                                }
                                if (addbond) {
                                    MolBond b = new MolBond(othera, atom);
                                    mcf.add(b);
                                }
                            }
                            atomlist.add(a);
                        }
                    }
                }
            }
        }
    }

    //checking the flying bond molecules R-atoms for establishing the
    //rgroup attachment point numbers for them
    private void checkRgroupAttachmentpoints(MoleculeGraph molecule) {
        // No flying bond molecule means the call came from atom branching, and nothing is
        // numbered.
        if (editor.getFlyingBondMol() == null) { //from atom branch
            return;
        }
        int order = molecule.getMaxRgroupAttachmentPointOrder();
        MolAtom[] atoms = editor.getFlyingBondMol().getAtomArray();
        for (MolAtom atom : atoms) {
            // Atoms with atomic number 138 and order -1 are numbered consecutively after the
            // molecule's highest order. Example: maximum 2 → 3, then 4.
            if ((atom.getAtno() == 138)
                    && (atom.getRgroupAttachmentPointOrder() == -1)) {
                atom.setRgroupAttachmentPointOrder(order + 1);
                order++;
            }
        }
    }

    @Override
    public MolBond getBondFeedback() {
        return bondFeedback;
    }

    /**
     * Cycles a bond through single, double, triple and back to single across repeated clicks.
     */
    private class BondTypeRotor {

        private BondType currentType;

        /**
         * Compared by identity; clicking a different bond restarts the cycle from that bond's
         * current type.
         */
        private MolBond rotatingBond;

        BondTypeRotor() {
            reset();
        }

        boolean rotate(MolBond bond) {
            // BondSM.this.bond is the template; the parameter bond is the clicked bond. Only a
            // single template rotates.
            if (getType(BondSM.this.bond) != BondType.SINGLE) {
                return false;
            }
            BondType incomingType = getType(bond);
            if (!isRotatingType(incomingType)) {
                return false;
            }
            if (!isInProgress(bond)) {
                reset(getType(bond), bond);
            }
            // For the three rotating types getNext always differs, so this returns true once both
            // checks pass. Example: clicking one double bond three times → triple, single, double.
            BondType prev = currentType;
            currentType = getNext();
            return prev != currentType;
        }

        private boolean isInProgress(MolBond bond) {
            return bond == rotatingBond;
        }

        private void reset(BondType type, MolBond bond) {
            this.currentType = type;
            this.rotatingBond = bond;
        }

        private void reset() {
            reset(BondType.SINGLE, null);
        }

        private boolean isRotatingType(BondType type) {
            switch (type) {
                case SINGLE:
                case DOUBLE:
                case TRIPLE:
                    return true;
                default:
                    return false;
            }
        }

        private BondType getType(MolBond bond) {
            return BondType.getType(bond);
        }

        int getCurrentTypeValue() {
            return currentType.getValue();
        }

        /**
         * Any type other than single or double maps to single.
         */
        private BondType getNext() {
            switch (currentType) {
                case SINGLE:
                    return BondType.DOUBLE;
                case DOUBLE:
                    return BondType.TRIPLE;
                default:
                    return BondType.SINGLE;
            }
        }
    }

}
