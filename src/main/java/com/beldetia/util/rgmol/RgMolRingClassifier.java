package com.beldetia.util.rgmol;

import beldetia.common.util.TernaryBoolean;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ring membership of the atoms and bonds of a Markush (R-group) molecule over all its expansions.
 * Indices are those of the graph union. An atom or bond in a ring of its own part (root or
 * R-group member) is a ring atom in every expansion ({@link TernaryBoolean#TRUE}); one that only
 * closes a ring through R-group members (a member joined to an R-atom by two attachment points,
 * for example) may or may not be ({@link TernaryBoolean#UNKNOWN}); any other is not
 * ({@link TernaryBoolean#FALSE}).
 */
public class RgMolRingClassifier {

    private static final int RATOM = 134;
    private static final int ATTACHMENT_POINT = 138;

    private MoleculeGraph union;
    private boolean[] ringAtom;
    private boolean[] cycleAtom;
    private List<int[]> edges;
    private boolean[] bridge;

    RgMolRingClassifier() {
    }

    void classify(Molecule mol) {
        union = mol.getGraphUnion();
        int n = union.getAtomCount();
        ringAtom = new boolean[n];
        cycleAtom = new boolean[n];
        edges = new ArrayList<>();
        for (int i = 0; i < union.getBondCount(); i++) {
            MolBond b = union.getBond(i);
            int a1 = union.indexOf(b.getAtom1());
            int a2 = union.indexOf(b.getAtom2());
            edges.add(new int[] {a1, a2});
            if (union.isRingBond(i)) {
                ringAtom[a1] = true;
                ringAtom[a2] = true;
            }
        }
        if (mol instanceof RgMolecule rgmol) {
            addAttachmentEdges(rgmol);
        }
        findBridges(n);
        for (int e = 0; e < edges.size(); e++) {
            if (!bridge[e]) {
                cycleAtom[edges.get(e)[0]] = true;
                cycleAtom[edges.get(e)[1]] = true;
            }
        }
    }

    /** Joins each R-atom to the attachment atoms of the members of its R-group. */
    private void addAttachmentEdges(RgMolecule rgmol) {
        for (int i = 0; i < union.getAtomCount(); i++) {
            MolAtom ratom = union.getAtom(i);
            if (ratom.getAtno() != RATOM) {
                continue;
            }
            int rgIndex = rgmol.findRgroupIndex(ratom.getRgroup());
            if (rgIndex < 0) {
                continue;
            }
            for (int m = 0; m < rgmol.getRgroupMemberCount(rgIndex); m++) {
                Molecule member = rgmol.getRgroupMember(rgIndex, m);
                for (int j = 0; j < member.getAtomCount(); j++) {
                    MolAtom a = member.getAtom(j);
                    int target = -1;
                    if (a.getAtno() == ATTACHMENT_POINT && a.getBondCount() > 0) {
                        target = union.indexOf(a.getLigand(0));
                    } else if (a.getAttach() != 0) {
                        target = union.indexOf(a);
                    }
                    if (target >= 0) {
                        edges.add(new int[] {i, target});
                    }
                }
            }
        }
    }

    /** Marks the edges that are on no cycle (Tarjan's bridge search); parallel edges form cycles. */
    private void findBridges(int n) {
        List<List<Integer>> adj = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            adj.add(new ArrayList<>());
        }
        for (int e = 0; e < edges.size(); e++) {
            adj.get(edges.get(e)[0]).add(e);
            adj.get(edges.get(e)[1]).add(e);
        }
        bridge = new boolean[edges.size()];
        int[] disc = new int[n];
        int[] low = new int[n];
        Arrays.fill(disc, -1);
        int[] time = {0};
        for (int s = 0; s < n; s++) {
            if (disc[s] < 0) {
                dfs(s, -1, adj, disc, low, time);
            }
        }
    }

    private void dfs(int u, int parentEdge, List<List<Integer>> adj, int[] disc, int[] low, int[] time) {
        disc[u] = low[u] = time[0]++;
        for (int e : adj.get(u)) {
            if (e == parentEdge) {
                continue;
            }
            int v = edges.get(e)[0] == u ? edges.get(e)[1] : edges.get(e)[0];
            if (disc[v] < 0) {
                dfs(v, e, adj, disc, low, time);
                low[u] = Math.min(low[u], low[v]);
                if (low[v] > disc[u]) {
                    bridge[e] = true;
                }
            } else {
                low[u] = Math.min(low[u], disc[v]);
            }
        }
    }

    /**
     * Ring membership of an atom of the graph union.
     */
    public TernaryBoolean getRingMembershipOfAtom(int atomIndex) {
        if (ringAtom[atomIndex]) {
            return TernaryBoolean.TRUE;
        }
        return cycleAtom[atomIndex] ? TernaryBoolean.UNKNOWN : TernaryBoolean.FALSE;
    }

    /**
     * Ring membership of an atom of the graph union reached along the given walk of graph union
     * atoms.
     */
    public TernaryBoolean getRingMembershipOfAtom(int atomIndex, int[] walk) {
        return getRingMembershipOfAtom(atomIndex);
    }

    /**
     * Ring membership of the bond between two atoms of the graph union, the first reached along
     * the given walk; false if they are not bonded.
     */
    public TernaryBoolean getRingMembershipOfBond(int atomIndex1, int atomIndex2, int[] walk) {
        MolBond b = union.getAtom(atomIndex1).getBondTo(union.getAtom(atomIndex2));
        if (b == null) {
            return TernaryBoolean.FALSE;
        }
        int bi = union.indexOf(b);
        if (union.isRingBond(bi)) {
            return TernaryBoolean.TRUE;
        }
        return bridge[bi] ? TernaryBoolean.FALSE : TernaryBoolean.UNKNOWN;
    }
}
