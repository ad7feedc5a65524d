/*
 * Decides whether a search molecule needs enumeration and returns an Iterable of EnumeratedMol. If
 * enumeration is needed, each call to iterator() builds a new SearchEnumerator over the same base
 * molecule, so the result can be iterated more than once. Otherwise the Iterable holds a single
 * wrapper around the untouched input, whose index map sends every atom to itself.
 */
package beldetia.enumeration;

import beldetia.common.util.AbstractIterator;
import beldetia.sss.search.MolSearchOptions;
import beldetia.struc.Molecule;

import java.util.Collections;

public class SearchEnumeratorFactory {

    /**
     * Creates an Iterable of {@link EnumeratedMol} for substructure search
     *
     * @param molecule      molecule to be enumerated
     * @param features      enumeration features, see {@link SearchEnumerator}
     * @param searchOptions molecule search options, see {@link MolSearchOptions}
     * @return an Iterable of {@link EnumeratedMol}
     */
    public static Iterable<? extends EnumeratedMol> create(Molecule molecule, int features, MolSearchOptions searchOptions) {
        // Called for its effect on the input before any probe or clone; the returned rings are not
        // used.
        molecule.getSSSR();
        boolean isMarkushEnumerable = isMarkushEnumerable(molecule, features);
        Molecule mol;
        if (isMarkushEnumerable) {
            // The input is cloned only on the Markush path, so the index-map preparation does not
            // alter the caller's molecule.
            mol = molecule.clone();
            EnumeratedMol.prepareMolForIndexMapCalculation(mol);
        } else {
            mol = molecule;
        }
        // The checks run cheapest first and stop at the first true; the query-wise check runs on
        // the possibly prepared clone.
        boolean isEnumerable = isMarkushEnumerable || areTautomersEnumerated(features) || isQuerywiseEnumerable(features, mol);
        if (isEnumerable) {
            // Both conditions must hold; for example, a vague bond level of 2 with the
            // sp-hybridization check enabled gives true, while level 1 gives false.
            final boolean origNeeded =  searchOptions.getVagueBondLevel() >= 2 && searchOptions.getCheckSpHyb();
            final Molecule enumBaseMol = mol;
            return () -> {
                // The complex R-group check is turned off here, so bit 8 is never cleared for
                // these enumerators.
                SearchEnumerator enumerator = new SearchEnumerator(features, enumBaseMol, false, origNeeded);
                return new SearchEnumeratorAdapter(enumerator);
            };
        } else {
            return Collections.singleton(new IdentityEnumeratedMol(molecule));
        }
    }

    private static boolean isQuerywiseEnumerable(int features, Molecule enumBaseMol) {
        return SearchEnumerator.isEnumerable(enumBaseMol, features);
    }

    private static boolean isMarkushEnumerable(Molecule molecule, int features) {
        // query feature flags are stripped
        return SearchEnumerator.isEnumerable(molecule, features & ~0x47c6);
    }

    private static boolean areTautomersEnumerated(int features) {
        // Bit 2 lies inside the query mask, so tautomer flags alone make the molecule enumerable
        // without any probe.
        return (features & 2) != 0;
    }

    private static class SearchEnumeratorAdapter extends AbstractIterator<EnumeratedMol> {
        private final SearchEnumerator enumerator;

        SearchEnumeratorAdapter(SearchEnumerator enumerator) {
            this.enumerator = enumerator;
        }

        @Override
        protected EnumeratedMol computeNext() {
            // Asks hasMoreElements before each element; a null from nextResult can still be
            // wrapped when a query stage turns out empty.
            return enumerator.hasMoreElements() ? enumerator.nextResult() : endOfData();
        }
    }

    private static class IdentityEnumeratedMol extends EnumeratedMol {

        IdentityEnumeratedMol(Molecule molecule) {
            super(molecule);
        }

        @Override
        public int[] getEnumToOrigRootIndexMap() {
            // Maps each atom to its own index; for example, three atoms give {0, 1, 2}.
            return createIdentityMap(getMol().getAtomCount());
        }

        private int[] createIdentityMap(int atomCount) {
            int[] identityMap = new int[atomCount];
            for (int i = 0; i < identityMap.length; i++) {
                identityMap[i] = i;
            }
            return identityMap;
        }
    }

}
