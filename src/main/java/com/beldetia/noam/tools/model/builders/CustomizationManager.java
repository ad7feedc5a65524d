/*
 * Records customizers under model-element reference ids during a begin/end workflow, then attaches
 * them to the matching builders before those builders run. A caller starts one of the begin
 * methods, calls setId, then registers customizers through set or either apply overload, and
 * finishes with endCustomization; calls made outside a started workflow throw
 * IllegalStateException. Each registered customizer must belong to the element kind chosen at
 * begin. The package-level applyCustomizers overloads are the read side: they look up each
 * builder's reference id and add the stored customizers to it. Any stored id that no builder
 * matched during that call is logged as a warning.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.ModelElement;
import com.beldetia.noam.tools.model.builders.customizers.Customizer;
import com.beldetia.noam.tools.model.builders.customizers.atom.AtomCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.group.GroupCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.molecule.MoleculeCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.reaction.ReactionCustomizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomizationManager {

	private static final Logger LOG = LoggerFactory.getLogger(CustomizationManager.class);

	public enum Type {
		ATOM,
		BOND,
		GROUP,
		MOLECULE,
		REACTION
	}

	/**
	 * Reference id to its customizers in registration order; one id can hold several, and
	 * registering the same one again appends a duplicate.
	 */
	private final Map<String, List<Customizer<?>>> customizersMap = new HashMap<>();

	private String currentId;
	private Type processedType;
	/**
	 * Last customizer registered in the current workflow; apply(T, Consumer) reuses it instead of
	 * registering a new one of the same class.
	 */
	private Customizer<?> current;
	private boolean inProgress;

	public void beginAtomCustomization() {
		beginCustomization(Type.ATOM);
	}

	public void beginBondCustomization() {
		beginCustomization(Type.BOND);
	}

	public void beginGroupCustomization() {
		beginCustomization(Type.GROUP);
	}

	public void beginMoleculeCustomization() {
		beginCustomization(Type.MOLECULE);
	}

	public void beginReactionCustomization() {
		beginCustomization(Type.REACTION);
	}

	/**
	 * Throws if the previous workflow was never ended; currentId and current are cleared only by
	 * endCustomization, not here.
	 */
	private void beginCustomization(Type type) {
		checkEnded();
		inProgress = true;
		processedType = type;
	}

    /**
     * Performs no state check, so calling it without a begin, or twice, just leaves every field
     * cleared.
     */
    public void endCustomization() {
        inProgress = false;
        currentId = null;
		processedType = null;
        current = null;
    }

	public boolean isInProgress() {
		return inProgress;
	}

	public void setId(String id) {
		checkStarted();
		currentId = Objects.requireNonNull(id, "id cannot be null");
	}

	private void checkStarted() {
		if (!inProgress) {
			throw new IllegalStateException("Workflow is not started");
		}
	}

	private void checkEnded() {
		if (inProgress) {
			throw new IllegalStateException("Workflow is not ended");
		}
	}

	/**
	 * All three queries return false outside a workflow, because processedType is null then.
	 */
	public boolean isAtom() {
		return processedType == Type.ATOM;
	}

	public boolean isBond() {
		return processedType == Type.BOND;
	}

	public boolean isGroup() {
		return processedType == Type.GROUP;
	}

	/**
	 * The consumer runs only when the current customizer is an instance of clz; otherwise nothing
	 * happens.
	 */
	public <T extends Customizer<S>, S extends ModelElement> void apply(Class<T> clz, Consumer<T> consumer) {
		checkStarted();
		if (clz.isAssignableFrom(current.getClass())) {
			consumer.accept(clz.cast(current));
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Customizer<S>, S extends ModelElement> void apply(T customizer, Consumer<T> consumer) {
		checkStarted();

		// The first call registers the given customizer. Later calls register it only if it is not
		// an instance of the current customizer's class. If two calls each pass a new instance of
		// the same class, the second instance is dropped and both consumers configure the first,
		// so settings accumulate on one registered customizer.
		if (current == null) {
			current = customizer;
			set(current);
		} else if (!current.getClass().isInstance(customizer)) {
			set(customizer);
		}

		// The unchecked cast holds because current is either the argument just registered or an
		// instance of the argument's class.
		consumer.accept((T) current);
	}

	public <S extends ModelElement> void set(Customizer<S> customizer) {
		checkStarted();

		// setId must come before any registration, since customizers are filed under currentId.
		Objects.requireNonNull(currentId, "No current id is set when adding a customizer: " + customizer);

		Type type = getType(customizer);

		// For example, registering a bond customizer after beginAtomCustomization yields BOND
		// against ATOM and throws before anything is stored.
		if (type != processedType) {
			throw new IllegalArgumentException(String.format("The type of customizer [%s] is different to what is being processed [%s].", type, processedType));
		}

		List<Customizer<?>> customizers = customizersMap.computeIfAbsent(currentId, k -> new ArrayList<>());
		customizers.add(customizer);
		current = customizer;
	}

	/**
	 * Only the reaction's own id is matched, using ReactionCustomizer.
	 */
	void applyCustomizers(ReactionBuilder builder) {
		Set<String> processedIds = new HashSet<>();
		applyCustomizers(builder, ReactionCustomizer.class, processedIds);
		logUnusedCustomizers(processedIds);
	}

	private void logUnusedCustomizers(Set<String> processedIds) {
		HashSet<String> unused = new HashSet<>(customizersMap.keySet());
		unused.removeAll(processedIds);
		unused.forEach(id -> LOG.warn("Unused customizer with id {}; no model element built for it", id));
	}

	/**
	 * Matches the molecule and then its atom, bond, positional-variation, complex coordinate bond
	 * and group builders; the positional-variation and coordinate builders take BondCustomizer.
	 */
	void applyCustomizers(MoleculeBuilder builder) {
		Set<String> processedIds = new HashSet<>();
		applyCustomizers(builder, MoleculeCustomizer.class, processedIds);

		builder
			.getAtomBuilders()
			.forEach (a -> applyCustomizers (a, AtomCustomizer.class, processedIds));

		builder
			.getBondBuilders()
			.forEach (b -> applyCustomizers (b, BondCustomizer.class, processedIds));

        builder
            .getPosVarBuilders ()
            .forEach (b -> applyCustomizers (b, BondCustomizer.class, processedIds));

		builder
			.getComplexCoordinateBondBuilders()
			.forEach (b -> applyCustomizers (b, BondCustomizer.class, processedIds));

		builder
			.getGroupBuilders()
			.forEach (b -> applyCustomizers (b, GroupCustomizer.class, processedIds));

		logUnusedCustomizers(processedIds);
	}

	private <T extends ModelElement, S extends Customizer<T>> void applyCustomizers(AbstractCustomizableBuilder<T> builder,
																					Class<S> clz,
																					Set<String> processedIds) {
		List<Customizer<?>> customizers = customizersMap.get(builder.getReferenceId());
		// An id with no customizers returns early and is not marked processed.
		if (customizers == null) {
			return;
		}
		processedIds.add(builder.getReferenceId());
		// clz.cast throws ClassCastException if the id holds a customizer of another kind, such as
		// atom customizers stored under an id that belongs to a bond builder.
		customizers.forEach(c -> builder.addCustomizer(clz.cast(c)));
	}

	/**
	 * Checks run in a fixed order and the first match wins, so a class that implements several
	 * customizer interfaces is classified by the earliest one.
	 */
	private Type getType(Customizer<?> customizer) {
		if (AtomCustomizer.class.isAssignableFrom(customizer.getClass())) {
			return Type.ATOM;
		}
		if (BondCustomizer.class.isAssignableFrom(customizer.getClass())) {
			return Type.BOND;
		}
		if (GroupCustomizer.class.isAssignableFrom(customizer.getClass())) {
			return Type.GROUP;
		}
		if (MoleculeCustomizer.class.isAssignableFrom(customizer.getClass())) {
			return Type.MOLECULE;
		}
		if (ReactionCustomizer.class.isAssignableFrom(customizer.getClass())) {
			return Type.REACTION;
		}
		throw new IllegalStateException("Unknown customizer class: " + customizer);
	}
}
