package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

/**
 * Properties of MolAtoms.
 */

@PublicApi
public final class AtomProperty {

    /**
     * Defines the type of atomic radical. The actual values (as returned
     * by {@link #getIntValue() the <CODE>getIntValue</CODE> method}) for the enumerations have
     * relations to the actual electron configuration.
     * <dl>
     * <dt>NO_RADICAL</dt>
     * <dd>no radical</dd>
     * <dt>MONOVALENT</dt>
     * <dd>monovalent radical (one dot).</dd>
     * <dt>DIVALENT</dt>
     * <dd>divalent radical. E.g. <code>[CH2]</code>. A divalent radical can be a
     * triplet or a singlet.</dd>
     * <dt>DIVALENT_SINGLET</dt>
     * <dd>divalent singlet radical.</dd>
     * <dt>DIVALENT_TRIPLET</dt>
     * <dd>divalent triplet radical: the radical electrons are unpaired.</dd>
     * <dt>TRIVALENT</dt>
     * <dd>trivalent radical, e.g.: <code>[NH2]</code></dd>
     * <dt>TRIVALENT_DOUBLET</dt>
     * <dd>trivalent doublet radical</dd>
     * <dt>TRIVALENT_QUARTET</dt>
     * <dd>trivalent quartet radical</dd>
     * <dt>QUADRIVALENT</dt>
     * <dd>quadrivalent radical</dd>
     * </dl>
     * @see #getIntValue()
     */

    public enum Radical {
        /**
         * Each constant's number is the value that forForIntValue maps back; singlet and doublet
         * are the base number plus 4, and triplet and quartet are the base number plus 8, e.g.
         * DIVALENT 2 gives 6 and 10.
         */
        NO_RADICAL (0),
        MONOVALENT (1),
        DIVALENT (2),
        DIVALENT_SINGLET (6),
        DIVALENT_TRIPLET (10),
        TRIVALENT (3),
        TRIVALENT_DOUBLET (7),
        TRIVALENT_QUARTET (11),
        QUADRIVALENT (4);

        private final int radicalAsInt;

        Radical(int intValue) {
            radicalAsInt = intValue;
        }

        /**
         * Returns the integer value of the radical.
         */
        public int getIntValue() { return radicalAsInt; }

        /**
         * Returns the radical for the given integer value, or <code>null</code> if there is none.
         */
        public static Radical forIntValue(int intValue)
        {
            // Values with no matching constant, such as 5 or a negative number, return null, so
            // callers must check before use.
            switch (intValue) {
                case 0: return NO_RADICAL;
                case 1: return MONOVALENT;
                case 2: return DIVALENT;
                case 6: return DIVALENT_SINGLET;
                case 10: return DIVALENT_TRIPLET;
                case 3: return TRIVALENT;
                case 7: return TRIVALENT_DOUBLET;
                case 11: return TRIVALENT_QUARTET;
                case 4: return QUADRIVALENT;
            }
            return null;
        }
    }
}
