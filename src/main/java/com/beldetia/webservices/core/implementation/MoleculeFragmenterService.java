package com.beldetia.webservices.core.implementation;

import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

public class MoleculeFragmenterService {

    /**
     * Fragments a molecule graph into its significant components. <br>
     * Markush structures are treated in a special way: <br>
     *    first come the fragments of the Markush-less scaffold <br>
     *    others are the R-group members <br>
     *
     * @param moleculeGraph The molecule graph to be fragmented
     * @return the molecule's fragments as a stream of {@link MoleculeGraph}
     */
    public Stream<MoleculeGraph> fragmentMolecule(MoleculeGraph moleculeGraph) {
        // The branch order matters. Reactions are checked first, then Markush structures that have
        // R-groups, then plain molecules, and anything else is split with multicenters kept.
        return getFragmentStream(moleculeGraph);
    }

    private Stream<MoleculeGraph> getFragmentStream(MoleculeGraph mol) {
        if (isReaction(mol)) {
            return streamRxnFragments(RxnMolecule.getReaction(mol));

        }
        if (isMarkush(mol)) {
            // An RgMolecule with zero R-groups is not Markush here and takes the simple-molecule
            // branch, provided it is a Molecule.
            return streamRgFragments((RgMolecule) mol);
        }
        if (isSimpleMol(mol)) {
            return steamSimpleFragments((Molecule)mol);
        }
        return streamKeepMulticenters(mol);
    }

    private Stream<MoleculeGraph> streamKeepMulticenters(MoleculeGraph mol) {
        // fragmentation type 1: keep multicenters
        return Arrays.stream(mol.findFrags(MoleculeGraph.class, 1));
    }

    private boolean isSimpleMol(MoleculeGraph mol) {
        return mol instanceof Molecule;
    }

    private Stream<MoleculeGraph> steamSimpleFragments(Molecule mol) {
        return Arrays.stream(mol.convertToFrags());
    }

    private boolean isMarkush(MoleculeGraph mol) {
        // The cast is guarded by the instanceof check before it.
        return mol instanceof RgMolecule && ((RgMolecule)mol).getRgroupCount() > 0;
    }

    private boolean isReaction(MoleculeGraph mol) {
        return RxnMolecule.getReaction(mol) != null;
    }

    private Stream<MoleculeGraph> streamRxnFragments(RxnMolecule rxn) {
        // The reaction arrow is not part of this stream
        return rxn.getAllFragments().stream().map(m -> m);
    }

    private Stream<MoleculeGraph> streamRgFragments(RgMolecule rgMol) {
        // The root scaffold fragments come first, then R-group members in group order and then
        // member order. Callers see results in this order.
        return Stream.concat(toMolGraphStream(rgMol.getRoot().convertToFrags()), getRgroupList(rgMol).stream());
    }

    private List<MoleculeGraph> getRgroupList(RgMolecule rgMol) {
        List<MoleculeGraph> result = new ArrayList<>();
        for (int i=0; i<rgMol.getRgroupCount(); i++) {
            for (int j=0; j<rgMol.getRgroupMemberCount(i); j++) {
                result.add(rgMol.getRgroupMemberG(i, j));
            }
        }
        return result;
    }

    private Stream<MoleculeGraph> toMolGraphStream(Molecule[] input) {
        return Arrays.stream(input);
    }

}
