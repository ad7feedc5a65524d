package com.beldetia.calculations.elemanal.formula;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Memoizing supplier: the delegate is called on the first {@link #get()} only, later calls return
 * the same value.
 *
 * @param <T> type of the value
 */
class Lazy<T> implements Supplier<T> {

  private Supplier<T> delegate;
  private T value;

  Lazy(Supplier<T> delegate) {
    this.delegate = Objects.requireNonNull(delegate);
  }

  @Override
  public synchronized T get() {
    if (delegate != null) {
      value = delegate.get();
      delegate = null;
    }
    return value;
  }
}
