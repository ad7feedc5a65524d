package com.beldetia.noam.tools.model.builders.stack;

import com.beldetia.noam.tools.model.builders.Builder;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * A wrapper around a {@link Deque} of builders ({@link #builderStack}) to handle complex structures
 * where the nesting of the same types of builders can be avoided by discarding certain builders after use.
 */
public final class ModelBuilderStack {
    private final Deque<Builder<?>> builderStack = new LinkedList<>();

    public void push(Builder<?> builder) {
        builderStack.push(builder);
    }

    public <T> T pop(Class<T> expectedClass) {
        // peek() returns null on an empty stack, so the error message below then fails on
        // top.getClass().
        Builder<?> top = builderStack.peek();
        if (!expectedClass.isInstance(top)) {
            throw new IllegalStateException(
                    String.format("Model builder is in unexpected state. Top builder was expected to be an instance " +
                                    "of %s, but was %s.",
                            expectedClass, top.getClass()));
        }
        // The stack changes only after the type check passes, so a wrong type leaves it as it was.
        return expectedClass.cast(builderStack.pop());
    }

    /**
     * Check if the top of the stack is an instance of the provided expected builder type
     *
     * @param expectedClass
     * @param <T>
     * @return the top builder in the stack, if it is an instance of the given class
     */
    public <T> Optional<T> peek(Class<T> expectedClass) {
        Builder<?> top = builderStack.peek();
        if (!expectedClass.isInstance(top)) {
            return Optional.empty();
        }
        return Optional.of(expectedClass.cast(top));
    }

    /**
     * Search the deque of builders and return the first match
     *
     * @param expectedClass
     * @param <T>
     * @return the first instance of the expected class type
     */
    public <T> Optional<T> findFirst(Class<T> expectedClass) {
        // Builders above the match are moved to a second deque so the stack can be put back in the
        // same order.
        Deque<Builder<?>> tempStack = new LinkedList<>();
        while (!builderStack.isEmpty() && !expectedClass.isInstance(builderStack.peek())) {
            tempStack.push(builderStack.pop());
        }

        Optional<T> result = Optional.empty();
        // Here the top is either the first match from the top or nothing, as the loop stops at the
        // first instance.
        if (!builderStack.isEmpty())  {
            result = Optional.of(expectedClass.cast(builderStack.peek()));
        }

        // Pushing back from the temporary deque restores the original order, so the search leaves
        // the stack unchanged.
        while (!tempStack.isEmpty()) {
            builderStack.push(tempStack.pop());
        }
        return result;
    }

    public <T> void apply(Class<T> expectedClass, Consumer<T> consumer) {
        Optional<T> top = peek(expectedClass);
        if (top.isEmpty()) return;
        consumer.accept(top.get());
    }

    /**
     * Checks whether the second builder in the stack is an instance of the given type, and if so applies the given
     * consumer function to it.
     * <p>
     * Used to apply the sub builders to the second-to-top builder,
     * where the top builder is a sub builder of its parent
     *
     * @param expectedClass the type of builder to apply the consumer to
     * @param consumer      the function to apply
     */
    public <T> void applySecond(Class<T> expectedClass, Consumer<T> consumer) {
        // Pops the top, so an empty stack throws here; the top is always pushed back on both paths
        // below.
        Builder<?> first = builderStack.pop();

        Optional<T> top = peek(expectedClass);
        if (top.isEmpty()) {
            builderStack.push(first);
            return;
        }
        consumer.accept(top.get());

        builderStack.push(first);
    }

    /**
     * Drops the top builder whatever its type; on an empty stack pop() throws.
     */
    public void discard() {
        builderStack.pop();
    }

    public boolean isEmpty() {
        return builderStack.isEmpty();
    }
    
    public int size() {
        return builderStack.size();
    }
}
