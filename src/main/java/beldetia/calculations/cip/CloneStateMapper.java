/*
 * Clones a molecule graph and maps each atom of the clone, including atoms inside superatom sgroup
 * graphs, back to its original atom. An expanded index is resolved against the clone first and
 * then translated.
 */
package beldetia.calculations.cip;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class to convert the created clone (including sgroup with its graph) atom indices to the original one
 * (the clone atom can't be compared with the original one)
 */
public class CloneStateMapper {

    private final MoleculeGraph clonedGraph;

    /**
     * Keys are cloned atoms and values original atoms; sgroup atoms themselves are never keys.
     */
    private final Map<MolAtom, MolAtom> atomMap = new HashMap<>();

    CloneStateMapper(MoleculeGraph mol) {
        clonedGraph = mol.clone();
        createMapping(mol, clonedGraph);
    }

    /**
     * Pairs atoms by array position, relying on the clone keeping the same atom order. Sgroup
     * atoms are not mapped directly; their inner graphs are mapped recursively.
     */
    private void createMapping(MoleculeGraph graph, MoleculeGraph clonedGraph) {
        MolAtom[] atoms = graph.getAtomArray();
        MolAtom[] clonedAtoms = clonedGraph.getAtomArray();
        for (int i = 0; i < atoms.length; i++) {
            MolAtom atom = atoms[i];
            MolAtom clonedAtom = clonedAtoms[i];

            if (atom instanceof SgroupAtom)  {
                SuperatomSgroup sgroup = ((SgroupAtom)atom).getSgroup();
                SuperatomSgroup clonedSgroup = ((SgroupAtom)clonedAtom).getSgroup();
                createMapping(sgroup.getSgroupGraph(), clonedSgroup.getSgroupGraph());
            } else {
                atomMap.put(clonedAtom, atom);
            }
        }
    }

    private MolAtom getOriginal(MolAtom cloned) {
        return atomMap.get(cloned);
    }

    /**
     * Returns null when the cloned atom at that index is an sgroup atom or otherwise absent from
     * the map.
     */
    public MolAtom getOriginal(int expandedIndex) {
        MolAtom clonedAtom = clonedGraph.getAtom(expandedIndex);
        return getOriginal(clonedAtom);
    }

    MoleculeGraph getClone() {
        return clonedGraph;
    }
}
