package beldetia.core.structure;

/**
 * Creates empty sequences.
 *
 * @param <M> type of the built structure
 * @param <R> type of the residues
 */
public interface SequenceFactory<M, R> {
    Sequence<M, R> createSequence();
}
