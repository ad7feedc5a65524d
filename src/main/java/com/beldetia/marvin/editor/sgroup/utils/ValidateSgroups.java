/*
 * Works out which S-groups an atom may be taken out of and ungroups them. Starting from the
 * smallest S-group that holds the atom, each check climbs through the parent S-groups. Superatom
 * and amino-acid groups compare external connections with attachment-point orders, and other
 * groups use their own isRemovable flag. The bond-based ungroup clears removable groups of each
 * end atom, then any group shared by both ends.
 */
package com.beldetia.marvin.editor.sgroup.utils;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for S-Group validation methods.
 */
public class ValidateSgroups {
    
    /**
     * When free is true, only free attachment-point orders count. The group is removable when the
     * atom has more external connections than orders, so 2 connections and 1 order gives true.
     * Null or empty orders fall back to sgroup.isRemovable().
     */
    private static boolean isRemovable(Sgroup sgroup, MolAtom atom, boolean free) {
        SgroupType sgt = sgroup.getSgroupType();
        if (SgroupType.SUPERATOM.equals(sgt) || SgroupType.AMINOACID.equals(sgt)) {
            //todo: a bond to an atom not in a supergroup is necessary
            SuperatomSgroup sasg = (SuperatomSgroup)sgroup;
            List<Integer> attachmentPointOrders = free ? sasg.getFreeAttachmentPointOrders(atom) :
                    sasg.getAttachmentPointOrders(atom);
            if (attachmentPointOrders != null && !attachmentPointOrders.isEmpty()) {
                return sasg.getExternalConnections(atom) > attachmentPointOrders.size();
            }
        }
        return sgroup.isRemovable();
    }

    private static boolean isRemovable(Sgroup sgroup, MolAtom atom, MolBond bond) {
        // Only contracted superatoms get the bond check, and every other group uses its own flag.
        if (sgroup instanceof SuperatomSgroup && ((SuperatomSgroup)sgroup).isContracted()) {
            SuperatomSgroup sasg = (SuperatomSgroup)sgroup;
            List<Integer> attachmentPointOrders = null;
            if(bond != null && (attachmentPointOrders = sasg.getAttachmentPointOrders(atom)) != null &&
                    !attachmentPointOrders.isEmpty()) {
                for (int k = 0; k < atom.getBondCount(); k++) {
                    MolBond ligandBond = atom.getBond(k);
                    // A bond counts as external only when neither the bond nor its other atom is
                    // in the group. An internal match is skipped, which leads to the fallback
                    // below.
                    if (sasg.indexOf(ligandBond) == -1 && sasg.indexOf(ligandBond.getOtherAtom(atom)) == -1) {
                        if(ligandBond == bond)
                            return sasg.getExternalConnections(atom) > attachmentPointOrders.size();
                    }
                }
            }
        }
        return sgroup.isRemovable();
    }

    /* S-Group related methods for editor ###################################################################### */

    /**
     * returns all S-Groups the given atom can be removed from
     */
    public static Sgroup[] getRemovableSgroups(MolAtom a, MoleculeGraph mol, boolean free) {
        Sgroup sg = null;
        if (mol instanceof Molecule && (sg = ((Molecule)mol).findSmallestSgroupContaining(a)) != null ) {
            List<Sgroup> removableSgroups = new ArrayList<>();
            // The walk stops at the first ancestor that no longer contains the atom, so only
            // enclosing groups that actually hold it are tested.
            for (Sgroup psg = sg; psg != null && psg.indexOf(a) >= 0; psg = psg.getParentSgroup()) {
                if (isRemovable(psg, a, free))
                    removableSgroups.add(psg);
            }
            // Callers get null rather than an empty array when nothing qualifies, and they test
            // for null.
            if (removableSgroups.isEmpty())
                return null;
            Sgroup[] sgroups = new Sgroup[removableSgroups.size()];
            removableSgroups.toArray(sgroups);
            return sgroups;
        }
        return null;
    }

    /**
     * returns all S-Groups the given atom can be removed from by removing a particular bond
     */
    public static Sgroup[] getRemovableSgroups(MolAtom a, MolBond bond, MoleculeGraph mol) {
        Sgroup sg = null;
        if (mol instanceof Molecule && (sg = ((Molecule)mol).findSmallestSgroupContaining(a)) != null ) {
            List<Sgroup> removableSgroups = new ArrayList<>();
            for (Sgroup psg = sg; psg != null && psg.indexOf(a) >= 0; psg = psg.getParentSgroup()) {
                if (isRemovable(psg, a, bond)) {
                    removableSgroups.add(psg);
                }
            }
            if (removableSgroups.isEmpty())
                return null;
            Sgroup[] sgroups = new Sgroup[removableSgroups.size()];
            removableSgroups.toArray(sgroups);
            return sgroups;
        }
        return null;
    }

    /**
     * removes the parent S-Group of atom1 and atom2 if exists
     */
    private static void ungroupSgroupOf(MolAtom atom1, MolAtom atom2, MoleculeGraph mol) {
        // Finding S-groups needs a Molecule, so any other graph type is rejected.
        if(!(mol instanceof Molecule)) {
            throw new IllegalArgumentException("Host molecule has to be an instance of Molecule, " +
                    "if it contains S-groups, and this exception should not be seen by anyone. " +
                    "Please report if you seen it though at helpdesk@mail.example.");
        }
        Sgroup sgroup1 = ((Molecule)mol).findSmallestSgroupContaining(atom1);
        Sgroup sgroup2 = ((Molecule)mol).findSmallestSgroupContaining(atom2);
        // Both atoms must resolve to the very same smallest S-group object. Atoms in different or
        // nested groups leave everything untouched.
        if (sgroup1 != null && sgroup2 != null && sgroup1 == sgroup2) {
            Molecule parent = sgroup1.getParentMolecule();
            parent.ungroupSgroup(sgroup1, 0);
        }
    }

    /**
     * removes the parent S-Group of atom if exists
     */
    private static void ungroupSgroupOf(MolAtom atom, MoleculeGraph mol) {
        // This always passes free as true, so only free attachment points are weighed.
        Sgroup[] removableSgroups = getRemovableSgroups(atom, mol, true);
        if(removableSgroups != null)
            ungroupSgroupOf(removableSgroups);
    }
    
    /**
     * remove S-group belonging to atoms of the bond
     */
    public static void ungroupSgroupOf(MolBond bond, MoleculeGraph mol) {
        MolAtom atom1, atom2;
        atom1 = bond.getAtom1();
        atom2 = bond.getAtom2();
        // The end-atom groups are cleared first. The shared-group lookup then runs on the changed
        // molecule and sees whichever smallest group is left around each atom.
        ungroupSgroupOf(atom1, mol);
        ungroupSgroupOf(atom2, mol);
        ungroupSgroupOf(atom1, atom2, mol);
    }

    /**
     * removes the given S-Groups
     */
    public static boolean ungroupSgroupOf (Sgroup[] removableSgroups) {
        // False is returned only for null input. An empty array returns true without changing
        // anything.
        if(removableSgroups != null) {
            for (Sgroup removableSgroup : removableSgroups) {
                Molecule parent = removableSgroup.getParentMolecule();
                parent.ungroupSgroup(removableSgroup, 0);
            }
            return true;
        }
        return false;
    }
}
