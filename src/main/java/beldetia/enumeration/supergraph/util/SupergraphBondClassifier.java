/*
 * Answers ring-membership questions about Supergraph atoms and bonds by translating them onto the
 * converted Markush structure and asking an RgMolRingClassifier built for that Markush. classify
 * must be called first. It casts the graph to Supergraph and caches the graph union and the
 * classifier that isRingAtom and isRingBond read. Each query turns a supergraph atom into its walk
 * through the graph union, and the classifier takes that walk as context.
 */
package beldetia.enumeration.supergraph.util;

import beldetia.core.calculations.RingClassifier;
import beldetia.enumeration.supergraph.Supergraph;
import beldetia.sss.search.util.Backtrack;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import com.beldetia.util.rgmol.RgMolRingClassifier;
import com.beldetia.util.rgmol.RgMolRingClassifierFactory;

public class SupergraphBondClassifier implements RingClassifier {

    private Supergraph sg = null;
    private MoleculeGraph markushUnion;
    private RgMolRingClassifier markushClassifier = null;

    @Override
    public void classify(MoleculeGraph graph) {
        // A graph that is not a Supergraph makes this cast throw ClassCastException.
        sg = (Supergraph) graph;
        markushUnion = sg.getConvertedMarkush().getGraphUnion();
        markushClassifier = RgMolRingClassifierFactory
                .createClassifierAndClassify(sg.getConvertedMarkush());

    }

    @Override
    public boolean isRingAtom(int atomIndex) {
        // oi is the converted Markush atom index. The walk is passed along so that ring membership
        // is resolved for this particular walk.
        int oi = sg.getConvertedAtomIndex(atomIndex);
        int[] walk = sg.getGraphUnionWalk(atomIndex);
        return markushClassifier.getRingMembershipOfAtom(oi, walk).isTrue();
    }

    @Override
    public boolean isRingBond(int atomIndex1, int atomIndex2) {
        int[][] origatoms = new int[2][];
        origatoms[0] = sg.getGraphUnionWalk(atomIndex1);
        origatoms[1] = sg.getGraphUnionWalk(atomIndex2);

        // Each element oi chooses one position in each walk: oi[0] indexes the first walk and
        // oi[1] the second.
        Backtrack bt = new Backtrack(origatoms);
        while (bt.hasMoreElements()) {
            int[] oi = bt.nextElement();
            // The first chosen pair of union atoms that is bonded in the graph union decides the
            // answer, and no further pairs are tried.
            if (isConnectedInUnion(origatoms[0][oi[0]], origatoms[1][oi[1]])) {
                int atom1 = origatoms[0][oi[0]];
                int atom2 = origatoms[1][oi[1]];
                // The first atom's walk is cut off at the matched position. For example, a match
                // at oi[0] = 2 keeps only the first three entries.
                int[] atom1Walk = new int[oi[0] + 1];
                System.arraycopy(origatoms[0], 0, atom1Walk, 0, oi[0] + 1);
                return markushClassifier.getRingMembershipOfBond(atom1, atom2, atom1Walk).isTrue();
            }
        }
        // Reached when no pair of union atoms from the two walks is bonded in the graph union.
        return false;
    }

    private boolean isConnectedInUnion(int index1, int index2) {
        MolAtom ma1 = markushUnion.getAtom(index1);
        MolAtom ma2 = markushUnion.getAtom(index2);
        return ma1.isBoundTo(ma2);
    }

}
