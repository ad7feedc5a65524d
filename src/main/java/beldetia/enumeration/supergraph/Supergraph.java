package beldetia.enumeration.supergraph;

import beldetia.enumeration.MarkushChecker;
import beldetia.enumeration.MolEnumerator;
import beldetia.enumeration.SearchEnumerator;
import beldetia.enumeration.homology.HomologyUtil;
import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The supergraph of a Markush structure: one molecule holding every R-group member, each
 * R-atom replaced by a copy of each member of its R-group, bonded to the R-atom's neighbours
 * through the member's attachment atoms (the n-th bond of the R-atom goes to the attachment atom
 * of order n). The root and each member are first expanded by their atom lists, position
 * variation bonds and link nodes as the Markush enumeration expands them, and each expansion is
 * copied as an alternative. A search hit on the supergraph that takes atoms of one copy per part,
 * i.e. of one expansion of the root and one member expansion per R-atom, is a hit on an expansion
 * of the Markush structure. Homology groups stay as they are in the graph.
 * <p>
 * Each supergraph atom knows its walk: the graph union indices (of the converted Markush
 * structure) of the R-atoms leading to its member copy, followed by its own graph union index.
 */
public class Supergraph extends Molecule {

    private static final int RATOM = 134;
    private static final int ATTACHMENT_POINT = 138;
    private static final int MAX_NESTING = 16;
    /** the features each part is expanded by: link nodes, atom lists, position variation bonds */
    private static final int EXPANDED_FEATURES = 1 | 16 | 2048;

    /** marks the atoms of an expansion with their graph union index in the converted Markush */
    private static final String ORIG_INDEX_MARKER = "SUPERGRAPH_ORIG_INDEX";
    private static final String AMBIG_AROM_RING_MARKER = "AMBIGAROM_RING_";

    private final Molecule convertedMarkush;
    private final MoleculeGraph union;
    private final List<int[]> walks = new ArrayList<>();
    private final List<Integer> groups = new ArrayList<>();
    /** for each supergraph atom, the ids of the root copy and the member copies along its walk */
    private final List<int[]> copyPaths = new ArrayList<>();
    /** the first copy made for the root and for each R-atom occurrence (see {@link #choiceKey}) */
    private final Map<String, Integer> firstCopies = new HashMap<>();
    private int copyCount;
    private final int[] unionToSg;
    private final boolean expanded;

    /**
     * Creates the supergraph of a Markush structure (which is copied, not changed).
     *
     * @throws SupergraphException if a member lacks an attachment point its R-atom needs, an
     * R-atom is bonded to an R-atom, or R-groups refer to each other in a loop
     */
    public Supergraph(Molecule markush) throws SupergraphException {
        convertedMarkush = markush.clone();
        union = convertedMarkush.getGraphUnion();
        unionToSg = new int[union.getAtomCount()];
        Arrays.fill(unionToSg, -1);
        Molecule root = convertedMarkush instanceof RgMolecule rg ? rg.getRoot() : convertedMarkush;
        for (Molecule expansion : expansions(root)) {
            build(expansion, new int[0], newCopy("", new int[0]), 0);
        }
        expanded = hasRatoms(root) || SearchEnumerator.isEnumerable(root, EXPANDED_FEATURES);
    }

    private boolean hasRatoms(Molecule part) {
        for (int i = 0; i < part.getAtomCount(); i++) {
            if (isDefinedRatom(part.getAtom(i))) {
                return true;
            }
        }
        return false;
    }

    private boolean isDefinedRatom(MolAtom a) {
        return a.getAtno() == RATOM && convertedMarkush instanceof RgMolecule rg
                && rg.findRgroupIndex(a.getRgroup()) >= 0;
    }

    /**
     * Expands a part (the root or a member) by its atom lists, position variation bonds and link
     * nodes with the Markush enumeration; a part without them is its only expansion. The atoms are
     * marked with their graph union index.
     */
    private List<Molecule> expansions(Molecule part) {
        Molecule marked = part.clone();
        for (int i = 0; i < part.getAtomCount(); i++) {
            marked.getAtom(i).putProperty(ORIG_INDEX_MARKER, union.indexOf(part.getAtom(i)));
        }
        List<Molecule> result = new ArrayList<>();
        MolEnumerator enumerator = SearchEnumerator.createMarkushEnumerator(EXPANDED_FEATURES, marked);
        while (enumerator.hasMoreElements()) {
            result.add(enumerator.nextElement());
        }
        return result;
    }

    /**
     * Makes a new copy for a choice (see {@link #choiceKey}).
     *
     * @return the copy path of the part holding the choice, followed by the new copy
     */
    private int[] newCopy(String choice, int[] copyPath) {
        int copyId = copyCount++;
        firstCopies.putIfAbsent(choice, copyId);
        int[] path = Arrays.copyOf(copyPath, copyPath.length + 1);
        path[copyPath.length] = copyId;
        return path;
    }

    /**
     * Copies an expansion of a part (the root or a member) into the graph, then a copy of each
     * member for each of its R-atoms.
     *
     * @return the supergraph atom of each atom of the expansion, by atom
     */
    private Map<MolAtom, MolAtom> build(Molecule part, int[] prefix, int[] copyPath, int group)
            throws SupergraphException {
        if (prefix.length > MAX_NESTING) {
            throw new SupergraphException("R-groups refer to each other in a loop.");
        }
        Map<MolAtom, MolAtom> copies = new HashMap<>();
        for (int i = 0; i < part.getAtomCount(); i++) {
            MolAtom a = part.getAtom(i);
            if (isDefinedRatom(a) || a.getAtno() == ATTACHMENT_POINT) {
                continue;
            }
            MolAtom c = a.clone();
            c.removeProperty(ORIG_INDEX_MARKER);
            add(c);
            copies.put(a, c);
            int ui = (Integer) a.getProperty(ORIG_INDEX_MARKER);
            int[] walk = Arrays.copyOf(prefix, prefix.length + 1);
            walk[prefix.length] = ui;
            walks.add(walk);
            copyPaths.add(copyPath);
            groups.add(group);
            if (ui >= 0 && unionToSg[ui] < 0) {
                unionToSg[ui] = getAtomCount() - 1;
            }
        }
        for (int i = 0; i < part.getBondCount(); i++) {
            MolBond b = part.getBond(i);
            MolAtom c1 = copies.get(b.getAtom1());
            MolAtom c2 = copies.get(b.getAtom2());
            if (c1 != null && c2 != null) {
                add(b.cloneBond(c1, c2));
            }
        }
        for (int i = 0; i < part.getAtomCount(); i++) {
            MolAtom r = part.getAtom(i);
            if (isDefinedRatom(r)) {
                expandRatom(r, copies, prefix, copyPath);
            }
        }
        return copies;
    }

    private void expandRatom(MolAtom r, Map<MolAtom, MolAtom> copies, int[] prefix, int[] copyPath)
            throws SupergraphException {
        RgMolecule rg = (RgMolecule) convertedMarkush;
        int rgIndex = rg.findRgroupIndex(r.getRgroup());
        int[] walk = Arrays.copyOf(prefix, prefix.length + 1);
        walk[prefix.length] = (Integer) r.getProperty(ORIG_INDEX_MARKER);
        String choice = choiceKey(walk, copyPath, walk.length);
        for (int m = 0; m < rg.getRgroupMemberCount(rgIndex); m++) {
            Molecule member = rg.getRgroupMember(rgIndex, m);
            if (MolImportUtil.getAttachments(member).length < r.getBondCount()) {
                throw new SupergraphException("Member " + (m + 1) + " of R" + r.getRgroup()
                        + " has fewer attachment points than the R-atom has bonds.");
            }
            for (Molecule expansion : expansions(member)) {
                MolAtom[] attachments = MolImportUtil.getAttachments(expansion);
                Map<MolAtom, MolAtom> memberCopies = build(expansion, walk, newCopy(choice, copyPath), r.getRgroup());
                for (int o = 0; o < r.getBondCount(); o++) {
                    MolBond rb = r.getBond(o);
                    MolAtom ligand = copies.get(rb.getOtherAtom(r));
                    MolAtom att = memberCopies.get(attachments[o]);
                    if (ligand == null || att == null) {
                        throw new SupergraphException("R-atom R" + r.getRgroup() + " is bonded to an R-atom.");
                    }
                    add(rb.cloneBond(ligand, att));
                }
            }
        }
    }

    /**
     * Tells whether the molecule has Markush features: R-groups, atom lists, link nodes,
     * position variation or homology groups.
     */
    public static boolean isMarkushMolecule(Molecule mol) {
        return MarkushChecker.isMarkushMoleculeExceptHomology(mol) || HomologyUtil.containsHomology(mol);
    }

    /**
     * Removes the marks that expansions leave on atoms.
     */
    public static void clearMarkers(Molecule mol) {
        MoleculeGraph u = mol.getGraphUnion();
        for (int i = 0; i < u.getAtomCount(); i++) {
            u.getAtom(i).removeProperty(ORIG_INDEX_MARKER);
        }
    }

    /**
     * @return whether the supergraph stands for more than its own structure (R-groups, atom lists,
     * position variation bonds or link nodes were expanded)
     */
    public boolean isNotDummy() {
        return expanded;
    }

    /**
     * Tells whether the supergraph has expanded Markush features: R-groups, atom lists, position
     * variation bonds or link nodes, or, if asked, homology groups.
     */
    public boolean hasExpandedMarkushFeature(boolean checkConvertedHomologies) {
        if (expanded) {
            return true;
        }
        if (checkConvertedHomologies) {
            for (int i = 0; i < getAtomCount(); i++) {
                MolAtom a = getAtom(i);
                if (a.isPseudo() && HomologyUtil.isHomology(a.getAliasstr())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return the Markush structure the supergraph was built from (a copy)
     */
    public Molecule getConvertedMarkush() {
        return convertedMarkush;
    }

    /**
     * @return the graph union index (in the converted Markush structure) of a supergraph atom
     */
    public int getConvertedAtomIndex(int sgIndex) {
        int[] walk = walks.get(sgIndex);
        return walk[walk.length - 1];
    }

    /**
     * @return the graph union index in the original Markush structure of a supergraph atom; the
     * converted structure is a copy, so this is the converted index
     */
    public int getOrigAtomIndex(int sgIndex) {
        return getConvertedAtomIndex(sgIndex);
    }

    /**
     * @return the supergraph atom (its first copy) of an atom of the Markush structure's graph
     * union, -1 for an expanded R-atom or position variation atom
     */
    public int getAtomIndex(int origIndex) {
        return origIndex < unionToSg.length ? unionToSg[origIndex] : -1;
    }

    /**
     * @return the walk of a supergraph atom: the graph union indices of the R-atoms leading to it,
     * then its own
     */
    public int[] getGraphUnionWalk(int sgIndex) {
        return walks.get(sgIndex).clone();
    }

    /**
     * @return the graph union index of the R-atom whose member copy holds the atom, -1 for a
     * root atom
     */
    public int getParentID(int sgIndex) {
        int[] walk = walks.get(sgIndex);
        return walk.length > 1 ? walk[walk.length - 2] : -1;
    }

    /**
     * @return the id of the R-group whose member holds the atom, 0 for a root atom
     */
    public int getGroup(int sgIndex) {
        return groups.get(sgIndex);
    }

    /**
     * @return the valence of a supergraph atom: its bond orders and implicit hydrogens
     */
    public int getValence(int sgIndex) {
        return getAtom(sgIndex).getValence();
    }

    /**
     * Tells whether the bond between two supergraph atoms lies in a ring whose aromaticity
     * depends on the expansion (both atoms carry the mark of the same ambiguous aromatic ring).
     */
    public boolean isAmbiguousAromaticBond(int sgIndex1, int sgIndex2) {
        MolAtom a1 = union.getAtom(getConvertedAtomIndex(sgIndex1));
        MolAtom a2 = union.getAtom(getConvertedAtomIndex(sgIndex2));
        for (String key : a1.propertyKeySet()) {
            if (key.startsWith(AMBIG_AROM_RING_MARKER) && a2.getProperty(key) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the expansion of the Markush structure that a hit selects: the expansion of the root
     * and, for each R-atom, the member expansion whose copy holds hit atoms (the first one if none
     * does). The hit indices are replaced by the indices of the atoms in the expansion (-1 where
     * the atom is not in it).
     *
     * @param sgHitAtoms hit atom indices on the supergraph; negative entries are kept
     * @param expandHomology kept for the callers: homology groups stay as pseudo atoms
     * @param deconvertHomologies kept for the callers: no homology is converted here
     * @return the expansion, its atoms marked with their graph union index in the Markush structure
     */
    public Molecule expand(int[] sgHitAtoms, boolean expandHomology, boolean deconvertHomologies)
            throws SupergraphException {
        // the copy chosen for the root and for each R-atom occurrence
        Map<String, Integer> chosen = new HashMap<>();
        for (int h : sgHitAtoms) {
            if (h >= 0 && h < getAtomCount()) {
                int[] walk = walks.get(h);
                int[] copyPath = copyPaths.get(h);
                for (int k = 0; k < walk.length; k++) {
                    chosen.putIfAbsent(choiceKey(walk, copyPath, k), copyPath[k]);
                }
            }
        }
        Molecule result = new Molecule();
        Map<Integer, MolAtom> kept = new HashMap<>();
        for (int i = 0; i < getAtomCount(); i++) {
            if (selected(i, chosen)) {
                MolAtom c = getAtom(i).clone();
                c.putProperty(ORIG_INDEX_MARKER, getConvertedAtomIndex(i));
                result.add(c);
                kept.put(i, c);
            }
        }
        for (int i = 0; i < getBondCount(); i++) {
            MolBond b = getBond(i);
            MolAtom c1 = kept.get(indexOf(b.getAtom1()));
            MolAtom c2 = kept.get(indexOf(b.getAtom2()));
            if (c1 != null && c2 != null) {
                result.add(b.cloneBond(c1, c2));
            }
        }
        for (int i = 0; i < sgHitAtoms.length; i++) {
            if (sgHitAtoms[i] >= 0) {
                MolAtom c = kept.get(sgHitAtoms[i]);
                sgHitAtoms[i] = c == null ? -1 : result.indexOf(c);
            }
        }
        return result;
    }

    /**
     * The choice at a level of a walk: the root copy (level 0), or the member copy of the R-atom
     * walk[level - 1] in the copy copyPath[level - 1].
     */
    private static String choiceKey(int[] walk, int[] copyPath, int level) {
        return level == 0 ? "" : copyPath[level - 1] + ":" + walk[level - 1];
    }

    /** an atom is in the expansion if every copy on its path is the chosen one */
    private boolean selected(int sgIndex, Map<String, Integer> chosen) {
        int[] walk = walks.get(sgIndex);
        int[] copyPath = copyPaths.get(sgIndex);
        for (int k = 0; k < walk.length; k++) {
            String key = choiceKey(walk, copyPath, k);
            int copy = chosen.getOrDefault(key, firstCopies.get(key));
            if (copyPath[k] != copy) {
                return false;
            }
        }
        return true;
    }
}
