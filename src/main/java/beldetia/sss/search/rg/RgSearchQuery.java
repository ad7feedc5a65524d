package beldetia.sss.search.rg;

import beldetia.common.util.IntVector;
import beldetia.marvin.util.MolImportUtil;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.util.rgmol.RgroupLogic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The search model of an R-group query: its root structure, the R atoms of the root that refer to
 * defined R-groups, and for each R-group its members prepared for searching. A member gets one
 * extra atom per attachment point, standing for the root atoms the R atoms are bound to there
 * (see {@link RgAttachmentConverter}).
 */
public class RgSearchQuery {

    private final RgMolecule query;
    private final Molecule root;
    private final int[] rAtomIndexes;
    private final Map<Integer, RgGroup> groups = new LinkedHashMap<>();
    private final MolSearchOptions searchOptions;

    /**
     * @param query         the R-group query (not changed)
     * @param searchOptions the search options
     * @throws SearchException if a member's attachment points do not fit its R atoms
     */
    public RgSearchQuery(RgMolecule query, MolSearchOptions searchOptions) throws SearchException {
        this.query = query;
        this.searchOptions = searchOptions;
        this.root = query.getRoot();
        List<Integer> rAtoms = new ArrayList<>();
        for (int i = 0; i < root.getAtomCount(); i++) {
            MolAtom atom = root.getAtom(i);
            if (atom.getAtno() == 134 && query.findRgroupIndex(atom.getRgroup()) >= 0) {
                rAtoms.add(i);
            }
        }
        rAtomIndexes = rAtoms.stream().mapToInt(Integer::intValue).toArray();
        RgroupLogic[] logics = RgroupLogic.getAll(query);
        for (int rgIndex = 0; rgIndex < query.getRgroupCount(); rgIndex++) {
            int rgid = query.getRgroupId(rgIndex);
            RgGroup group = new RgGroup();
            group.setRgGroupLogic(logics[rgIndex]);
            if (isUsed(rgid)) {
                for (int m = 0; m < query.getRgroupMemberCount(rgIndex); m++) {
                    Molecule member = prepareMember(query.getRgroupMember(rgIndex, m));
                    group.addMember(new RgMember(member, createConverters(rgid, member)));
                }
            }
            groups.put(rgid, group);
        }
    }

    private boolean isUsed(int rgid) {
        for (int r : rAtomIndexes) {
            if (root.getAtom(r).getRgroup() == rgid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies a member and gives each attachment point its own atom bound to the attachment atom;
     * the new atom carries the attachment order and the attachment atom loses it.
     */
    private static Molecule prepareMember(Molecule member) {
        Molecule mol = member.clone();
        MolAtom[] attachmentAtoms = mol.getAtomArray();
        for (MolAtom atom : attachmentAtoms) {
            if (atom.getAtno() == 138) {
                continue;
            }
            int[] orders = MolImportUtil.getAttachmentOrders(atom);
            if (orders.length == 0) {
                continue;
            }
            atom.setAttach(0);
            for (int i = atom.getBondCount() - 1; i >= 0; i--) {
                MolAtom ligand = atom.getLigand(i);
                if (ligand.getAtno() == 138) {
                    mol.removeAtom(ligand);
                }
            }
            for (int order : orders) {
                MolAtom point = new MolAtom(131);
                point.setAttach(order == 1 ? 1 : order == 2 ? 2 : 0);
                point.setRgroupAttachmentPointOrder(order);
                mol.add(point);
                mol.add(new MolBond(atom, point));
            }
        }
        return mol;
    }

    /**
     * One converter per attachment order, fed with the root ligands of the R atoms of the R-group
     * at that order (the ligand index of an R atom gives its attachment order).
     */
    private RgAttachmentConverter[] createConverters(int rgid, Molecule member) {
        int count = MolImportUtil.getAttachments(member).length;
        RgAttachmentConverter[] converters = new RgAttachmentConverter[count];
        for (int i = 0; i < count; i++) {
            converters[i] = new RgAttachmentConverter();
        }
        for (int r : rAtomIndexes) {
            MolAtom rAtom = root.getAtom(r);
            if (rAtom.getRgroup() != rgid) {
                continue;
            }
            for (int i = 0; i < Math.min(count, rAtom.getBondCount()); i++) {
                converters[i].processOuterAtom(rAtom.getLigand(i));
            }
        }
        return converters;
    }

    /**
     * @return true if the root has no R atom referring to a defined R-group
     */
    public boolean hasUnusedRGroupsOnly() {
        return rAtomIndexes.length == 0;
    }

    /**
     * @return the indexes of the root atoms having a parity and bound to an R atom; their
     *         chirality depends on the members and is not checked on the root
     */
    public IntVector getChiralAtomIndices() {
        IntVector result = new IntVector();
        for (int i = 0; i < root.getAtomCount(); i++) {
            if (root.getParity(i) == 0) {
                continue;
            }
            for (int r : rAtomIndexes) {
                if (root.getAtom(i).isBoundTo(root.getAtom(r))) {
                    result.add(i);
                    break;
                }
            }
        }
        return result;
    }

    RgMolecule getQuery() {
        return query;
    }

    Molecule getRoot() {
        return root;
    }

    int[] getRAtomIndexes() {
        return rAtomIndexes;
    }

    RgGroup getGroup(int rgid) {
        return groups.get(rgid);
    }

    MolSearchOptions getSearchOptions() {
        return searchOptions;
    }
}
