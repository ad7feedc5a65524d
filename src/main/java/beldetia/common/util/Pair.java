package beldetia.common.util;

/**
 * An immutable pair of two values.
 *
 * @param <L> type of the left value
 * @param <R> type of the right value
 */
public record Pair<L, R>(L left, R right) {

    public static <L, R> Pair<L, R> of(L left, R right) {
        return new Pair<>(left, right);
    }
}
