package beldetia.enumeration;

import beldetia.struc.Molecule;

/**
 * Base of the enumerators of query features (tautomers, ambiguous aromaticity, vague bonds, bond
 * lists). Subclasses enumerate in {@link #hasMoreElements()} and {@link #nextElement()} directly.
 */
public abstract class QueryMolEnumerator extends MolEnumerator {

    /** Whether the enumeration serves a Markush search. */
    protected boolean markushSearch = false;

    protected QueryMolEnumerator() {
    }

    /** Sets the molecule to enumerate and restarts the enumeration. */
    public abstract void setMol(Molecule mol);

    /** Sets the feature bits the enumerator works with; by default it needs none. */
    protected void setFeatures(int features) {
    }

    public void setMarkushSearch(boolean markushSearch) {
        this.markushSearch = markushSearch;
    }

    @Override
    protected boolean hasMoreElements0() {
        return hasMoreElements();
    }

    @Override
    protected Molecule nextElement0() {
        return nextElement();
    }
}
