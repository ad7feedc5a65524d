package beldetia.calculations.clean;

import beldetia.struc.MolAtom;

import java.util.EventObject;

/**
 * Event fired when an atom is changed during a partial cleanup operation.
 * @see Cleaner#partialClean(beldetia.struc.Molecule, beldetia.struc.Molecule[], java.lang.String, beldetia.calculations.clean.AtomChangeEventListener)
 * @see Cleaner#partialClean(beldetia.struc.MoleculeGraph, beldetia.struc.MoleculeGraph, int[], java.lang.String, beldetia.calculations.clean.AtomChangeEventListener)
 */
public class AtomChangeEvent extends EventObject {

    /**
     * Creates an AtomChangeEvent with the associated atom.
     * @param atom the atom whose properties are changing
     */
    public AtomChangeEvent(MolAtom atom) {
        // The atom is stored as the event source.
        super(atom);
    }

    /**
     * Returns the atom whose properties are changing.
     * @return the atom
     */
    public MolAtom getAtom() {
        return (MolAtom)this.source;
    }
}
