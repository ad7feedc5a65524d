/*
 * Applies a transformation schema to a target once per search hit, temporarily borrowing the
 * target's atom maps. transform first saves any existing maps in a property and clears them. For
 * each hit it maps the matched target atoms to their schema atoms, gives every other atom a fresh
 * higher map, lets the schema apply itself, then clears the maps again. Afterwards it
 * re-aromatizes if the target has aromatic bonds and puts the saved maps back.
 */
package com.beldetia.transformer;

import beldetia.license.HasSpecialLicenseRule;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.mapper.AutoMapper;
import com.beldetia.mapper.Mapper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Provides functions for handling atom mapping on the target side.
 */
@HasSpecialLicenseRule
final class TransformHandler {

    /**
     * Complete mapping that keeps maps already present and leaves bonds unmarked. Used only by
     * mapReactionSchema.
     */
    private static final AutoMapper.Options AUTOMAPPER_OPTIONS = new AutoMapper.Options()
            .setMappingStyle(Mapper.MappingStyle.COMPLETE)
            .setKeepMapping(true)
            .setMarkBonds(false);

    private static final String PROP_ORIG_MAPPING = "ORIG_MAP";

    private TransformHandler() {
    }
    
    /**
     * Returns an atom mapped copy of the reaction schema.
     */
    static RxnMolecule mapReactionSchema(RxnMolecule reactionSchema) {
        // Works on a clone, so the caller's schema keeps its own mapping.
        final RxnMolecule schema = reactionSchema.clone();
        AutoMapper.mapReaction(AUTOMAPPER_OPTIONS, new Molecule[] {schema});
        return schema;
    }

    /**
     * Performs the transformation of the target molecule on all matching atoms (given by the
     * searchHits array).
     *
     * @param target the target molecule.
     * @param searchHits the hits array define the common reactant-target atoms.
     * @param schema functions for transforming of target atoms are defined in the schema.
     * 
     * @return the changed atoms of the transformed molecule.
     */
    static Set<MolAtom> transform(
            final TransformSchema schema,
            final Molecule target,
            final List<int[]> searchHits
    ) {
        storeOriginalMapping(target);
        clearMapping(target);
        final Set<MolAtom> changedAtoms = new HashSet<>();
        // Taken once before any hit is applied, so hit indices keep referring to the atoms they
        // were found on even after earlier hits add or remove atoms.
        final MolAtom[] targetAtoms = target.getAtomArray();

        for (final int[] hit : searchHits) {
            changedAtoms.addAll(transform(schema, target, hit, targetAtoms));
            // Clearing after each hit makes the next hit start from an unmapped target, so maps
            // from one hit cannot carry over into the next.
            clearMapping(target);
        }
        aromatizeIfNeeded(target, changedAtoms);
        restoreOriginalMapping(target);
        return changedAtoms;
    }

    private static Set<MolAtom> transform(
            final TransformSchema schema,
            final Molecule target,
            final int[] hit,
            final MolAtom[] origTargetAtoms
    ) {
        setMapping(schema, hit, origTargetAtoms);
        extendMapping(schema, target);
        return schema.apply(target);
    }

    private static void setMapping(
            final TransformSchema schema,
            final int[] hit,
            final MolAtom[] origTargetAtoms
    ) {
        final RxnMolecule schemaMol = schema.getSchemaMol();
        for (int i = 0; i < hit.length; i++) {
            final int j = hit[i];
            // hit[i] is the target index for schema atom i. Negative entries and indices beyond
            // the array are skipped.
            if (j >= 0 && j < origTargetAtoms.length) {
                origTargetAtoms[j].setAtomMap(schemaMol.getAtom(i).getAtomMap());
            }
        }
    }

    private static void extendMapping(
            final TransformSchema schema,
            final Molecule target
    ) {
        // Fresh maps start above both the schema's stated maximum and every map on the schema
        // molecule, so they never collide with a schema map. Example: a highest map of 6 and two
        // unmapped target atoms give maps 7 and 8.
        int maxMap = schema.getMaxAtomMap();
        for (final MolAtom atom : schema.getSchemaMol().atoms()) {
            final int map = atom.getAtomMap();
            if (map > maxMap) {
                maxMap = map;
            }
        }
        for (final MolAtom atom : target.atoms()) {
            if (atom.getAtomMap() == 0) {
                maxMap += 1;
                atom.setAtomMap(maxMap);
            }
        }
    }

    private static void storeOriginalMapping(Molecule target) {
        // Only atoms with a positive map are saved. All other atoms end with map 0, because
        // clearMapping has cleared every map before the restore.
        target.atoms().stream()
                .filter(atom -> atom.getAtomMap() > 0)
                .forEach(atom -> atom.putProperty(PROP_ORIG_MAPPING, atom.getAtomMap()));
    }

    private static void restoreOriginalMapping(Molecule target) {
        target.atoms().forEach(atom -> {
            Object origMap = atom.getProperty(PROP_ORIG_MAPPING);
            if (origMap != null) {
                atom.setAtomMap((Integer) origMap);
                atom.removeProperty(PROP_ORIG_MAPPING);
            }
        });
    }

    private static void clearMapping(final Molecule target) {
        target.atoms().stream()
                .filter(atom -> atom.getAtomMap() > 0)
                .forEach(atom -> atom.setAtomMap(0));
    }

    private static void aromatizeIfNeeded(final Molecule target, final Set<MolAtom> changedAtoms) {
        if (target.bonds().stream().anyMatch(b -> b.getType() == MolBond.AROMATIC)) {
            // Valence errors on changed atoms are reset before aromatizing. valenceCheck then runs
            // over the whole target.
            changedAtoms.forEach(atom -> atom.setValenceError(false));
            target.aromatize(2);
            target.valenceCheck();
        }
    }
}
