/*
 * Keeps built elements in one map keyed by reference id and R definitions in a second map keyed by
 * name, so builders can fetch an element built earlier instead of building it again. The typed
 * lookups add an isInstance check on top of the private untyped lookup. The bond query scans every
 * stored element for bonds whose two ends both lie in a given atom list.
 */
package com.beldetia.noam.tools.model.builders.storage;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.markush.RDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Default implementation of {@link BuilderStorage}
 */
public class DefaultBuilderStorage implements BuilderStorage {
    /**
     * HashMap iteration order is unspecified, so the order of the list returned by
     * getAllBondsBetweenAtoms is unspecified too.
     */
    private final Map<String, Referenceable> builtElementStorage = new HashMap<>();
    private final Map<String, RDefinition> builtRDefinitionStorage = new HashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Referenceable> T getElement(String referenceId) {
        // An unknown id throws IllegalArgumentException. Null is never stored, so a null lookup
        // result always means the id is missing.
        return (T) getElementOptionally(referenceId)
                .orElseThrow(() -> new IllegalArgumentException(
                        "No element has been built for the given referenceId: " + referenceId));
    }

    /**
     * This untyped lookup is shared by both public lookups; an unknown id gives an empty Optional.
     */
    private Optional<Referenceable> getElementOptionally(String referenceId) {
        return Optional.ofNullable(builtElementStorage.get(referenceId));
    }

    @Override
    public <T extends Referenceable> T getElement(String referenceId, Class<T> expectedType) {
        Referenceable element = getElement(referenceId);

        // isInstance also accepts subclasses, so asking for a supertype succeeds. An unknown id
        // has already thrown in getElement before this check.
        if (expectedType.isInstance(element)) {
            return expectedType.cast(element);
        } else {
            throw new IllegalArgumentException(
                    "The element with the given reference id is not a(n) " + expectedType.getName() + " instance.");
        }
    }

    @Override
    public <T extends Referenceable> Optional<T> getElementOptionally(String referenceId, Class<T> expectedType) {
        // An unknown id and a stored element of the wrong type both yield an empty Optional, so
        // callers cannot tell the two apart.
        return getElementOptionally(referenceId).filter(expectedType::isInstance).map(expectedType::cast);
    }


    @Override
    public void storeElement(Referenceable element) {
        if (element == null) {
            throw new IllegalArgumentException("Element can not be null.");
        }
        String referenceId = element.getReferenceId();
        if (referenceId == null || referenceId.isBlank()) {
            throw new IllegalArgumentException("Invalid reference Id");
        }

        // The put runs before the uniqueness check, so on a conflict the new element has already
        // replaced the old one when the exception is thrown.
        Referenceable previous = builtElementStorage.put(referenceId, element);

        // The comparison is by identity: storing the same instance twice under id "a1" passes, but
        // a second, distinct element under "a1" throws.
        if (previous != null && previous != element) {
            throw new IllegalStateException(String.format("Reference id violation; non-unique id %s for %s",
                                                          referenceId, element));
        }
    }

    @Override
    public RDefinition getRDefinition(String name) {
        RDefinition element = builtRDefinitionStorage.get(name);
        if (element == null) {
            throw new IllegalArgumentException(
                    "No element has been built for the given rDefinition name: " + name);
        }
        return element;
    }

    @Override
    public void storeRDefinition(RDefinition definition) {
        if (definition == null) {
            throw new IllegalArgumentException("Element can not be null.");
        }
        String name = definition.getName();
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("Invalid reference Id");
        }
        // Unlike storeElement, a second definition with the same name silently replaces the first.
        builtRDefinitionStorage.put(name, definition);
    }

    @Override
    public List<BondLike> getAllBondsBetweenAtoms(List<Atom> atoms) {
        // Only stored elements that are Bond instances are examined. Stream.toList returns an
        // unmodifiable list, and the list is empty when no bond matches.
        return builtElementStorage.values().stream()
                .filter(Bond.class::isInstance)
                .map(Bond.class::cast)
                .filter(bond -> isBondBetweenAtoms(atoms, bond))
                .map(x -> (BondLike)x)
                .toList();
    }

    private boolean isBondBetweenAtoms(List<Atom> atoms, Bond bond) {
        // Both ends must be in the list: for atoms [A, B], bond A–B is kept but bond A–C is not.
        // An empty list matches no bond.
        return atoms.contains(bond.getStart()) && atoms.contains(bond.getEnd());
    }
}
