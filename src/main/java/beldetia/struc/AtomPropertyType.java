package beldetia.struc;

import java.util.Arrays;
import java.util.List;

public class AtomPropertyType {

    /**
     * Query atom label types.
     */

    public enum QueryAtom
    {

        /**
         * The labels are matched against the string lists below; BEILSTEINGENERIC pairs with
         * belsteinGeneric.
         */
        A, AH, Q, QH, STAR, X, XH, M, MH, BEILSTEINGENERIC, PSEUDO, R, LIST, NOTLIST

    }

    /**
     * Beilstein generic atom labels.
     */

    public static final List<String> belsteinGeneric = Arrays.asList("ACY", "ACH", "ABC", "ABH", "AYL",
            "AYH", "ALK", "ALH", "AEL", "AEH", "AHC", "AHH", "AOX", "AOH", "CYC", "CYH", "CBC", "CBH", "ARY",
            "ARH", "CAL", "CAH", "CEL", "CEH", "CHC", "CHH", "HAR", "HAH", "CXX", "CXH");

    /**
     * Amino acid labels.
     */

    public static final List<String> aminoAcids = Arrays.asList("Gly", "Ala", "Val", "Leu", "Ile", "Ser", "Thr", "Asp",
            "Asn", "Glu", "Gln", "Lys", "Hyl", "His", "Arg", "Phe", "Tyr", "Trp", "Thy", "Cys", "Cst", "Met", "Pro",
            "Hyp");

    /**
     * enum to indicate atomproperties:
     *
     * <dl>
     *   <dt>NONE</dt>
     *   <dd>neither "ABS" nor "AND" nor "OR" atoms</dd>
     *   <dt>ABS</dt>
     *   <dd>at least one "ABS" stereo center and no 'OR' or 'AND' atoms</dd>
     *   <dt>OR</dt>
     *   <dd>at least one 'OR' atom and no 'ABS' atoms</dd>
     *   <dt>AND</dt>
     *   <dd>at least one 'AND' atom and no 'ABS' atoms</dd>
     * </dl>
     */

    public enum EnhancedStereo
    {
        NONE,
        ABS,
        OR,
        AND;

        /**
         * Codes 1 to 3 map to ABS, OR and AND; any other int, including 0 and negative values,
         * falls back to NONE rather than failing.
         */
        public static EnhancedStereo getStereoValue(int i) {
            switch (i) {
            case 1:
                return ABS;
            case 2:
                return OR;
            case 3:
                return AND;
            default:
                return NONE;
            }
        }
    }
}
