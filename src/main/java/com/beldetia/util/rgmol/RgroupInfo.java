package com.beldetia.util.rgmol;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RgroupBridgeId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What a molecule tells about one R-group id: the R-atoms referring to it, the members of its
 * definition, the R-groups in whose members it is referred to, and, for a bridge definition,
 * the two R-groups it bridges. The checkers mark the infos they find faulty invalid.
 */
public final class RgroupInfo {

    /**
     * Atomic number of the R-atoms.
     */
    private static final int RATOM = 134;

    private final int id;
    private final List<MolAtom> atoms = new ArrayList<>();
    private final List<Molecule> members = new ArrayList<>();
    private final List<RgroupInfo> parentRgroups = new ArrayList<>();
    private RgroupInfo bridgedRgroup1;
    private RgroupInfo bridgedRgroup2;
    private boolean valid = true;

    private RgroupInfo(int id) {
        this.id = id;
    }

    /**
     * Collects the R-groups of a molecule: each id defined in it or referred to by an R-atom.
     *
     * @param mol the molecule
     * @return the infos ordered by id, empty if the molecule has no R-group at all
     */
    public static Collection<RgroupInfo> collectRgroups(Molecule mol) {
        Map<Integer, RgroupInfo> infos = new TreeMap<>();
        RgMolecule rgmol = mol instanceof RgMolecule ? (RgMolecule) mol : null;
        if (rgmol != null) {
            for (int i = 0; i < rgmol.getRgroupCount(); i++) {
                RgroupInfo info = get(infos, rgmol.getRgroupId(i));
                for (int j = 0; j < rgmol.getRgroupMemberCount(i); j++) {
                    info.members.add(rgmol.getRgroupMember(i, j));
                }
            }
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            if (atom.getAtno() == RATOM && atom.getRgroup() > 0) {
                RgroupInfo info = get(infos, atom.getRgroup());
                info.atoms.add(atom);
                // the R-group whose member holds the atom; null for the root structure
                int parentIndex = rgmol == null ? -1 : rgmol.rgroupIndexOf(atom);
                RgroupInfo parent = parentIndex < 0 ? null : get(infos, rgmol.getRgroupId(parentIndex));
                if (!info.parentRgroups.contains(parent)) {
                    info.parentRgroups.add(parent);
                }
            }
        }
        if (rgmol != null && rgmol.getRgroupBridgeCount() > 0) {
            List<Integer> ids = new ArrayList<>(infos.keySet());
            for (int i = 0; i < ids.size(); i++) {
                for (int j = i + 1; j < ids.size(); j++) {
                    if (ids.get(i) > Short.MAX_VALUE || ids.get(j) > Short.MAX_VALUE) {
                        continue;
                    }
                    int bridgeId = rgmol.getRgroupId(new RgroupBridgeId(ids.get(i), ids.get(j)));
                    if (bridgeId >= 0) {
                        RgroupInfo bridge = get(infos, bridgeId);
                        bridge.bridgedRgroup1 = infos.get(ids.get(i));
                        bridge.bridgedRgroup2 = infos.get(ids.get(j));
                    }
                }
            }
        }
        return new ArrayList<>(infos.values());
    }

    private static RgroupInfo get(Map<Integer, RgroupInfo> infos, int id) {
        return infos.computeIfAbsent(id, RgroupInfo::new);
    }

    /**
     * @param rgroups the infos
     * @return the ids of the infos marked invalid, in the order given
     */
    public static List<Integer> collectInvalidRgroupIds(Collection<RgroupInfo> rgroups) {
        List<Integer> ids = new ArrayList<>();
        if (rgroups != null) {
            for (RgroupInfo info : rgroups) {
                if (!info.valid) {
                    ids.add(info.id);
                }
            }
        }
        return ids;
    }

    public int getId() {
        return id;
    }

    /**
     * @return the R-atoms referring to this R-group
     */
    public List<MolAtom> getAtoms() {
        return atoms;
    }

    /**
     * @return the members of the definition, empty if the R-group is not defined
     */
    public List<Molecule> getMembers() {
        return members;
    }

    /**
     * @return the R-groups whose members refer to this one; a null element stands for the root
     */
    public List<RgroupInfo> getParentRgroups() {
        return parentRgroups;
    }

    /**
     * @return whether this is the definition of a bridge between two R-groups
     */
    public boolean isBridge() {
        return bridgedRgroup1 != null;
    }

    /**
     * @return the R-group at the first end of the bridge, null if this is not a bridge
     */
    public RgroupInfo getBridgedRgroup1() {
        return bridgedRgroup1;
    }

    /**
     * @return the R-group at the second end of the bridge, null if this is not a bridge
     */
    public RgroupInfo getBridgedRgroup2() {
        return bridgedRgroup2;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
