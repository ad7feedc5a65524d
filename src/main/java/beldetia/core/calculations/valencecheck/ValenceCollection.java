package beldetia.core.calculations.valencecheck;

import java.util.Collection;

/**
 * Valences calculated for the atoms of a molecule.
 * @param <AtomReference> type of the atom containers.
 */
public interface ValenceCollection<AtomReference> {

    /**
     * @param atom an atom of the molecule
     * @return the valence calculated for the atom, or null if the atom was not calculated
     */
    Valence getValence(AtomReference atom);

    /**
     * @return the atoms with a calculated valence, in calculation order
     */
    Collection<AtomReference> getContainedAtoms();
}
