package com.beldetia.mapper;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps reactions automatically. Reactant and product atoms are paired by growing common
 * substructures: a pair of atoms of the same element is taken as a seed, and the pairing is
 * extended along the bonds of both sides, preferring pairs whose mapped neighbours correspond.
 * The seed that grows the largest common part is taken first, then the next one among the atoms
 * still unpaired, until no atoms of the same element remain on both sides.
 */
public class AutoMapper implements Mapper {

    /**
     * Above this many reactant-product atom pairs, seeds are chosen by their local environment only,
     * without trying how far each one grows.
     */
    private static final int MAX_TRIED_SEEDS = 2500;

    /** reacting center flag of a bond that is made or broken */
    private static final int RC_MAKE_OR_BREAK = 0x2000;
    /** reacting center flag of a bond whose order changes */
    private static final int RC_CHANGE = 0x3000;

    private final Options options = new Options();

    /**
     * Settings of the automapping.
     */
    public static class Options {

        private MappingStyle mappingStyle = MappingStyle.COMPLETE;
        private boolean keepMapping = false;
        private boolean markBonds = false;

        /**
         * Sets which atoms get map numbers. The default is {@link MappingStyle#COMPLETE}.
         *
         * @param mappingStyle the mapping style
         * @return these options
         */
        public Options setMappingStyle(MappingStyle mappingStyle) {
            this.mappingStyle = mappingStyle;
            return this;
        }

        public MappingStyle getMappingStyle() {
            return mappingStyle;
        }

        /**
         * Sets whether the valid map numbers already on the atoms are kept (false by default).
         *
         * @param keepMapping true to keep the existing mapping
         * @return these options
         */
        public Options setKeepMapping(boolean keepMapping) {
            this.keepMapping = keepMapping;
            return this;
        }

        public boolean isKeepMapping() {
            return keepMapping;
        }

        /**
         * Sets whether the bonds made, broken or changed in the reaction are marked as reacting
         * centers (false by default).
         *
         * @param markBonds true to mark the bonds
         * @return these options
         */
        public Options setMarkBonds(boolean markBonds) {
            this.markBonds = markBonds;
            return this;
        }

        public boolean isMarkBonds() {
            return markBonds;
        }
    }

    public void setMappingStyle(MappingStyle mappingStyle) {
        options.setMappingStyle(mappingStyle);
    }

    public MappingStyle getMappingStyle() {
        return options.getMappingStyle();
    }

    public void setKeepMapping(boolean keepMapping) {
        options.setKeepMapping(keepMapping);
    }

    public boolean isKeepMapping() {
        return options.isKeepMapping();
    }

    public void setMarkBonds(boolean markBonds) {
        options.setMarkBonds(markBonds);
    }

    public boolean isMarkBonds() {
        return options.isMarkBonds();
    }

    /**
     * Maps the reaction with the settings of this mapper.
     *
     * @param reaction the reaction
     * @return true if the reaction was mapped, false if it has no reactant or no product
     */
    @Override
    public boolean map(RxnMolecule reaction) {
        return map(options, reaction);
    }

    /**
     * Maps the reactions among the given molecules with the default options; other molecules are
     * left as they are.
     *
     * @param molecules the molecules
     */
    public static void mapReaction(Molecule... molecules) {
        mapReaction(new Options(), molecules);
    }

    /**
     * Maps the reactions among the given molecules; other molecules are left as they are.
     *
     * @param options the mapping options
     * @param molecules the molecules
     */
    public static void mapReaction(Options options, Molecule... molecules) {
        for (Molecule molecule : molecules) {
            RxnMolecule reaction = RxnMolecule.getReaction(molecule);
            if (reaction != null) {
                map(options, reaction);
            }
        }
    }

    private static boolean map(Options options, RxnMolecule reaction) {
        List<MolAtom> reactantAtoms = atomsOf(reaction.getReactants());
        List<MolAtom> productAtoms = atomsOf(reaction.getProducts());
        if (reactantAtoms.isEmpty() || productAtoms.isEmpty()) {
            return false;
        }
        Pairing pairing = new Pairing(reactantAtoms, productAtoms);
        int nextMap = pairing.keepOrClearMaps(options.isKeepMapping()) + 1;
        pairing.pairAtoms();
        pairing.assignMaps(options.getMappingStyle(), nextMap);
        if (options.isMarkBonds()) {
            pairing.markBonds(reaction);
        }
        return true;
    }

    private static List<MolAtom> atomsOf(Molecule[] molecules) {
        List<MolAtom> atoms = new ArrayList<>();
        for (Molecule molecule : molecules) {
            atoms.addAll(molecule.atoms());
        }
        return atoms;
    }

    /**
     * The pairing of the reactant and product atoms of one reaction.
     */
    private static final class Pairing {

        private final List<MolAtom> reactantAtoms;
        private final List<MolAtom> productAtoms;
        private final Set<MolAtom> reactantSet = newIdentitySet();
        private final Set<MolAtom> productSet = newIdentitySet();
        /** atoms whose kept map number has no counterpart on the other side; they are not paired */
        private final Set<MolAtom> fixed = newIdentitySet();
        private final Map<MolAtom, MolAtom> r2p = new IdentityHashMap<>();
        private final Map<MolAtom, MolAtom> p2r = new IdentityHashMap<>();
        /** pairs made by this mapper, in the order they were made */
        private final List<MolAtom[]> newPairs = new ArrayList<>();

        Pairing(List<MolAtom> reactantAtoms, List<MolAtom> productAtoms) {
            this.reactantAtoms = reactantAtoms;
            this.productAtoms = productAtoms;
            reactantSet.addAll(reactantAtoms);
            productSet.addAll(productAtoms);
        }

        /**
         * Keeps the valid existing map numbers or clears all of them. A number is valid if it is
         * positive and appears at most once on its side. Returns the highest kept number.
         */
        int keepOrClearMaps(boolean keep) {
            if (!keep) {
                reactantAtoms.forEach(a -> a.setAtomMap(0));
                productAtoms.forEach(a -> a.setAtomMap(0));
                return 0;
            }
            Map<Integer, MolAtom> reactantMaps = validMaps(reactantAtoms);
            Map<Integer, MolAtom> productMaps = validMaps(productAtoms);
            int max = 0;
            for (Map.Entry<Integer, MolAtom> e : reactantMaps.entrySet()) {
                MolAtom p = productMaps.get(e.getKey());
                if (p != null) {
                    r2p.put(e.getValue(), p);
                    p2r.put(p, e.getValue());
                } else {
                    fixed.add(e.getValue());
                }
                max = Math.max(max, e.getKey());
            }
            for (Map.Entry<Integer, MolAtom> e : productMaps.entrySet()) {
                if (!reactantMaps.containsKey(e.getKey())) {
                    fixed.add(e.getValue());
                }
                max = Math.max(max, e.getKey());
            }
            return max;
        }

        private static Map<Integer, MolAtom> validMaps(List<MolAtom> atoms) {
            Map<Integer, MolAtom> valid = new HashMap<>();
            Set<Integer> duplicated = new HashSet<>();
            for (MolAtom atom : atoms) {
                int map = atom.getAtomMap();
                if (map > 0 && valid.put(map, atom) != null) {
                    duplicated.add(map);
                }
            }
            for (MolAtom atom : atoms) {
                int map = atom.getAtomMap();
                if (map < 0 || duplicated.contains(map)) {
                    atom.setAtomMap(0);
                }
            }
            valid.keySet().removeAll(duplicated);
            return valid;
        }

        /**
         * Pairs the atoms: extends the pairing along bonds while it can, else starts from a new
         * seed.
         */
        void pairAtoms() {
            while (true) {
                MolAtom[] pair = bestExtension(r2p);
                if (pair == null) {
                    pair = bestSeed();
                }
                if (pair == null) {
                    return;
                }
                addPair(r2p, p2r, pair[0], pair[1]);
                newPairs.add(pair);
            }
        }

        private boolean isFree(MolAtom atom, Map<MolAtom, MolAtom> pairs) {
            return !pairs.containsKey(atom) && !fixed.contains(atom);
        }

        private static void addPair(Map<MolAtom, MolAtom> r2p, Map<MolAtom, MolAtom> p2r, MolAtom r, MolAtom p) {
            r2p.put(r, p);
            p2r.put(p, r);
        }

        /**
         * Returns the best pair of free neighbours of an already paired atom pair, or null.
         */
        private MolAtom[] bestExtension(Map<MolAtom, MolAtom> pairs) {
            Map<MolAtom, MolAtom> reverse = inverse(pairs);
            MolAtom[] best = null;
            int bestScore = Integer.MIN_VALUE;
            for (Map.Entry<MolAtom, MolAtom> e : pairs.entrySet()) {
                MolAtom r0 = e.getKey();
                MolAtom p0 = e.getValue();
                for (int i = 0; i < r0.getBondCount(); i++) {
                    MolAtom r = r0.getLigand(i);
                    if (!reactantSet.contains(r) || !isFree(r, pairs)) {
                        continue;
                    }
                    for (int j = 0; j < p0.getBondCount(); j++) {
                        MolAtom p = p0.getLigand(j);
                        if (!productSet.contains(p) || reverse.containsKey(p) || fixed.contains(p)
                                || r.getAtno() != p.getAtno()) {
                            continue;
                        }
                        int score = score(r, p, pairs, reverse);
                        if (score > bestScore) {
                            bestScore = score;
                            best = new MolAtom[] {r, p};
                        }
                    }
                }
            }
            return best;
        }

        /**
         * Scores a candidate pair: neighbours that correspond count most, neighbours whose
         * counterparts are not bonded to the other atom count against, then equal bonds and equal
         * atom properties.
         */
        private static int score(MolAtom r, MolAtom p, Map<MolAtom, MolAtom> pairs, Map<MolAtom, MolAtom> reverse) {
            int consistent = 0;
            int inconsistent = 0;
            int sameBonds = 0;
            for (int i = 0; i < r.getBondCount(); i++) {
                MolAtom partner = pairs.get(r.getLigand(i));
                if (partner != null) {
                    MolBond pb = p.getBondTo(partner);
                    if (pb != null) {
                        consistent++;
                        if (pb.getType() == r.getBond(i).getType()) {
                            sameBonds++;
                        }
                    } else {
                        inconsistent++;
                    }
                }
            }
            for (int j = 0; j < p.getBondCount(); j++) {
                MolAtom partner = reverse.get(p.getLigand(j));
                if (partner != null && r.getBondTo(partner) == null) {
                    inconsistent++;
                }
            }
            return consistent * 1000 - inconsistent * 100 + sameBonds * 10 + similarity(r, p);
        }

        private static int similarity(MolAtom r, MolAtom p) {
            int s = 0;
            if (r.getCharge() == p.getCharge()) {
                s++;
            }
            if (r.getImplicitHcount() + r.getExplicitHcount() == p.getImplicitHcount() + p.getExplicitHcount()) {
                s++;
            }
            if (r.getBondCount() == p.getBondCount()) {
                s++;
            }
            if (ligandElements(r).equals(ligandElements(p))) {
                s += 2;
            }
            return s;
        }

        private static List<Integer> ligandElements(MolAtom atom) {
            List<Integer> elements = new ArrayList<>();
            for (int i = 0; i < atom.getBondCount(); i++) {
                elements.add(atom.getLigand(i).getAtno());
            }
            elements.sort(null);
            return elements;
        }

        /**
         * Returns the free pair of atoms of the same element from which the largest common part
         * grows, or null if there is none. Ties go to the more similar pair, then to the earlier
         * atoms.
         */
        private MolAtom[] bestSeed() {
            List<MolAtom> freeReactants = reactantAtoms.stream().filter(a -> isFree(a, r2p)).toList();
            List<MolAtom> freeProducts = productAtoms.stream().filter(a -> isFree(a, p2r)).toList();
            boolean tryGrowth = (long) freeReactants.size() * freeProducts.size() <= MAX_TRIED_SEEDS;
            MolAtom[] best = null;
            int bestGrowth = -1;
            int bestSimilarity = -1;
            for (MolAtom r : freeReactants) {
                for (MolAtom p : freeProducts) {
                    if (r.getAtno() != p.getAtno()) {
                        continue;
                    }
                    int growth = tryGrowth ? growth(r, p) : 0;
                    int similarity = similarity(r, p);
                    if (growth > bestGrowth || growth == bestGrowth && similarity > bestSimilarity) {
                        bestGrowth = growth;
                        bestSimilarity = similarity;
                        best = new MolAtom[] {r, p};
                    }
                }
            }
            return best;
        }

        /**
         * Counts the pairs that the extension makes when it starts from the given seed.
         */
        private int growth(MolAtom r, MolAtom p) {
            Map<MolAtom, MolAtom> trial = new IdentityHashMap<>(r2p);
            trial.put(r, p);
            int count = 1;
            MolAtom[] pair;
            while ((pair = bestExtension(trial)) != null) {
                trial.put(pair[0], pair[1]);
                count++;
            }
            return count;
        }

        private static Map<MolAtom, MolAtom> inverse(Map<MolAtom, MolAtom> pairs) {
            Map<MolAtom, MolAtom> inverse = new IdentityHashMap<>();
            pairs.forEach((r, p) -> inverse.put(p, r));
            return inverse;
        }

        /**
         * Numbers the new pairs from nextMap on, in reactant atom order; with COMPLETE style the
         * unpaired atoms get numbers of their own, reactants first.
         */
        void assignMaps(MappingStyle style, int nextMap) {
            int map = nextMap;
            Set<MolAtom> newlyPaired = newIdentitySet();
            newPairs.forEach(pair -> newlyPaired.add(pair[0]));
            for (MolAtom r : reactantAtoms) {
                if (newlyPaired.contains(r)) {
                    MolAtom p = r2p.get(r);
                    if (style != MappingStyle.CHANGING || isChanging(r, p)) {
                        r.setAtomMap(map);
                        p.setAtomMap(map);
                        map++;
                    }
                }
            }
            if (style == MappingStyle.COMPLETE) {
                for (MolAtom a : reactantAtoms) {
                    if (a.getAtomMap() == 0) {
                        a.setAtomMap(map++);
                    }
                }
                for (MolAtom a : productAtoms) {
                    if (a.getAtomMap() == 0) {
                        a.setAtomMap(map++);
                    }
                }
            }
        }

        /**
         * Tells whether a paired atom changes in the reaction: its charge, hydrogen count or any of
         * its bonds.
         */
        private boolean isChanging(MolAtom r, MolAtom p) {
            if (r.getCharge() != p.getCharge()
                    || r.getImplicitHcount() + r.getExplicitHcount() != p.getImplicitHcount() + p.getExplicitHcount()) {
                return true;
            }
            for (int i = 0; i < r.getBondCount(); i++) {
                MolAtom partner = r2p.get(r.getLigand(i));
                MolBond pb = partner == null ? null : p.getBondTo(partner);
                if (pb == null || pb.getType() != r.getBond(i).getType()) {
                    return true;
                }
            }
            for (int j = 0; j < p.getBondCount(); j++) {
                MolAtom partner = p2r.get(p.getLigand(j));
                if (partner == null || r.getBondTo(partner) == null) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Marks the bonds made or broken, and the bonds whose order changes, as reacting centers.
         */
        void markBonds(RxnMolecule reaction) {
            markSide(reaction.getReactants(), r2p);
            markSide(reaction.getProducts(), p2r);
        }

        private static void markSide(Molecule[] side, Map<MolAtom, MolAtom> pairs) {
            for (Molecule molecule : side) {
                for (MolBond bond : molecule.bonds()) {
                    MolAtom a1 = pairs.get(bond.getAtom1());
                    MolAtom a2 = pairs.get(bond.getAtom2());
                    MolBond other = a1 == null || a2 == null ? null : a1.getBondTo(a2);
                    if (other == null) {
                        bond.setFlags(RC_MAKE_OR_BREAK, MolBond.REACTING_CENTER_MASK);
                    } else if (other.getType() != bond.getType()) {
                        bond.setFlags(RC_CHANGE, MolBond.REACTING_CENTER_MASK);
                    }
                }
            }
        }

        private static Set<MolAtom> newIdentitySet() {
            return Collections.newSetFromMap(new IdentityHashMap<>());
        }
    }
}
