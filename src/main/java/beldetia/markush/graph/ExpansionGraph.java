package beldetia.markush.graph;

import beldetia.enumeration.ExpansionUtil;
import beldetia.markush.MarkushDataProvider;
import beldetia.markush.MarkushFeature;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The expansion graph of a Markush structure: a tree of structure nodes (fixed parts) and feature
 * nodes (R-groups, atom lists, link nodes, repeating units). The root is the fixed part of the
 * root structure; each feature node hangs under the structure node that holds the feature, and
 * holds one structure node per alternative (R-group member, atom list element) or the repeated
 * part (link node atom, repeating unit atoms). The atoms of the structure nodes are the atoms of
 * the standardized Markush, a copy of the Markush in which every atom carries its index in the
 * Markush ({@link MarkushDataProvider#MARKUSH_ATOM_INDEX}) and the R-group member atoms that have
 * attachment points carry as many hydrogens fewer as they bind at those points. Feature data are
 * indexes in the standardized Markush: the atom index for atom lists and link nodes, the S-group
 * index for repeating units and the R-group index for R-groups, so that all occurrences of an
 * R-group stand for the same feature.
 */
public class ExpansionGraph {

    private Molecule markush = null;
    private RgMolecule standardizedMarkush = null;
    private StructureNode root = null;

    /**
     * Builds the graph of a Markush structure.
     *
     * @param markush the Markush structure, a molecule or an R-group molecule
     * @throws UnsupportedMarkushException if the structure holds a feature the graph does not
     * represent, see {@link ExpansionGraphUtil#checkMarkush(Molecule)}
     */
    public void setMarkush(Molecule markush) throws UnsupportedMarkushException {
        ExpansionGraphUtil.checkMarkush(markush);
        this.markush = markush;
        standardizedMarkush = standardize(markush);
        Molecule rootPart = standardizedMarkush.getRoot();
        root = createStructureNode(rootPart, Arrays.asList(rootPart.getAtomArray()), true);
    }

    public Molecule getMarkush() {
        return markush;
    }

    public RgMolecule getStandardizedMarkush() {
        return standardizedMarkush;
    }

    /**
     * @return the structure node of the root structure
     */
    public StructureNode getRoot() {
        return root;
    }

    private static RgMolecule standardize(Molecule markush) {
        RgMolecule std = markush instanceof RgMolecule
                ? ((RgMolecule) markush).clone()
                : new RgMolecule(markush.clone());
        for (int i = 0; i < std.getAtomCount(); i++) {
            MolAtom atom = std.getAtom(i);
            atom.putProperty(MarkushDataProvider.MARKUSH_ATOM_INDEX, i);
            atom.putProperty(MarkushDataProvider.STANDARDIZED_MARKUSH_ATOM_INDEX, i);
        }
        for (int i = 0; i < std.getRgroupCount(); i++) {
            for (int j = 0; j < std.getRgroupMemberCount(i); j++) {
                Molecule member = std.getRgroupMember(i, j);
                for (int k = 0; k < member.getAtomCount(); k++) {
                    removeAttachmentHydrogens(member.getAtom(k), member.getAtom(k).getAttach());
                }
            }
        }
        return std;
    }

    // an attachment point stands for a bond to the R atom, which leaves one hydrogen fewer
    private static void removeAttachmentHydrogens(MolAtom atom, int attach) {
        int points = Integer.bitCount(attach & 3);
        if (points > 0) {
            atom.setImplicitHcount(Math.max(0, atom.getImplicitHcount() - points));
        }
    }

    private StructureNode createStructureNode(Molecule owner, List<MolAtom> atoms, boolean withRepeatingUnits) {
        Set<MolAtom> variable = new HashSet<MolAtom>();
        List<FeatureNode> features = new ArrayList<FeatureNode>();
        if (withRepeatingUnits) {
            for (Sgroup sg : owner.getSgroupArray()) {
                if (sg instanceof RepeatingUnitSgroup) {
                    List<MolAtom> unitAtoms = Arrays.asList(sg.getAtomArray());
                    variable.addAll(unitAtoms);
                    FeatureNode fnode = new FeatureNode(
                            new MarkushFeature(MarkushFeature.REPUNIT, sgroupIndex(sg)));
                    fnode.addStructureNode(createStructureNode(owner, unitAtoms, false));
                    features.add(fnode);
                }
            }
        }
        SelectionMolecule fixed = new SelectionMolecule();
        for (MolAtom atom : atoms) {
            if (variable.contains(atom)) {
                continue;
            }
            FeatureNode fnode = createFeatureNode(atom);
            if (fnode != null) {
                variable.add(atom);
                features.add(fnode);
            } else if (atom.getAtno() == 134) {
                // an R atom without definition stands for nothing
                variable.add(atom);
            } else {
                fixed.add(atom);
            }
        }
        for (int i = 0; i < owner.getBondCount(); i++) {
            MolBond bond = owner.getBond(i);
            if (fixed.indexOf(bond.getAtom1()) >= 0 && fixed.indexOf(bond.getAtom2()) >= 0) {
                fixed.add(bond);
            }
        }
        StructureNode node = new StructureNode(fixed);
        for (FeatureNode fnode : features) {
            node.addFeatureNode(fnode);
        }
        return node;
    }

    private FeatureNode createFeatureNode(MolAtom atom) {
        int index = standardizedMarkush.indexOf(atom);
        if (atom.getMinRepetitions() != 1 || atom.getMaxRepetitions() != 1) {
            FeatureNode fnode = new FeatureNode(new MarkushFeature(MarkushFeature.LINKNODE, index));
            SelectionMolecule unit = new SelectionMolecule();
            unit.add(atom);
            fnode.addStructureNode(new StructureNode(unit));
            return fnode;
        }
        if (atom.getAtno() == 134) {
            int rgIndex = standardizedMarkush.findRgroupIndex(atom.getRgroup());
            if (rgIndex < 0) {
                return null;
            }
            FeatureNode fnode = new FeatureNode(new MarkushFeature(MarkushFeature.RGROUP, rgIndex));
            for (int j = 0; j < standardizedMarkush.getRgroupMemberCount(rgIndex); j++) {
                Molecule member = standardizedMarkush.getRgroupMember(rgIndex, j);
                fnode.addStructureNode(createStructureNode(member, Arrays.asList(member.getAtomArray()), false));
            }
            return fnode;
        }
        int[] list = atom.getAtno() == 128 ? atom.getList() : null;
        if (list != null && list.length > 0) {
            FeatureNode fnode = new FeatureNode(new MarkushFeature(MarkushFeature.ATOMLIST, index));
            for (int atno : list) {
                SelectionMolecule element = new SelectionMolecule();
                element.add(createListElement(atom, atno, index));
                fnode.addStructureNode(new StructureNode(element));
            }
            return fnode;
        }
        return null;
    }

    /**
     * Creates an atom of one element of an atom list, with the hydrogens it has at the place of
     * the list atom. The atom is made in a molecule of its own, bound to as many neighbours as the
     * list atom with bonds of the same (or, for query bonds, the first plain) type.
     */
    private static MolAtom createListElement(MolAtom listAtom, int atno, int index) {
        Molecule star = new Molecule();
        MolAtom atom = new MolAtom(atno);
        atom.setCharge(listAtom.getCharge());
        star.add(atom);
        for (int i = 0; i < listAtom.getBondCount(); i++) {
            MolBond bond = listAtom.getBond(i);
            MolAtom neighbour = new MolAtom(6);
            star.add(neighbour);
            star.add(new MolBond(atom, neighbour, ExpansionUtil.getEnumeratedBondTypes(bond, false)[0]));
        }
        atom.getImplicitHcount();
        removeAttachmentHydrogens(atom, listAtom.getAttach());
        atom.putProperty(MarkushDataProvider.MARKUSH_ATOM_INDEX, index);
        atom.putProperty(MarkushDataProvider.STANDARDIZED_MARKUSH_ATOM_INDEX, index);
        return atom;
    }

    private int sgroupIndex(Sgroup sg) {
        for (int i = 0; i < standardizedMarkush.getSgroupCount(); i++) {
            if (standardizedMarkush.getSgroup(i) == sg) {
                return i;
            }
        }
        return -1;
    }
}
