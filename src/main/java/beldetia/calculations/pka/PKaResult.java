package beldetia.calculations.pka;

import beldetia.calculator.CalculatorLogger;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data class for holding information about calculated pKa values of the molecules
 * The results can be accessed with custom, short methods instead of attributes.
 */
public class PKaResult {
    
    /** 
     * Tolerance of calculated pKa values. Used when comparing two calculated pKa
     * values as determining equivalence of two <code>SinglePKaResult</code> objects.
     */
    protected static double tolerance = 1e-2;

    /**
     * Message prefix; the offending index is appended when it is logged.
     */
    private static final String INVALID_ATOM_INDEX = "Invalid atom index ";

    /**
     * Inner data class for containing a single pKa value and type.
     */
    public static class SinglePKaResult {
        private final int index;
        private final double value;
        private final PKaCalculator.PKaCalculationType type;

        public SinglePKaResult(int index, double value, PKaCalculator.PKaCalculationType type) {
            this.index = index;
            this.value = value;
            this.type = type;
        }

        public int getIndex() {
            return index;
        }

        public double getValue() {
            return value;
        }

        public PKaCalculator.PKaCalculationType getType() {
            return type;
        }

        @Override
        public boolean equals(Object other) {
            if (other instanceof SinglePKaResult) {
                SinglePKaResult result = (SinglePKaResult) other;
                // Values within the tolerance count as equal, while hashCode truncates value*13
                // separately. So equal results can hash differently (for example 0.075 and 0.08
                // give 0 and 1), and they may not find each other in hash collections.
                return index == result.index && Math.abs(value-result.value) < tolerance && type.equals(result.type);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Distinct types and indices spread the hash; the value adds its integer part of
            // value*13.
            return index * 103 + (int) (value * 13) + type.hashCode();
        }

        @Override
        public String toString() {
            return "[ index: " + index + ", value: " + value + " type: " + type + "]";
        }
    }

    /**
     * The molecule inspected.
     */
    private final Molecule molecule;
    /**
     * List of macroscopic pKa values of acidic centers of the molecule in increasing order
     */
    private List<SinglePKaResult> acidicPKaResults;
    /**
     * List of macroscopic pKa values of basic centers of the molecule in decreasing order
     */
    private List<SinglePKaResult> basicPKaResults;
    /**
     * Map of microscopic results, where the key is an index of an atom and
     * the value is the corresponding, significant microscopic pKa value.
     */
    private Map<Integer, SinglePKaResult> microPKaResults;
    /**
     * Logger for logging messages. If no logger set, messages are not logged.
     */
    private CalculatorLogger logger;

    {
        // Both lists start empty, so lookups before results are set return empty arrays, not null.
        acidicPKaResults = new ArrayList<SinglePKaResult>();
        basicPKaResults = new ArrayList<SinglePKaResult>();
    }

    public PKaResult(Molecule molecule) {
        this.molecule = molecule;
    }

    public Molecule getMolecule() {
        return molecule;
    }

    /**
     * Return the pKa values of the specified type (<code>PKaCalculationType</code>)
     * for a <code>MolAtom</code> with the specified index.
     * Note that the result may contain any number of pKa values, regardless of type.
     * If <code>null</code> is passed as type, all pKa values are returned.
     * If no results were found for the atom, but no errors occurred, the returned array
     * will be empty
     * @param index unique position index of a <code>MolAtom</code> in the molecule
     * @param type type of the calculated pKa values,
     *             refer to documentation of <code>PKaCalculationType</code> constants for
     *             descriptions on available types, any type can be determined with <code>null</code>
     * @return an array of pKa values for the given atom, might be empty(0 length) in case of no result,
     *         <code>null</code> for an invalid atom index.
     */
    public SinglePKaResult[] getpKaValues(int index, PKaCalculator.PKaCalculationType type) {

        SinglePKaResult[] pka;

        // If atom index is wrong, log it if possible and return null
        if (index < 0 || index >= molecule.getAtomCount()) {
            if (logger!=null) {
                logger.log(molecule, "pka", new String[]{INVALID_ATOM_INDEX + index});
            }
            return null;
        }

        // Types other than ACIDIC or BASIC, null included, return both: acidic results first, then
        // basic.
        if (PKaCalculator.PKaCalculationType.ACIDIC.equals(type)) {
            pka = getAtomicResults(index, acidicPKaResults);
        } else if(PKaCalculator.PKaCalculationType.BASIC.equals(type)) {
            pka = getAtomicResults(index, basicPKaResults);
        } else {
            SinglePKaResult[] acidic = getAtomicResults(index, acidicPKaResults);
            SinglePKaResult[] basic = getAtomicResults(index, basicPKaResults);
            pka = new SinglePKaResult[acidic.length + basic.length];
            System.arraycopy(acidic, 0, pka, 0, acidic.length);
            System.arraycopy(basic, 0, pka, acidic.length, basic.length);
        }
        return pka;
    }

    /**
     * @param atomIndex index of a <code>MolAtom</code> in a molecule
     * @param resultList list of results
     * @return the pKa values in the resultList belonging to the given atom, empty if there is none
     */
    private SinglePKaResult[] getAtomicResults(int atomIndex, List<SinglePKaResult> resultList) {
        List<SinglePKaResult> result = new ArrayList<>();
        // Linear scan keeps the order of the sorted list, so the atom's values come strongest
        // first.
        for (int i = 0; i < resultList.size(); i++) {
            if (resultList.get(i).getIndex() == atomIndex) {
                result.add(resultList.get(i));
            }
        }
        return result.toArray(new SinglePKaResult[result.size()]);
    }

    /**
     * Return the list of the first pKa values at molecular level.
     * @param type type of the calculated pKa values, see {@link #getpKaValues(int, beldetia.calculations.pka.PKaCalculator.PKaCalculationType)}
     * @param count the number of values requested
     * @return the result of the first numCount pKa values sorted from strongest to weakest from the given type of molecule, empty for other types
     */
    public SinglePKaResult[] getMacroPKaValues(PKaCalculator.PKaCalculationType type, int count) {
        List<SinglePKaResult> pKaResults = new ArrayList<>();
        if (PKaCalculator.PKaCalculationType.ACIDIC.equals(type)) {
            // Stops at count or at the end of the list; a count of zero or below gives an empty
            // array.
            for (int i = 0; i < acidicPKaResults.size() && pKaResults.size() < count; i++) {
                pKaResults.add(acidicPKaResults.get(i));
            }
        }
        if (PKaCalculator.PKaCalculationType.BASIC.equals(type)) {
            for (int i = 0; i < basicPKaResults.size() && pKaResults.size() < count; i++) {
                pKaResults.add(basicPKaResults.get(i));
            }
        }
        return pKaResults.toArray(new SinglePKaResult[pKaResults.size()]);
    }

    /**
     * Returns with the pKa value of the atom at the given index if it was a significant pKa,
     * otherwise <code>null</code>. Note that even if the atom is acidic or basic center, the pKa calculated
     * might not be significant and it basically does not affect the differences in specie distribution.
     * @param index the position index of the atom to check
     * @return the pKa value requested, <code>null</code> if there is no significant pKa at microscopic level
     *         with the atom index passed
     */
    public SinglePKaResult getPKa(int index) {
        // Null until significant values are set, so every index gives null before that.
        if (microPKaResults==null) return null;
        return microPKaResults.get(index);
    }

    /**
     * Sets and sorts the acidic pKa results.
     * @param acidics list of {@link SinglePKaResult} objects of type acidic.
     * @param limit <code>int</code> value of desired pKa value count.
     */
    void setAcidicPKaList(List<SinglePKaResult> acidics, int limit) {
        acidicPKaResults = new ArrayList<>();
        acidicPKaResults.addAll(acidics);
        // Ascending order puts the strongest acid first, so trimming from the end drops the
        // weakest.
        Collections.sort(acidicPKaResults, (o1, o2) -> Double.compare(o1.getValue(), o2.getValue()));

        // Keeps at most limit entries; a limit of zero or below empties the list.
        while(acidicPKaResults.size() > limit) {
            acidicPKaResults.remove(acidicPKaResults.size()-1);
        }
    }

    /**
     * Sets and sorts the basic pKa results.
     * @param basics list of {@link SinglePKaResult} objects of type basic.
     * @param limit <code>int</code> value of desired pKa value count.
     */
    void setBasicPKaList(List<SinglePKaResult> basics, int limit) {
        basicPKaResults = new ArrayList<>();
        basicPKaResults.addAll(basics);
        // Descending order puts the strongest base first, so trimming removes the weakest.
        Collections.sort(basicPKaResults, (o1, o2) -> Double.compare(o2.getValue(), o1.getValue()));

        while(basicPKaResults.size() > limit) {
            basicPKaResults.remove(basicPKaResults.size()-1);
        }
    }

    /**
     * Sets the list of significant pKa values indexed by atom index in a molecule.
     * @param microPKas significant microscopic pKa values indexed by atom index in the molecule
     */
    void setSignificantPKaList(List<SinglePKaResult> microPKas) {
        microPKaResults = new HashMap<>();
        for (SinglePKaResult atomicResult : microPKas) {
            // If an atom is listed more than once, the last entry is kept.
            microPKaResults.put(atomicResult.getIndex(), atomicResult);
        }
    }


    /**
     * Set a logger for logging messages.
     *
     * @param logger an instance of <code>CalculatorLogger</code>
     */
    void setLogger(CalculatorLogger logger) {
        this.logger = logger;
    }
}
