package com.beldetia.noam.exporters.daylight.smiles.internal.ranking;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.elements.ElementEnum;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Generates the representation of a molecule's atoms and bonds as graph,
 * bearing the atom-level canonicalization
 */
final class CanonicalRanking implements Ranking {
    
    private Molecule molecule;
    private List<Atom> atoms = new ArrayList<>();
    private List<Integer> ranks = new ArrayList<>();

    /**
     * Not the fastest implementation of all kinds of canonical ranking algorithms,
     * but provides high flexibility for encoding complex orderings of the vertices.
     * Integers are used as vertex weights (the ranks), from which the algorithms creates
     * a strict ordering of the vertices ("stacks atoms").
     *
     * @param molecule the molecule whose atoms are ranked
     */
    CanonicalRanking(Molecule molecule) {
        this.molecule = molecule;
        molecule.getAtoms().forEach(atoms::add);
    }

    /*
    Stacks the vertices of a chemical graph without taking into account
    the specific ones of its topological symmetries. The list element index is the atom rank.
     */
    @Override
    public List<Atom> getAtomsInRankedOrder() {
        // Ranks are recomputed on every call, so the same instance should be queried only once;
        // rank() appends to the rank list instead of replacing it.
        rank();
        List<Atom> result = new ArrayList<>();
        for (int i = 0; i < ranks.size(); i++) {
            // After normalization the ranks are 0..n-1 without gaps, so indexOf(i) finds the atom
            // holding rank i, and position i of the result is rank i.
            result.add(atoms.get((ranks.indexOf(i))));
        }
        return result;
    }

    /**
     * Creates an ordering of atoms in the molecule
     * via an iterative ranking algorithm
     */
    void rank() {
        // Ranks start from local atom invariants and are then spread over the graph by relaxation.
        initalizeRanks();
        primeRanks(ranks);
        relax();
        // Each tie break makes one duplicated value unique, and relaxation then spreads that
        // difference to the neighbours. The loop ends once every rank is distinct.
        while (ranks.stream().distinct().count() != ranks.size()) {
            breakATie();
            relax();
        }
        // Turns the final prime-valued ranks into the dense range 0..n-1 that
        // getAtomsInRankedOrder expects.
        normalizeRanks();
    }

    private void normalizeRanks() {
        //Replace each rank with its position among the sorted ranks
        List<Integer> sortedRanks = ranks.stream().sorted().collect(Collectors.toList());
        for (int i = 0; i < atoms.size(); i++) {
            // Ranks are distinct here, so indexOf gives a unique position; for example, ranks 5,
            // 2, 11 become 1, 0, 2.
            ranks.set(i, sortedRanks.indexOf(ranks.get(i)));
        }
    }

    /**
     * The vertex weights/ranks are calculated by summing the primes of the value of their neighbours
     */
    void relax() {
        List<Integer> previousRanks = new ArrayList<>();
        while (!previousRanks.equals(ranks)) {
            previousRanks = new ArrayList<>(ranks);
            // Reads the ranks from before this pass, so every atom in the pass sees the same
            // snapshot of its neighbours.
            Map<Atom, Integer> atomRanks = getAtomRankMap();
            List<Long> keys = new ArrayList<>();
            for (int i = 0; i < atoms.size(); i++) {
                Atom atom = atoms.get(i);
                List<Atom> neighbors = molecule.getNeighboursOf(atom);

                //For the operator, elements of fundamental abelian groups are sufficient,
                //primes are easy to generate
                long productOfNeighbors = neighbors.stream().mapToLong(atomRanks::get).sum();
                // The atom's own rank leads and the neighbours only order atoms of equal rank, so
                // a broken tie is never merged again.
                keys.add(((long) atomRanks.get(atom) << 32) + productOfNeighbors);
            }
            // Squeezes the keys back into small ordered primes, so sums stay small
            // between passes.
            primeRanks(keys);
        }
    }

    /**
     * Maps each atom to its current rank, using the atoms' own equals and hashCode.
     */
    Map<Atom, Integer> getAtomRankMap() {
        Map<Atom, Integer> result = new HashMap<>();
        for (int i = 0; i < atoms.size(); i++) {
            result.put(atoms.get(i), ranks.get(i));
        }
        return result;
    }

    void initalizeRanks() {
        atoms.forEach(x -> ranks.add(calculateInitialRankForAtom(x)));
    }

    /**
     * Doubles all ranks, then lowers one occurrence of the smallest duplicated rank by one, so it
     * lies strictly between its old value and the next smaller rank (3 - 1 would equal 2).
     */
    private void breakATie() {
        //Break a tie by decrementing the lowest one
        Optional<Integer> lowestTie = ranks.stream()
                .filter(x -> ranks.indexOf(x) != ranks.lastIndexOf(x))
                .sorted()
                .findFirst();
        if (lowestTie.isPresent()) {
            int lowestTieIndex = ranks.indexOf(lowestTie.get());
            ranks.replaceAll(x -> 2 * x);
            ranks.set(lowestTieIndex, ranks.get(lowestTieIndex) - 1);
        }
    }

    //Replace the values with primes following their order (2-3-3-3-5...)
    private <T extends Comparable<T>> void primeRanks(List<T> values) {
        List<T> sortedRanks =  new ArrayList<>(values);
        sortedRanks.sort(Comparator.naturalOrder());
        PrimeIterator primes = new PrimeIterator();
        int primeRank = primes.next();
        Map<T, Integer> primeOf = new HashMap<>();
        for (int i = 0; i < sortedRanks.size(); i++) {
            T current = sortedRanks.get(i);
            // Equal values share a prime and each new value takes the next one; for example, 40,
            // 7, 7 becomes 3, 2, 2.
            if (i!=0 && !current.equals(sortedRanks.get(i-1))) {
                //New prime for a new value
                primeRank = primes.next();
            }
            final int p = primeRank;
            // Each original value is mapped once, so values replaced earlier are never hit again.
            primeOf.put(current, p);
        }
        for (int i = 0; i < values.size(); i++) {
            ranks.set(i, primeOf.get(values.get(i)));
        }
    }

    //Initial rank encodes connections, non-hydrogen connections, atomic number, charge sign,
    //absolute charge and implicit hydrogen count as decimal digit groups
    private int calculateInitialRankForAtom(Atom atom) {
        int connections = molecule.getNeighboursOf(atom).size();
        int nonHydrogenConnections = (int) molecule.getNeighboursOf(atom)
                .stream()
                .filter(x -> x.getElement() != ElementEnum.HYDROGEN)
                .count();

        int atomicNumber = atom.getElement().getAtomicNumber();
        int charge = atom.getCharge().orElse(0);
        int signOfCharge = charge >= 0 ? 0 : 1;
        // Charge and hydrogen count are capped at 9 so that each stays within its own decimal
        // digit.
        int absoluteCharge = Math.min(9, Math.abs(charge));
        int hydrogenCount = Math.min(9, atom.getImplicitHydrogenCount().orElse(0));

        // For example, a neutral carbon with three neighbours, two of them heavy, and one implicit
        // hydrogen gives 30206001. Large neighbour counts can overflow int.
        return hydrogenCount + 10 * absoluteCharge + 100 * signOfCharge +
                1000 * atomicNumber + 100000 * nonHydrogenConnections + 10000000 * connections;
    }


}
