package com.beldetia.marvin.service.structurechecker.factory;

import beldetia.fixers.StructureFixer;

import com.beldetia.marvin.service.structurechecker.exception.FixerClassNotFoundException;

/**
 * Creates structure fixers from fully qualified class names through their no-argument
 * constructor.
 */
public class StructureFixerFactory {

    /**
     * @param className fully qualified name of a {@link StructureFixer} class
     * @return a new instance of the class
     * @throws FixerClassNotFoundException if the class can not be loaded, is no structure fixer or
     *         can not be instantiated
     */
    public StructureFixer forName(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            if (!StructureFixer.class.isAssignableFrom(clazz)) {
                throw new ClassCastException(className + " is not a structure fixer");
            }
            return (StructureFixer) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new FixerClassNotFoundException("Could not instantiate structure fixer: " + className, e);
        }
    }
}
