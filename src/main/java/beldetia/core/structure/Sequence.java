package beldetia.core.structure;

/**
 * A sequence of residues being built into a structure.
 *
 * @param <M> type of the built structure
 * @param <R> type of the residues
 */
public interface Sequence<M, R> {
    /**
     * Appends a residue, joined to the previous one.
     */
    void add(R residue);

    /**
     * Returns the structure built so far.
     */
    M getStructure();

    int getResidueCount();
}
