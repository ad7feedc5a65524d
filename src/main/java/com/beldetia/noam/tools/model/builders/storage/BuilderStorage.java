package com.beldetia.noam.tools.model.builders.storage;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.markush.RDefinition;

import java.util.List;
import java.util.Optional;

/**
 * A storage class for the builders so that only exactly one instance of an element exist upon multiple requests,
 * sets and gets through {@code referenceId}.
 */
public interface BuilderStorage {
    /**
     * Returns a built element.
     *
     * @param referenceId the reference id of the element to be returned.
     * @param <T>         Return type, not checked: a stored element of another type fails where it is used.
     * @return the built element.
     */
    <T extends Referenceable> T getElement(String referenceId);

    /**
     * Returns a built element.
     *
     * @param referenceId  the reference id of the element to be returned.
     * @param expectedType the expected type of the return {@link Referenceable}
     * @param <T>          Return type.
     * @return the built element.
     * @throws IllegalArgumentException if there is no element with the given reference id or the
     *                                  element exists but not the type expected
     */
    <T extends Referenceable> T getElement(String referenceId, Class<T> expectedType);

    /**
     * Returns a built element if the reference with the given id exists and the element matches the expected type.
     *
     * @param referenceId  the reference id of the element to be returned.
     * @param expectedType the expected type of the return {@link Referenceable}
     * @param <T>          Return type.
     * @return an Optional containing the built element, if exists and matches the type; otherwise empty
     */
    <T extends Referenceable> Optional<T> getElementOptionally(String referenceId, Class<T> expectedType);

    /**
     * Stores an element in the builder storage.
     *
     * @param element the element to be stored.
     */
    void storeElement(Referenceable element);

    /**
     * Returns a built rDefinition.
     *
     * @param name the name of the rDefinition to be returned.
     * @throws IllegalArgumentException if there is no rDefinition with the given name
     */
    RDefinition getRDefinition(String name);

    /**
     * Stores an rDefinition in the builder storage.
     *
     * @param definition the rDefinition to be stored.
     */
    void storeRDefinition(RDefinition definition);

    /**
     * Gets all bonds between the given atom list.
     * <p>
     * The atoms of the list do not have to build a group or a structure to return their bonds.
     *
     * @param atoms list of atoms to get all bonds between of.
     * @return a list of bonds between the given atoms.
     */
    List<BondLike> getAllBondsBetweenAtoms(List<Atom> atoms);
}
