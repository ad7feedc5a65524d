package com.beldetia.transformer;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.Expandable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Transform schema that can be applied to target molecules.
 */
final class TransformSchema {

    enum ParityAction {
        SET_TO_PROD,
        RETAIN,
        INVERT
    }

    enum ParityClassRelation {
        SAME,
        OPPOSITE,
        UNKNOWN
    }


    /** the basis schema */
    private final RxnMolecule schema;
    /**
     * The fusion of the reactant components of the schema.
     */
    private final Molecule fusedReactant;
    /**
     * The fusion of the product components of the schema.
     */
    private final Molecule fusedProduct;

    /** items that should be added to the template */
    private final List<SchemaAtom> addedAtoms = new ArrayList<>();
    /** items that should be changed in the template */
    private final List<SchemaAtom> changedAtoms = new ArrayList<>();
    /** items that should be removed from the template */
    private final Set<Integer> removedAtomMaps = new HashSet<>();

    /** added+changed atoms in a map by atom map number - used for setting atom values */
    private final Map<Integer, SchemaAtom> allChangedAtoms = new HashMap<>();
    /** atoms with parity changes */
    private final Map<Integer, ParityAction> parityActions = new HashMap<>();

    /** items that should be added to the template */
    private final List<SchemaBond> addedBonds = new ArrayList<>();
    /** items that should be changed in the template */
    private final List<SchemaBond> changedBonds = new ArrayList<>();
    /** items that should be removed from the template */
    private final List<SchemaBond> removedBonds = new ArrayList<>();
    /** highest atom mapping number in the schema */
    private int maxAtomMap;

    TransformSchema(RxnMolecule schema) {
        this.schema = schema;
        this.fusedReactant = fuseMolecules(schema.getReactants());
        this.fusedProduct = fuseMolecules(schema.getProducts());
        collectAtomInfo();
        collectBondInfo();
    }

    /**
     * Fuse the given molecules into one molecule.
     * @param molecules list of molecules
     * @return a single molecule that contains the input molecules as unconnected components.
     */
    private static Molecule fuseMolecules(Molecule[] molecules) {
        // the result gets the highest dimension of the input molecules
        int maxDim = Arrays.stream(molecules)
                .mapToInt(MoleculeGraph::getDim)
                .max()
                .orElse(0);
        Molecule result = new Molecule();
        result.setDim(maxDim);
        for (Molecule m : molecules) {
            result.fuse(m);
        }
        return result;
    }

    private void collectAtomInfo() {
        Deque<SchemaAtom> reactantAtoms = getOrderedAtomList(fusedReactant);
        Deque<SchemaAtom> productAtoms = getOrderedAtomList(fusedProduct);

        setMaxAtomMap(reactantAtoms, productAtoms);

        Map<Integer, MolAtom> reactAtomMapping = getAtomMapping(fusedReactant);
        Map<Integer, MolAtom> prodAtomMapping = getAtomMapping(fusedProduct);

        // It is basically the difference of 2 sorted lists of atoms.
        // The sort order is based on the comparison of SchemaAtoms.
        while (!reactantAtoms.isEmpty() && !productAtoms.isEmpty()) {
            // Both deques are sorted by SchemaAtom order, so comparing their heads works as a
            // sorted-list merge. A smaller reactant head has no product counterpart, and a smaller
            // product head has no reactant counterpart. The whole walk is linear in the total atom
            // count.
            SchemaAtom reactAtom = reactantAtoms.getFirst();
            SchemaAtom prodAtom  = productAtoms.getFirst();
            if (reactAtom.compareTo(prodAtom) < 0) {
                // to be removed (no match)
                this.removedAtomMaps.add(reactAtom.getAtomMap());
                reactantAtoms.removeFirst();
            } else if (reactAtom.compareTo(prodAtom) > 0) {
                // to be added (no match)
                this.addedAtoms.add(prodAtom);
                productAtoms.removeFirst();
            } else {
                // to be modified
                boolean stereoChanged = hasStereoChanged(reactAtomMapping.get(reactAtom.getAtomMap()),
                        prodAtomMapping.get(reactAtom.getAtomMap()),
                        reactAtom.getLocalParity(), prodAtom.getLocalParity());
                if (!reactAtom.equals(prodAtom) || stereoChanged) {
                    this.changedAtoms.add(new SchemaAtom(reactAtom, prodAtom));
                }
                if (stereoChanged) {
                    this.parityActions.put(reactAtom.getAtomMap(), ParityAction.SET_TO_PROD);
                }
                reactantAtoms.removeFirst();
                productAtoms.removeFirst();
            }
        }
        // finish up when one of the lists is exhausted while the other isn't
        this.addedAtoms.addAll(productAtoms);
        reactantAtoms.forEach(reactant -> this.removedAtomMaps.add(reactant.getAtomMap()));

        // build a map from atom map numbers to schema atoms for atoms that will be added or changed
        Stream.concat(this.addedAtoms.stream(), this.changedAtoms.stream())
                .forEach(schemaAtom -> this.allChangedAtoms.put(schemaAtom.getAtomMap(), schemaAtom));
        for (MolAtom atom : fusedReactant.atoms()) {
            int prop = atom.getReactionStereo();
            if (prop != 0) {
                // A nonzero reaction-stereo flag on a reactant atom overrides any SET_TO_PROD
                // stored above for the same map number, because it is put afterwards. Value 1
                // means INVERT and any other nonzero value means RETAIN.
                this.parityActions.put(atom.getAtomMap(), prop == 1
                        ? ParityAction.INVERT : ParityAction.RETAIN);
            }
        }
    }

    private void setMaxAtomMap(Deque<SchemaAtom> reactantAtoms, Deque<SchemaAtom> productAtoms) {
        this.maxAtomMap = 0;
        if (!reactantAtoms.isEmpty()) {
            // The deques are sorted, so the last element holds the largest map number only if the
            // SchemaAtom order follows map numbers. Empty sides leave maxAtomMap at 0.
            this.maxAtomMap = Math.max(this.maxAtomMap, reactantAtoms.getLast().getAtomMap());
        }
        if (!productAtoms.isEmpty()) {
            this.maxAtomMap = Math.max(this.maxAtomMap, productAtoms.getLast().getAtomMap());
        }
    }

    /**
     * Compare the 2 schema atoms by their local parities and connectivity,
     * and determine if their stereochemistry has changed.
     * @param reactAtom the reactant MolAtom
     * @param prodAtom  the product MolAtom
     * @param reactLocalParity reactant local parity
     * @param prodLocalParity  product local parity
     * @return true if the stereochemistry change, otherwise false
     */
    private boolean hasStereoChanged(MolAtom reactAtom, MolAtom prodAtom,
                                     int reactLocalParity, int prodLocalParity) {
        ParityClassRelation parityClassRelation = compareParityClasses(this.fusedReactant, reactAtom,
                this.fusedProduct, prodAtom);
        if (parityClassRelation != ParityClassRelation.UNKNOWN) {
            // Local parities live in each molecule's own neighbor order. When both are 1 or 2 and
            // the neighbor orders are of opposite class, the raw difference is flipped. For
            // example, parities 1 and 1 with an OPPOSITE relation count as a stereo change.
            if (isParitySpecific(reactLocalParity) && isParitySpecific(prodLocalParity)) {
                return (reactLocalParity != prodLocalParity)
                        ^ (parityClassRelation == ParityClassRelation.OPPOSITE);
            } else {
                // If either parity is not 1 or 2, a plain inequality decides. For example, a
                // change from unspecified to 1 counts as a change.
                return reactLocalParity != prodLocalParity;
            }
        }
        // An UNKNOWN relation never reports a stereo change, even when the parities differ.
        return false;
    }

    private static boolean isParitySpecific(int parity) {
        return parity == 1 || parity == 2;
    }

    private static ParityClassRelation compareParityClasses(Molecule reactMol, MolAtom reactAtom,
                                                 Molecule prodMol, MolAtom prodAtom) {
        // isSameParityClass takes exactly four neighbor slots, so centers with more than four
        // bonds are not compared.
        if (reactAtom.getBondCount() <= 4 && prodAtom.getBondCount() <= 4) {
            // add neighbors to the list
            MolAtom[] reactNeighbors = reactAtom.getLigands();
            List<Integer> reactNeighborIndices = Arrays.stream(reactNeighbors)
                    .map(a -> reactMol.indexOf(a))
                    .collect(Collectors.toCollection(ArrayList::new));
            // Missing neighbors are padded with Integer.MAX_VALUE, which marks an empty or
            // implicit slot.
            while (reactNeighborIndices.size() < 4) {
                reactNeighborIndices.add(Integer.MAX_VALUE);
            }

            // arrange prod neighbors based on atom maps, so that mapped atoms
            // will appear at the same indexes as in the react list
            ArrayList<Integer> prodNeighborIndices = new ArrayList<>(
                    List.of(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE));
            ArrayList<MolAtom> prodNeighbors = new ArrayList<>(prodAtom.ligands());
            Iterator<MolAtom> prodIterator = prodNeighbors.iterator();
            // first match prod neighbors to same positions of matching atoms in reactants
            while (prodIterator.hasNext()) {
                MolAtom prodNeigh = prodIterator.next();
                // Each product neighbor is put at the slot of the reactant neighbor with the same
                // map number, so both lists list corresponding atoms in the same order. Unmapped
                // neighbors can share a map number, for example 0, and then the first reactant
                // match wins.
                OptionalInt reactNeighIdxWithSameMap = IntStream.range(0, reactNeighbors.length)
                        .filter(rNeighIdx -> reactNeighbors[rNeighIdx].getAtomMap() == prodNeigh.getAtomMap())
                        .findFirst();
                if (reactNeighIdxWithSameMap.isPresent()) {
                    prodNeighborIndices.set(reactNeighIdxWithSameMap.getAsInt(), prodMol.indexOf(prodNeigh));
                    prodIterator.remove();
                }
            }
            // what's still in prodNeighbors
            List<MolAtom> remainingNonHNeighbors = prodNeighbors.stream()
                    .filter(a -> a.getAtno() != 1)
                    .toList();
            // With two or more unmatched heavy neighbors, their pairing cannot be inferred, so the
            // relation is UNKNOWN. Unmatched hydrogens are dropped because their slots become
            // MAX_VALUE anyway.
            if (remainingNonHNeighbors.size() > 1) {
                // unexpected case
                return ParityClassRelation.UNKNOWN;
            } else if (remainingNonHNeighbors.size() == 1) {
                // a single unmatched non-hydrogen neighbor takes the first free position
                OptionalInt pos = IntStream.range(0, prodNeighborIndices.size())
                        .filter(i -> prodNeighborIndices.get(i) == Integer.MAX_VALUE).findFirst();
                if (pos.isPresent()) {
                    prodNeighborIndices.set(pos.getAsInt(), prodMol.indexOf(remainingNonHNeighbors.get(0)));
                }
            }
            // Hydrogen neighbors are masked on both sides so that explicit and implicit hydrogens
            // compare the same way.
            setHydrogenIsSameParityMethodIndices(reactNeighborIndices, reactMol);
            setHydrogenIsSameParityMethodIndices(prodNeighborIndices, prodMol);

            boolean isSame = MolAtom.isSameParityClass(reactNeighborIndices.get(0), reactNeighborIndices.get(1),
                    reactNeighborIndices.get(2), reactNeighborIndices.get(3),
                    prodNeighborIndices.get(0), prodNeighborIndices.get(1),
                    prodNeighborIndices.get(2), prodNeighborIndices.get(3));
            return isSame
                    ? ParityClassRelation.SAME
                    : ParityClassRelation.OPPOSITE;
        } else {
            // too many neighbors
            return ParityClassRelation.UNKNOWN;
        }
    }

    /**
     * Replaces the indices of hydrogen neighbors with Integer.MAX_VALUE
     * before they are passed to MolAtom.isSameParityClass().
     * @param neighborIndices list of neighbor atom indexes
     * @param mol the molecule containing the neighbor atoms
     */
    private static void setHydrogenIsSameParityMethodIndices(List<Integer> neighborIndices, Molecule mol) {
        for (int pos = 0; pos < neighborIndices.size(); pos++) {
            Integer index = neighborIndices.get(pos);
            // MAX_VALUE slots are padding and must not be passed to getAtom.
            if (index < Integer.MAX_VALUE) {
                if (mol.getAtom(index).getAtno() == 1) {
                    neighborIndices.set(pos, Integer.MAX_VALUE);
                }
            }
        }
    }

    private void collectBondInfo() {
        Deque<SchemaBond> reactantBonds = getOrderedBondList(fusedReactant);
        Deque<SchemaBond> productBonds = getOrderedBondList(fusedProduct);

        // Similar logic as in collectAtomInfo(), based on the comparison of SchemaBonds.
        while (!reactantBonds.isEmpty() && !productBonds.isEmpty()) {
            SchemaBond reactBond = reactantBonds.getFirst();
            SchemaBond prodBond = productBonds.getFirst();
            if (reactBond.compareTo(prodBond) < 0) {
                // to be removed (no match)
                this.removedBonds.add(reactBond);
                reactantBonds.removeFirst();
            } else if (reactBond.compareTo(prodBond) > 0) {
                // to be added (no match)
                this.addedBonds.add(prodBond);
                productBonds.removeFirst();
            } else {
                // to be modified
                // as orderings are the same we need to compare attribs only
                if (!reactBond.equals(prodBond)) {
                    this.changedBonds.add(new SchemaBond(reactBond, prodBond));
                    reactantBonds.removeFirst();
                    productBonds.removeFirst();
                } else {
                    reactantBonds.removeFirst();
                    productBonds.removeFirst();
                }
            }
        }
        // finish up when one of the lists is exhausted while the other isn't
        this.removedBonds.addAll(reactantBonds);
        this.addedBonds.addAll(productBonds);
    }

    private Deque<SchemaAtom> getOrderedAtomList(Molecule molecule) {
        return molecule.atoms().stream()
                .map(atom -> new SchemaAtom(molecule, atom))
                .sorted()
                .collect(Collectors.toCollection(ArrayDeque::new));
    }

    private static Deque<SchemaBond> getOrderedBondList(Molecule molecule) {
        return molecule.bonds().stream()
                .map(SchemaBond::new)
                .sorted()
                .collect(Collectors.toCollection(ArrayDeque::new));
    }

    RxnMolecule getSchemaMol() {
        return this.schema;
    }

    Molecule getFusedReactant() {
        return this.fusedReactant;
    }

    Molecule getFusedProduct() {
        return this.fusedProduct;
    }

    int getMaxAtomMap() {
        return this.maxAtomMap;
    }

    Map<Integer, ParityAction> getParityActions() {
        return this.parityActions;
    }

    Set<MolAtom> apply(Molecule target) {
        Set<MolAtom> changed = new HashSet<>();
        // Hydrogen counts must be captured before any edits, because later steps change bonds and
        // with them the implicit hydrogens.
        Map<Integer, Integer> hCountMap = this.collectHydrogenCountsForMapNumbers(target);
        // The clone is the pre-edit reference that setParityValues compares against. It is made
        // only when parity actions exist, and setParityValues does not use it otherwise.
        Molecule origTarget = this.parityActions.isEmpty() ? null : target.clone();
        addAtoms(target, changed);
        changeAtoms(target, changed);
        // Atom mapping is built after addAtoms, so that new atoms can be bond endpoints. It is
        // built before removeAtoms, so that endpoints still resolve.
        Map<Integer, MolAtom> atomMapping = getAtomMapping(target);
        changeBonds(target, changed, atomMapping);
        // Bonds are removed before they are added, so that a replaced bond between the same pair
        // is not removed straight after being created.
        removeBonds(target, changed, atomMapping);
        addBonds(target, changed, atomMapping);
        // Atoms are removed after all bond edits, because the bond lookups rely on atomMapping,
        // which still holds those atoms.
        removeAtoms(target, changed);
        setHydrogenCounts(target, changed, hCountMap);
        setParityValues(target, origTarget, changed);
        ungroupChangedExpandableSgroups(target, changed);
        if (!changed.isEmpty()) {
            setValenceProperties(target, changed);
            // The valence check runs only when something changed, which leaves untouched targets
            // as they are.
            target.valenceCheck();
        }
        return changed;
    }

    private void addAtoms(Molecule target, Set<MolAtom> changed) {
        for (SchemaAtom schemaAtom : this.addedAtoms) {
            MolAtom newAtom = schemaAtom.createMolAtom();
            target.add(newAtom);
            changed.add(newAtom);
        }
    }

    private void changeAtoms(Molecule target, Set<MolAtom> changed) {
        for (int i = 0; i < target.getAtomCount(); i++) {
            int atomMap = target.getAtom(i).getAtomMap();
            // Atoms with map numbers above the schema's maximum cannot match any schema atom and
            // are skipped.
            if (atomMap <= this.maxAtomMap) {
                for (SchemaAtom atom : this.changedAtoms) {
                    if (atomMap == atom.getAtomMap()) {
                        MolAtom changedAtom = target.getAtom(i);
                        atom.apply(changedAtom);
                        changed.add(changedAtom);
                    }
                }
            }
        }
    }

    private static Map<Integer, MolAtom> getAtomMapping(Molecule target) {
        HashMap<Integer, MolAtom> mapping = new HashMap<>();
        for (MolAtom atom : target.atoms()) {
            // If a map number appears more than once, for example 0 on unmapped atoms, the last
            // atom wins.
            mapping.put(atom.getAtomMap(), atom);
        }
        return mapping;
    }

    private void changeBonds(Molecule target, Set<MolAtom> changed, Map<Integer, MolAtom> atomMapping) {
        for (SchemaBond bond : this.changedBonds) {
            MolAtom[] connectedAtoms = getConnectedAtoms(target, bond, atomMapping);
            var connectionBond = getConnectionBond(connectedAtoms[0], connectedAtoms[1]);
            if (connectionBond != null) {
                bond.apply(connectionBond);
                addChangedAtoms(changed, connectedAtoms);
            }
        }
    }

    private void removeBonds(Molecule target, Set<MolAtom> changed, Map<Integer, MolAtom> atomMapping) {
        for (SchemaBond bond : this.removedBonds) {
            MolAtom[] connectedAtoms = getConnectedAtoms(target, bond, atomMapping);
            var connectionBond = getConnectionBond(connectedAtoms[0], connectedAtoms[1]);
            if (connectionBond != null) {
                target.removeBond(connectionBond);
                addChangedAtoms(changed, connectedAtoms);
            }
        }
    }

    private void addBonds(Molecule target, Set<MolAtom> changed, Map<Integer, MolAtom> atomMapping) {
        for (SchemaBond bond : this.addedBonds) {
            MolAtom[] connectedAtoms = getConnectedAtoms(target, bond, atomMapping);
            var connectionBond = getConnectionBond(connectedAtoms[0], connectedAtoms[1]);
            if (connectionBond != null) {
                // An existing bond between the endpoints is removed first, so that the new bond
                // replaces it rather than duplicating it.
                target.removeBond(connectionBond);
            }
            // If either map number is absent from the target, no bond is created.
            if (connectedAtoms[0] != null && connectedAtoms[1] != null) {
                MolBond newBond = bond.createMolBond(connectedAtoms[0], connectedAtoms[1]);
                target.add(newBond);
                addChangedAtoms(changed, connectedAtoms);
            }
        }
    }

    private static void addChangedAtoms(Set<MolAtom> changed, MolAtom[] connectedAtoms) {
        if (changed != null) {
            changed.addAll(Arrays.asList(connectedAtoms));
        }
    }

    private Map<Integer, Integer> collectHydrogenCountsForMapNumbers(Molecule target) {
        Map<Integer, Integer> hCountMap = new HashMap<>();
        for (MolAtom atom : target.atoms()) {
            int atomMap = atom.getAtomMap();
            // Only map numbers within the schema range are recorded. Duplicate map numbers keep
            // the last atom's count.
            if (atomMap <= maxAtomMap) {
                int hc = atom.getExplicitHcount() + atom.getImplicitHcount();
                hCountMap.put(atomMap, hc);
            }
        }
        return hCountMap;
    }

    /**
     * After all modifications in the structure, sets the H count values for all relevant atoms.
     * @param target target mol
     * @param changed target mol atoms that need to be updated after creating the changed atoms
     * @param hCountMap map containing the original hydrogen counts by map numbers
     */
    private void setHydrogenCounts(Molecule target, Set<MolAtom> changed, Map<Integer, Integer> hCountMap) {
        MolAtom[] origAtoms = target.getAtomArray();
        // A snapshot array is used because setHydrogenCount may add or remove hydrogen atoms while
        // looping. Hydrogens themselves are skipped.
        for (MolAtom atom : origAtoms) {
            if (atom.getAtno() != 1) {
                SchemaAtom schemaAtom = allChangedAtoms.get(atom.getAtomMap());
                if (schemaAtom != null) {
                    schemaAtom.setHydrogenCount(target, atom, hCountMap.get(atom.getAtomMap()), changed);
                }
            }
        }
    }

    private void setParityValues(Molecule target, Molecule origTarget, Set<MolAtom> changed) {
        for (int i = 0; i < target.getAtomCount(); i++) {
            MolAtom atom = target.getAtom(i);
            int atomMap = atom.getAtomMap();
            ParityAction action = this.parityActions.get(atomMap);
            if (action != null) {
                Optional<MolAtom> prodAtomOpt = this.fusedProduct.atoms().stream()
                        .filter(a -> a.getAtomMap() == atomMap)
                        .findAny();
                Optional<MolAtom> origAtomOpt = origTarget.atoms().stream()
                        .filter(a -> a.getAtomMap() == atomMap)
                        .findAny();
                if (!prodAtomOpt.isEmpty() && !origAtomOpt.isEmpty()) {
                    MolAtom prodAtom = prodAtomOpt.get();
                    MolAtom origAtom = origAtomOpt.get();
                    int origParity = origTarget.getLocalParity(origTarget.indexOf(origAtom));
                    ParityClassRelation parityClassRelationToProd = compareParityClasses(this.fusedProduct, prodAtom,
                            target, atom);
                    ParityClassRelation parityClassRelationToOrig = compareParityClasses(origTarget, origAtom,
                            target, atom);
                    // SET_TO_PROD needs a known relation to the product. Every action needs a
                    // known relation to the original target, because the original parity is the
                    // reference.
                    if ((parityClassRelationToProd != ParityClassRelation.UNKNOWN
                            || action != ParityAction.SET_TO_PROD)
                            && parityClassRelationToOrig != ParityClassRelation.UNKNOWN) {
                        boolean isSameParityClassAsProd = (parityClassRelationToProd == ParityClassRelation.SAME);
                        boolean isSameParityClassAsOrig = parityClassRelationToOrig == ParityClassRelation.SAME;
                        int prodParity = this.fusedProduct.getLocalParity(this.fusedProduct.indexOf(prodAtom));
                        // Parity values are in the target's own neighbor order, so an OPPOSITE
                        // class relation swaps 1 and 2. For example, RETAIN with origParity 1 and
                        // an OPPOSITE relation gives 2.
                        int newParity = switch (action) {
                            case SET_TO_PROD -> isSameParityClassAsProd
                                    ? prodParity
                                    : getOppositeParity(prodParity);
                            case RETAIN -> isSameParityClassAsOrig
                                    ? origParity
                                    : getOppositeParity(origParity);
                            case INVERT -> isSameParityClassAsOrig
                                    ? getOppositeParity(origParity)
                                    : origParity;
                        };
                        if (target.getLocalParity(i) != newParity) {
                            target.setParity(i, newParity);
                            // An atom counts as changed only if its stereo really changed. A
                            // numeric change that is explained by reordered neighbors does not
                            // count.
                            if ((newParity != origParity) ^ !isSameParityClassAsOrig) {
                                changed.add(atom);
                            }
                        }
                    }
                }
            }
        }
    }

    private static int getOppositeParity(int parity) {
        return switch (parity) {
            case 1 -> 2;
            case 2 -> 1;
            // Values other than 1 and 2, such as unspecified, have no opposite and are returned as
            // they are.
            default -> parity;
        };
    }

    private void setValenceProperties(Molecule target, Set<MolAtom> changed) {
        for (MolAtom atom : changed) {
            SchemaAtom schemaAtom = this.allChangedAtoms.get(atom.getAtomMap());
            int valenceProp = (schemaAtom != null && schemaAtom.getValenceProp() != null)
                    ? schemaAtom.getValenceProp() : -1;
            atom.setValenceProp(valenceProp);
        }
    }

    /**
     * Returns the bond that connects the 2 atoms.
     * @param atom1  first atom
     * @param atom2  second atom
     * @return the connecting bond or null if there is no such bond
     */
    private static MolBond getConnectionBond(MolAtom atom1, MolAtom atom2) {
        return atom1 != null && atom2 != null ? atom1.getBondTo(atom2) : null;
    }

    private static MolAtom[] getConnectedAtoms(Molecule molecule, SchemaBond bond, Map<Integer, MolAtom> atomMapping) {
        MolAtom atom1 = atomMapping.get(bond.getAtomMap1());
        MolAtom atom2 = atomMapping.get(bond.getAtomMap2());
        if (atom1 != null && atom2 != null) {
            return new MolAtom[] {atom1, atom2};
        } else {
            // If either endpoint is missing, both are returned as null, so callers can test a
            // single element.
            return new MolAtom[] {null, null};
        }
    }

    private void removeAtoms(Molecule molecule, Set<MolAtom> changed) {
        List<MolAtom> atomsToRemove = molecule.atoms().stream()
                .filter(atom -> removedAtomMaps.contains(atom.getAtomMap()))
                .toList();
        for (MolAtom molAtom : atomsToRemove) {
            molecule.removeAtom(molAtom);
            changed.add(molAtom);
        }
    }

    private static void ungroupChangedExpandableSgroups(Molecule target, Set<MolAtom> changed) {
        // Sgroups to ungroup are collected first, because ungrouping during the index loop would
        // shift the indices.
        List<Sgroup> toUngroup = new ArrayList<>();
        for (int i = 0; i < target.getSgroupCount(); i++) {
            Sgroup sgroup = target.getSgroup(i);
            if (hasChangingAtom(sgroup, changed) && sgroup instanceof Expandable) {
                toUngroup.add(sgroup);
            }
        }
        for (Sgroup sgroup : toUngroup) {
            target.ungroupSgroup(sgroup);
        }
    }

    private static boolean hasChangingAtom(Sgroup group, Set<MolAtom> changed) {
        return changed.stream().anyMatch(group::contains);
    }

}
