/*
 * Converts a parsed tree of CDXObjects into Marvin structures. Atoms, bonds, sgroups and R-groups
 * go into a Molecule, RgMolecule or RxnMolecule, and arrows, shapes, text and plates go into the
 * MDocument. readMol runs two passes. preprocessCDX walks every page, registers object ids, counts
 * arrows and reaction steps, collects R-group boxes and atom maps, and marks fragments that must
 * be read as text. processPage then builds the chemistry and graphics. Both passes share the id
 * map: it holds CDXObjects first, and the MolAtoms, SgroupAtoms and MolBonds they become replace
 * them, so nodes must be processed before the bonds that name them. Bracketed groups, leftover
 * brackets, atom maps, written hydrogen counts and data sgroups are finished only after all pages
 * are read.
 */
package beldetia.marvin.io.formats.cdx;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.common.util.IntVector;
import beldetia.common.util.StringTools;
import beldetia.core.util.GeomUtil;
import beldetia.formats.MolFormatException;
import beldetia.marvin.io.formats.dictionaries.Dictionaries;
import beldetia.marvin.io.formats.peptide.ResidueRecognizer;
import beldetia.struc.AtomProperty;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.DefaultDictionary;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.NoStructure;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MEllipse;
import beldetia.struc.graphics.MFont;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRArrow;
import beldetia.struc.graphics.MRectangle;
import beldetia.struc.graphics.MRoundedRectangle;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.sgroup.AminoAcidSgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.NoFreeAttachmentPointException;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Keeps per-document state in its fields. readMol resets only hasBondColoring, so the id map, the
 * counters and the reaction lists carry over if the same instance reads a second root.
 */
public class CDXObjectReader implements CDXBeldetiaConstants {
    private static final System.Logger LOG = System.getLogger(CDXObjectReader.class.getName());
    /**
     * Property key that marks a fragment to be drawn as text when it holds "False". The methods
     * below spell this literal out directly instead of using the constant.
     */
    private static final String INTERPRET_CHEMICALLY = "CXN_InterpretChemically";
    private final ObjectReaderContext context;
    /**
     * Maps an alternative-group object id to one string, "name left top right bottom". The box is
     * in raw file units with y not negated, for example "R1 10 20 110 80". getMaxRgNumber and
     * isInRgroup split the string on spaces.
     */
    private final HashMap<String, Object> altgr = new HashMap<>();
    /**
     * Numeric object ids listed as reactants by the first reaction step. It stays null when no
     * step lists any; removeTextBoxFragments may later shrink it.
     */
    private IntVector reactants = null;
    /**
     * Product ids collected from every step that lists products; null when none did.
     */
    private IntVector products = null;
    /**
     * Ids of objects above or below the reaction arrow. getReactantOrProduct and processGroup
     * route them to reaction component 2.
     */
    private List<Integer> agents = null;
    /** Maps atom ids to atom map numbers. */
    private Map<String, Integer> mapping = null;
    /**
     *  True if the reaction has to be read from the graphical arrows instead of the reaction steps.
     */
    private boolean readReactionUsingGraphicalArrows = false;
    /**
     * Counts the reaction steps that list reactants or products. A second step that lists
     * reactants switches the reader to graphical-arrow mode, and readMol only builds a reaction
     * root from steps when exactly one was counted.
     */
    private int stepNum = 0;
    /**
     * Counts the arrow-like lines seen in preprocessing. Only the first one fills arrowCoords; any
     * further one turns on graphical-arrow mode.
     */
    private int arrowNum = 0;
    /**
     * Number of bracketed groups recorded so far. It is the used length of the two parallel arrays
     * below, which readMol sorts together by atom count.
     */
    private int sgNumber = 0;
    /**
     * For each recorded bracketed group, the number of ids in its BracketedObjectIDs list. It is
     * the sort key that lets smaller groups be finished before the groups that enclose them.
     */
    private final int sgANum[] = new int[100];
    private final CDXObject bracketedGroup[] = new CDXObject[100];
    /**
     * Central lookup from object id string to object. Preprocessing stores CDXObjects here, and
     * node and bond processing overwrite entries with the MolAtom, SgroupAtom or MolBond they
     * create. External connection points and fragments are also aliased to atoms, so one atom can
     * sit under several ids.
     */
    final HashMap<String, Object> id = new HashMap<>();
    /**
     * Document line width from the root LineWidth property, in file units. Arrow head widths are
     * derived from it.
     */
    private double lineWidth = 0.0;
    /**
     * Set once an anonymous alternative group has turned its fragments into R-group members.
     * readMol then rearranges the R-groups.
     */
    private boolean cleanFrags = false;
    /**
     * Color table indexed by the color ids found in "color" and "bgcolor" properties. It is null
     * when the document has no table, and every color lookup below assumes it is present.
     */
    private Color[] color = null;
    /**
     * Font objects by id, filled from the font table in readMol and read by readFormattedText to
     * name each text run's font.
     */
    private final HashMap<String, CDXObject> fonts = new HashMap<>();
    /**
     * Every graphic object met in preprocessing, by id. Bracketed groups look their bracket shapes
     * up here by GraphicID.
     */
    private final HashMap<String, CDXObject> graphics = new HashMap<>();
    /**
     * External connection-point nodes found outside sgroups, keyed by node id, with their bond
     * order stored in the ConnectionPointOrder property. processNotSGroup turns them into R-group
     * attachment points and then empties the map.
     */
    private final Map<String, CDXObject> connectionPoints = new HashMap<>();
    /** The hydrogen counts written on the nodes, kept after the valence check. */
    private final Map<MolAtom, Integer> hydrogenCounts = new HashMap<>();
    /**
     * Arrow ids gathered from the ReactionStepArrows of each step; this class only adds to it.
     */
    Vector<String> reactionArrows;
    /**
     * True when the root has a FromCDX property. The font and color tables then come from root
     * properties instead of child objects, sizes are divided by 20, and text runs are cut by
     * character offsets.
     */
    private boolean fromCDX = false;
    /**
     * Number of fragments that checkIfFragmentIsReal kept as structures. With no steps and a
     * single arrow, readMol needs it to be non-zero before it uses a reaction root.
     */
    private int realFragCount;
    /**
     * Major version parsed from CreationProgram; it stays 0.0 when it cannot be parsed. Positional
     * routing of fragments around the arrow needs it to be above 4.5.
     */
    private double version = 0.0;
    private CreationProgram creationProgram;
    /**
     * Document that receives text boxes, shapes, fonts and atom and bond color sets. readMol takes
     * it from the molecule, or creates it.
     */
    private MDocument mDocument;
    /**
     * Begin and end of the first arrow, in Marvin units with no page shift.
     * RxnMolecule.determineType compares fragment positions with them.
     */
    private final DPoint3[] arrowCoords = new DPoint3[2];
    /**
     * Brackets drawn as plain graphics, keyed by graphic id. A TreeMap adds the leftovers in key
     * order. postprocessBracketedGroup removes the brackets its group claims, and readMol adds the
     * rest to the document as loose brackets.
     */
    private final Map<String, MBracket> bracketsWithoutGroup = new TreeMap<>();
    /**
     * Set when any bond carries a color id above 3. readMol then writes the color table into the
     * document's bond sets.
     */
    private boolean hasBondColoring;
    /**
     * Next atom set sequence number for atoms with their own font or color settings.
     */
    private int setSeq = 1;

    /**
     * Chemical-property objects parsed in preprocessing. They are turned into data sgroups only at
     * the end of readMol, when the atoms their ids name exist.
     */
    private final List<DataSgroupObject> dataSgroupObjects = new ArrayList<>();

    private enum CreationProgram {
        ChemDraw,
        CS_CDX_driver
    }

    /**
     * Shared helper passed to the bond-aware processNode. A field lets tests or subclasses in the
     * package supply another one.
     */
    final ExplicitHWithWedgeAdder explicitHWithWedgeAdder = new ExplicitHWithWedgeAdder();
    
    /**
     * Shared helper passed to the bond-aware processNode to set ligand order on R-atoms from bond
     * ids.
     */
    final LigandOrderSetter ligandOrderSetter = new LigandOrderSetter();

    /**
     * The context supplies the unit scale used by addCoord and receives the document bond length.
     */
    public CDXObjectReader(ObjectReaderContext context) {
        this.context = context;
    }

    /**
     * Saves the id of the group into the id HashMap and preprocesses
     * the enclosed objects recursively.
     *
     * @param g
     * @throws MolFormatException
     */
    private void preprocessGroup(CDXObject g) throws MolFormatException {
        // The group registers itself before its children, so ids inside it and the group's own id
        // are both known before any bond or step refers to them.
        id.put(g.ID(), g);
        CDXObject curr = g.firstChild();
        while (curr != null) {
            // Dispatches each child by object type to the matching preprocess method, recursing
            // into nested groups; other types are skipped. Each case advances to the next sibling
            // itself.
            switch (curr.Type()) {
                case 32771:
                    preprocessFragment(curr);
                    curr = curr.Next();
                    break;
                case 32770:
                    preprocessGroup(curr);
                    curr = curr.Next();
                    break;
                case 32778:
                    preprocessAltGroup(curr);
                    curr = curr.Next();
                    break;
                case 32775:
                    preprocessGraphic(curr);
                    curr = curr.Next();
                    break;
                case 32782:
                    preprocessStep(curr);
                    curr = curr.Next();
                    break;
                default:
                    curr = curr.Next();
                    break;
            }
        }
    }

    /**
     * Adds the fragment to the id HashMap.
     *
     * @param fr fragment CDXObject
     * @throws MolFormatException
     */
    private void preprocessFragment(CDXObject fr) throws MolFormatException {
        // Registers the fragment before walking its children, so a nested fragment or group can
        // still find its parent by id.
        id.put(fr.ID(), fr);
        CDXObject curr = fr.firstChild();
        boolean real;
        int childCount = 0;
        // Counts only children of the handled types; any other child type is neither counted nor
        // recursed into. A fragment with exactly one such child is a candidate for being read as
        // text.
        while (curr != null) {
            switch (curr.Type()) {
                case 32771:
                    childCount++;
                    preprocessFragment(curr);
                    break;
                case 32772:
                case 32773:
                    childCount++;
                    break;
                case 32775:
                    childCount++;
                    preprocessGraphic(curr);
                    break;
                case 32770:
                    childCount++;
                    preprocessGroup(curr);
                    break;
            }
            curr = curr.Next();
        }
        // Only fragments judged real are counted. readMol needs a non-zero count before it turns a
        // lone arrow into a reaction.
        real = checkIfFragmentIsReal(fr, childCount);
        if (real) {
            realFragCount++;
        }
    }

    /**
     * Checks whether the fragment is a textBox in the cdx file or a molecule.
     * @param fr
     * @param childCount
     * @return true if fragment is a molecule in the cdx file
     */
    private boolean checkIfFragmentIsReal(CDXObject fr, int childCount) {
        // A fragment is treated as a molecule unless every later test marks it as text by writing
        // "False" under the interpret-chemically key.
        boolean real = true;
        // A fragment whose parent has type 32772 (the type processNode reads) sits inside an
        // abbreviation, and any fragment with other than one counted child is taken as a real
        // structure.
        if (fr.Parent().Type() == 32772 || 
                childCount != 1) {
            return real;
        }

        // With exactly one counted child, that child is the first child only when no uncounted
        // objects come before it. The NodeType checks below assume it is the single node.
        CDXObject curr = fr.firstChild();
        if (curr.Type() == 32772) {
            String type = (String) curr.getProperty("NodeType");
            if ("Fragment".equals(type)
                    || "Nickname".equals(type)) {
                // For a "Fragment" or "Nickname" node the label text is taken from the node's
                // first child's node children.
                String text = getLabelRatomText(curr);
                // Label R-atoms numbered above 32766 are read as text
                if (text != null && "R".equals(text.substring(0, 1)) && StringTools.isNumeric(text.substring(1)) && Integer.parseInt(text.substring(1)) > 32766) {
                    fr.setProperty("CXN_InterpretChemically", "False");
                    real = false;
                }
            } else if ("Unspecified".equals(type)) {
                // A lone node of type "Unspecified" is always read as text.
                fr.setProperty("CXN_InterpretChemically", "False");
                real = false;
            } else if ("ElementList".equals(type)) {
                CDXObject textobj = getText(curr);
                if (textobj != null) {
                    String text = (String) textobj.getProperty("Text");
                    // A list label written in square brackets, such as "[...]", makes the fragment
                    // text. The label must be non-empty for the substring calls.
                    if ("[".equals(text.substring(0, 1)) && "]".equals(text.substring(text.length() - 1))) {
                        fr.setProperty("CXN_InterpretChemically", "False");
                        real = false;
                    }
                }
                // A GenericList property marks the fragment as text even when the label passed the
                // bracket test.
                if (curr.hasProp("GenericList")) {
                    fr.setProperty("CXN_InterpretChemically", "False");
                    real = false;
                }
            }
        }
        return real;
    }

    /**
     * Returns the text inside the label R-atom, -Atom or Nickname
     * return null if no text
     * @param curr
     * @return
     */
    private String getLabelRatomText(CDXObject curr) {
        // Descends two levels: the node's first child (the nested fragment), then that child's
        // children. Each node of type 32772 found there overwrites the result, so the last such
        // node decides and may leave null. The node must have a first child.
        CDXObject nodes = curr.firstChild().firstChild();
        CDXObject text = null;
        while (nodes != null) {
            if (nodes.Type() == 32772) {
                text = getText(nodes);
            }
            nodes = nodes.Next();
        }
        return text != null ? (String) text.getProperty("Text") : null;
    }

    private CDXObject getText(CDXObject curr) {
        // Returns the first direct child of type 32774, the type whose Text property is read as a
        // label. When none exists the loop runs off the end and null is returned.
        CDXObject text = curr.firstChild();
        while (text != null) {
            if (text.Type() == 32774) {
                return text;
            }
            text = text.Next();
        }
        return text;
    }

    /**
     * Adds altgroup to the altgr HashMap, calls preprocessGroup for internal groups.
     *
     * @param altg altGroup
     * @throws MolFormatException
     */
    private void preprocessAltGroup(CDXObject altg) throws MolFormatException {
        // The bounding box is kept as the raw string with y not negated; isInRgroup negates it
        // when it compares boxes.
        String bb = (String) altg.getProperty("BoundingBox");
        CDXObject text = altg.firstChild();
        while (text != null) {
            if (text.Type() == 32774) {
                break;
            }
            text = text.Next();
        }
        // The group's name comes from its first child of type 32774, so an alternative group must
        // have such a child.
        String rgname = (String) text.getProperty("Text");
        // Example: name "R1" and box "10 20 110 80" are stored as "R1 10 20 110 80", which
        // getMaxRgNumber and isInRgroup later split.
        altgr.put(altg.ID(), rgname + " " + bb);
        // Only groups inside the alternative group are preprocessed here; their fragments are then
        // registered by preprocessGroup.
        CDXObject curr = altg.firstChild();
        while (curr != null) {
            if (curr.Type() == 32770) {
                preprocessGroup(curr);
            }
            curr = curr.Next();
        }
    }

    /**
     * preprocessGraphic is used to calculate the first parameters (starting Point,
     * end point) of graphic arrow objects if this arrow is the first arrow in the cdx file.
     * Otherwise it can set true the control boolean readReactionUsingGraphicalArrows.
     *
     * @param curr CDXObject
     */
    private void preprocessGraphic(CDXObject curr) {
        // Every graphic is registered, not only lines, because bracketed groups later look up
        // their bracket shapes here.
        graphics.put(curr.ID(), curr);
        String grType = (String) curr.getProperty("GraphicType");
        if (grType.equals("Line")) {
            String tmp = (String) curr.getProperty("ArrowType");
            // A line with no ArrowType is counted here along with the listed head kinds. Dashed or
            // other arrow kinds are not counted.
            if (tmp == null || tmp.equals("FullHead") || tmp.equals("HalfHead") || tmp.equals("Hollow")
                    || tmp.equals("Resonance") || tmp.equals("Equilibrium") || tmp.equals("RetroSynthetic")) {
                arrowNum++;
                if (arrowNum == 1) {
                    tmp = (String) curr.getProperty("BoundingBox");
                    String[] tarr = tmp.split(" ");
                    // The first box pair becomes the end and the second the begin, scaled with no
                    // page shift and with y negated. Example: with a scale of 0.05 the box "100 50
                    // 200 50" gives end (5, -2.5) and begin (10, -2.5).
                    DPoint3 end = new DPoint3(addCoord(Double.parseDouble(tarr[0]), 0.0),
                            addCoord(-Double.parseDouble(tarr[1]), 0.0), 0);
                    DPoint3 begin = new DPoint3(addCoord(Double.parseDouble(tarr[2]), 0.0),
                            addCoord(-Double.parseDouble(tarr[3]), 0.0), 0);
                    arrowCoords[0] = begin;
                    arrowCoords[1] = end;
                } else {
                    // A second counted arrow means positional reactant and product assignment is
                    // ambiguous, so reactions are then taken from the drawn arrows only.
                    readReactionUsingGraphicalArrows = true;
                }
            }
        }
    }

    /**
     * Adds scale back to x or y coordinate of a CDXObject.
     *
     * @param d x or y coordinate
     * @param shift
     * @return x or y coordinate on the same scale of Marvin
     */
    private double addCoord(double d, double shift) {
        // Scales a file coordinate to Marvin units, then adds a shift that is already in Marvin
        // units. Example: d = 20, scale 0.05, shift 3 gives 4. Callers negate y before calling, so
        // a larger file y gives a smaller Marvin y.
        return shift + d * context.getUnitsToMarvin();
    }

    /**
     * processBond is used to create new bonds, bond id is saved into id
     * HashMap.
     *
     * @param bond
     * CDXObject
     * @param mol
     * @param inSgroup true if bond is in a  SGroup
     * @throws MolFormatException
     */
    private void processBond(CDXObject bond, Molecule mol, boolean inSgroup) throws MolFormatException {
        MolAtom ma1, ma2;
        MolBond mb;
        Object o1, o2;
        // B and E hold the ids of the two end nodes, which must already have been turned into
        // atoms through the id map.
        o1 = id.get(bond.getProperty("B"));
        o2 = id.get(bond.getProperty("E"));
        // An unresolved end usually names an external connection point of a fragment. Re-reading
        // the connection points of the bond's parent aliases those ids to real atoms, and then the
        // lookup is retried once.
        if (o1 == null || o2 == null) {
            CDXObject fragParent = bond.Parent();
            readAgaintExternalConnectionPoints(fragParent, inSgroup);
            o1 = id.get(bond.getProperty("B"));
            o2 = id.get(bond.getProperty("E"));
        }
        String warning = (String) bond.getProperty("Warning");
        // A bond the file itself flags as duplicating another bond between the same atoms is
        // rejected rather than imported.
        if (warning != null) {
            if (warning.startsWith("There are two separate bonds that connect this pair of atoms.")) {
                throw new MolFormatException("Error in file. Two bonds between an atom pair are prohibited. Bond ID: " + bond.getID());
            }
        }
        if (o1 == null || o2 == null) {
            throw new MolFormatException("Error in file. Can't read bond " + bond.getID());
        }
        // When both ends resolve to the same object, for example two connection points aliased to
        // one atom, no bond is made and the bond id is not registered.
        if (o1 == o2) {
            return;
        }
        ma1 = null;
        ma2 = null;
        // An end whose entry is not a MolAtom, such as a CDXObject left from preprocessing, stays
        // null in the new bond.
        if (o1 instanceof MolAtom) {
            ma1 = (MolAtom) o1;
        }
        if (o2 instanceof MolAtom) {
            ma2 = (MolAtom) o2;
        }
        mb = new MolBond(ma1, ma2);
        // Adding a bond to a contracted superatom with no free attachment point throws. The
        // handler adds an attachment point on the sgroup's first atom and retries once; a second
        // failure propagates.
        try {
            mol.add(mb);
        } catch (NoFreeAttachmentPointException nfe) {
            SgroupAtom sga = nfe.getAtom();
            SuperatomSgroup sas = sga.getSgroup();
            sas.addAttachmentPoint(sas.getAtom(0));
            mol.add(mb);
        }
        // Attachment order is read from the raw B and E ids before readBondStereo may swap the
        // atoms. readBondType must run before readBondStereo, which branches on the type it sets.
        fixAttachmentPointOrders(bond, mb);
        readBondType(bond, mb);
        readBondStereo(bond, mb);
        readBondTopology(bond, mb);
        readReactionFlags(bond, mb);
        readDoubleBondStereo(bond, mb);
        readBondColor(bond, mb);
        // The bond is registered only after it is fully set up. Bracket crossing bonds, bond
        // ordering and ligand order later find it by this id.
        id.put(bond.ID(), mb);
    }

    private void readBondColor(CDXObject bond, MolBond mb) {
        // Color ids 0 to 3 are ignored, and a higher id becomes the bond's set number.
        // fillBondSets later gives set i the color color[i]. A non-numeric value is ignored.
        if (bond.hasProp("color")) {
            try {
                int color = Integer.parseInt((String) bond.getProperty("color"));
                if (color > 3) {
                    hasBondColoring = true;
                    mb.setSetSeq(color);
                }
            } catch (NumberFormatException e) {}
        }
    }

    private void fixAttachmentPointOrders(CDXObject bond, MolBond mb) {
        String bondID = bond.ID();
        /*
         * Don't assume cdxObject has order id1 <= id2, and check if either
         * end is an Sgroup reference.
         */
        Object id1 = bond.getProperty("B");
        Object id2 = bond.getProperty("E");
        CDXObject parent = bond.Parent();
        CDXObject child = parent.firstChild();
        Object atom2 = id.get(id2);
        Object atom1 = id.get(id1);
        // Only an end that resolved to an SgroupAtom needs its ordering applied; ends that are
        // ordinary atoms are skipped.
        while (child != null) {
            if (id1.equals(child.ID()) && atom1 instanceof SgroupAtom) {
                correctBondOrder(mb, bondID, child);
            } else if (id2.equals(child.ID()) && atom2 instanceof SgroupAtom) {
                correctBondOrder(mb, bondID, child);
            }
            child = child.Next();
        }
    }

    /**
     * Sets attachment point order in MolBond.
     *
     * @param mb - MolBond object
     * @param bondID - bond object ID
     * @param node - SgroupAtom node
     */
    private void correctBondOrder(MolBond mb, String bondID, CDXObject node) {
        // BondOrdering lists bond ids in the order of the sgroup's attachment points. Without it
        // the crossing-bond order is left as the sgroup built it.
        String orders = (String) node.getProperty("BondOrdering");
        if (orders == null) {
            return;
        }
        // Position i in the list becomes crossing bond i+1. Example: "12 15" with bondID "15"
        // calls setCrossingBond(2, mb).
        String[] os = orders.split(" ");
        for (int i = 0; i < os.length; i++) {
            if (bondID.equals(os[i])) {
                SgroupAtom sg = (SgroupAtom) id.get(node.ID());
                sg.getSgroup().setCrossingBond(i + 1, mb);
                break;
            }
        }
    }

    private void readDoubleBondStereo(CDXObject bond, MolBond mb) {
        // Z and E set the cis and trans flags inside CTUMASK. "N" and any other value leave the
        // double-bond flags unchanged.
        if (bond.hasProp("BS")) {
            String bs = (String) bond.getProperty("BS");
            if (bs.equals("Z")) {
                mb.setFlags(MolBond.CIS, MolBond.CTUMASK);
            } else if (bs.equals("E")) {
                mb.setFlags(MolBond.TRANS, MolBond.CTUMASK);
            } else if (bs.equals("N")) {
            }
        }
    }

    private void readReactionFlags(CDXObject bond, MolBond mb) {
        // Each keyword maps to a distinct value inside REACTING_CENTER_MASK, in steps of 4096 from
        // 4096 to 28672. Unknown keywords leave the flags unchanged.
        if (bond.hasProp("RxnParticipation")) {
            String rxn = (String) bond.getProperty("RxnParticipation");
            if (rxn.equals("ReactionCenter")) {
                mb.setFlags(4096, MolBond.REACTING_CENTER_MASK);
            } else if (rxn.equals("MakeOrBreak")) {
                mb.setFlags(8192, MolBond.REACTING_CENTER_MASK);
            } else if (rxn.equals("ChangeType")) {
                mb.setFlags(12288, MolBond.REACTING_CENTER_MASK);
            } else if (rxn.equals("MakeAndChange")) {
                mb.setFlags(16384, MolBond.REACTING_CENTER_MASK);
            } else if (rxn.equals("NotReactionCenter")) {
                mb.setFlags(20480, MolBond.REACTING_CENTER_MASK);
            } else if (rxn.equals("NoChange")) {
                mb.setFlags(24576, MolBond.REACTING_CENTER_MASK);
            } else if (rxn.equals("Unmapped")) {
                mb.setFlags(28672, MolBond.REACTING_CENTER_MASK);
            }
        }
    }

    private void readBondTopology(CDXObject bond, MolBond mb) {
        // Compared case-insensitively. Chain and Ring set flags inside TOPOLOGY_MASK, and
        // RingOrChain or any other value leaves them unset.
        if (bond.hasProp("Topology")) {
            String top = (String) bond.getProperty("Topology");
            if (top.equalsIgnoreCase("Chain")) {
                mb.setFlags(2048, MolBond.TOPOLOGY_MASK);
            } else if (top.equalsIgnoreCase("Ring")) {
                mb.setFlags(1024, MolBond.TOPOLOGY_MASK);
            } else if (top.equalsIgnoreCase("RingOrChain")) {
            }
        }
    }

    private void readBondStereo(CDXObject bond, MolBond mb) {
        int type;
        String dispType = null;
        // The type set by readBondType decides which Display keywords apply; bonds of other orders
        // ignore Display.
        type = mb.getType();
        if (type == MolBond.SINGLE && bond.hasProp("Display")) {
            dispType = (String) bond.getProperty("Display");
            // The Begin variants and any "Hollow" display set UP or DOWN on the bond as stored.
            // The End variants set the same flag and then call swap(), which reverses the bond
            // relative to the file's B and E order.
            if (dispType.equals("WedgeBegin")) {
                mb.setFlags(MolBond.UP, MolBond.STEREO1_MASK);
            } else if (dispType.contains("Hollow")) {
                mb.setFlags(MolBond.UP, MolBond.STEREO1_MASK);
            } else if (dispType.equals("WedgeEnd")) {
                mb.setFlags(MolBond.UP, MolBond.STEREO1_MASK);
                mb.swap();
            } else if (dispType.equals("Bold")) {
                // Bold is set with its own mask, so stereo flags already on the bond survive.
                mb.setFlags(MolBond.BOLD, MolBond.BOLD);
            } else if (dispType.equals("WedgedHashBegin")) {
                mb.setFlags(MolBond.DOWN, MolBond.STEREO1_MASK);
            } else if (dispType.equals("WedgedHashEnd")) {
                mb.setFlags(MolBond.DOWN, MolBond.STEREO1_MASK);
                mb.swap();
            } else if (dispType.equals("Hash") || dispType.equals("Dash")) {
                mb.setFlags(MolBond.HASHED, MolBond.HASHED);
            } else if (dispType.contains("Wavy")) {
                mb.setFlags(MolBond.WIGGLY,
                        MolBond.STEREO1_MASK);
            } else if (dispType.equals("Dot")) {
                // A dotted single bond is turned into an ANY bond instead of receiving a flag.
                mb.setType(MolBond.ANY);
            }
        } else if (type == MolBond.DOUBLE && bond.hasProp("Display")) {
            dispType = (String) bond.getProperty("Display");
            // On double bonds only "Wavy", which sets the either cis or trans flag, and "Bold" are
            // read.
            if (dispType.equals("Wavy")) {
                mb.setFlags(MolBond.CIS_TRANS,
                        MolBond.CTUMASK);
            } else if (dispType.equals("Bold")) {
                mb.setFlags(MolBond.BOLD, MolBond.BOLD);
            }
        }
    }

    /**
     * Sets bond type according to CDXObject Order property
     *
     * @param bond
     * CDXObject
     * @param mb
     * Imported MolBond object
     */
    private void readBondType(CDXObject bond, MolBond mb) {
        // Order holds one number or several separated by spaces, for query bonds that allow more
        // than one order.
        if (bond.hasProp("Order")) {
            String tmp = (String) bond.getProperty("Order");
            try {
                String[] ordarr = tmp.split(" ");
                double order = 0;
                // A single value is used as is; several values are summed and scaled by 10.
                // Example: "1 2" gives 30, "1 1.5" gives 25 and "2 1.5" gives 35.
                if (ordarr.length == 1) {
                    order = Double.parseDouble(tmp);
                } else {
                    for (String anOrdarr : ordarr) {
                        order += Double.parseDouble(anOrdarr);
                    }
                    order = order * 10;
                }
                int o = (int) order;
                // A fractional value such as 1.5 is scaled again by 10, so "1.5" becomes 15 and
                // gets its own case.
                if (o != order) {
                    order = order * 10;
                    o = (int) order;
                }
                // Cases 1 to 3 pass the number through as the bond type. Any other result, for
                // example "1 2 3" giving 60, becomes ANY.
                switch (o) {
                    case 1:
                    case 2:
                    case 3:
                        mb.setType(o);
                        break;
                    case 15:
                        mb.setType(MolBond.AROMATIC);
                        // An aromatic order whose second line is dashed and whose first is not is
                        // read as single-or-double instead.
                        if(bond.hasProp("Display2") && bond.getProperty("Display2").equals("Dash")) {
                            String d1 = (String) bond.getProperty("Display");
                            if(!"Dash".equals(d1))
                                mb.setType(MolBond.SINGLE_OR_DOUBLE);
                        }
                        break;
                    case 25:
                        mb.setType(MolBond.SINGLE_OR_AROMATIC);
                        break;
                    case 30:
                        mb.setType(MolBond.SINGLE_OR_DOUBLE);
                        break;
                    case 35:
                        mb.setType(MolBond.DOUBLE_OR_AROMATIC);
                        break;
                    default:
                        mb.setType(MolBond.ANY);
                        break;
                }

            } catch (NumberFormatException e) {
                // Non-numeric order names fall here. The four named kinds all become coordination
                // bonds and any other name becomes ANY.
                if (tmp.equals("dative")) {
                    mb.setType(MolBond.COORDINATION);
                } else if (tmp.equals("ionic")) {
                    mb.setType(MolBond.COORDINATION);
                } else if (tmp.equals("hydrogen")) {
                    mb.setType(MolBond.COORDINATION);
                } else if (tmp.equals("threecentre")) {
                    mb.setType(MolBond.COORDINATION);
                } else {
                    mb.setType(MolBond.ANY);

                }
            }
        } else {
            // A bond with no Order property is single.
            mb.setType(MolBond.SINGLE);
        }

    }

    /**
     * Used for External Connection Points before processBond if fragment is
     * imported with getTree() method
     *
     * @param fragParent Parent of the fragment
     * @param inSgroup if the fragment is a SGroup
     */
    private void readAgaintExternalConnectionPoints(CDXObject fragParent, boolean inSgroup) {
        // Only the first connection point found is remembered, and the fragment's own id is
        // aliased to its atom at the end.
        boolean first = true;
        String firstAPID = "";
        String type;
        CDXObject node = fragParent.firstChild();
        CDXObject bond;
        while (node != null) {
            // Only nodes of type 32772 with NodeType "ExternalConnectionPoint" are resolved; nodes
            // without NodeType are skipped.
            if (node.Type() == 32772) {
                if (!node.hasProp("NodeType")) {
                    node = node.Next();
                    continue;
                }
                type = (String) node.getProperty("NodeType");
                if (type.equals("ExternalConnectionPoint")) {
                    bond = fragParent.firstChild();
                    while (bond != null) {
                        // Every bond of the parent whose B or E is the connection point maps that
                        // point's id to the object at the other end. When that end has no entry
                        // yet, the point maps to null.
                        if (bond.Type() == 32773) {
                            if (bond.getProperty("B").equals(node.ID())) {
                                id.put(node.ID(), id.get(bond.getProperty("E")));
                                if (first) {
                                    first = false;
                                    firstAPID = node.ID();
                                }
                                // Inside an sgroup the point only needs the alias. Outside one it
                                // is also kept with its bond order, or "1" when Order is absent,
                                // so processNotSGroup can add an attachment point.
                                if (!inSgroup) {
                                    String order = (String) bond.getProperty("Order");
                                    if (order == null) {
                                        order = "1";
                                    }
                                    node.setProperty("ConnectionPointOrder", order);
                                    connectionPoints.put(node.ID(), node);
                                }
                            } else if (bond.getProperty("E").equals(node.ID())) {
                                id.put(node.ID(), id.get(bond.getProperty("B")));
                                if (first) {
                                    first = false;
                                    firstAPID = node.ID();
                                }
                                if (!inSgroup) {
                                    String order = (String) bond.getProperty("Order");
                                    if (order == null) {
                                        order = "1";
                                    }
                                    node.setProperty("ConnectionPointOrder", order);
                                    connectionPoints.put(node.ID(), node);
                                }
                            }
                        }
                        bond = bond.Next();
                    }

                }
            }
            node = node.Next();
        }
        // After this, a lookup of the fragment's id yields the atom behind its first connection
        // point. No connection point means no alias.
        if (!firstAPID.isEmpty()) {
            id.put(fragParent.ID(), id.get(firstAPID));
        }
    }

    /**
     * Imports found id of the attachment point for ExternalConnectionPoint nodes.
     *
     * @param node - ExternalConnetionPoint node CDXObject of fragment
     * @param inSgroup if ExternalConnetionPoint is inside Sgroup
     */
    private void findAttachmentPoints(CDXObject node, boolean inSgroup) {
        // Resolves one connection point met during processNode in the same way as the loop in
        // readAgaintExternalConnectionPoints, but does not alias the fragment id. When several
        // bonds touch the point, the last one wins.
        CDXObject bond = node.Parent().firstChild();
        while (bond != null) {
            if (bond.Type() == 32773) {
                if (bond.getProperty("B").equals(node.ID())) {
                    id.put(node.ID(), id.get(bond.getProperty("E")));
                    if (!inSgroup) {
                        String order = (String) bond.getProperty("Order");
                        if (order == null) {
                            order = "1";
                        }
                        node.setProperty("ConnectionPointOrder", order);
                        connectionPoints.put(node.ID(), node);
                    }
                } else if (bond.getProperty("E").equals(node.ID())) {
                    id.put(node.ID(), id.get(bond.getProperty("B")));
                    if (!inSgroup) {
                        String order = (String) bond.getProperty("Order");
                        if (order == null) {
                            order = "1";
                        }
                        node.setProperty("ConnectionPointOrder", order);
                        connectionPoints.put(node.ID(), node);
                    }
                }
            }
            bond = bond.Next();
        }
    }

    /**
     * Imports GraphicObject to the Molecule as MPolyline, Arrow or other graphic object.
     *
     * @param grap - CDXObject
     * @param mol1 - target molecule
     * @param xShift
     *            - shift of X coordinate
     * @param yShift
     *            - shift of Y coordinate
     */
    private void processGraphic(CDXObject grap, Molecule mol1, double xShift, double yShift) {
        // Finds the reaction, if any, and the document that should receive the graphic. For an
        // RgMolecule the root is cast to RxnMolecule, so that branch requires a reaction root.
        RgMolecule rg = null;
        RxnMolecule mol = null;
        MDocument mdoc = null;
        if (mol1 instanceof RgMolecule) {
            rg = (RgMolecule) mol1;
            mol = (RxnMolecule) rg.getRoot();
            mdoc = mol.getDocument();

        } else if (mol1 instanceof RxnMolecule) {
            mol = (RxnMolecule) mol1;
            mdoc = mol.getDocument();
        } else {
            mdoc = mol1.getDocument();
        }
        // A molecule without a document gets a new MDocument, which later objects are added to.
        if (mdoc == null) {
            mdoc = new MDocument(mol1);
        }
        String tmp;
        MPolyline line;
        MRArrow newArrow;
        MBracket mb;
        String grType = (String) grap.getProperty("GraphicType");
        // A missing GraphicType becomes "Undefined", which matches no branch, so the graphic is
        // ignored.
        if (grType == null) {
            grType = "Undefined";
        }
        if (grType.equals("Line")) {
            tmp = (String) grap.getProperty("BoundingBox");
            String[] tarr = tmp.split(" ");
            // The box is read as in preprocessGraphic, with the first pair as the end and the
            // second as the begin, but here the page shift is added.
            MPoint end = new MPoint(addCoord(Double.parseDouble(tarr[0]), xShift),
                    addCoord(-Double.parseDouble(tarr[1]), yShift));
            MPoint begin = new MPoint(addCoord(Double.parseDouble(tarr[2]), xShift),
                    addCoord(-Double.parseDouble(tarr[3]), yShift));
            line = new MPolyline(begin, end);
            newArrow = new MRArrow(begin, end);
            tmp = (String) grap.getProperty("ArrowType");
            // A line with no head, or a missing ArrowType, is drawn as a plain polyline and never
            // becomes a reaction arrow.
            if (tmp == null || tmp.equals("NoHead")) {
                mdoc.addObject(line);
                return;
            } else {
                // Each head kind sets up two objects: the MRArrow type, used when the line is the
                // reaction arrow, and the head sizes of the polyline, used when it is drawn as a
                // graphic. Indexes 1 and 0 select the two ends of the polyline.
                if (tmp.equals("FullHead") || tmp.equals("Hollow")) {
                    newArrow.setType(0);
                    line.setArrow(true);
                    line.setArrowLength(1, 0.6);
                    line.setArrowWidth(1, 0.4);
                } else if (tmp.equals("HalfHead")) {
                    newArrow.setType(0);
                    line.setArrow(true);
                    line.setArrowFlags(1, 2);
                    line.setArrowLength(1, 0.6);
                    line.setArrowWidth(1, 0.4);
                } else if (tmp.equals("Resonance")) {
                    newArrow.setType(1);
                    line.setArrow(true);
                    line.setArrowLength(1, 0.6);
                    line.setArrowWidth(1, 0.4);
                    line.setArrowLength(0, 0.6);
                    line.setArrowWidth(0, 0.4);
                    line.setAttribute("tailFlags", "1");
                } else if (tmp.equals("Equilibrium")) {
                    line.setArrowFlags(1, 16);
                    newArrow.setType(3);
                    line.setArrow(true);
                    line.setArrowLength(1, 0.15);
                    line.setArrowWidth(1, 0.2);
                    line.setArrowLength(0, 0.15);
                    line.setArrowWidth(0, 0.2);
                    line.setAttribute("tailFlags", "1");
                } else if (tmp.equals("RetroSynthetic")) {
                    line.setArrowFlags(1, 8);
                    line.setArrowFlags(0, 1);
                    newArrow.setType(2);
                    line.setArrow(true);
                    line.setArrowLength(1, 0.14);
                    line.setArrowWidth(1, 0.2);
                    line.setArrowLength(0, 0.14);
                    line.setArrowWidth(0, 0.2);
                }
            }

            // Head width follows the document line width: lineWidth times 10 without HeadSize,
            // otherwise lineWidth times HeadSize over 100, then scaled. Example: lineWidth 0.6 and
            // HeadSize 1000 give 6 file units before scaling.
            tmp = (String) grap.getProperty("HeadSize");
            if (tmp == null) {
                newArrow.setArrowWidth(1, addCoord(lineWidth * 10, 0.0));
                newArrow.setArrowLength(1, 0.8);
            } else {
                newArrow.setArrowWidth(1, addCoord(lineWidth * Double.parseDouble(tmp) / 100, 0.0));
                newArrow.setArrowLength(1, 0.8);
            }
            // A plain molecule that is a fragment of a reaction page still has its arrow put on
            // the enclosing RxnMolecule.
            RxnMolecule target = mol;
            if (mol == null && (mol1.getParent() instanceof RxnMolecule)) {
                // in case we have a RxnMolecule as a fragment of a page
                target = (RxnMolecule) mol1.getParent();
            }
            // In step mode the line becomes the reaction arrow of the target. In graphical-arrow
            // mode, or with no reaction to attach to, it is kept as a drawn polyline.
            if (!readReactionUsingGraphicalArrows &&  target != null) {
                target.setReactionArrow(newArrow);
            } else {
                mdoc.addObject(line);
            }
        } else if (grType.equals("Bracket")) {
            String brbbox = (String) grap.getProperty("BoundingBox");
            String[] tarr = brbbox.split(" ");
            double xCoord1 = addCoord(Double.parseDouble(tarr[0]), xShift);
            double yCoord1 = addCoord(-Double.parseDouble(tarr[1]), yShift);
            double xCoord2 = addCoord(Double.parseDouble(tarr[2]), xShift);
            double yCoord2 = addCoord(-Double.parseDouble(tarr[3]), yShift);
            // The corners are sorted so topLeft has the smaller x and the larger y whatever order
            // the box lists them in.
            MPoint topLeft = new MPoint(Math.min(xCoord1, xCoord2), Math.max(yCoord1, yCoord2));
            MPoint bottomRight = new MPoint(Math.max(xCoord1, xCoord2), Math.min(yCoord1, yCoord2));
            mb = new MBracket(topLeft, bottomRight);
            String brType = (String) grap.getProperty("BracketType");
            mb.setType(getBracketType(brType));
            // Brackets are held back instead of being added, because a bracketed group may claim
            // them as the brackets of an sgroup.
            bracketsWithoutGroup.put(grap.ID(), mb);
        } else if (grType.equals("Rectangle")) {
            tmp = (String) grap.getProperty("BoundingBox");
            String[] tarr = tmp.split(" ");
            String rectType = (String) grap.getProperty("RectangleType");
            // A rectangle without RectangleType is plain: not rounded, filled or bold.
            if (rectType == null) rectType = "Plain";
            MPoint topleft = new MPoint(addCoord(Double.parseDouble(tarr[0]), xShift),
                    addCoord(-Double.parseDouble(tarr[1]), yShift));
            MPoint bottomright = new MPoint(addCoord(Double.parseDouble(tarr[2]), xShift),
                    addCoord(-Double.parseDouble(tarr[3]), yShift));
            // The center is needed only for the rotated corners that getCornerPoints computes from
            // the 3D axis ends.
            MPoint center = new MPoint((topleft.getLocation().x + bottomright.getLocation().x) / 2,
                    (topleft.getLocation().y + bottomright.getLocation().y) / 2);
            MRectangle mro;
            if(rectType.contains("RoundEdge")) {
                mro = new MRoundedRectangle();
                MRoundedRectangle mrr = (MRoundedRectangle)mro;
                mrr.setCornersRadius(0.3, 0.3);
            } else {
                mro = new MRectangle();
            }
            // Without both axis-end properties getCornerPoints returns null and the rectangle is
            // axis-aligned from the box corners.
            MPoint[] p = getCornerPoints(grap, center, xShift, yShift);
            if (p != null) {
                mro.setPoints(p);
            } else {
                mro.setCorners(topleft, bottomright);
            }
            String col = (String) grap.getProperty("color");
            // Color id 3 is the default, used only for the fill of a "Filled" rectangle that has
            // no color of its own.
            int colorId = 3;
            if (col != null) {
                colorId = Integer.parseInt(col);
                mro.setColor(color[colorId]);
            }
            // A filled rectangle uses its outline color as background; otherwise an explicit
            // bgcolor, if any, is used.
            if (rectType.contains("Filled")) {
                mro.setBackground(color[colorId]);
            } else {
                String bgcol = (String) grap.getProperty("bgcolor");
                if (bgcol != null) {
                    int bgColorId = Integer.parseInt(bgcol);
                    mro.setBackground(color[bgColorId]);
                }
            }
            if (rectType.contains("Bold")) {
                mro.setThickness(0.2);
            }
            mdoc.addObject(mro);
        } else if (grType.equals("Oval")) {
            String eType = (String) grap.getProperty("OvalType");
            if (eType == null)
                eType = "";
            // Ovals whose type names a circle are sized from a radius, not from the axis corners.
            boolean isCircle = eType.contains("Circle");
            processEllipse(grap, mol1, xShift, yShift, mdoc, isCircle, eType);
        } else if(grType.equals("Orbital")) {
            String eType = (String) grap.getProperty("OrbitalType");
            if(eType == null)
                eType = "";
            // An orbital type starting with "s" is drawn as a circle and one starting with "oval"
            // as an ellipse.
            boolean isCircle = eType.startsWith("s");
            boolean isEllipse = isCircle || eType.startsWith("oval");
            //import only lobed shapes as an ellipse in Marvin
            if(isEllipse) {
                processEllipse(grap, mol1, xShift, yShift, mdoc, isCircle, eType);
            }
        } else if (grType.equals("Symbol")) {
            String sType = (String) grap.getProperty("SymbolType");
            // A Symbol without SymbolType counts as a lone pair.
            if (sType == null) {
                sType = "LonePair";
            }
            // "Absolute" marks the whole molecule as having absolute stereo; "Relative" changes
            // nothing.
            if (sType.equals("Absolute")) {
                mol1.setAbsStereo(true);
            }
            else if (sType.equals("Relative")) {

            }
            else if (sType.equals("LonePair")) {
                setLonePair(grap);
            }
            else if(isOfChargeType(sType)) {
                setChargeAngle(grap, xShift, yShift);
            }
        } else if (grType.equals("Arc")) {
            // SupersededBy names a sibling object in the same parent whose box is used in place of
            // this arc's own. When no sibling has that id, the arc's own box is used.
            String suprby = (String)grap.getProperty("SupersededBy");
            CDXObject curr = null;
            if(suprby != null) {
                CDXObject parpage = grap.Parent();
                curr = parpage.firstChild();
                while(curr != null && !curr.ID().equals(suprby)) {
                    curr = curr.Next();
                }
            }
            tmp = null;
            if(curr == null)
                tmp = (String) grap.getProperty("BoundingBox");
            else {
                tmp = (String) curr.getProperty("BoundingBox");
            }
            String[] tarr = tmp.split(" ");
            // The first box pair is taken as the arc's end point and the second pair as its
            // center.
            MPoint end = new MPoint(addCoord(Double.parseDouble(tarr[0]), xShift),
                    addCoord(-Double.parseDouble(tarr[1]), yShift));
            MPoint center = new MPoint(addCoord(Double.parseDouble(tarr[2]), xShift),
                    addCoord(-Double.parseDouble(tarr[3]), yShift));
            String arcAngle = (String)grap.getProperty("AngularSize");
            // Without AngularSize the arc spans 90 degrees; a fractional size is truncated to
            // whole degrees.
            int angularSize = 90;
            if(arcAngle != null) {
                angularSize = (int) Double.parseDouble(arcAngle);
            }
            MPolyline mpl;
            DPoint3 pEnd = new DPoint3(end.getLocation());
            DPoint3 pCenter = new DPoint3(center.getLocation());
            // The begin point is the center moved back by the differences of absolute coordinates,
            // with x and y exchanged. Example: center (5, 5) and end (8, 6) give deltaY 1 and
            // deltaX 3, so begin is (4, 2).
            double deltaY = Math.abs(Math.abs(pCenter.y) - Math.abs(pEnd.y));
            double deltaX = Math.abs(Math.abs(pCenter.x) - Math.abs(pEnd.x));
            end = new MPoint(pEnd);
            MPoint begin = new MPoint(pCenter.x - deltaY, pCenter.y - deltaX);
            mpl = new MPolyline(begin, end);
            mpl.setArcAngle(angularSize);
            String col = (String) grap.getProperty("color");
            if (col != null) {
                int colorId = Integer.parseInt(col);
                mpl.setColor(color[colorId]);
            }
            String bgcol = (String) grap.getProperty("bgcolor");
            if (bgcol != null) {
                int bgColorId = Integer.parseInt(bgcol);
                mpl.setBackground(color[bgColorId]);
            }
            mdoc.addObject(mpl);
        }
    }

    private boolean isOfChargeType(String type) {
        // These four symbol names are the ones treated as charge symbols, whose position sets the
        // charge angle.
        return (type.equals("Plus") ||
                type.equals("Minus") ||
                type.equals("CirclePlus") ||
                type.equals("CircleMinus"));
    }
    
    private void setLonePair(CDXObject node) {
        // The symbol's represent object names, in its "object" property, the atom the symbol
        // belongs to. Without it, or without that atom, nothing happens.
        CDXObject represent = getRepresentProperty(node);
        if (represent == null) {
            return;
        }
        MolAtom ma = (MolAtom) id.get(represent.getProperty("object"));
        if (ma == null) {
            return;
        }
        // Each lone-pair symbol raises the atom's electron property by one, so two symbols on one
        // atom give 2.
        int lp = ma.getElectronProp();
        lp++;
        ma.setElectronProp(lp);
    }
    
    private void setChargeAngle(CDXObject node, double xShift, double yShift) {
        CDXObject represent = getRepresentProperty(node);
        if (represent == null) {
            return;
        }
        // The symbol's position is turned into the direction from the atom to the symbol's center,
        // which the atom keeps as its charge angle.
        Object atomId = represent.getProperty("object");
        MolAtom ma = (MolAtom) id.get(atomId);
        if (ma == null) {
            LOG.log(System.Logger.Level.WARNING, "represent refers to missing object: attribute = {0} object = {1}",
                    represent.getProperty("attribute"), atomId);
            return;
        }
        String boundString = (String) node.getProperty("BoundingBox");
        Rectangle2D bounds = getChargeBoundsInAtomicCoordinates(boundString, xShift, yShift);
        double angle = calcChargeAngle(bounds, ma.getLocation());
        ma.setChargeAngle(angle);
    }
    
    private CDXObject getRepresentProperty(CDXObject node) {
        // The represent link is read from the property first, then from the first child. It may be
        // null, and both callers then do nothing.
        CDXObject represent = (CDXObject) node.getProperty("represent");
        if (represent == null) {
            represent = node.firstChild();
        }
        return represent;
    }
    
    private double calcChargeAngle(Rectangle2D bounds, DPoint3 atomLocation) {
        // angle2D gives the angle of the line from the atom's location to the center of the
        // symbol's box.
        return atomLocation.angle2D(bounds.getCenterX(), bounds.getCenterY());
    }
    
    private Rectangle2D getChargeBoundsInAtomicCoordinates(String bounds, double xShift, double yShift) {
        String[] coords = bounds.split(" ");
        double x1 = addCoord(Double.parseDouble(coords[0]), xShift);
        double y1 = addCoord(-Double.parseDouble(coords[1]), yShift);
        double x2 = addCoord(Double.parseDouble(coords[2]), xShift);
        double y2 = addCoord(-Double.parseDouble(coords[3]), yShift);
        // Width and height are absolute, so the rectangle has a non-negative size whichever order
        // the corners come in; its origin is the first pair as given.
        return new Rectangle2D.Double(x1, y1, Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    private void processEllipse(CDXObject grap, Molecule mol1, double xShift, double yShift, MDocument mdoc, boolean isCircle, String eType) {
        String tmp;
        MEllipse me;
        me = new MEllipse();
        MPoint semi,center;
        semi = center = null;
        // With BoundingBox, the first pair is a point on the rim and the second the center. With
        // only Center3D, just the center is known.
        if(grap.hasProp("BoundingBox")) {
            tmp = (String) grap.getProperty("BoundingBox");
            String[] tarr = tmp.split(" ");
            semi = new MPoint(addCoord(Double.parseDouble(tarr[0]), xShift),
                    addCoord(-Double.parseDouble(tarr[1]), yShift));
            center = new MPoint(addCoord(Double.parseDouble(tarr[2]), xShift),
                    addCoord(-Double.parseDouble(tarr[3]), yShift));
        } else if(grap.hasProp("Center3D")) {
            tmp = (String) grap.getProperty("Center3D");
            String[] tarr = tmp.split(" ");
            center = new MPoint(addCoord(Double.parseDouble(tarr[0]), xShift),
                    addCoord(-Double.parseDouble(tarr[1]), yShift));
        }
        MPoint mp[] = getCornerPoints(grap, center, xShift, yShift);
        // A circle, or a shape without axis ends, gets a square box whose half side is the 3D
        // distance from the rim point to the center. Example: center (2, 2) and rim point (5, 6)
        // give radius 5 and corners (-3, 7) and (7, -3).
        if (isCircle || mp == null) {
            double rX = (center.getLocation().x - semi.getLocation().x);
            double rY = (center.getLocation().y - semi.getLocation().y);
            double rZ = (center.getLocation().z - semi.getLocation().z);
            double rLength = Math.sqrt((Math.pow(rZ, 2) + Math.pow(rX, 2) + Math.pow(rY, 2)));
            double top = center.getLocation().y + rLength;
            double left = center.getLocation().x - rLength;
            double bottom = center.getLocation().y - rLength;
            double right = center.getLocation().x + rLength;
            me.setCorners(new MPoint(left, top), new MPoint(right, bottom));
        } else {
            me.setPoints(mp);
        }
        // Colors follow the same rules as rectangles: default id 3, with the outline color used as
        // fill for "Filled" types.
        String col = (String) grap.getProperty("color");
        int colorId = 3;
        if (col != null) {
            colorId = Integer.parseInt(col);
            me.setColor(color[colorId]);
        }
        if (eType != null && eType.contains("Filled")) {
            me.setBackground(color[colorId]);
        } else {
            String bgcol = (String) grap.getProperty("bgcolor");
            if (bgcol != null) {
                int bgColorId = Integer.parseInt(bgcol);
                me.setBackground(color[bgColorId]);
            }
        }
        // eType is never null here, because both callers replace a missing type with an empty
        // string.
        if (eType.contains("Bold")) {
            me.setThickness(0.2);
        }
        MPoint[] points = me.getPoints();
        // An ellipse that lies inside a ring is read as the aromatic circle of that ring: the
        // ring's bonds become aromatic and the ellipse itself is not drawn.
        int[] ringContainingTheEllipse = CDXImportUtil.calculateContainingRing(mol1, points);
        if (ringContainingTheEllipse == null) {
            mdoc.addObject(me);
        } else {
            CDXImportUtil.convertRingBondsToAromatic(mol1, ringContainingTheEllipse);
        }
    }

    /**
     * Creates an array of points of an ellipse.
     *
     * @param grap - GraphicObject CDXObject
     * @param center - center of ellipse
     * @param xShift - X coordinate shift
     * @param yShift - Y coorindate shift
     * @return array of MPoints
     */
    private MPoint[] getCornerPoints(CDXObject grap, MPoint center, double xShift, double yShift) {
        // Both MajorAxisEnd3D and MinorAxisEnd3D must be present; if either is missing null is
        // returned and callers fall back to the bounding box.
        String tmp = (String) grap.getProperty("MajorAxisEnd3D");
        if(tmp == null)
            return null;
        String[] tarr = tmp.split(" ");
        // The axis ends are turned into vectors from the center. x and y use the page shift, and z
        // is only scaled.
        MPoint major = new MPoint(addCoord(Double.parseDouble(tarr[0]), xShift) - center.getLocation().x,
                -addCoord(Double.parseDouble(tarr[1]), yShift) - center.getLocation().y,
                addCoord(Double.parseDouble(tarr[2]), 0) - center.getLocation().z);
        tmp = (String) grap.getProperty("MinorAxisEnd3D");
        if(tmp == null)
            return null;
        tarr = tmp.split(" ");
        MPoint minor = new MPoint(addCoord(Double.parseDouble(tarr[0]), xShift) - center.getLocation().x,
                -addCoord(Double.parseDouble(tarr[1]), yShift) - center.getLocation().y,
                addCoord(Double.parseDouble(tarr[2]), 0) - center.getLocation().z);
        double px[] = new double[4];
        // The four corners are the center plus or minus each half-axis vector, giving the
        // parallelogram that encloses the ellipse.
        px[0] = center.getLocation().x - major.getLocation().x - minor.getLocation().x;
        px[1] = center.getLocation().x + major.getLocation().x - minor.getLocation().x;
        px[2] = center.getLocation().x - major.getLocation().x + minor.getLocation().x;
        px[3] = center.getLocation().x + major.getLocation().x + minor.getLocation().x;
        double py[] = new double[4];
        py[0] = center.getLocation().y - major.getLocation().y - minor.getLocation().y;
        py[1] = center.getLocation().y + major.getLocation().y - minor.getLocation().y;
        py[2] = center.getLocation().y - major.getLocation().y + minor.getLocation().y;
        py[3] = center.getLocation().y + major.getLocation().y + minor.getLocation().y;
        double pz[] = new double[4];
        pz[0] = center.getLocation().z - major.getLocation().z - minor.getLocation().z;
        pz[1] = center.getLocation().z + major.getLocation().z - minor.getLocation().z;
        pz[2] = center.getLocation().z - major.getLocation().z + minor.getLocation().z;
        pz[3] = center.getLocation().z + major.getLocation().z + minor.getLocation().z;
        MPoint[] p = new MPoint[4];
        // Corners are stored in order around the shape. Example: center (0, 0), major (2, 0) and
        // minor (0, 1) give p[0] (2, 1), p[1] (2, -1), p[2] (-2, -1) and p[3] (-2, 1).
        p[2] = new MPoint(px[0], py[0], pz[0]);
        p[1] = new MPoint(px[1], py[1], pz[1]);
        p[3] = new MPoint(px[2], py[2], pz[2]);
        p[0] = new MPoint(px[3], py[3], pz[3]);
        return p;
    }
    
    /**
     * Computes a box from the "p" positions of the fragment's nodes, in raw file units with no
     * scale or flip, as "left top right bottom" where top is the smallest y.
     */
    private String getBoundingBox(CDXObject fr) {
        double right = 0.0;
        double bottom = 0.0;
        double left = 0.0;
        double top = 0.0;
        double x;
        double y;
        CDXObject curr = fr.firstChild();
        boolean first = true;
        String p;
        while (curr != null) {
            if (curr.Type() == 32772
                    && curr.hasProp("p")) {
                p = (String) curr.getProperty("p");
                String[] tarr = p.split(" ");
                x = Double.parseDouble(tarr[0]);
                y = Double.parseDouble(tarr[1]);
                // The first node seeds all four sides, and later nodes only widen them. Example:
                // nodes at (10, 5) and (30, 2) give "10.0 2.0 30.0 5.0". A fragment without
                // positioned nodes gives "0.0 0.0 0.0 0.0".
                if (!first) {
                    if (x < left) {
                        left = x;
                    }
                    if (x > right) {
                        right = x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    if (y > bottom) {
                        bottom = y;
                    }
                } else {
                    bottom = y;
                    top = y;
                    right = x;
                    left = x;
                    first = false;
                }
            }
            curr = curr.Next();
        }
        return left + " " + top + " " + right + " " + bottom;
    }
    
    /**
     * Imports node as atom to the Molecule.
     *
     * @param node   Node CDXObject
     * @param mol
     * @param xShift shift of x coordinate
     * @param yShift shift of y coordinate
     * @param multicenterNodes Adds Node to this list, if it is a Multicenter node, so processMuliCenterNodes could process them later
     * @throws MolFormatException 
     */
    private void processNode(CDXObject node, Molecule mol, double xShift, double yShift,
            boolean inSgroup, List<CDXObject> multicenterNodes) throws MolFormatException {
        MolAtom ma;
        boolean is3d = false;
        String type;
        SuperatomSgroup sg;
        SgroupAtom superAtom;
        CDXObject fr;
        CDXObject text;
        String t;
        DefaultDictionary dictionary;
        // A node without NodeType is an ordinary element.
        if (node.hasProp("NodeType")) {
            type = (String) node.getProperty("NodeType");
        } else {
            type = "Element";
        }
        // Unspecified Nodes can be either nicknames or label R-Atoms, we
        // need to guess form the contents
        if (type.equals("Unspecified")) {
            type = guessNodeType(node);
        }
        // Element and LinkNode nodes become plain atoms. Link counts are read later, in the
        // bond-aware processNode.
        if (type.equals("Element") || type.equals("LinkNode")) {
            ma = readElement(node);
            is3d = readCoordinates(node, ma, xShift, yShift, is3d);
            is3d = addAtomAndSetProperties(node, ma, mol, xShift, yShift);
        } else if (type.equals("ElementList")) {
            ma = readAtomList(node);
            is3d = addAtomAndSetProperties(node, ma, mol, xShift, yShift);
        } else if (type.equals("ExternalConnectionPoint")) {
            if (node.hasProp("ExternalConnectionType")) {
                String connectionType = (String) node.getProperty("ExternalConnectionType");
                if (connectionType.equals("PolymerBead")) {
                    ma = new MolAtom(136);
                    ma.setAliasstr("Pol");
                    is3d = addAtomAndSetProperties(node, ma, mol, xShift, yShift);
                }
            } else {
                // the attachment point is looked up from the bonds of the parent fragment
                findAttachmentPoints(node, inSgroup);
            }
        } else if (type.equals("Unspecified")) {
            // Reached only for nodes guessNodeType left as Unspecified, that is with a "*" label
            // or with neither fragment nor text children.
            ma = new MolAtom(MolAtom.numOf("*"));
            is3d = addAtomAndSetProperties(node, ma, mol, xShift, yShift);
        } else if (type.equals("GenericNickname")) {
            ma = readGenericNickname(node);
            is3d = addAtomAndSetProperties(node, ma, mol, xShift, yShift);
        } else if (type.equals("Fragment") || type.equals("Nickname")) {
            // The first fragment child and the first text child are located. Either stays null
            // when absent.
            for (fr = node.firstChild(); fr != null; fr = fr.Next()) {
                if (fr.Type() == 32771) {
                    break;
                }
            }
            for (text = node.firstChild(); text != null; text = text.Next()) {
                if (text.Type() == 32774) {
                    break;
                }
            }
            if (fr == null) {
                if (text == null) {
                    throw new MolFormatException("Fragment without structure and text.");
                } else {
                    t = (String) text.getProperty("Text");
                    // A three-letter label with no fragment is looked up as an amino acid. When
                    // found, its contracted superatom stands for the node; any other label is
                    // drawn as plain text and no atom is made.
                    if (t.length() == 3) {//aminoacid
                        dictionary = getDictionary(ResidueRecognizer.DictionaryName.AMINO_ACID, t);
                        if (dictionary.containsKey(t)) {
                            sg = ((SuperatomSgroup) dictionary.get(t));
                            mol.addSgroup(sg, true);
                            sg.contract(2);
                            superAtom = sg.getSuperAtom();
                            addAtomAndSetProperties(node, superAtom, mol, xShift, yShift);
                        } else {    //if not an aminoacid
                            processText(text, xShift, yShift);
                        }
                    } else {    //text without fragment is not an aminoacid
                        processText(text, xShift, yShift);
                    }
                }
                return;
            }


            // A node with a fragment becomes a contracted abbreviation. Its superatom is
            // registered under the node's id so bonds to the node attach to it.
            sg = readAbbreviation(mol, xShift, yShift, fr, text);
            readFormattedAtom(node, sg.getSuperAtom());
            setAtomProperties(node, sg.getSuperAtom(), xShift, yShift);
            id.put(node.ID(), sg.getSuperAtom());
        } else if (type.equals("NamedAlternativeGroup")) {
            ma = readRAtom(node);
            is3d = addAtomAndSetProperties(node, ma, mol, xShift, yShift);
        } else if (type.equals("MultiAttachment") || type.equals("VariableAttachment")) {
            // Multi-attachment nodes are deferred: their Attachments name atoms of the same
            // fragment that may not exist yet.
            multicenterNodes.add(node);
        } else if (type.equals("AnonymousAlternativeGroup")) {
            is3d = readAnonymousAlternativeGroup(node, mol, xShift, yShift);
        }
        // Only some branches report 3D coordinates, and a single 3D node makes the whole molecule
        // 3D.
        if (is3d) {
            mol.setDim(3);
        }
    }

    private boolean addAtomAndSetProperties(CDXObject node, MolAtom atom, Molecule mol, double xShift, double yShift) throws MolFormatException {
        // The atom is added and registered before formatting and properties are read, so later
        // bonds and maps that look up the node id find it.
        mol.add(atom);
        id.put(node.ID(), atom);
        readFormattedAtom(node, atom);
        return setAtomProperties(node, atom, xShift, yShift);
    }
    
    private void readFormattedAtom(CDXObject node, MolAtom ma) {
        CDXObject format;
        CDXObject firstChild;
        int style, setSeq, atomSetSeq, colorID;
        double size;
        String family, textFormat, colorString;
        // The atom's label formatting comes from the node's first child of type 32774.
        format = node.firstChild();
        while (format != null) {
            if (format.Type() == 32774) {
                break;
            }
            format = format.Next();
        }
        if(format != null) {
            StringBuffer textFormatBuffer = readFormattedText(format, (String)format.getProperty("Text"));
            textFormat = textFormatBuffer.toString();
            // Empty formatting, or a first run in one of the two default black styles, leaves the
            // atom without its own font or color set.
            if(textFormat.equals("") || textFormat.startsWith("{font=Arial,size=8.0,fg=#000000") || textFormat.startsWith("{font=SansSerif,size=12.0,fg=#000000")){
                return;
            }
            // Only the options of the first run are used, meaning the text between the first brace
            // and the first closing brace. Example: "{bold,font=Arial,size=10.0,fg=#ff0000}N"
            // gives "bold,font=Arial,size=10.0,fg=#ff0000".
            textFormat = textFormat.substring(1, textFormat.indexOf('}'));
            StringTokenizer tokenizer = new StringTokenizer(textFormat, ",");
            ArrayList<String> formatTokens = new ArrayList<>();
            while (tokenizer.hasMoreTokens()) {
                formatTokens.add(tokenizer.nextToken());
            }
            // An atom keeps the set number it already has; otherwise it takes the next one from
            // the counter that readAtomColor also advances.
            if (ma.getSetSeq() == 0) {
                setSeq = this.setSeq++;
            } else {
                setSeq = ma.getSetSeq();
            }
            atomSetSeq = setSeq;
            ma.setSetSeq(atomSetSeq);
            if (!textFormat.startsWith("font=Arial,size=8.0,fg=")) {
                style = getStyle(formatTokens);
                size = getSize(formatTokens);
                family = getFamily(formatTokens);
                MFont mfont = new MFont(family, style, size);
                mDocument.setAtomSetFont(atomSetSeq, mfont);
            }
            if (!textFormat.startsWith("font=SansSerif,size=12.0,fg=")) {
                style = getStyle(formatTokens);
                size = getSize(formatTokens);
                family = getFamily(formatTokens);
                MFont mfont = new MFont(family, style, size);
                mDocument.setAtomSetFont(atomSetSeq, mfont);
            }
            // readFormattedText output is non-empty only when the text has at least one style
            // child, so firstChild exists here. Its color id selects an explicit RGB above 3, and
            // color mode 2 otherwise.
            firstChild = format.firstChild();
            colorString = (String) firstChild.getProperty("color");
            if (colorString != null) {
                colorID = Integer.parseInt(colorString);
                if (colorID > 3) {
                    mDocument.setAtomSetRGB(atomSetSeq, color[colorID].getRGB());
                } else {
                    mDocument.setAtomSetColorMode(atomSetSeq, 2);
                }
            } else {
                mDocument.setAtomSetColorMode(atomSetSeq, 2);
            }
        }

    }
    
    private String getFamily(ArrayList<String> formatTokens) {
        // The first "font=" token wins. Arial is mapped to SansSerif, and a missing token also
        // gives SansSerif.
        for (String format : formatTokens) {
            if (format.startsWith("font=")) {
                String font = format.substring(format.indexOf('=') + 1);
                if("Arial".equals(font)) {
                    return "SansSerif";
                }
                return font;
            }
        }
        return "SansSerif";
    }

    private double getSize(ArrayList<String> formatTokens) {
        double size;
        // The first "size=" token is used; without one the size is 12.0.
        for (String format : formatTokens) {
            if (format.startsWith("size=")) {
                String sizeString = format.substring(format.indexOf('=') + 1);
                size = Double.parseDouble(sizeString);
                return size;
            }
        }
        return 12.0;
    }

    private int getStyle(ArrayList<String> formatTokens) {
        int style;
        // Only the first two tokens are examined. There are always at least two, because
        // readFormattedText writes font and size for every run.
        String style1 = formatTokens.get(0);
        String style2 = formatTokens.get(1); 
        // Traced: "bold,font=..." gives 1, "italic,..." gives 2, "bold,italic,..." gives 0, and
        // anything else gives 0.
        if("bold".equals(style1) && !"italic".equals(style2)) {
            style = 1;
            return style;
        } else if("italic".equals(style1) && !"bold".equals(style1)) {
            style = 2;
            return style;
        } else if(("bold".equals(style1) && "italic".equals(style2)) || ("italic".equals(style1) && "bold".equals(style2))) {
            style = 0;
            return style;
        } else
            return 0;
    }
    
    private boolean readAnonymousAlternativeGroup(CDXObject node, Molecule mol, double xShift, double yShift) throws MolFormatException {
        MolAtom ma;
        boolean is3d = false;
        // New anonymous groups are numbered after the highest R-group name already recorded in
        // altgr.
        int maxRgNum = getMaxRgNumber();
        double altg_left,altg_top,altg_right,altg_bottom;
        altg_left = altg_top = altg_right = altg_bottom = 0;
        boolean first;
        String bb;
        first = true;
        CDXObject curr;
        String boundingBox;
        boolean hasFrag = false;
        curr = node.firstChild();
        CDXObject text = null;
        // The union of the child fragments' boxes is built in raw file units. A fragment without
        // BoundingBox has one computed from its nodes, and the last text child found is kept.
        while (curr != null) {
            if (curr.Type() == 32771) {
                hasFrag = true;
                bb = (String) curr.getProperty("BoundingBox");
                if (bb == null) {
                    bb = getBoundingBox(curr);
                }
                String[] tarr = bb.split(" ");
                double left = Double.parseDouble(tarr[0]);
                double top = Double.parseDouble(tarr[1]);
                double right = Double.parseDouble(tarr[2]);
                double bottom = Double.parseDouble(tarr[3]);
                if (first || left < altg_left) {
                    altg_left = left;
                }
                if (first || right > altg_right) {
                    altg_right = right;
                }
                if (first || top < altg_top) {
                    altg_top = top;
                }
                if (first || bottom > altg_bottom) {
                    altg_bottom = bottom;
                }
                first = false;
            }
            else if(curr.Type() == 32774) {
                text = curr;
            }
            curr = curr.Next();
        }
        if (hasBondTo(node)) {
            if (hasFrag) {
                boundingBox = altg_left + " " + altg_top + " "
                        + altg_right + " " + altg_bottom;
                // Example: with R1 and R2 recorded, this node becomes R-atom 3. Its union box is
                // stored under the node id, so isInRgroup places the child fragments processed
                // next into R-group 3.
                maxRgNum++;
                ma = new MolAtom(134);
                ma.setRgroup(maxRgNum);
                is3d = setAtomProperties(node, ma, xShift, yShift);
                mol.add(ma);
                id.put(node.ID(), ma);
                altgr.put(node.ID(), "R" + maxRgNum + " " + boundingBox);
                curr = node.firstChild();
                while (curr != null) {
                    if (curr.Type() == 32771) {
                        processFragment(curr, mol, xShift, yShift, false);
                    }
                    curr = curr.Next();
                }
                // The new members were drawn inside the node's box, so readMol rearranges R-groups
                // at the end.
                cleanFrags = true;
            } else {
                // A bonded node without fragments becomes an alias atom named by its text, or "R"
                // when it has none.
                ma = new MolAtom(136);
                is3d = setAtomProperties(node, ma, xShift, yShift);
                mol.add(ma);
                id.put(node.ID(), ma);
                if (text == null) {
                    ma.setAliasstr("R");
                } else {
                    ma.setAliasstr((String) text.getProperty("Text"));
                }
            }
        } else {
            // An unbonded anonymous group is not a substituent and is drawn only as its text.
            processText(text, xShift, yShift);
        }
        return is3d;
    }
    
    private int getMaxRgNumber() {
        Set keys = altgr.keySet();
        Iterator i = keys.iterator();
        String key, bb, rgname, rgnumber;
        int rgNum, maxRgNum;
        maxRgNum = 0;
        String[] tarr;
        // The number is read after the first character of each name; a name whose rest is not
        // numeric counts as 0. Example: "R2 ..." gives 2 and "R' ..." gives 0. An empty map gives
        // 0.
        while (i.hasNext()) {
            key = (String) i.next();
            bb = (String) altgr.get(key);
            tarr = bb.split(" ");
            rgname = tarr[0];
            rgnumber = rgname.substring(1);
            try {
                rgNum = Integer.parseInt(rgnumber);
            } catch (NumberFormatException nfex) {
                rgNum = 0;
            }
            if (maxRgNum < rgNum) {
                maxRgNum = rgNum;
            }
        }
        return maxRgNum;
    }

    private MulticenterSgroup readMulticenter(CDXObject node, Molecule mol) throws MolFormatException {
        MolAtom ma;
        MulticenterSgroup sg = new MulticenterSgroup(mol);
        // Attachments lists the ids of the atoms the multicenter bond may attach to. Every id must
        // already resolve to an atom, otherwise a MolFormatException is thrown.
        String attachments = (String) node.getProperty("Attachments");
        if (attachments == null) {
            throw new MolFormatException("Missing attachments for Multicenter group");
        } else {
            String[] ids = attachments.split(" ");
            for (String id1 : ids) {
                ma = (MolAtom) id.get(id1);
                if (ma == null) {
                    throw new MolFormatException("Null in attachments in Multicenter group");
                } else {
                    mol.setSgroupParent(ma, sg, true);
                }
            }
        }
        // The central atom is added only after all member atoms are in the sgroup.
        sg.addCentralAtom();
        return sg;
    }

    private MolAtom readRAtom(CDXObject node) {
        MolAtom ma = new MolAtom(134);
        // The R-group number comes from the first child of type 32774, which must exist.
        CDXObject text = node.firstChild();
        while (text != null) {
            if (text.Type() == 32774) {
                break;
            }
            text = text.Next();
        }
        String rgstr = (String) text.getProperty("Text");
        // Example: "R12" sets R-group 12. A label shorter than two characters keeps the atom's
        // default number, and a non-numeric suffix throws NumberFormatException.
        if (rgstr != null && rgstr.length() >= 2) {
            int rgnum = Integer.parseInt(rgstr.substring(1));
            ma.setRgroup(rgnum);
        }
        return ma;
    }

    private SuperatomSgroup readAbbreviation(Molecule mol, double xShift, double yShift, CDXObject fr,
            CDXObject text) throws MolFormatException {
        SuperatomSgroup o;
        CDXObject curr;
        MolAtom ma;
        // A parent node whose connection type is "Peptide" makes an amino-acid sgroup; every other
        // abbreviation is a plain superatom sgroup.
        if (fr.Parent().hasProp("ExternalConnectionType") ) {
            String type = (String) fr.Parent().getProperty("ExternalConnectionType");
            if (type.equals("Peptide")) {
                o = new AminoAcidSgroup(mol);
            } else {
                o = new SuperatomSgroup(mol);
            }
        } else {
            o = new SuperatomSgroup(mol);
        }

        String sgt = (String) text.getProperty("Text");
        if (o instanceof AminoAcidSgroup) {
            // One-letter labels are one-letter amino-acid names, and any longer label is stored as
            // a three-letter name.
            if (sgt.length() == 1) {
                ((AminoAcidSgroup) o).setOneLetterName(sgt);
            } else {
                ((AminoAcidSgroup) o).setThreeLetterName(sgt);
            }
        } else {
            // A plain abbreviation shows its label on the right and the reversed form on the left.
            o.setSubscript(sgt);
            o.getSuperAtom().setRightName(sgt);
            o.getSuperAtom().setLeftName(StringTools.reverseSubscript(sgt));
        }
        Molecule tempMol = new Molecule();
        // The inner fragment is read into a scratch molecule with inSgroup set to true, which
        // skips reaction and R-group routing and connection-point bookkeeping. Its atoms are then
        // moved into the real molecule and the sgroup.
        processFragment(fr, tempMol, xShift, yShift, true);

        for (MolAtom atom : tempMol.getAtomArray()) {
            mol.add(atom);
            (o).add(atom);
        }
        mol.addSgroup(o, true);

        String cOrder;
        curr = fr.firstChild();
        // Without ConnectionOrder, attachment points are numbered 1, 2 and so on in the child
        // order of the ExternalConnectionPoint nodes. Each such id was aliased by
        // findAttachmentPoints to the inner atom it is bonded to.
        if (fr.getProperty("ConnectionOrder") == null) {
            int count = 0;
            while (curr != null) {
                if (curr.Type() == 32772) {
                    ma = (MolAtom) id.get(curr.ID());
                    if (curr.hasProp("NodeType") && curr.getProperty("NodeType").equals("ExternalConnectionPoint")) {
                        count++;
                        (o).addAttachmentPoint(ma, count);
                        ma.valenceCheck();
                    }
                }
                curr = curr.Next();
            }
        } else {
            cOrder = (String) fr.getProperty("ConnectionOrder");
            String[] indexes = cOrder.split(" ");
            // With ConnectionOrder, token i gives number i+1, and empty tokens are skipped but
            // still use up a number. Example: "5  9" splits into "5", "" and "9", so atom 5 gets 1
            // and atom 9 gets 3.
            for (int i = 0; i < indexes.length; i++) {
                if (!indexes[i].isEmpty()) {
                    ma = (MolAtom) id.get(indexes[i]);
                    (o).addAttachmentPoint(ma, i + 1);
                    ma.valenceCheck();
                }
            }
        }
        // The sgroup is contracted only after all its attachment points exist.
        o.contract(2);
        return o;
    }

    private MolAtom readGenericNickname(CDXObject node) {
        CDXObject text = node.firstChild();
        String pseudoType;
        MolAtom ma;
        // The label is read from the first child whatever its type, or from the GenericNickname
        // property when the node has no children.
        if (text == null) {
            pseudoType = (String) node.getProperty("GenericNickname");
        } else {
            pseudoType = (String) text.getProperty("Text");
        }
        if (pseudoType.equals("Q")) {
            ma = new MolAtom(132);
        } else if (pseudoType.equals("A")) {
            ma = new MolAtom(131);
        } else if (pseudoType.charAt(0) == 'R') {
            ma = new MolAtom(134);
            String num = pseudoType.substring(1);
            try {
                ma.setRgroup(Integer.parseInt(num));
            } catch (NumberFormatException nfe) {
                if(num.equals("'"))
                    ma.setRgroup(1);
            } catch (IllegalArgumentException iae) {
                ma.setAtno(136);
                ma.setAliasstr(pseudoType);
            }

        } else {
            ma = new MolAtom(136);
            ma.setAliasstr(pseudoType);
        }
        return ma;
    }

    private MolAtom readAtomList(CDXObject node) throws MolFormatException {
        String tmp = null;
        MolAtom ma;
        boolean notList = false;
        if (node.hasProp("ElementList")) {
            tmp = (String) node.getProperty("ElementList");
        }
        if (tmp != null) {
            // ElementList holds atomic numbers separated by spaces. A leading "NOT" selects atom
            // type 129 instead of 128 and is itself skipped.
            String[] elements = tmp.trim().split(" ");
            if (elements[0].equals("NOT")) {
                ma = new MolAtom(129);
                notList = true;
            } else {
                ma = new MolAtom(128);
            }
            IntVector olist = new IntVector();
            for (int i = 0; i < elements.length; i++) {
                if (i == 0) {
                    if (notList) {
                        continue;
                    }
                }
                // The list ends at the first empty token, so an extra space cuts it short.
                if (elements[i].equals("")) {
                    break;
                }
                int atno = Integer.parseInt(elements[i]);
                // Only atomic numbers 1 to 118 are accepted. Example: "NOT 7 8" gives atom 129
                // with list [7, 8].
                if (atno < 1 || atno > 118) {
                    throw new MolFormatException("unknown element in list");
                }
                olist.add(atno);
            }
            int[] list = olist.toArray();
            ma.setList(list);
        } else {
            // Without ElementList the atom is an alias named by GenericList or by its label text.
            // With neither, the node cannot be imported.
            ma = new MolAtom(136);
            String alias = null;
            if (node.hasProp("GenericList")) {
                alias = (String) node.getProperty("GenericList");
            } else {
                CDXObject text = getText(node);
                if (text != null) {
                    alias = (String) text.getProperty("Text");
                }
            }
            if (alias == null) {
                throw new MolFormatException("List atom without list can't be imported.");
            } else {
                ma.setAliasstr(alias);
            }
        }
        return ma;
    }

    private MolAtom readElement(CDXObject node) {
        MolAtom ma;
        // A node without an Element property is carbon.
        int intTmp = 6;
        String tmp = null;
        if (node.hasProp("Element")) {
            tmp = (String) node.Property("Element");
            intTmp = Integer.parseInt(tmp);
        }
        ma = new MolAtom(intTmp);
        // A hydrogen whose first child is a label reading D or T keeps that isotope symbol for
        // display.
        if (intTmp == 1) {
            CDXObject text = node.firstChild();
            if (text != null) {
                if (text.Type() == 32774) {
                    String label = (String) text.getProperty("Text");
                    if (label.equals("D") || label.equals("T")) {
                        ma.setSpecIsotopeSymbolPreferred(true);
                    }
                }
            }
        }
        return ma;
    }

    private String guessNodeType(CDXObject node) {
        CDXObject child, textChildP;
        String type = "Unspecified";
        String text;
        boolean fragmentChild = false;
        boolean textChild = false;
        child = node.firstChild();
        textChildP = null;
        // Scans all children: any fragment child wins, otherwise the first text child's label
        // decides.
        while (child != null) {
            if (child.Type() == 32771) {
                fragmentChild = true;
            } else if (child.Type() == 32774) {
                textChild = true;
                if (textChildP == null) {
                    textChildP = child;
                }
            }
            child = child.Next();
        }
        // Examples: "R5" gives NamedAlternativeGroup, "R'" gives AnonymousAlternativeGroup, "Ph"
        // gives GenericNickname, and "*" or no text child stays Unspecified. A text child without
        // a Text property gives Element.
        if (fragmentChild) {
            type = "Fragment";
        } else if (textChild) {
            text = (String) textChildP.getProperty("Text");
            if (text == null) {
                type = "Element";
            } else if (!text.equals("*")) {
                if (text.startsWith("R") && text.substring(1).matches("[0-9]+")) {
                    type = "NamedAlternativeGroup";
                } else if (text.equals("R\'")) {
                    type = "AnonymousAlternativeGroup";
                } else {
                    type = "GenericNickname";
                }
            }
        }
        return type;
    }

    /**
     * Checks if a node has at least one bond to it.
     *
     * @param node - node object
     * @return boolean false if there is no bond to the node object
     */
    private boolean hasBondTo(CDXObject node) {
        CDXObject parent = node.Parent();
        String id = node.ID();
        // Only sibling objects of type 32773 are checked, by their B and E ids, so bonds outside
        // the node's own parent are not seen.
        for (CDXObject c = parent.firstChild();
                c != null; c = c.Next()) {
            if (c.Type() == 32773) {
                if (id.equals(c.getProperty("B"))
                        || id.equals(c.getProperty("E"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean setAtomProperties(CDXObject node, MolAtom ma, double xShift, double yShift) throws MolFormatException {
        boolean is3d = false;
        // Coordinates come first. readRadical runs before readCharge, so its charge test sees the
        // charge the atom had before this node's Charge is applied.
        is3d = readCoordinates(node, ma, xShift, yShift, is3d);
        readImplicitHydrogens(node, ma);
        readIsotope(node, ma);
        readRadical(node, ma);
        readCharge(node, ma);
        readChirality(node, ma);
        readReactionStereo(node, ma);
        readEnhancedStereo(node, ma);
        readQueryProperties(node, ma);
        readCxnQueryProperties(node, ma);
        readAtomColor(node, ma);
        readAtomNumber(node, ma);
        return is3d;
    }

    private void readAtomNumber(CDXObject node, MolAtom ma) {
        if (node.hasProp("AtomNumber")) {
            // Stored as the atom property "AtomNumbering", unchanged.
            ma.putProperty("AtomNumbering", node.getProperty("AtomNumber"));
        }
    }

    private void readAtomColor(CDXObject node, MolAtom ma) {
        if (node.hasProp("color")) {
            try {
                int colorID = Integer.parseInt((String) node.getProperty("color"));
                // Color ids 0 to 3 are ignored. A higher id puts the atom into a color set,
                // reusing an existing set number or taking the next one from the counter that
                // readFormattedAtom also advances.
                if (colorID > 3) {
                    int atomSetSeq;
                    if(ma.getSetSeq() == 0) {
                        atomSetSeq = setSeq++;
                    }
                    else {
                        atomSetSeq = ma.getSetSeq();
                    }
                    ma.setSetSeq(atomSetSeq);
                    mDocument.setAtomSetRGB(atomSetSeq, color[colorID].getRGB());
                }
            } catch (NumberFormatException e) {}
        }
    }

    private void readCxnQueryProperties(CDXObject node, MolAtom ma) {
        String NOH;
        // Each value is stored as an atom query property under its own key: "H" hydrogens, "X"
        // connections, "R" rings and "r" smallest ring size, with valence set directly. A
        // non-numeric value throws NumberFormatException.
        if (node.hasProp("CXN_Query_NumberOfHydrogens")) {
            NOH = (String) node.getProperty("CXN_Query_NumberOfHydrogens");
            ma.setQProp("H", Integer.parseInt(NOH));
        }
        String QV;
        if (node.hasProp("CXN_Query_Valence")) {
            QV = (String) node.getProperty("CXN_Query_Valence");
            ma.setValenceProp(Integer.parseInt(QV));
        }
        String NOC;
        if (node.hasProp("CXN_Query_NumberOfConnections")) {
            NOC = (String) node.getProperty("CXN_Query_NumberOfConnections");
            ma.setQProp("X", Integer.parseInt(NOC));
        }
        String NOR;
        if (node.hasProp("CXN_Query_NumberOfRings")) {
            NOR = (String) node.getProperty("CXN_Query_NumberOfRings");
            ma.setQProp("R", Integer.parseInt(NOR));
        }

        if (node.hasProp("CXN_Query_SmallestRingSize")) {
            String SRS = (String) node.getProperty("CXN_Query_SmallestRingSize");
            ma.setQProp("r", Integer.parseInt(SRS));
        }
    }

    private void readQueryProperties(CDXObject node, MolAtom ma) {
        String unsatur;
        if (node.hasProp("UnsaturatedBonds")) {
            unsatur = (String) node.getProperty("UnsaturatedBonds");
            if (unsatur.equals("MustBePresent")) {
                // Unsaturation is recorded only when it must be present.
                ma.setQProp("u", 1);
            }
        }
        if (node.hasProp("SubstituentsUpTo")) {
            try {
                int x = Integer.parseInt((String) node.getProperty("SubstituentsUpTo"));
                // Substituent counts above 6 are capped at 6; later properties below overwrite the
                // same "s" key, so FreeSites wins over SubstituentsExactly, which wins over
                // SubstituentsUpTo.
                if (x > 6) {
                    x = 6;
                }
                ma.setQProp("s", x);
            } catch (NumberFormatException e) {
                ;
            }
        }
        if (node.hasProp("SubstituentsExactly")) {
            try {
                int x = Integer.parseInt((String) node.getProperty("SubstituentsExactly"));
                if (x > 6) {
                    x = 6;
                }
                ma.setQProp("s", x);
            } catch (NumberFormatException e) {
                ;
            }
        }
        if (node.hasProp("FreeSites")) {
            try {
                int fs = Integer.parseInt((String) node.getProperty("FreeSites"));
                // Zero free sites stores -2. Otherwise the number of bonds in the whole parent
                // fragment, not only this atom's bonds, is subtracted and the result is clamped to
                // 0 to 6. Example: FreeSites 5 in a fragment with 3 bonds gives 2.
                if (fs == 0) {
                    ma.setQProp("s", -2);
                } else {
                    CDXObject fr = node.Parent();
                    CDXObject curr = fr.firstChild();
                    int bondNumber = 0;
                    while (curr != null) {
                        if (curr.Type() == 32773) {
                            bondNumber++;
                        }
                        curr = curr.Next();
                    }
                    fs = fs - bondNumber;
                    if (fs > 6) {
                        fs = 6;
                    } else if (fs < 0) {
                        fs = 0;
                    }
                    ma.setQProp("s", fs);
                }
            } catch (NumberFormatException e) {
                ;
            }
        }
        if (node.hasProp("RingBondCount")) {
            String rbc = (String) node.getProperty("RingBondCount");
            int rbcnum = -1;
            // Each ring-bond keyword maps to a number stored under "rb". An unknown keyword stores
            // -1.
            if (rbc.equals("NoRingBonds")) {
                rbcnum = 0;
            } else if (rbc.equals("SimpleRing")) {
                rbcnum = 2;
            } else if (rbc.equals("Fusion")) {
                rbcnum = 3;
            } else if (rbc.equals("SpiroOrHigher")) {
                rbcnum = 4;
            } else if (rbc.equals("AsDrawn")) {
                rbcnum = -2;
            }
            ma.setQProp("rb", rbcnum);
        }
        if (node.hasProp("ImplicitHydrogens")) {
            String impH = (String) node.getProperty("ImplicitHydrogens");
            // "true" stores the hydrogen query 0; any other value is ignored.
            if (impH.equalsIgnoreCase("true")) {
                ma.setQProp("h", 0);
            }
        }
    }

    private void readEnhancedStereo(CDXObject node, MolAtom ma) throws MolFormatException {
        if (node.hasProp("EnhancedStereoType")) {
            String stereoType = (String) node.getProperty("EnhancedStereoType");
            // "Absolute" sets group type 1, and "Or" and "And" set 2 and 3 with a group number. A
            // missing or non-numeric number gives 1, since parsing null also throws
            // NumberFormatException, and a negative number is rejected.
            if (stereoType.equals("Absolute")) {
                ma.setStereoGroupType(1);
            } else if (stereoType.equals("Or")) {
                ma.setStereoGroupType(2);
                String num = (String) node.getProperty("EnhancedStereoGroupNum");
                try {
                    int n = Integer.parseInt(num);
                    if (n < 0) {
                        throw new MolFormatException("negative number for stereo group");
                    }
                    ma.setStereoGroupNumber(n);
                } catch (NumberFormatException ex) {
                    ma.setStereoGroupNumber(1);
                }
            } else if (stereoType.equals("And")) {
                ma.setStereoGroupType(3);
                String num = (String) node.getProperty("EnhancedStereoGroupNum");
                try {
                    int n = Integer.parseInt(num);
                    if (n < 0) {
                        throw new MolFormatException("negative number for stereo group");
                    }
                    ma.setStereoGroupNumber(n);
                } catch (NumberFormatException ex) {
                    ma.setStereoGroupNumber(1);
                }
            } else if (stereoType.equals("None")) {
                ma.setStereoGroupType(0);
            }
        }
    }

    private void readReactionStereo(CDXObject node, MolAtom ma) {
        if (node.hasProp("RxnStereo")) {
            String rxnStereo = (String) node.getProperty("RxnStereo");
            // The keyword is compared exactly as written here, "Retension". Any other value resets
            // the reaction stereo to 0.
            if (rxnStereo.equals("Inversion")) {
                ma.setReactionStereo(1);
            } else if (rxnStereo.equals("Retension")) {
                ma.setReactionStereo(2);
            } else {
                ma.setReactionStereo(0);
            }
        }
    }

    private void readChirality(CDXObject node, MolAtom ma) {
        // Values are set inside the atom flag mask 24. "S" and "R" are compared
        // case-insensitively, but only lowercase "u" is matched.
        if (node.hasProp("AS")) {
            String cip = (String) node.getProperty("AS");
            if (cip.equalsIgnoreCase("S")) {
                ma.setFlags(16, 24);
            } else if (cip.equalsIgnoreCase("R")) {
                ma.setFlags(8, 24);
            } else if (cip.equals("u")) {
                ma.setFlags(24, 24);
            }
        }
    }

    private void readCharge(CDXObject node, MolAtom ma) {
        String ch;
        if (!node.hasProp("Charge")) {
            return;
        }
        ch = (String) node.getProperty("Charge");
        // A non-numeric Charge throws NumberFormatException, which the caller does not catch.
        ma.setCharge(Integer.parseInt(ch));
    }

    private void readRadical(CDXObject node, MolAtom ma) {
        if (node.hasProp("Radical")) {
            String rad = (String) node.getProperty("Radical");
            int radical = 0;
            // Singlet, doublet and triplet map to 2, 1 and 3, and any other name gives 0.
            if (rad.equals("Singlet")) {
                radical = 2;
            } else if (rad.equals("Doublet")) {
                radical = 1;
            } else if (rad.equals("Triplet")) {
                radical = 3;
            }
            // A radical is set only on an atom that is still uncharged when this runs.
            if (ma.getCharge() == 0) {
                ma.setRadicalValue(AtomProperty.Radical.forIntValue(radical));
            }
        }
    }

    private void readIsotope(CDXObject node, MolAtom ma) {
        if (node.hasProp("Isotope")) {
            String iso = (String) node.getProperty("Isotope");
            int mass = 0;
            try {
                // A non-numeric value, or zero, leaves the mass number unchanged.
                mass = Integer.parseInt(iso);
            } catch (NumberFormatException e) {}

            if (mass != 0) {
                ma.setMassno(mass);
            }
        }
    }

    /**
     * Keeps a written hydrogen count that the valence check does not give by a valence property.
     */
    private static void keepImplicitHcount(MolAtom atom, int h) {
        // Nothing to do when the count already matches or a valence property already fixes the
        // atom's valence.
        if (atom.getImplicitHcount() == h || atom.getValenceProp() >= 0) {
            return;
        }
        // The bond part of the valence is kept so a new valence can be derived. Example: valence 4
        // with 1 implicit hydrogen gives 3; if the atom then refuses 2 hydrogens, the valence
        // property becomes 5 and the check runs again.
        int bonds = atom.getValence() - atom.getImplicitHcount();
        atom.setImplicitHcount(h);
        atom.setIsValenceCheckNeeded(true);
        if (atom.getImplicitHcount() != h) {
            atom.setValenceProp(bonds + h);
            atom.valenceCheck();
        }
    }

    private void readImplicitHydrogens(CDXObject node, MolAtom ma) {
        if (node.hasProp("NumHydrogens")) {
            String nh = (String) node.getProperty("NumHydrogens");
            // The count is set now and also recorded, so keepImplicitHcount can restore it after
            // readMol's valence check recalculates hydrogens. A second call for the same atom
            // overwrites the record.
            ma.setImplicitHcount(Integer.parseInt(nh));
            hydrogenCounts.put(ma, Integer.parseInt(nh));
        }
    }

    /**
     * Imports coordinates. If z coordinate exists is3d is set to true.
     *
     * @param node
     * CDXObject - node
     * @param ma
     * MolAtom -
     * @param xShift
     * double -
     * @param yShift
     * double -
     * @param is3d
     * boolean -
     * @return new value of is3d
     */
    private boolean readCoordinates(CDXObject node, MolAtom ma, double xShift, double yShift, boolean is3d) {
        String p;
        // "p" gives 2D coordinates, and "xyz" then overrides them with 3D ones; z is scaled
        // without any shift.
        if (node.hasProp("p")) {
            p = (String) node.getProperty("p");
            String[] tarr = p.split(" ");
            ma.setXY(addCoord(Double.parseDouble(tarr[0]), xShift),
                    addCoord(-Double.parseDouble(tarr[1]), yShift));
        }
        String xyz;
        if (node.hasProp("xyz")) {
            is3d = true;
            xyz = (String) node.getProperty("xyz");
            String[] tarr = xyz.split(" ");
            ma.setXYZ(addCoord(Double.parseDouble(tarr[0]), xShift),
                    addCoord(-Double.parseDouble(tarr[1]), yShift),
                    addCoord(Double.parseDouble(tarr[2]), 0.0));
        }
        return is3d;
    }

    /**
     * Processes the document - looks for groups and calls processGraphic for
     * each Graphic object.
     *
     * @param page CDXObject
     * @param rg RgMolecule - molecule
     * @param xShift shift of X coordinate
     * @param yShift shift of Y coordinate
     */
    private void processPage(CDXObject page, RgMolecule rg, double xShift, double yShift) throws MolFormatException {
        CDXObject curr;
        double xs = xShift;
        double ys = yShift;
        Molecule mol;
        // A page needs a root molecule, so an empty RgMolecule receives one first.
        if (rg.getRoot() == null) {
            rg.setRoot(new Molecule());
        }
        mol = rg.getRoot();
        curr = page.firstChild();
        while (curr != null) {
            // Dispatches each page child by type. Graphics, groups, fragments and text go into the
            // root molecule or the document; R-logic, tables and TLC plates work on the RgMolecule
            // itself.
            switch (curr.Type()) {
                case 32775:
                    processGraphic(curr, mol, xs, ys);
                    curr = curr.Next();
                    break;
                case 32770:
                    processGroup(curr, mol, xs, ys, false);
                    curr = curr.Next();
                    break;
                case 32778:
                    processAltGroup(curr, mol, xs, ys);
                    curr = curr.Next();
                    break;
                case 32791:
                    processBracketedGroup(curr, mol, xs, ys);
                    curr = curr.Next();
                    break;
                case 32771:
                    processFragment(curr, mol, xs, ys, false);
                    curr = curr.Next();
                    break;
                case 32774:
                    processText(curr, xs, ys);
                    curr = curr.Next();
                    break;
                case 32809:
                    processRLogic(curr, rg);
                    curr = curr.Next();
                    break;
                case 32790:
                    processTable(curr, rg, xShift, yShift);
                    curr = curr.Next();
                    break;
                case 32797:
                    processTLCPlate(curr, rg, xShift, yShift);
                    curr = curr.Next();
                    break;
                default:
                    curr = curr.Next();
                    break;
            }
        }
    }

    /**
     * Imports a table object. Each page of the table is framed by a rectangle
     * and imported shifted to its bounds in the table.
     * @param table
     * @param mol
     * @param xShift
     * @param yShift
     * @throws MolFormatException 
     */
    private void processTable(CDXObject table, RgMolecule mol, double xShift, double yShift) throws MolFormatException {
        CDXObject curr = table.firstChild();
        MPoint tl, br;
        MRectangle mr;
        double xs, ys;
        // Only children of type 32769, the type readMol reads as pages, are read. Each is shifted
        // to the top-left of its BoundsInParent and framed by a rectangle; a page without bounds
        // is read with zero shift, not the table's shift.
        while (curr != null) {
            switch (curr.Type()) {
                case 32769:
                    String tmp;
                    String[] tarr;
                    xs = 0;
                    ys = 0;
                    if (curr.hasProp("BoundsInParent")) {
                        tmp = (String) curr.getProperty("BoundsInParent");
                        tarr = tmp.split(" ");
                        xs = addCoord(Double.parseDouble(tarr[0]), xShift);
                        ys = addCoord(-Double.parseDouble(tarr[1]), yShift);
                        tl = new MPoint(xs, ys);
                        br = new MPoint(addCoord(Double.parseDouble(tarr[2]), xShift),
                                addCoord(-Double.parseDouble(tarr[3]), yShift));
                        mr = new MRectangle(tl, br);
                        mol.getDocument().addObject(mr);
                    }
                    processPage(curr, mol, xs, ys);
                    break;
                default:
                    break;
            }
            curr = curr.Next();
        }
    }

    private void processBracketedGroup(CDXObject bgr, Molecule mol, double xShift, double yShift) {
        String ids;
        String[] idarr;
        CDXObject bra, curr;
        CDXObject[] brackets = new CDXObject[2];
        int i;
        String braID;
        String bb0;
        curr = bgr.firstChild();
        // Nested bracketed groups are recorded first, so inner groups always precede outer ones in
        // the arrays.
        while (curr != null) {
            if (curr.Type() == 32791) {
                processBracketedGroup(curr, mol, xShift, yShift);
            }
            curr = curr.Next();
        }
        ids = (String) bgr.getProperty("BracketedObjectIDs");
        // A group without BracketedObjectIDs is not recorded and gets no sgroup.
        if (ids != null) {
            idarr = ids.split(" ");
            // The id count is the sort key that readMol uses to finish smaller groups before
            // larger ones.
            sgANum[sgNumber] = idarr.length;
            bracketedGroup[sgNumber] = bgr;
            sgNumber++;
            bra = bgr.firstChild();
            i = 0;
            // The first two children of type 32792 give the bracket graphics, looked up by
            // GraphicID. The group needs two that preprocessing registered.
            while (bra != null) {
                if (bra.Type() == 32792) {
                    braID = (String) bra.getProperty("GraphicID");
                    brackets[i] = graphics.get(braID);
                    i++;
                    if (i == 2) {
                        break;
                    }
                }
                bra = bra.Next();
            }
            bb0 = (String) brackets[0].getProperty("BoundingBox");
            String[] tmp = bb0.split(" ");
            DPoint3 p1 = new DPoint3(addCoord(Double.parseDouble(tmp[0]), xShift),
                    addCoord(-Double.parseDouble(tmp[1]), yShift), 0);
            DPoint3 p2 = new DPoint3(addCoord(Double.parseDouble(tmp[2]), xShift),
                    addCoord(-Double.parseDouble(tmp[3]), yShift), 0);
            double size1 = (p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y);
            bb0 = (String) brackets[1].getProperty("BoundingBox");
            tmp = bb0.split(" ");
            p1 = new DPoint3(addCoord(Double.parseDouble(tmp[0]), xShift),
                    addCoord(-Double.parseDouble(tmp[1]), yShift), 0);
            p2 = new DPoint3(addCoord(Double.parseDouble(tmp[2]), xShift),
                    addCoord(-Double.parseDouble(tmp[3]), yShift), 0);
            double size2 = (p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y);
        }
    }

    private void postprocessBracketedGroup(CDXObject bgr, Molecule mol, double xShift, double yShift) {
        String brUsage = (String) bgr.getProperty("BracketUsage");
        if (brUsage == null) {
            brUsage = "Generic";
        }
        Sgroup sg;
        // Each BracketUsage value selects one sgroup type. A missing or unknown usage gives a
        // generic sgroup.
        if (brUsage.equals("SRU")) {
            sg = SgroupFactory.createSgroup(mol, SgroupType.SRU);
        } else if (brUsage.equals("Monomer")) {
            sg = SgroupFactory.createSgroup(mol, SgroupType.MONOMER);
        } else if (brUsage.equals("Mer")) {
            sg = SgroupFactory.createSgroup(mol, SgroupType.MER);
        } else if (brUsage.equals("Copolymer")) {
            sg = SgroupFactory.createSgroup(mol, SgroupType.COPOLYMER);
        } else if (brUsage.equals("CopolymerAlternating")) {
            sg = SgroupFactory.createSgroup(mol, SgroupType.COPOLYMER_ALT);
        } else if (brUsage.equals("CopolymerRandom")) {
            sg = SgroupFactory.createSgroup(mol, SgroupType.COPOLYMER_RAN);
        } else if (brUsage.equals("CopolymerBlock")) {
            sg = SgroupFactory.createSgroup(mol, SgroupType.COPOLYMER_BLK);
        } else if (brUsage.equals("Crosslink")) {
            sg = SgroupFactory.createSgroup(mol, SgroupType.CROSSLINK);
        } else if (brUsage.equals("Graft")) {
            sg = SgroupFactory.createSgroup(mol, SgroupType.GRAFT);
        } else if (brUsage.equals("Modification")) {
            sg = SgroupFactory.createSgroup(mol, SgroupType.MODIFICATION);
        } else if (brUsage.equals("Component")) {
            sg = SgroupFactory.createSgroup(mol, SgroupType.COMPONENT);
        } else if (brUsage.equals("MixtureOrdered")) {
            sg = SgroupFactory.createSgroup(mol, SgroupType.FORMULATION);
        } else if (brUsage.equals("MixtureUnordered")) {
            sg = SgroupFactory.createSgroup(mol, SgroupType.MIXTURE);
        } else if (brUsage.equals("MultipleGroup")) {
            sg = SgroupFactory.createSgroup(mol, SgroupType.MULTIPLE);
        } else if (brUsage.equals("Generic")) {
            sg = SgroupFactory.createSgroup(mol, SgroupType.GENERIC);
        } else if (brUsage.equals("Anypolymer")) {
            sg = SgroupFactory.createSgroup(mol, SgroupType.ANY);
        } else {
            sg = SgroupFactory.createSgroup(mol, SgroupType.GENERIC);
        }
        String[] idarr;
        Object o;
        MolAtom ma;
        String ids = (String) bgr.getProperty("BracketedObjectIDs");
        idarr = ids.split(" ");
        // The bracketed ids that resolve to atoms form a selection; ids of bonds or other objects
        // are ignored.
        SelectionMolecule sm = new SelectionMolecule();
        for (String anIdarr : idarr) {
            o = id.get(anIdarr);
            if (o instanceof MolAtom) {
                sm.add((MolAtom) o);
            }
        }
        int sgc;
        sgc = mol.getSgroupCount();
        // Existing top-level sgroups whose superatom or whole graph lies inside the selection
        // become children of the new group. Because smaller groups are finished first, inner
        // groups are nested into outer ones.
        for (int i = 0; i < sgc; i++) {
            Sgroup tsg = mol.getSgroup(i);
            if (tsg != sg) {
                if (tsg instanceof SuperatomSgroup) {
                    if (sm.contains(((SuperatomSgroup) tsg).getSuperAtom())) {
                        if (tsg.getParentSgroup() == null) {
                            sg.addChildSgroup(tsg);
                        }
                    }
                } else {
                    if (sm.contains(tsg.getSgroupGraph())) {
                        if (tsg.getParentSgroup() == null) {
                            sg.addChildSgroup(tsg);
                        }
                    }
                }
            }
        }
        // Each bracketed atom is then moved into the new sgroup.
        for (String anIdarr : idarr) {
            o = id.get(anIdarr);
            if (o instanceof MolAtom) {
                ma = (MolAtom) o;
                mol.setSgroupParent(ma, sg, true);
            }
        }
        if (sg instanceof RepeatingUnitSgroup) {
            int cbNum;
            CDXObject bra;
            RepeatingUnitSgroup rsg = (RepeatingUnitSgroup) sg;
            MolBond[] crbs = new MolBond[4];
            int braNum = 0;
            bra = bgr.firstChild();
            // Crossing bonds of the first bracket fill slots 0 and 2, and those of the second fill
            // slots 1 and 3. Example: first bracket bonds b1, b2 and second bracket b3, b4 give
            // [b1, b3, b2, b4].
            while (bra != null) {
                if (bra.Type() == 32792) {
                    CDXObject crb = bra.firstChild();
                    cbNum = braNum;
                    crb = bra.firstChild();
                    while (crb != null) {
                        if (crb.Type() == 32793 && cbNum < 4) {
                            crbs[cbNum] = (MolBond) id.get(crb.getProperty("BondID"));
                            cbNum = cbNum + 2;
                        }
                        crb = crb.Next();
                    }
                    braNum++;
                }
                bra = bra.Next();
            }
            // The correspondence is set only when all four slots were filled.
            boolean hasCrB = true;
            for (MolBond crb : crbs) {
                if (crb == null) {
                    hasCrB = false;
                    break;
                }
            }
            if (hasCrB) {
                rsg.setBondCorrespondence(crbs);
            }

            String flip = (String) bgr.getProperty("PolymerFlipType");
            if ("Flip".equalsIgnoreCase(flip)) {
                rsg.setFlipped(true);
            }
            ((RepeatingUnitSgroup) sg).addStarAtoms();
            String srulabel = (String) bgr.getProperty("SRULabel");
            if (srulabel != null) {
                sg.setSubscript(srulabel);
            }
        } else if (sg instanceof MultipleSgroup) {
            // Every bracketed id must resolve to an atom here, since each is cast and marked as
            // part of the repeating unit.
            for (String anIdarr : idarr) {
                o = id.get(anIdarr);
                ma = (MolAtom) o;
                ((MultipleSgroup) sg).setRepeatingUnitAtom(ma, true);
            }
            String repeatC = (String) bgr.getProperty("RepeatCount");
            // RepeatCount is required. A fraction is truncated, and 0 leaves the multiplier unset.
            double rc = Double.parseDouble(repeatC);
            if (rc != 0) {
                ((MultipleSgroup) sg).setMultiplier((int) rc);
            }
        }
        String cOrder = (String) bgr.getProperty("ComponentOrder");
        if (cOrder != null) {
            // Example: ComponentOrder "2" gives subscript "c2".
            sg.setSubscript("c" + cOrder);
        }
        String patt = (String) bgr.getProperty("PolymerRepeatPattern");
        if (patt != null) {
            // "EitherUnknown" gives connectivity 0, "HeadToHead" 1, and any other pattern or none
            // gives 2.
            if (patt.equals("EitherUnknown")) {
                sg.setConnectivity(0);
            } else if (patt.equals("HeadToHead")) {
                sg.setConnectivity(1);
            } else {
                sg.setConnectivity(2);
            }
        } else {
            sg.setConnectivity(2);
        }
        int braNum = 0;
        String braID[] = new String[2];
        // Bracket graphics are taken in pairs, and each pair is added to the sgroup and removed
        // from the loose brackets. An unpaired last bracket is removed but not added.
        for (CDXObject bra = bgr.firstChild(); bra != null; bra = bra.Next()) {
            if (bra.Type() == 32792) {
                braID[braNum] = (String) bra.getProperty("GraphicID");
                this.bracketsWithoutGroup.remove(braID[braNum]);
                braNum++;
                if (braNum == 2) {
                    braNum = 0;
                    addBracket(braID, sg, xShift, yShift);
                }
            }
        }
    }

    private void preprocessStep(CDXObject step) {
        // The arrow list is created on first use by either a step or a scheme.
        if (reactionArrows == null) {
            reactionArrows = new Vector<>();
        }
        String[] arrowIndexes;
        boolean stepCounted = false;
        String r = (String) step.getProperty("ReactionStepReactants");
        if (r != null) {
            // A second step listing reactants switches to graphical-arrow mode and returns at
            // once, so its products, agents, map and arrows are not read.
            if (stepNum != 0) {
                readReactionUsingGraphicalArrows = true;
                stepNum++;
                return;
            } else {
                stepNum++;
                stepCounted = true;
                // Empty tokens from repeated spaces are skipped, and the remaining ids are added
                // to the shared lists.
                String[] rarr = r.trim().split(" ");
                if (reactants == null) {
                    reactants = new IntVector();
                }
                for (String aRarr : rarr) {
                    if (aRarr.equals("")) {
                        continue;
                    }
                    reactants.add(Integer.parseInt(aRarr));
                }
            }
        }
        String p = (String) step.getProperty("ReactionStepProducts");
        // A step listing only products still counts as a step, once.
        if (p != null) {
            if (!stepCounted) {
                stepNum++;
                stepCounted = true;
            }
            String[] parr = p.trim().split(" ");
            if (products == null) {
                products = new IntVector();
            }
            for (String aParr : parr) {
                if (aParr.equals("")) {
                    continue;
                }
                products.add(Integer.parseInt(aParr));
            }
        }
        // Objects above and below the arrow both become agents.
        String agentsString = (String)step.getProperty("ReactionStepObjectsAboveArrow");
        if(agentsString != null){
            String[] agentIDs = agentsString.trim().split(" ");
            if (agents == null) {
                agents = new ArrayList<>();
            }
            for (String agentID : agentIDs) {
                if (agentID.equals("")) {
                    continue;
                }
                agents.add(Integer.parseInt(agentID));
            }
        }
        String agentsString2 = (String)step.getProperty("ReactionStepObjectsBelowArrow");
        if(agentsString2 != null){
            String[] agentIDs = agentsString2.trim().split(" ");
            if (agents == null) {
                agents = new ArrayList<>();
            }
            for (String agentID : agentIDs) {
                if (agentID.equals("")) {
                    continue;
                }
                agents.add(Integer.parseInt(agentID));
            }
        }

        String atomMap = (String) step.getProperty("ReactionStepAtomMap");
        if (atomMap != null) {
            // The map starts fresh when none exists yet, or when this step lists nothing but an
            // atom map.
            if (mapping == null || (r == null && p == null && agentsString == null && agentsString2 == null)) {
                mapping = new HashMap<>();
            }
            String[] atomMapArray = atomMap.trim().split(" ");
            int currentMapNumber = 1;
            // Tokens come in pairs of reactant and product atom ids. An id already mapped passes
            // its number to its partner; otherwise both get the next number. Example: "3 10 4 11"
            // maps 3 and 10 to 1, and 4 and 11 to 2.
            for (int i = 0; i < atomMapArray.length; i += 2) {
                String reactantMap = atomMapArray[i];
                String productMap = atomMapArray[i + 1];
                if (mapping.get(reactantMap) != null) {
                    mapping.put(productMap, mapping.get(reactantMap));
                } else if (mapping.get(productMap) != null) {
                    mapping.put(reactantMap, mapping.get(productMap));
                } else {
                    mapping.put(reactantMap, currentMapNumber);
                    mapping.put(productMap, currentMapNumber);
                    currentMapNumber++;
                }
            }
            CDXObject pageObj;
            // Walks up to the enclosing object of type 32769, then re-checks its fragments, so a
            // text-marked fragment whose node appears in the map is read as a structure after all.
            for (pageObj = step.Parent(); pageObj.Type() != 32769; pageObj = pageObj.Parent())
                ;
            reprocessFragmentsForReactionMapping(pageObj);
        }
        String arrows = (String) step.getProperty("ReactionStepArrows");
        if (arrows != null) {
            arrowIndexes = arrows.trim().split(" ");
            Collections.addAll(reactionArrows, arrowIndexes);
        }
    }

    private void preprocessScheme(CDXObject scheme) throws MolFormatException {
        if (reactionArrows == null) {
            reactionArrows = new Vector<>();
        }
        CDXObject curr = scheme.firstChild();
        while (curr != null) {
            // Only step children of a scheme are read, in document order.
            if (curr.Type() == 32782) {
                preprocessStep(curr);
            }
            curr = curr.Next();
        }
    }


    /**
     * Goes through all objects and if the object is a Fragment and has CXN_InterpretChemically set to False
     * then check whether it is used in the reaction mapping, if so then set CXN_InterpretChemically to True.
     * @param obj
     */
    private void reprocessFragmentsForReactionMapping(CDXObject obj) {
        // A text-marked fragment is restored when the id of its first child is a mapped atom id.
        if (obj.Type() == 32771 && "False".equals(obj.getProperty("CXN_InterpretChemically"))) {
            CDXObject fragmentNode = obj.firstChild();
            if (mapping != null && mapping.containsKey(fragmentNode.ID())) {
                obj.setProperty("CXN_InterpretChemically", "True");
            }
        }
        // Recurses through following siblings and children, so the whole subtree and everything
        // after the start object in its sibling chain is visited.
        if (obj.Next() != null)
            reprocessFragmentsForReactionMapping(obj.Next());
        if (obj.firstChild() != null)
            reprocessFragmentsForReactionMapping(obj.firstChild());
    }

    void processFragment(CDXObject cdxObject, Molecule molecule, double xShift, double yShift, boolean inSgroup) throws MolFormatException {
        // if false then it was interpreted as text in preprocess
        if ("False".equals(cdxObject.getProperty("CXN_InterpretChemically"))) {
            // When no text can be found for a text-marked fragment, it falls through and is read
            // as a structure.
            if (shouldNotInterpretChemically(cdxObject, xShift, yShift))
                return;
        }

        // A computed box is stored so isInRgroup can always compare the fragment against R-group
        // boxes.
        if (!cdxObject.hasProp("BoundingBox")) {
            cdxObject.setProperty("BoundingBox", getBoundingBox(cdxObject));
        }
        Molecule subjectMolecule = molecule;
        boolean isReactionMolecule = false;
        int reactantOrProduct = -1;
        int isInRgroup = isInRgroup(cdxObject);
        // Fragments inside an sgroup stay in the given molecule; others may be routed elsewhere.
        if (!inSgroup) {
            // A fragment inside an R-group box is built in a separate molecule that becomes a
            // member of that R-group.
            if (!altgr.isEmpty() && isInRgroup >= 0) {
                subjectMolecule = new Molecule();
                isReactionMolecule = true;
            } else if (!readReactionUsingGraphicalArrows && (reactants != null || products != null || agents != null )) {
                reactantOrProduct = getReactantOrProduct(cdxObject, reactantOrProduct);
            } else if (CreationProgram.ChemDraw.equals(creationProgram)
                    && version > 4.5
                    && !readReactionUsingGraphicalArrows && reactants == null && products == null && agents == null) {
                reactantOrProduct = getReactantOrProduct(cdxObject, xShift, yShift, reactantOrProduct);
            }
            // A routed fragment gets its own molecule, added as a reaction component when the
            // target is a reaction.
            subjectMolecule = getMolecule(molecule, subjectMolecule, reactantOrProduct);
        }
        List<CDXObject> multicenterNodes = new ArrayList<>();
        // All nodes are processed before any bond, so every bond end can already be found in the
        // id map.
        CDXObject curr = cdxObject.firstChild();
        while (curr != null) {
            switch (curr.Type()) {
                case 32772:
                    processNode(curr, subjectMolecule, xShift, yShift, inSgroup, multicenterNodes);
                    curr = curr.Next();
                    break;
                default:
                    curr = curr.Next();
                    break;
            }
        }
        // Multicenter nodes are resolved after all ordinary nodes exist and before the bonds that
        // attach to their central atoms.
        for (CDXObject obj : multicenterNodes) {
            processMuliCenterNodes(obj, subjectMolecule);
        }
        curr = cdxObject.firstChild();
        while (curr != null) {
            if (curr.Type() == 32773) {
                processBond(curr, subjectMolecule, inSgroup);
            } else if (curr.Type() == 32775) {
                processGraphic(curr, subjectMolecule, xShift, yShift);
            }
            curr = curr.Next();
        }
        if (isReactionMolecule) {
            processReactionMolecule(molecule, subjectMolecule, isInRgroup);
        }
        // A routed fragment whose target is not a reaction was never attached anywhere, so its
        // atoms are fused back into the target.
        if (reactantOrProduct != -1 && !(molecule instanceof RxnMolecule)) {
            molecule.fuse(subjectMolecule, false);
        }

        if (!inSgroup) {
            // Connection points collected outside sgroups become R-group attachment points now
            // that all bonds exist.
            processNotSGroup(cdxObject, xShift, yShift);
        }

        CDXObject node = cdxObject.firstChild();
        if (cdxObject.Parent() != null) {
            if (cdxObject.Parent().Type() == 32770) {
                // The enclosing group's id and the fragment's own id are kept as molecule
                // properties.
                subjectMolecule.setProperty("cdx:groupId", String.valueOf(cdxObject.Parent().getID()));
            }
        }
        subjectMolecule.setProperty("cdx:fragmentId", String.valueOf(cdxObject.getID()));

        // A second pass over the children handles what needs the bonds: hydrogens with wedges,
        // link counts, ligand order and molecule properties.
        while (node != null) {
            processNode(subjectMolecule, node, explicitHWithWedgeAdder, ligandOrderSetter);
            node = node.Next();
        }
    }

    void processNode(Molecule subjectMolecule, CDXObject node, ExplicitHWithWedgeAdder explicitHWithWedgeAdder, LigandOrderSetter ligandOrderSetter) {
        if (node.Type() == 32772) {
            Object object = id.get(node.ID());
            if (object instanceof MolAtom) {
                MolAtom atom = (MolAtom) object;
                // HDash and HDot each add an explicit hydrogen with a stereo bond, passing flag 32
                // and 16 respectively.
                if (node.hasProp("HDash")) {
                    String hDash = (String) node.getProperty("HDash");
                    if (Boolean.parseBoolean(hDash)) {
                        explicitHWithWedgeAdder.addExplicitHWithWedge(subjectMolecule, atom, 32);
                    }
                }
                if (node.hasProp("HDot")) {
                    String hDot = (String) node.getProperty("HDot");
                    if (Boolean.parseBoolean(hDot)) {
                        explicitHWithWedgeAdder.addExplicitHWithWedge(subjectMolecule, atom, 16);
                    }
                }
                // Link counts default to 1. A count that fails to parse is logged and keeps its
                // default.
                if (node.hasProp("LinkCountLow") || node.hasProp("LinkCountHigh")) {
                    int minimumNumberOfRepetitions = 1;
                    int maximumNumberOfRepetitions = 1;
                    try {
                        String linkCountLow = (String) node.getProperty("LinkCountLow");
                        minimumNumberOfRepetitions = Integer.parseInt(linkCountLow);
                    } catch (Exception exception) {
                        LOG.log(System.Logger.Level.WARNING, exception.getMessage());
                    }
                    try {
                        String linkCountHigh = (String) node.getProperty("LinkCountHigh");
                        maximumNumberOfRepetitions = Integer.parseInt(linkCountHigh);
                    } catch (Exception exception) {
                        LOG.log(System.Logger.Level.WARNING, exception.getMessage());
                    }
                    atom.setMinRepetitions(minimumNumberOfRepetitions);
                    atom.setMaxRepetitions(maximumNumberOfRepetitions);
                    atom.setLinkNodeDefaultOuters();
                }
                if (node.hasProp("NodeType")) {
                    if (node.getProperty("NodeType").equals("NamedAlternativeGroup")) {
                        //set Ligand order (bond order) on R-atoms
                        String bondOrder = (String) node.getProperty("BondOrdering");
                        // BondOrdering lists bond ids; position i gives ligand i+1, set to the
                        // atom at the far end of that bond.
                        if (bondOrder != null) {
                            String[] ordering = bondOrder.split(" "); //0-based
                            for (int i = 0; i < ordering.length; i++) {
                                ligandOrderSetter.setLigandOrder(atom, ordering[i], i);
                            }
                        }
                    }
                }
                // Read again here for atoms made by this pass's earlier steps; the recorded count
                // is overwritten with the same value.
                readImplicitHydrogens(node, atom);
            }
        } else if (node.Type() == 32785) {
            // Objects of type 32785 carry a Name and Value pair that is copied, trimmed, onto the
            // molecule. A missing Value is skipped, and Name must be present.
            Object name = node.getProperty("Name");
            String nameAsText = name.toString();
            Object propertyValue = node.getProperty("Value");
            boolean propertyValueIsPresent = (propertyValue != null);
            if (propertyValueIsPresent) {
                String propertyValueAsText = propertyValue.toString();
                propertyValueAsText = propertyValueAsText.trim();
                subjectMolecule.setProperty(nameAsText, propertyValueAsText);
            }
        }
    }

    class LigandOrderSetter {
        void setLigandOrder(MolAtom atom, String key, int i) {
            // The bond must already be registered under the given id; the R-atom's ligand is the
            // bond's other atom.
            MolBond bond = (MolBond) id.get(key);
            atom.setLigandOrder(i + 1, bond.getOtherAtom(atom));
        }
    }

    private void processNotSGroup(CDXObject cdxObject, double xShift, double yShift) throws MolFormatException {
        String tmpConnections;
        String[] connections;
        tmpConnections = (String) cdxObject.getProperty("ConnectionOrder");
        // With ConnectionOrder, position i gives attachment point i+1 on the atom the connection
        // point id is aliased to. Example: "7 9" puts point 1 at connection point 7's atom and
        // point 2 at point 9's. Each id must have been recorded in connectionPoints.
        if (tmpConnections != null) {
            connections = tmpConnections.split(" ");
            for (int i = 0; i < connections.length; i++) {
                MolAtom ma = (MolAtom) id.get(connections[i]);
                CDXObject externalConnectionPoint = connectionPoints.get(connections[i]);
                // The bond order stored when the point was resolved becomes the attachment order;
                // a non-numeric value gives 1.
                String orderS = (String) externalConnectionPoint.getProperty("ConnectionPointOrder");
                int order = 1;
                try {
                    order = Integer.parseInt(orderS);
                } catch (NumberFormatException e) {}
                MolAtom con = ma.addRgroupAttachmentPoint(i + 1, order);
                // The connection point node's own properties, such as coordinates and charge, are
                // applied to the new attachment atom.
                setAtomProperties(externalConnectionPoint, con, xShift, yShift);
            }
            connectionPoints.clear();
        }
        // Without a ConnectionOrder, each remaining connection point becomes attachment point 1 on
        // its atom.
        if (!connectionPoints.isEmpty()) {
            for (String cp : connectionPoints.keySet()) {
                CDXObject externalConnectionPoint = connectionPoints.get(cp);
                MolAtom ma = (MolAtom) id.get(cp);
                String orderS = (String) externalConnectionPoint.getProperty("ConnectionPointOrder");
                int order = 1;
                try {
                    order = Integer.parseInt(orderS);
                } catch (NumberFormatException e) {}
                MolAtom con = ma.addRgroupAttachmentPoint(1, order);
                setAtomProperties(externalConnectionPoint, con, xShift, yShift);
            }
            connectionPoints.clear();
        }
    }

    private void processReactionMolecule(Molecule molecule, Molecule subjectMolecule, int isInRgroup) throws MolFormatException {
        RgMolecule rgm;
        // The R-group definition is the parent RgMolecule, or failing that the forefather. A
        // fragment in an R-group box cannot be read into anything else.
        if (molecule.getParent() instanceof RgMolecule) {
            rgm = (RgMolecule) molecule.getParent();
        } else if(molecule.getForefather() instanceof RgMolecule) {
            rgm = (RgMolecule) molecule.getForefather();
        } else { //should never occur
            throw new MolFormatException("importing rgroup to a non RgMolecule");
        }
        rgm.addRgroup(isInRgroup, subjectMolecule);
    }

    boolean shouldNotInterpretChemically(CDXObject cdxObject, double xShift, double yShift) {
        // So we should interpret this as text rather than a fragment.
        CDXObject firstChild = cdxObject.firstChild();
        // Every direct text child is drawn first.
        while (firstChild != null) {
            if (firstChild.Type() == 32774) {
                processText(firstChild, xShift, yShift);
            }
            firstChild = firstChild.Next();
        }
        // We need to find the text
        firstChild = cdxObject.firstChild();
        // Then the first child's own children are searched for a text object, for example the
        // label of a single node. Finding it draws it and reports true; otherwise false lets the
        // caller read the fragment chemically, although the direct texts were already drawn.
        CDXObject textChild = firstChild.firstChild();
        while (textChild != null) {
            if (textChild.Type() == 32774) {
                break;
            }
            textChild = textChild.Next();
        }
        if (textChild != null) {
            processText(textChild, xShift, yShift);
        } else {
            return false;
        }
        return true;
    }

    private Molecule getMolecule(Molecule molecule, Molecule subjectMolecule, int reactantOrProduct) {
        // Only a routed fragment gets a new molecule; a non-reaction target leaves it detached
        // until processFragment fuses it back.
        if (reactantOrProduct != -1) {
            subjectMolecule = new Molecule();
            if (molecule instanceof RxnMolecule) {
                ((RxnMolecule) molecule).addComponent(subjectMolecule, reactantOrProduct);
            }
        }
        return subjectMolecule;
    }

    private int getReactantOrProduct(CDXObject cdxObject, double xShift, double yShift, int reactantOrProduct) {
        boolean isReaction = true;
        CDXObject node = cdxObject.firstChild();
        int nodeChildCount = 0;
        double x = 0;
        double y = 0;
        double z = 0;
        // Only the first node's position is used, and the scan stops at the second node. A
        // fragment whose first node is an anonymous alternative group is not a reaction component.
        while (node != null) {
            if (node.Type() == 32772) {
                nodeChildCount++;
                if (nodeChildCount > 1) {
                    break;
                }
                String p, xyz;
                if (node.hasProp("NodeType") && node.getProperty("NodeType").equals("AnonymousAlternativeGroup")) {
                    isReaction = false;
                    break;
                }
                if (node.hasProp("p")) {
                    p = (String) node.getProperty("p");
                    String[] tarr = p.split(" ");
                    x = addCoord(Double.parseDouble(tarr[0]), xShift);
                    y = addCoord(-Double.parseDouble(tarr[1]), yShift);
                }
                if (node.hasProp("xyz")) {
                    xyz = (String) node.getProperty("xyz");
                    String[] tarr = xyz.split(" ");
                    x = addCoord(Double.parseDouble(tarr[0]), xShift);
                    y = addCoord(-Double.parseDouble(tarr[1]), yShift);
                    z = addCoord(Double.parseDouble(tarr[2]), 0);
                }
            }
            node = node.Next();
        }
        // Positional routing needs exactly one arrow. A node without coordinates is placed at the
        // origin.
        if (isReaction && arrowNum == 1) {
            reactantOrProduct = RxnMolecule.determineType(x, y, z, arrowCoords);
        }
        return reactantOrProduct;
    }

    private int getReactantOrProduct(CDXObject cdxObject, int reactantOrProduct) {
        // Returns 0 for a reactant, 1 for a product and 2 for an agent, checked in that order, so
        // an id in two lists takes the first role; otherwise the given value is returned.
        if (reactants != null && reactants.contains(cdxObject.getID())) {
            reactantOrProduct = 0;
        } else if (products != null && products.contains(cdxObject.getID())) {
            reactantOrProduct = 1;
        } else if (agents != null && agents.contains(cdxObject.getID()) ){
            reactantOrProduct = 2;
        }
        return reactantOrProduct;
    }

    private void processMuliCenterNodes(CDXObject node, Molecule mol) throws MolFormatException {
        MulticenterSgroup sg = readMulticenter(node, mol);
        // The multicenter node's id is aliased to the central atom, so bonds naming the node
        // attach there.
        id.put(node.ID(), sg.getCentralAtom());
    }

    static class ExplicitHWithWedgeAdder {
        /**
         * Converts the atom's implicit hydrogens to explicit atoms, then sets the flag on the
         * first bond to a hydrogen in bond order, which may be a hydrogen the atom already had.
         */
        void addExplicitHWithWedge(Molecule molecule, MolAtom atom, int flag) {
            MolAtom[] mas = {atom};
            Hydrogenize.convertImplicitHToExplicit(molecule, mas, 0);
            int bc = atom.getBondCount();
            for (int i = 0; i < bc; i++) {
                MolBond mb = atom.getBond(i);
                MolAtom ma2 = mb.getOtherAtom(atom);
                if (ma2.getAtno() == 1) {
                    mb.setFlags(flag, MolBond.STEREO1_MASK);
                    break;
                }
            }
        }
    }

    private int isInRgroup(CDXObject fr) {
        Set keys = altgr.keySet();
        Iterator i = keys.iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            // Both boxes are compared in raw file units with y negated. A fragment lying inside a
            // group's box, edges included, belongs to that group.
            String bb = (String) altgr.get(key);
            String[] tarr = bb.split(" ");
            String rgname = tarr[0];
            double altg_left = Double.parseDouble(tarr[1]);
            double altg_top = -Double.parseDouble(tarr[2]);
            double altg_right = Double.parseDouble(tarr[3]);
            double altg_bottom = -Double.parseDouble(tarr[4]);

            bb = (String) fr.getProperty("BoundingBox");
            tarr = bb.split(" ");
            double left = Double.parseDouble(tarr[0]);
            double top = -Double.parseDouble(tarr[1]);
            double right = Double.parseDouble(tarr[2]);
            double bottom = -Double.parseDouble(tarr[3]);

            String rgnumber = rgname.substring(1);

            // Example: group "R1 0 0 100 100" and fragment box "10 10 50 50" pass every test and
            // give 1. A name without a numeric suffix gives 0, no enclosing group gives -1, and
            // with overlapping groups the first match in HashMap order wins.
            if (!(altg_left > left || altg_top < top
                    || altg_bottom > bottom || altg_right < right)) {
                try {
                    return Integer.parseInt(rgnumber);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * Imports text.
     *
     * @param textObject
     * CDXObject
     * @param xShift
     *            double -
     * @param yShift double -
     */
    private void processText(CDXObject textObject, double xShift, double yShift) {
        String text = (String) textObject.getProperty("Text");
        // A lone "+" is dropped in step mode, where the reaction comes from the steps; in
        // graphical-arrow mode it is drawn.
        if (text != null && (!text.equals("+") || readReactionUsingGraphicalArrows)) {
            String trimmedText = text.trim();
            // A "No Structure" label with a box becomes a placeholder at the box center instead of
            // a text box.
            if ((trimmedText.equals("No Structure")) && textObject.hasProp("BoundingBox")) {
                String tmp;
                tmp = (String) textObject.getProperty("BoundingBox");
                String[] boundingBoxCoordinates = tmp.split(" ");
                double left = addCoord(Double.parseDouble(boundingBoxCoordinates[0]), xShift);
                double top = addCoord(-Double.parseDouble(boundingBoxCoordinates[1]), yShift);
                double right = addCoord(Double.parseDouble(boundingBoxCoordinates[2]), xShift);
                double bottom = addCoord(-Double.parseDouble(boundingBoxCoordinates[3]), yShift);
                MPoint topLeft = new MPoint(left, top);
                MPoint bottomRight = new MPoint(right, bottom);
                double x = (topLeft.getLocation().x + bottomRight.getLocation().x) / 2;
                double y = (topLeft.getLocation().y + bottomRight.getLocation().y) / 2;
                DPoint3 location = new DPoint3(x, y, 0.0);
                NoStructure.createInDocumentAt(location, mDocument);
                return;
            }
            
            MTextBox textbox = new MTextBox();
            // A lone carriage return is turned into a newline; text that already holds CRLF pairs
            // is left as is.
            if (text.contains("\r") && !text.contains("\r\n")) {
                text = text.replaceAll("\r", "\n");
            }
            // The box must be set before the rotation, because the rotation center is taken from
            // the box.
            setBoundingBox(textObject, xShift, yShift, textbox);

            setRotationAngle(textObject, textbox);
            
            textbox.setAutoSize(true);
            StringBuffer formattedText = readFormattedText(textObject, text);

            readJustification(textObject, textbox);
            String formattedTextAsString = formattedText.toString();
            textbox.setAttribute("text", formattedTextAsString);
            mDocument.addObject(textbox);
        }
    }

    private void readJustification(CDXObject text, MTextBox textbox) {
        String haling = (String) text.getProperty("Justification");
        if (haling != null) {
            if (!"left".equalsIgnoreCase(haling) && !"right".equalsIgnoreCase(haling)) {
                haling = "center";
            }
            textbox.setAttribute("halign", haling);
        }
    }

    /**
     * Processes styles.
     *
     * @param t2
     * String - text
     * @param text
     * @return StringBuffer
     */
    private StringBuffer readFormattedText(CDXObject text, String t2) {
        // Builds the text as runs, each written as "{options}text", one for every style child of
        // type 258.
        CDXObject style = text.firstChild();
        String fontId, strColorId, text1, strFace;
        String strEnd;
        StringBuffer formattedText = new StringBuffer();
        int begin = 0;
        boolean wasBold = false;
        boolean wasItalic = false;
        boolean wasSub = false;
        boolean wasSuper = false;
        int face;
        int colorId;
        // The was-flags remember the previous run's style, so reset options such as "nobold" or
        // "subL=0" are written only when a style ends.
        while (style != null) {
            if(style.Type() == 258) {
                try {
                    StringBuilder styleOpts = new StringBuilder("{");
                    strFace = (String) style.getProperty("face");
                    if (strFace == null || strFace.equals("")) {
                        strFace = "0";
                    }
                    face = Integer.parseInt(strFace);
                    // Face bit 0x20 alone gives subscript options and 0x40 alone gives superscript
                    // options; 0x1 adds bold and 0x2 adds italic.
                    if (((face & 0x20) != 0) && ((face & 0x40) == 0)) {
                        if (!wasSub) {
                            styleOpts.append("subL=-1,");
                            styleOpts.append("scale=0.7,");
                            styleOpts.append("dy=-0.4,");
                            wasSub = true;
                        }
                    } else if (wasSub) {
                        styleOpts.append("subL=0,");
                        styleOpts.append("scale=1,");
                        wasSub = false;
                    }
                    if (((face & 0x40) != 0) && ((face & 0x20) == 0)) {
                        if (!wasSuper) {
                            styleOpts.append("subL=1,");
                            styleOpts.append("scale=0.7,");
                            styleOpts.append("dy=0.6,");
                            wasSuper = true;
                        }
                    } else if (wasSuper) {
                        styleOpts.append("subL=0,");
                        styleOpts.append("scale=1,");
                        wasSuper = false;
                    }
                    if ((face & 0x1) != 0) {
                        styleOpts.append("bold,");
                        wasBold = true;
                    } else if (wasBold) {
                        styleOpts.append("nobold,");
                        wasBold = false;
                    }
                    if ((face & 0x2) != 0) {
                        styleOpts.append("italic,");
                        wasItalic = true;
                    } else if (wasItalic) {
                        styleOpts.append("noitalic,");
                        wasItalic = false;
                    }
                    // The font name comes from the font table by id, or SansSerif when the id is
                    // unknown.
                    fontId = (String) style.getProperty("font");
                    CDXObject font = fonts.get(fontId);
                    String fontName = "SansSerif";
                    if (font != null) {
                        fontName = (String) font.getProperty("name");
                    }
                    styleOpts.append("font=" + fontName + ",");
                    double size = 10;
                    String strSize = (String) style.getProperty("size");
                    if (strSize != null) {
                        size = Double.parseDouble(strSize);
                        // Sizes stored with the FromCDX marker are divided by 20. Example: 200
                        // gives 10.0; without a size the run uses 10.
                        if (fromCDX) {
                            size = size / 20;
                        }
                    }
                    styleOpts.append("size=" + size + ",");
                    if (color != null) {
                        strColorId = (String) style.getProperty("color");
                        if (strColorId == null || strColorId.equals("")) {
                            strColorId = "0";
                        }
                        colorId = Integer.parseInt(strColorId);
                        // getRGB includes the alpha byte, so the first two hex digits are dropped.
                        // Example: opaque red gives "ffff0000" and then "ff0000"; a missing color
                        // id means id 0.
                        String rgb = Integer.toHexString(color[colorId].getRGB());
                        rgb = rgb.substring(2);
                        styleOpts.append("fg=#" + rgb);
                    }
                    styleOpts.append("}");
                    // With the FromCDX marker, runs are cut from the full text by the next style's
                    // charstart, less the CJK ideographs before it, and the last run takes the
                    // rest. Example: "CH3" with runs starting at 0 and 2 gives "CH" and "3".
                    // Otherwise each style carries its own Text.
                    if (fromCDX) {
                        int end1;
                        if (style.Next() != null) {
                            strEnd = (String) style.Next().getProperty("charstart");
                            end1 = Integer.parseInt(strEnd);
                            end1 -= countChineseChars(t2, end1);
                        } else {
                            end1 = t2.length();
                        }
                        text1 = "";
                        if (begin < t2.length()) {
                            if (end1 < t2.length()) {
                                text1 = t2.substring(begin, end1);
                            } else {
                                text1 = t2.substring(begin);
                            }
                        }
                        begin = end1;
                    } else {
                        text1 = (String) style.getProperty("Text");
                    }
                    formattedText.append(styleOpts + text1);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            style = style.Next();
        }
        return formattedText;
    }

    /**
     * Sets rotation angle of the MText object.
     *
     * @param text
     * CDXObject
     * @param textbox
     */
    private void setRotationAngle(CDXObject text, MTextBox textbox) {
        String tmp;
        if (text.hasProp("RotationAngle")) {
            double angle;
            tmp = (String) text.getProperty("RotationAngle");
            // The stored angle is divided by 65536 and negated. Example: 5898240 gives -90
            // degrees, applied about the text box center.
            angle = -Double.parseDouble(tmp) / 65536;
            CTransform3D rotation = new CTransform3D();
            rotation.setRotation(0, 0, 1, Math.toRadians(angle));
            DPoint3 center = new DPoint3();
            textbox.calcCenter(center, null);
            rotation.setRotationCenter(center);
            textbox.transform(rotation, 0, null);
        }
    }

    /**
     * Reads BoundingBox string and sets bounding box of the MTextBox.
     *
     * @param text
     * CDXObject
     * @param xShift
     *            shift of X coordinate
     * @param yShift shift of Y coorindate
     * @param textbox
     */
    private void setBoundingBox(CDXObject text, double xShift, double yShift, MTextBox textbox) {
        String tmp;
        // Without a BoundingBox the text box keeps its default corners.
        if (text.hasProp("BoundingBox")) {
            tmp = (String) text.getProperty("BoundingBox");
            String[] tarr = tmp.split(" ");
            double left = addCoord(Double.parseDouble(tarr[0]), xShift);
            double top = addCoord(-Double.parseDouble(tarr[1]), yShift);
            double right = addCoord(Double.parseDouble(tarr[2]), xShift);
            double bottom = addCoord(-Double.parseDouble(tarr[3]), yShift);
            MPoint tL = new MPoint(left, top);
            MPoint bR = new MPoint(right, bottom);
            textbox.setCorners(tL, bR);
        }
    }

    private int countChineseChars(String string, int index) {
        int chineseCharCount;
        chineseCharCount = 0;
        int i;
        // Counts CJK unified ideographs among the first index characters, but each one found
        // shrinks the window by one. Example: two ideographs followed by "AB" with index 4 gives
        // 2, because the loop stops at position 2.
        for (i = 0; i < index; i++) {
            if (i < string.length()) {
                if (Character.UnicodeBlock.of(string.charAt(i))
                        == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                    chineseCharCount = chineseCharCount + 1;
                    index = index - 1;
                }
            }
        }
        return chineseCharCount;
    }

    /**
     * Imports CDXML document to Molecule or RgMolecule.
     *
     * @param root
     * CDXObject - must be kCDXOBJ_Root
     * @param mol RgMolecule to add with the imported CDXML structures.
     * @return boolean true if document read sucessfully
     * @throws MolFormatException
     */
    public boolean readMol(CDXObject root, Molecule mol) throws MolFormatException {
        // A null root reads nothing and reports false.
        if (root == null) {
            return false;
        }
        hasBondColoring = false;
        mDocument = mol.getDocument();
        if(mDocument == null)
            mDocument = new MDocument(mol);
        if (root.hasProp("CreationProgram")) {
            String versionInfo = (String) root.getProperty("CreationProgram");
            // The version is the text between the program name and the first dot. Example:
            // "ChemDraw 12.0" gives " 12", which parses to 12.0; an unknown program or a missing
            // dot leaves 0.0.
            int dotIndex = versionInfo.indexOf('.');
            int start = 0;
            if (versionInfo.startsWith("ChemDraw")) {
                start = "ChemDraw".length();
                creationProgram = CreationProgram.ChemDraw;
            } else if (versionInfo.startsWith("CS CDX driver")) {
                start = "CS CDX driver".length();
                creationProgram = CreationProgram.CS_CDX_driver;
            }
            try {
                version = Double.parseDouble(((String) root.getProperty("CreationProgram")).substring(start, dotIndex));
            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            }
        }
        RgMolecule rgmol;
        // A plain molecule is wrapped as the root of a new RgMolecule, so pages, R-groups and
        // R-logic always have one to work on.
        if (mol instanceof RgMolecule) {
            rgmol = (RgMolecule) mol;
        } else {
            rgmol = new RgMolecule();
            rgmol.setRoot(mol);
        }
        CDXObject curr;
        Molecule rootMol;
        RgMolecule m = rgmol;
        MDocument md = m.getDocument();
        // When the RgMolecule has no document a new one is made, and it becomes the document that
        // graphics and text go to.
        if(md == null) {
            md = new MDocument(m);
            mDocument = md;
        }
        CDXObject fontTable;
        if (root.hasProp("FromCDX")) {
            fromCDX = true;
        }
        // BondLength is passed to the context before any coordinates are converted.
        if(root.hasProp("BondLength")) {
            double dbl = Double.parseDouble((String)root.Prop("BondLength"));
            context.setBondLength(dbl);
        }
        String name = (String) root.getProperty("Name");
        if (name != null) {
            m.setName(name);
        }
        String comment = (String) root.getProperty("Comment");
        if (comment != null) {
            m.setComment(comment);
        }
        String lw = (String) root.getProperty("LineWidth");
        if(lw != null) {
            lineWidth = Double.parseDouble(lw);
        }
        // The font table is a root property with the FromCDX marker and a child of type 256
        // otherwise.
        if (fromCDX) {
            fontTable = (CDXObject) root.getProperty("fonttable");
        } else {
            fontTable = root.firstChild();
            while (fontTable != null) {
                if (fontTable.Type() == 256) {
                    break;
                }
                fontTable = fontTable.Next();
            }
        }
        if (fontTable != null) {
            curr = fontTable.firstChild();
            while (curr != null) {
                fonts.put(curr.ID(), curr);
                curr = curr.Next();
            }
        }
        if (fromCDX) {
            color = (Color[]) root.getProperty("colors");
        } else {
            // Without the FromCDX marker, the color table is the child of type 768, and each child
            // of type 769 adds a color from its r, g and b values.
            CDXObject colorTable = root.firstChild();
            while (colorTable != null) {
                if (colorTable.Type() == 768) {
                    break;
                }
                colorTable = colorTable.Next();
            }
            if (colorTable != null) {
                CDXObject icolor = colorTable.firstChild();
                int colornum = 0;
                while (icolor != null) {
                    colornum++;
                    icolor = icolor.Next();
                }
                icolor = colorTable.firstChild();
                // Slots 0 and 1 are fixed black and white, and file colors start at index 2.
                color = new Color[colornum + 2];
                color[0] = java.awt.Color.black;
                color[1] = java.awt.Color.white;
                colornum = 2;
                while (icolor != null) {
                    if (icolor.Type() == 769) {
                        color[colornum] = new Color(
                                Float.parseFloat((String) icolor.getProperty("r")),
                                Float.parseFloat((String) icolor.getProperty("g")),
                                Float.parseFloat((String) icolor.getProperty("b")));
                        colornum++;
                    }
                    icolor = icolor.Next();
                }
            }
        }
        // Preprocessing must finish before processing, so ids, step lists, arrow counts and text
        // marks are all known when structures are built.
        preprocessCDX(root);
        // Text-marked fragments are dropped from the reactant and product lists; if both end up
        // empty the reaction is read from graphical arrows.
        removeTextBoxFragments(reactants);
        removeTextBoxFragments(products);
        if (products != null && products.isEmpty() && reactants != null && reactants.isEmpty()) {
            readReactionUsingGraphicalArrows = true;
        }
        RgMolecule rg = m;
        rootMol = rg.getRoot();
        // A reaction root is used for exactly one step, or for no steps with exactly one arrow and
        // at least one real fragment.
        if (!readReactionUsingGraphicalArrows && (stepNum == 1 || (stepNum == 0 && arrowNum == 1 && realFragCount != 0))) {
            if (!(rootMol instanceof RxnMolecule)) {
                rg.setRoot(new RxnMolecule());
            }
        }
        curr = root.firstChild();
        while (curr != null) {
            if (curr.Type() == 32769) {
                processPage(curr, rgmol, 0, 0);
                curr = curr.Next();
            } else {
                curr = curr.Next();
            }
        }
        
        if (hasBondColoring) {
            fillBondSets(mDocument);
        }

        // Each mapped id must by now resolve to an atom, which receives its map number.
        if (!readReactionUsingGraphicalArrows && mapping != null) {
            for (Map.Entry<String, Integer> map : mapping.entrySet()) {
                MolAtom a = (MolAtom) id.get(map.getKey());
                a.setAtomMap(map.getValue());
            }
        }
        
        if(rgmol.getRoot() instanceof RxnMolecule) {
            RxnMolecule rxnRoot = (RxnMolecule)rgmol.getRoot();
            rxnRoot.getReactionArrow(true);
        }
        
        boolean wasChange = true;
        //Bubble sort for bracketed groups according to number of objects
        int tmp;
        CDXObject tmpcdx;
        while (wasChange) {
            wasChange = false;
            // Sorting ascending by object count finishes smaller groups first, so
            // postprocessBracketedGroup nests them into the larger groups around them.
            for (int i = 1; i < sgNumber; i++) {
                if (sgANum[i - 1] > sgANum[i]) {
                    tmp = sgANum[i];
                    sgANum[i] = sgANum[i - 1];
                    sgANum[i - 1] = tmp;
                    tmpcdx = bracketedGroup[i];
                    bracketedGroup[i] = bracketedGroup[i - 1];
                    bracketedGroup[i - 1] = tmpcdx;
                    wasChange = true;
                }
            }
        }
        for (int i = 0; i < sgNumber; i++) {
            postprocessBracketedGroup(bracketedGroup[i], m, 0, 0);
        }
        String graphID;
        CDXObject graph;
        MBracket bracket;
        String type;
        // Brackets no group claimed are added as loose brackets. Types without "Pair" get
        // orientation 4.
        for(String key : bracketsWithoutGroup.keySet()) {
            graphID = key;
            graph = graphics.get(graphID);
            bracket = bracketsWithoutGroup.get(graphID);
            type = (String)graph.getProperty("BracketType");
            if(type != null && !type.contains("Pair"))
                bracket.setBracketOrientation(4);
            mDocument.addObject(bracket);
        }
        if (cleanFrags) {
            GeomUtil.arrangeRgoups(m);
        }
        // Written hydrogen counts are restored only after the valence check, which would otherwise
        // recompute them. Data sgroups come last because they refer to finished atoms.
        m.valenceCheck();
        hydrogenCounts.forEach(CDXObjectReader::keepImplicitHcount);
        postProcessDataSgroups();
        return true;
    }

   private void postProcessDataSgroups() {
        // All data sgroups go into the document's primary molecule; a failing one is logged and
        // skipped.
        Molecule parent = mDocument.getPrimaryMolecule();
        for (DataSgroupObject o : dataSgroupObjects) {
            try {
                o.createAndAddDataSgroup(parent, id);
            } catch (IllegalArgumentException e) {
                LOG.log(System.Logger.Level.WARNING, "Data sgroup creation error", e);
            }
        }
    }


    private DefaultDictionary getDictionary(ResidueRecognizer.DictionaryName type, String name) {
        Object fastaDNADictionary;
        // Only the amino-acid dictionary uses the name, whose length chooses the three-letter
        // form.
        switch (type) {
            case DNA:
                fastaDNADictionary = Dictionaries.getFastaDNADictionary();
                break;
            case RNA:
                fastaDNADictionary = Dictionaries.getFastaRNADictionary();
                break;
            default:
                fastaDNADictionary = Dictionaries.getAminoAcidDictionary(name.length() == 3);
                break;
        }
        return (DefaultDictionary) fastaDNADictionary;
    }
    
    private void fillBondSets(MDocument md) {
        if(color != null) {
        // Set i gets color[i] for every table index from 2 up, matching the set numbers
        // readBondColor assigned.
        for (int i = 2; i < this.color.length; i++) {
                if(color[i] != null) {
                    int rgb = color[i].getRGB();
                    md.setBondSetRGB(i, rgb);
                }
            }
        }
    }

    private void removeTextBoxFragments(IntVector components) {
        if (components != null) {
            IntVector toRemove = new IntVector();
            // Ids to remove are collected first and removed afterwards, so the index loop is not
            // disturbed. The id map is keyed by the decimal string of each id.
            for (int i = 0; i < components.size(); ++i) {
                int index = components.get(i);
                CDXObject frag = (CDXObject)id.get(Integer.toString(index));
                if (frag != null && "False".equals(frag.getProperty("CXN_InterpretChemically"))) {
                    toRemove.add(index);
                }
            }
            for (int i = 0; i < toRemove.size(); ++i) {
                components.removeElement(toRemove.get(i));
            }
        }
    }

    private void preprocessCDX(CDXObject root) throws MolFormatException {
        // Only children of type 32769 are preprocessed.
        CDXObject curr = root.firstChild();
        while (curr != null) {
            if (curr.Type() == 32769) {
                preprocessPage(curr);
                curr = curr.Next();
            } else {
                curr = curr.Next();
            }
        }
    }

    private void preprocessPage(CDXObject page) throws MolFormatException {
        // Unlike preprocessGroup, a page also handles schemes and chemical-property objects.
        for (CDXObject curr : page) {
            switch (curr.Type()) {
                case 32770:
                    preprocessGroup(curr);
                    break;
                case 32778:
                    preprocessAltGroup(curr);
                    break;
                case 32771:
                    preprocessFragment(curr);
                    break;
                case 32775:
                    preprocessGraphic(curr);
                    break;
                case 32782:
                    preprocessStep(curr);
                    break;
                case 32781:
                    preprocessScheme(curr);
                    break;
                case 32806: {
                    preProcessDataSgroup(curr);
                    break;
                }
            }
        }
    }

    private void preProcessDataSgroup(CDXObject chemicalPropertyObject) {
        try {
            // A chemical-property object that cannot be parsed is logged and skipped, without
            // stopping the import.
            DataSgroupObject o = new DataSgroupObject(chemicalPropertyObject);
            dataSgroupObjects.add(o);
        } catch (IllegalArgumentException e) {
            LOG.log(System.Logger.Level.WARNING,"Chemical property processing for data sgroup failed", e);
        }
    }

    private void processAltGroup(CDXObject altg, Molecule m, double xShift, double yShift) throws MolFormatException {
        // Only the groups and fragments of an alternative group are read; its title text is not
        // drawn.
        CDXObject curr = altg.firstChild();
        while (curr != null) {
            switch (curr.Type()) {
                case 32770:
                    processGroup(curr, m, xShift, yShift, false);
                    break;
                case 32771:
                    processFragment(curr, m, xShift, yShift, false);
                    break;
            }
            curr = curr.Next();
        }
    }

    /**
     * Imports groups of a page of CDXML document.
     *
     * @param g Group CDXObject
     * @param mol
     * Molecule
     * @param xShift
     *            shift of X coordinate
     * @param yShift shift of Y coordinate
     * @param inSgroup
     * @throws MolFormatException
     */
    private void processGroup(CDXObject g, Molecule mol, double xShift, double yShift, boolean inSgroup) throws MolFormatException {
        Molecule m = mol;
        CDXObject curr;
        int rp = -1;
        // In step mode a group listed as reactant, product or agent becomes its own reaction
        // component, and everything inside it is read into that component.
        if (!readReactionUsingGraphicalArrows && (reactants != null || products != null || agents != null)) {
            if (reactants != null && reactants.contains(g.getID())) {
                rp = 0;
                mol = new Molecule();
            } else if (products != null && products.contains(g.getID())) {
                rp = 1;
                mol = new Molecule();
            } else if (agents != null && agents.contains(g.getID())){
                rp = 2;
                mol = new Molecule();
            }
            if (rp != -1) {
                RxnMolecule rxn;
                if (m instanceof RxnMolecule) {
                    rxn = (RxnMolecule) m;
                } else {
                    // A listed group needs a reaction root; in any other molecule it is an error.
                    throw new MolFormatException("reading reaction into non reaction molecule.");
                }
                rxn.addComponent(mol, rp);
            }
        }
        curr = g.firstChild();
        while (curr != null) {
            switch (curr.Type()) {
                case 32775:
                    processGraphic(curr, mol, xShift, yShift);
                    curr = curr.Next();
                    break;
                case 32770:
                    processGroup(curr, mol, xShift, yShift, inSgroup);
                    curr = curr.Next();
                    break;
                case 32771:
                    processFragment(curr, mol, xShift, yShift, inSgroup);
                    curr = curr.Next();
                    break;
                case 32774:
                    processText(curr, xShift, yShift);
                    curr = curr.Next();
                    break;
                default:
                    curr = curr.Next();
                    break;
            }
        }
    }

    /**
     * Imports CDXML document to MDocument.
     *
     * @param root
     * CDXObject - must be kCDXOBJ_Root
     * @param md
     * MDocument to add with the imported CDXML structures.
     * @return MDocument read document
     * @throws MolFormatException
     */
    public MDocument readDocument(CDXObject root, MDocument md) throws MolFormatException {
        // The main molecule graph must be a Molecule; everything is read through readMol.
        readMol(root, (Molecule)md.getMainMoleculeGraph());
        return md;
    }

    /**
     * Adds a bracket pair to the Sgroup.
     *
     * @param braID
     * ids of the two bracket graphics
     * @param sg
     * Sgroup to add the bracket to
     * @param xShift
     * double - scale shift of X coordinate
     * @param yShift
     * double - scale shift of Y coordinate
     */
    private void addBracket(String[] braID, Sgroup sg, double xShift, double yShift) {
        CDXObject b0, b1;
        b0 = graphics.get(braID[0]);
        b1 = graphics.get(braID[1]);
        MPoint[] points = getBracketPoints(b0, b1, xShift, yShift);
        MBracket mb = new MBracket();
        mb.setPoints(points);
        // The type of the first bracket of the pair is used for both.
        String braType = (String) b0.getProperty("BracketType");
        mb.setType(getBracketType(braType));
        sg.addBracket(mb);
    }

    private MPoint[] getBracketPoints(CDXObject b0, CDXObject b1, double xShift, double yShift) {
        String bb0, bb1;
        MPoint[] mpl;
        bb0 = (String) b0.getProperty("BoundingBox");
        bb1 = (String) b1.getProperty("BoundingBox");
        String[] tmp = bb0.split(" ");
        MPoint mp1 = new MPoint(addCoord(Double.parseDouble(tmp[0]), xShift),
                addCoord(-Double.parseDouble(tmp[1]), yShift), 0);
        MPoint mp2 = new MPoint(addCoord(Double.parseDouble(tmp[2]), xShift),
                addCoord(-Double.parseDouble(tmp[3]), yShift), 0);
        tmp = bb1.split(" ");
        MPoint mp3 = new MPoint(addCoord(Double.parseDouble(tmp[0]), xShift),
                addCoord(-Double.parseDouble(tmp[1]), yShift), 0);
        MPoint mp4 = new MPoint(addCoord(Double.parseDouble(tmp[2]), xShift),
                addCoord(-Double.parseDouble(tmp[3]), yShift), 0);
        // The four corners are ordered by which bracket lies further left. Example: when the first
        // bracket's first x is smaller, the order is its second corner, then the other bracket's
        // two corners, then its first corner.
        if (mp1.getLocation().x < mp3.getLocation().x) {
            mpl = new MPoint[]{mp2, mp3, mp4, mp1};
        } else {
            mpl = new MPoint[]{mp4, mp1, mp2, mp3};
        }
        return mpl;
    }
    
    /**
     * Imports R-group logic.
     * @param rlog
     * @param mol
     * @throws MolFormatException
     */
    private void processRLogic(CDXObject rlog, Molecule mol) throws MolFormatException {
        // R-logic needs the R-group definition.
        if (!(mol instanceof RgMolecule)) {
            throw new MolFormatException("Reading R-Logic to a Molecule");
        }
        CDXObject child = rlog.firstChild();
        int type;
        while (child != null) {
            type = child.Type();
            if (type == 32810) {
                processRLogicItem(child, mol);            
            }
            child = child.Next();
        }
    }

    private void processRLogicItem(CDXObject rlogItem, Molecule mol) throws MolFormatException {
        RgMolecule rmol = (RgMolecule)mol;
        String tmp = (String)rlogItem.getProperty("RLogicGroup");
        // The R-group number follows the letter R. Example: "R2" gives 2.
        int rgid = Integer.parseInt(tmp.substring(tmp.indexOf('R') + 1));
        boolean restH = rlogItem.hasProp("RLogicRestH") && Boolean.parseBoolean((String)rlogItem.getProperty("RLogicRestH"));
        String occur = (String)rlogItem.getProperty("RLogicOccurrence");
        
        tmp = (String)rlogItem.getProperty("RLogicIfThenGroup");
        int otherGroup = -1;
        try {
            if (tmp != null) {
                otherGroup = Integer.parseInt(tmp.substring(tmp.indexOf('R') + 1));
            }
        } catch (NumberFormatException e) {}
        
        // The logic word packs the group number in the low bits, adds 32768 plus the other group
        // shifted left 16 for an if-then group, and sets the sign bit for rest-H. Example: R1 if
        // R2 gives 1 | 32768 | 131072 = 163841.
        int f = rgid;
        if(otherGroup > -1) {
            f |= 32768 | (otherGroup << 16);
        }
        if(restH) {
            f |= -2147483648;
        }
        int rgIndex = rgid - 1;
        // The R-group must already exist, since logic is stored at index number minus 1.
        if (rgIndex >= rmol.getRgroupCount()) {
            throw new MolFormatException("R-Logic for non-existing R-group.");
        }
        rmol.setRlogic(rgIndex, f);
        if (occur != null) {
            rmol.setRlogicRange(rgIndex, occur);
        }        
    }
    
    private void processTLCPlate(CDXObject plate, RgMolecule mol, double xShift, double yShift) {
        String tmp = (String)plate.getProperty("TopLeft");
        String[] tarr = tmp.split(" ");
        
        MPoint topleft = new MPoint(addCoord(Double.parseDouble(tarr[0]), xShift),
                addCoord(-Double.parseDouble(tarr[1]), yShift));
        tmp = (String) plate.getProperty("TopRight");
        tarr = tmp.split(" ");
        MPoint topright = new MPoint(addCoord(Double.parseDouble(tarr[0]), xShift),
                addCoord(-Double.parseDouble(tarr[1]), yShift));
        tmp = (String) plate.getProperty("BottomRight");
        tarr = tmp.split(" ");
        MPoint bottomleft = new MPoint(addCoord(Double.parseDouble(tarr[0]), xShift),
                addCoord(-Double.parseDouble(tarr[1]), yShift));
        tmp = (String) plate.getProperty("BottomLeft");
        tarr = tmp.split(" ");
        MPoint bottomright = new MPoint(addCoord(Double.parseDouble(tarr[0]), xShift),
                addCoord(-Double.parseDouble(tarr[1]), yShift));
        MDocument md = mol.getDocument();
        // Borders, origin and solvent front are drawn unless their Show property says false.
        if (!plate.hasProp("ShowBorders") || (plate.hasProp("ShowBorders") && Boolean.parseBoolean((String) plate.getProperty("ShowBorders")))) {
            MRectangle mr = new MRectangle();
            mr.setPoints(new MPoint[]{topleft, topright, bottomright, bottomleft});
            md.addObject(mr);
        }

        double origin = 0.1;
        // Fractions outside 0 to 1 fall back to 0.1.
        if (plate.hasProp("OriginFraction")) {
            origin = Double.parseDouble((String) plate.getProperty("OriginFraction"));
            if (origin < 0.0 || origin > 1.0) {
                origin = 0.1;
            }
        }
        if (!plate.hasProp("ShowOrigin") || (plate.hasProp("ShowOrigin") && Boolean.parseBoolean((String) plate.getProperty("ShowOrigin")))) {
            addFractionLine(topleft, bottomleft, bottomright, origin, md);
        }

        double solvent = 0.1;
        if (plate.hasProp("SolventFraction")) {
            solvent = Double.parseDouble((String) plate.getProperty("SolventFraction"));
            if (solvent < 0.0 || solvent > 1.0) {
                solvent = 0.1;
            }
        }
        // The solvent fraction is turned into a height measured from the same edge as the origin.
        // Example: 0.1 becomes 0.9.
        solvent = 1 - solvent;
        if (!plate.hasProp("ShowSolventFront") || (plate.hasProp("ShowSolventFront") && Boolean.parseBoolean((String) plate.getProperty("ShowSolventFront")))) {
            addFractionLine(topleft, bottomleft, bottomright, solvent, md);
        }
        int lineNum = getLineCount(plate);
        CDXObject line = plate.firstChild();
        // Lanes are spaced evenly across the plate. Example: 3 lanes sit at 1/4, 2/4 and 3/4 of
        // the width.
        double lineShiftX = (bottomright.getLocation().x - bottomleft.getLocation().x) / (lineNum + 1);
        double lineShiftY = (bottomright.getLocation().y - bottomleft.getLocation().y) / (lineNum + 1);
        DPoint3 UP = new DPoint3(bottomright.getLocation().x - topright.getLocation().x, bottomright.getLocation().y - topright.getLocation().y, 0);
        DPoint3 RIGHT = new DPoint3(bottomright.getLocation().x - bottomleft.getLocation().x, bottomright.getLocation().y - bottomleft.getLocation().y, 0);
        // UP and RIGHT become unit vectors along the plate's sides, used to orient spots and
        // marks.
        setToUnitLength(UP);
        setToUnitLength(RIGHT);
        lineNum = 1;
        while (line != null) {
            if (line.Type() == 32798) {
                // The Visible test reads the plate's property, not the lane's; lanes are numbered
                // only as they are met.
                if (!plate.hasProp("Visible") || (plate.hasProp("Visible") && Boolean.parseBoolean((String) plate.getProperty("Visible")))) {
                    double Dy = (topleft.getLocation().y - bottomleft.getLocation().y) * origin;
                    double Dx = (topleft.getLocation().x - bottomleft.getLocation().x) * origin;
                    DPoint3 lineStart = new DPoint3(bottomleft.getLocation().x + Dx + lineShiftX * lineNum, bottomleft.getLocation().y + Dy + lineShiftY * lineNum, 0);
                    MPolyline startMark = new MPolyline(new MPoint(lineStart.x - UP.x * 0.15, lineStart.y - UP.y * 0.15), new MPoint(lineStart.x + UP.x * 0.15, lineStart.y + UP.y * 0.15));
                    md.addObject(startMark);
                    Dy = (topleft.getLocation().y - bottomleft.getLocation().y) * solvent;
                    Dx = (topleft.getLocation().x - bottomleft.getLocation().x) * solvent;
                    DPoint3 lineEnd = new DPoint3(bottomleft.getLocation().x + Dx + lineShiftX * lineNum, bottomleft.getLocation().y + Dy + lineShiftY * lineNum, 0);
                    CDXObject spot = line.firstChild();
                    double rf;
                    DPoint3 center;
                    MPoint[] spotPoints;
                    double halfSpotWidth;
                    double halfSpotHeight;
                    double tail;
                    double colorId;
                    MEllipse me;
                    while (spot != null) {
                        if (spot.Type() == 32799 && (!spot.hasProp("Visible") || (spot.hasProp("Visible") && Boolean.parseBoolean((String) spot.getProperty("Visible"))))) {
                            rf = Double.parseDouble((String) spot.getProperty("Rf"));
                            // A spot sits between its lane's origin and solvent points at its Rf.
                            // Example: Rf 0.5 puts it at the midpoint.
                            center = new DPoint3(lineStart.x * (1 - rf) + lineEnd.x * rf, lineStart.y * (1 - rf) + lineEnd.y * rf, 0);
                            halfSpotWidth = Double.parseDouble((String) spot.getProperty("Width")) / 2;
                            halfSpotWidth = addCoord(halfSpotWidth, 0.0);
                            halfSpotHeight = Double.parseDouble((String) spot.getProperty("Height")) / 2;
                            halfSpotHeight = addCoord(halfSpotHeight, 0.0);
                            tail = Double.parseDouble((String) spot.getProperty("Tail"));
                            tail = addCoord(tail, 0.0);
                            // Half the tail length is added to the spot's half height.
                            halfSpotHeight += tail / 2;
                            colorId = Integer.parseInt((spot.hasProp("color") ? (String) spot.getProperty("color") : "3"));
                            spotPoints = new MPoint[4];
                            spotPoints[0] = new MPoint(center.x - UP.x * halfSpotWidth - RIGHT.x * halfSpotWidth, center.y - UP.y * halfSpotHeight - RIGHT.y * halfSpotHeight);
                            spotPoints[1] = new MPoint(center.x + UP.x * halfSpotWidth - RIGHT.x * halfSpotWidth, center.y + UP.y * halfSpotHeight - RIGHT.y * halfSpotHeight);
                            spotPoints[2] = new MPoint(center.x + UP.x * halfSpotWidth + RIGHT.x * halfSpotWidth, center.y + UP.y * halfSpotHeight + RIGHT.y * halfSpotHeight);
                            spotPoints[3] = new MPoint(center.x - UP.x * halfSpotWidth + RIGHT.x * halfSpotWidth, center.y - UP.y * halfSpotHeight + RIGHT.y * halfSpotHeight);
                            me = new MEllipse();
                            int ct = 0;
                            if (spot.hasProp("CurveType")) {
                                try {
                                    ct = Integer.parseInt((String) spot.getProperty("CurveType"));
                                } catch (Exception e) {
                                }
                            }
                            // CurveType 0 colors the outline, bit 0x4 doubles the thickness, bit
                            // 0x80 fills the spot, and bit 0x200 adds a second outline 0.2 larger.
                            if (ct == 0) {
                                me.setColor(color[(int) colorId]);
                            }
                            if ((ct & 0x0004) != 0) {
                                me.setThickness(me.getThickness() * 2);
                            }
                            if ((ct & 0x0080) != 0) {
                                me.setBackground(color[(int) colorId]);
                                me.setColor(color[(int) colorId]);
                            }
                            me.setPoints(spotPoints);
                            md.addObject(me);
                            if ((ct & 0x0200) != 0) {
                                spotPoints = new MPoint[4];
                                halfSpotHeight += 0.2;
                                halfSpotWidth += 0.2;
                                spotPoints[0] = new MPoint(center.x - UP.x * halfSpotWidth - RIGHT.x * halfSpotWidth, center.y - UP.y * halfSpotHeight - RIGHT.y * halfSpotHeight);
                                spotPoints[1] = new MPoint(center.x + UP.x * halfSpotWidth - RIGHT.x * halfSpotWidth, center.y + UP.y * halfSpotHeight - RIGHT.y * halfSpotHeight);
                                spotPoints[2] = new MPoint(center.x + UP.x * halfSpotWidth + RIGHT.x * halfSpotWidth, center.y + UP.y * halfSpotHeight + RIGHT.y * halfSpotHeight);
                                spotPoints[3] = new MPoint(center.x - UP.x * halfSpotWidth + RIGHT.x * halfSpotWidth, center.y - UP.y * halfSpotHeight + RIGHT.y * halfSpotHeight);
                                me = new MEllipse();
                                me.setPoints(spotPoints);
                                me.setColor(color[(int) colorId]);
                                md.addObject(me);
                            }
                            if (spot.hasProp("ShowRf") && Boolean.parseBoolean((String)spot.getProperty("ShowRf"))) {
                                // The Rf label is the first child of the spot's first child.
                                CDXObject textBox = spot.firstChild().firstChild();
                                processText(textBox, xShift, yShift);
                            }                            
                        }
                        spot = spot.Next();
                    }
                }
                lineNum++;
            }
            line = line.Next();
        }
    }

    private int getLineCount(CDXObject plate) {
        CDXObject line = plate.firstChild();
        int lineNum = 0;
        while (line != null) {
            if (line.Type() == 32798) {
                lineNum++;
            }
            line = line.Next();
        }
        return lineNum;
    }

    private void addFractionLine(MPoint topleft, MPoint bottomleft, MPoint bottomright, double fraction, MDocument md) {
        // Draws a dashed line parallel to the bottom edge at the given fraction of the plate's
        // height.
        double Dy = (topleft.getLocation().y - bottomleft.getLocation().y) * fraction;
        double Dx = (topleft.getLocation().x - bottomleft.getLocation().x) * fraction;
        MPoint fractionStart = new MPoint(bottomleft.getLocation().x + Dx, bottomleft.getLocation().y + Dy);
        MPoint fractionEnd = new MPoint(bottomright.getLocation().x + Dx, bottomright.getLocation().y + Dy);
        addDashedLine(fractionStart, fractionEnd, md, 10);
    }
    
    private void addDashedLine(MPoint start, MPoint end, MDocument md, int numberOfLines) {
        double dx = end.getLocation().x - start.getLocation().x;
        double dy = end.getLocation().y - start.getLocation().y;
        double dd = 1.0 / numberOfLines;
        // Each dash leaves a gap of skip at its end. Example: a length of 4 with 10 dashes gives
        // skip 0.2.
        double skip = Math.sqrt(dx * dx + dy * dy) / (numberOfLines * 2);
        MPoint mp1 = start;
        // The bound of 1.000001 lets the last step reach 1.0 despite rounding. The first polyline
        // runs from the start to itself, so 11 polylines are added.
        for (double i = 0.0; i <= 1.000001; i += dd) {
            MPoint mp2 = new MPoint(start.getLocation().x + dx * i, start.getLocation().y + dy * i);
            MPolyline mpline = new MPolyline(mp1, mp2);
            mpline.setSkip(1, skip);
            mp1 = mp2;
            md.addObject(mpline);
        }
    }

    private void setToUnitLength(DPoint3 point) {
        // A zero vector gives NaN components, because the length is zero.
        double length = Math.sqrt(point.x * point.x + point.y * point.y + point.z * point.z);
        point.x /= length;
        point.y /= length;
        point.z /= length;
    }

    private int getBracketType(String type) {
        // Curly gives 2, Round gives 0, and any other type gives 1.
        if (type.contains("Curly")) {
            return 2;
        } else if (type.contains("Round")) {
            return 0;
        } else {
            return 1;
        }
    }
}
