package beldetia.calculations.clean;

import beldetia.struc.MolAtom;

import com.beldetia.common.annotations.PublicApi;

import java.util.EventListener;

/**
 * A listener interface receiving notifications about events during a partial cleanup operation.
 * @see Cleaner#partialClean(beldetia.struc.Molecule, beldetia.struc.Molecule[], java.lang.String, beldetia.calculations.clean.AtomChangeEventListener)
 * @see Cleaner#partialClean(beldetia.struc.MoleculeGraph, beldetia.struc.MoleculeGraph, int[], java.lang.String, beldetia.calculations.clean.AtomChangeEventListener)
 */
@PublicApi
public interface AtomChangeEventListener extends EventListener {

    /**
     * Called when an atom is changed.
     * @param atom the atom that is being changed
     */
    void atomChanged(MolAtom atom);

}
