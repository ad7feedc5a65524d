/*
 * Finds conjugated systems on an aromatized clone with computed hybridization. It prunes atoms
 * that cannot take part, groups the rest into fragments, and maps them back to indexes in the
 * original molecule. Each system then gains outside neighbours whose bonds are all double. The
 * largest system is picked by atom count, and the original molecule is never changed.
 */
package com.beldetia.calculations.topology;

import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class DoubleBondsTopologyImpl implements DoubleBondsTopology {
    
    private final Molecule molecule;

    DoubleBondsTopologyImpl(Molecule molecule) {
        this.molecule = molecule;
    }

    private List<ConjugatedSystem> findConjugatedSystems() {
        final Molecule cloned = molecule.clone();
        cloned.aromatize();
        cloned.calcHybridization();
        for(var atom: cloned.atoms()) {
            // Records each atom's index before any removal, because removing atoms shifts indexes
            // in the clone. The atom map then leads back to the same atom in molecule.
            atom.setAtomMap(cloned.indexOf(atom));
        }
        for(var atom: cloned.getAtomArray()) {
            int hs = atom.getHybridizationState();
            // drop sp3 atoms, sp atoms bearing a double bond, and phosphorus
            if(hs == 4 || hs == 2 && hasDoubleBond(atom) || atom.getAtno() == 15) {
                cloned.removeAtom(atom);
            }
        }
        // After pruning, fragment ids are indexed by the clone's current atom positions, which is
        // why the lookup below uses cloned.indexOf.
        int[] fragIds = cloned.getFragIds(0);
        Map<Integer, Set<Integer>> result = new HashMap<>();
        for(var atom: cloned.atoms()) {
            int fragId = fragIds[cloned.indexOf(atom)];
            if(!result.containsKey(fragId)) {
                result.put(fragId, new TreeSet<>());
            }
            var fragIndexes = result.get(fragId);
            fragIndexes.add(atom.getAtomMap());
        }
        // If pruning removed every atom, a single empty system is returned, so Collections.max
        // below always receives a non-empty list.
        if(result.values().isEmpty()) return List.of(new ConjugatedSystemImpl(molecule, Collections.<Integer>emptySet()));
        return List.copyOf(result.values().stream().map(input -> {
            var resultSet = new HashSet<Integer>();
            for(var index: input) {
                for(var ligand: molecule.getAtom(index).getLigands()) {
                    int ligandIndex = molecule.indexOf(ligand);
                    // Brings back a neighbour, such as one pruned above, only when every one of
                    // its bonds is double. Neighbours that are already in the system are skipped.
                    if(!input.contains(ligandIndex) && hasOnlyDoubleBonds(ligand)) {
                        resultSet.add(ligandIndex);
                    }
                }
            }
            // Adds the new indexes to the TreeSet in place, so the system's indexes stay in
            // ascending order.
            input.addAll(resultSet);
            return new ConjugatedSystemImpl(molecule, input);
        }).toList());
    }

    @Override
    public ConjugatedSystem findLargestConjugatedSystem() {
        // On ties, Collections.max keeps the first maximum it finds. That order follows the
        // HashMap iteration over fragment ids.
        return Collections.max(findConjugatedSystems(), new ConjugatedSystemSizeComparator());
    }
    
    private static boolean hasDoubleBond(MolAtom atom) {
        for(var bond: atom.getBondArray()) {
            if(bond.getBondType() == BondType.DOUBLE) return true;
        }
        return false;
    }

    private static boolean hasOnlyDoubleBonds(MolAtom atom) {
        for(var bond: atom.getBondArray()) {
            if(bond.getBondType() != BondType.DOUBLE) return false;
        }
        return true;
    }

    private static class ConjugatedSystemSizeComparator implements Comparator<ConjugatedSystem> {

        @Override
        public int compare(ConjugatedSystem o1, ConjugatedSystem o2) {
            // Orders systems by atom count alone.
            return o1.atomCount() - o2.atomCount();
        }
        
    }

}
