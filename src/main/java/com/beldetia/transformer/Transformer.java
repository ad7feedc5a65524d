package com.beldetia.transformer;

import beldetia.marvin.util.CleanUtil;
import beldetia.sss.search.MolSearchOptions;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;

import com.beldetia.util.rgmol.RgMolPartIterator;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Performs molecule transformations based on a reaction schema. The reaction schema is converted to a transformation
 * schema, which is applied to every hit of its fused reactant in the target molecule. The result is returned as a Set
 * of changed {@link MolAtom}s.
 */
public final class Transformer {

    private final TransformSchema schema;
    private final MolSearchOptions searchOptions;

    /**
     * Constructs a Transformer object based on the provided reaction schema, without explicit {@link
     * MolSearchOptions}. See the other constructor for more details.
     *
     * @param reactionSchema Reaction schema
     * @see Transformer#Transformer(beldetia.struc.RxnMolecule, beldetia.sss.search.MolSearchOptions)
     */
    public Transformer(RxnMolecule reactionSchema) {
        // Null search options are passed on to the hit search as they are.
        this(reactionSchema, null);
    }

    /**
     * Constructs a Transformer object based on the provided reaction schema and search options. The reaction schema is
     * mapped and converted to a transformation schema.
     *
     * @param reactionSchema Reaction schema
     * @param searchOptions  Search options to use in the transformation (optional)
     */
    public Transformer(RxnMolecule reactionSchema, MolSearchOptions searchOptions) {
        // The schema is mapped before the transformation schema is built from it.
        RxnMolecule schemaMol = TransformHandler.mapReactionSchema(reactionSchema);
        this.schema = new TransformSchema(schemaMol);
        this.searchOptions = searchOptions;
    }

    /**
     * Performs the transformation on the target molecule returning the collection of transformed atoms. The S-groups
     * of the molecule are expanded before the transformation, and afterwards reverted to their original state.
     * <p>
     * If the molecule is an {@link RgMolecule} then each part is transformed separately and the resulting set of
     * modified atoms is the union of the parts.
     * <p>
     * If the molecule is a {@link RxnMolecule} then each fragment is transformed separately and the resulting set of
     * modified atoms is the union of the fragments.
     *
     * @param target the target molecule
     * @return the collection of modified atoms, empty if the target is {@code null}
     */
    public Set<MolAtom> transform(Molecule target) throws IllegalStateException, IllegalArgumentException {
        if (target == null) {
            return Collections.emptySet();
        }
        if (target instanceof RxnMolecule) {
            return transformReaction((RxnMolecule) target);
        }
        // Reactions are checked before R-group molecules, and each fragment or part comes back
        // through transform, so only plain molecules reach the S-group expansion below.
        if (target instanceof RgMolecule) {
            return transformMarkush((RgMolecule) target);
        }
        // Expansion states are recorded before expanding so the same S-groups can be put back
        // afterwards; the search and the transformation work on the expanded structure.
        Map<Sgroup, Integer> origStates = expandSgroups(target);
        Set<MolAtom> changedAtoms = transformMol(target);
        revertSgroups(target, origStates);
        return changedAtoms;
    }

    private Set<MolAtom> transformMol(Molecule target) {
        List<int[]> searchHits = ReactantSearcher.findAllHits(schema.getFusedReactant(), target, searchOptions);
        // With no hits the target is returned untouched, with no hydrogen handling and no layout
        // cleaning.
        if (searchHits.isEmpty()) {
            return Collections.emptySet();
        }
        // Hydrogens on hit atoms are made explicit before transforming so the schema can act on
        // them; the temporary ones are removed afterwards, and the changed-atom set is passed
        // along with the molecule.
        ReactantSearcher.explicitizeHitHydrogens(target, searchHits);
        Set<MolAtom> changedAtoms = TransformHandler.transform(schema, target, searchHits);
        ReactantSearcher.removeTemporaryHydrogens(target, changedAtoms);
        // Components are rearranged only for 2D molecules, so the coordinates of other dimensions
        // are left as the transformation produced them.
        if (target.getDim() == 2) {
            CleanUtil.arrangeComponents(target);
        }
        return changedAtoms;
    }

    private Set<MolAtom> transformReaction(RxnMolecule reaction) {
        Set<MolAtom> result = new HashSet<>();
        for (Molecule fragment : reaction.getAllFragments()) {
            // The result is a union, so an atom changed in several fragments appears once.
            result.addAll(transform(fragment));
        }
        return result;
    }

    private Set<MolAtom> transformMarkush(RgMolecule markush) {
        Set<MolAtom> result = new HashSet<>();
        RgMolPartIterator it = new RgMolPartIterator(markush);
        while (it.hasNext()) {
            result.addAll(transform(it.next().getMol()));
        }
        return result;
    }

    private static Map<Sgroup, Integer> expandSgroups(Molecule target) {
        Map<Sgroup, Integer> origStates = new HashMap<>();
        for (int i = 0; i < target.getSgroupCount(); i++) {
            Sgroup sg = target.getSgroup(i);
            origStates.put(sg, sg.getXState());
        }
        target.expandSgroups();
        return origStates;
    }

    private static Map<Sgroup, Integer> revertSgroups(Molecule target, Map<Sgroup, Integer> origStates) {
        for (int i = 0; i < target.getSgroupCount(); i++) {
            Sgroup sg = target.getSgroup(i);
            // S-groups with no recorded state, such as ones created during the transformation,
            // keep whatever state they have now.
            Integer origState = origStates.get(sg);
            if (origState != null) {
                // state 3 is restored by passing through state 2 first
                if (origState == 3) {
                    sg.setXState(2);
                }
                sg.setXState(origState);
            }
        }
        return origStates;
    }

}
