package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

/**
 * Constants representing hybridization state of an atom.
 */

@PublicApi
public interface HybridizationStateConsts {

    /** Hybridization state is unknown. */
    public static final int HS_UNKNOWN = 0;
    /** s */
    public static final int HS_S = 1;
    /** sp */
    public static final int HS_SP = 2;
    /** sp2 */
    public static final int HS_SP2 = 3;
    /** sp3 */
    public static final int HS_SP3 = 4;
}
