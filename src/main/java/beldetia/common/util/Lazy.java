package beldetia.common.util;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * A value computed by its supplier at the first {@link #get()} and kept from then on. Safe for
 * use from several threads: the supplier runs at most once.
 *
 * @param <T> type of the value
 */
public class Lazy<T> implements Supplier<T> {

    private Supplier<? extends T> supplier;
    private volatile boolean computed;
    private T value;

    public Lazy(Supplier<? extends T> supplier) {
        this.supplier = Objects.requireNonNull(supplier);
    }

    public static <T> Lazy<T> of(Supplier<? extends T> supplier) {
        return new Lazy<>(supplier);
    }

    @Override
    public T get() {
        if (!computed) {
            synchronized (this) {
                if (!computed) {
                    value = supplier.get();
                    supplier = null;
                    computed = true;
                }
            }
        }
        return value;
    }
}
