package com.beldetia.marvin.service.structurechecker.factory;

import beldetia.checkers.StructureChecker;

import com.beldetia.marvin.service.structurechecker.exception.CheckerClassNotFoundException;

/**
 * Creates structure checkers from fully qualified class names through their no-argument
 * constructor.
 */
public class StructureCheckerFactory {

    /**
     * @param className fully qualified name of a {@link StructureChecker} class
     * @return a new instance of the class
     * @throws CheckerClassNotFoundException if the class can not be loaded, is no structure checker
     *         or can not be instantiated
     */
    public StructureChecker forName(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            if (!StructureChecker.class.isAssignableFrom(clazz)) {
                throw new CheckerClassNotFoundException("Not a structure checker: " + className);
            }
            return (StructureChecker) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new CheckerClassNotFoundException("Could not instantiate structure checker: " + className, e);
        }
    }
}
