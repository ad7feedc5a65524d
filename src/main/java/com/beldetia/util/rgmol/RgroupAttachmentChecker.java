package com.beldetia.util.rgmol;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Checks that the attachment points of R-group members fit the R-atoms that refer to the R-group.
 * The n-th bond of an R-atom (in ligand order) is its attachment bond of order n; a member atom
 * holds attachment order 1 and/or 2 in its attach bits, or an attachment point atom (atomic
 * number 138) carries the order itself. Each check throws {@link RgroupAttachmentException} on the
 * first kind of error found, after recording every offending atom and bond and marking the
 * R-groups involved invalid; {@link #getAtoms()}, {@link #getBonds()} and
 * {@link #getRgroupInfos()} give what the checks called so far have found.
 */
public class RgroupAttachmentChecker {

    private static final int RATOM = 134;
    private static final int ATTACHMENT_POINT = 138;

    /** How strictly attachment bonds are compared. */
    public enum CheckingMode {
        /** the R-atoms of an R-group must have the same number and types of attachment bonds */
        STRICT,
        /** as strict, but a member may leave attachment points out */
        PERMISSIVE,
        /** only the number of attachment bonds must agree */
        IGNORE_BOND_TYPES
    }

    private final Molecule mol;
    private final Map<Integer, RgroupInfo> infos = new TreeMap<>();
    private final Set<MolAtom> atoms = new LinkedHashSet<>();
    private final Set<MolBond> bonds = new LinkedHashSet<>();

    public RgroupAttachmentChecker(Molecule mol) {
        this.mol = mol;
        Collection<RgroupInfo> collected = RgroupInfo.collectRgroups(mol);
        if (collected != null) {
            for (RgroupInfo info : collected) {
                infos.put(info.getId(), info);
            }
        }
    }

    /**
     * Atoms of the root structure must not be attachment atoms.
     */
    public void checkAttachmentAtomsOnScaffold() throws RgroupAttachmentException {
        Molecule root = mol instanceof RgMolecule rg ? rg.getRoot() : mol;
        boolean error = false;
        for (int i = 0; i < root.getAtomCount(); i++) {
            MolAtom a = root.getAtom(i);
            if (a.getAttachFromExtraAtomProp() != 0 && a.getAttachParentSgroup() == null) {
                atoms.add(a);
                error = true;
            }
        }
        if (error) {
            throw new RgroupAttachmentException("Attachment point on the scaffold.");
        }
    }

    /**
     * Strict check of the attachment points of the members, see {@link #checkIllegalAttachmentPoints(boolean)}.
     */
    public void checkIllegalAttachmentPoints() throws RgroupAttachmentException {
        checkIllegalAttachmentPoints(false);
    }

    /**
     * Every attachment order of a member must be one that the R-atoms of its R-group have. Unless
     * permissive, a member must also have every order the R-atoms have.
     */
    public void checkIllegalAttachmentPoints(boolean permissive) throws RgroupAttachmentException {
        boolean error = false;
        for (RgroupInfo info : infos.values()) {
            int k = maxBondCount(info);
            if (info.getAtoms().isEmpty()) {
                continue;
            }
            for (Molecule member : info.getMembers()) {
                Map<Integer, MolAtom> points = attachmentPoints(member);
                boolean bad = false;
                for (Map.Entry<Integer, MolAtom> e : points.entrySet()) {
                    if (e.getKey() < 1 || e.getKey() > k) {
                        atoms.add(e.getValue());
                        bad = true;
                    }
                }
                if (!permissive && points.size() < k) {
                    atoms.addAll(points.values());
                    bad = true;
                }
                if (bad) {
                    info.setValid(false);
                    error = true;
                }
            }
        }
        if (error) {
            throw new RgroupAttachmentException("Illegal attachment points in R-group members.");
        }
    }

    /**
     * The R-atoms of an R-group (bridges excluded) must have the same attachment bonds.
     */
    public void checkInconsistentAttachmentBonds(CheckingMode mode) throws RgroupAttachmentException {
        if (checkConsistency(mode, false)) {
            throw new RgroupAttachmentException("Inconsistent attachment bonds of R-atoms.");
        }
    }

    /**
     * The R-atoms of a bridge R-group must each have two attachment bonds, alike.
     */
    public void checkInconsistentAttachmentBondsOfBridges(CheckingMode mode) throws RgroupAttachmentException {
        boolean error = checkConsistency(mode, true);
        for (RgroupInfo info : infos.values()) {
            if (!info.isBridge()) {
                continue;
            }
            for (MolAtom r : info.getAtoms()) {
                if (r.getBondCount() != 2) {
                    atoms.add(r);
                    info.setValid(false);
                    error = true;
                }
            }
        }
        if (error) {
            throw new RgroupAttachmentException("Inconsistent attachment bonds of R-group bridges.");
        }
    }

    private boolean checkConsistency(CheckingMode mode, boolean bridges) {
        boolean error = false;
        for (RgroupInfo info : infos.values()) {
            if (info.isBridge() != bridges || info.getAtoms().size() < 2) {
                continue;
            }
            MolAtom first = info.getAtoms().get(0);
            for (MolAtom r : info.getAtoms()) {
                if (!sameAttachmentBonds(first, r, mode)) {
                    atoms.add(r);
                    for (int i = 0; i < r.getBondCount(); i++) {
                        bonds.add(r.getBond(i));
                    }
                    info.setValid(false);
                    error = true;
                }
            }
        }
        return error;
    }

    private static boolean sameAttachmentBonds(MolAtom a, MolAtom b, CheckingMode mode) {
        if (a.getBondCount() != b.getBondCount()) {
            return mode == CheckingMode.PERMISSIVE && sameTypes(a, b, Math.min(a.getBondCount(), b.getBondCount()));
        }
        return mode == CheckingMode.IGNORE_BOND_TYPES || sameTypes(a, b, a.getBondCount());
    }

    private static boolean sameTypes(MolAtom a, MolAtom b, int n) {
        for (int i = 0; i < n; i++) {
            if (a.getBond(i).getType() != b.getBond(i).getType()) {
                return false;
            }
        }
        return true;
    }

    static int maxBondCount(RgroupInfo info) {
        int k = 0;
        if (info == null) {
            return 0;
        }
        for (MolAtom r : info.getAtoms()) {
            k = Math.max(k, r.getBondCount());
        }
        return k;
    }

    /**
     * The attachment points of a member: attachment order to the attachment atom.
     */
    static Map<Integer, MolAtom> attachmentPoints(Molecule member) {
        Map<Integer, MolAtom> points = new TreeMap<>();
        for (int i = 0; i < member.getAtomCount(); i++) {
            MolAtom a = member.getAtom(i);
            if (a.getAtno() == ATTACHMENT_POINT) {
                points.put(a.getRgroupAttachmentPointOrder(), a.getBondCount() > 0 ? a.getLigand(0) : a);
            } else if (a.getAtno() != RATOM || a.getRgroup() == 0) {
                int attach = a.getAttach();
                if ((attach & 1) != 0) {
                    points.put(1, a);
                }
                if ((attach & 2) != 0) {
                    points.put(2, a);
                }
            }
        }
        return points;
    }

    public Collection<RgroupInfo> getRgroupInfos() {
        return new ArrayList<>(infos.values());
    }

    public Collection<MolAtom> getAtoms() {
        return Collections.unmodifiableSet(atoms);
    }

    public Collection<MolBond> getBonds() {
        return Collections.unmodifiableSet(bonds);
    }

}
