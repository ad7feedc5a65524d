/*
 * Declares a deprecated service for checking and setting SMARTS query data on single atoms;
 * instanceOrNull returns null if the expected implementation class is absent.
 */
package beldetia.core.spi;

import beldetia.struc.MolAtom;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
public interface SmartsAtomQuerifierIface {

    static SmartsAtomQuerifierIface instanceOrNull() {
        return ServiceInstances.SMARTS_ATOM_QUERIFIER.get();
    }

    boolean hasSMARTSPropsExcluding(MolAtom atom, String s);

    void setSMARTS(MolAtom ma, String s);

    void setQuerystr(MolAtom ma, String s, int flags);

}
