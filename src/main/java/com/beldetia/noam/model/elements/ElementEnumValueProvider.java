package com.beldetia.noam.model.elements;

import com.beldetia.noam.model.AtomNature;

import java.util.Arrays;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * An object that can resolve chemical element representations given an arbitrary property of the element.
 * A chemical element can be  natural or synthetic; both of them can be resolved by this provider.
 */
public class ElementEnumValueProvider {

    /**
     * Keyed by symbol, so lookups are case-sensitive. Collectors.toMap throws
     * IllegalStateException at class initialisation if two constants share a symbol.
     */
    public static final Map<String, ElementEnum> elementMap = Arrays.stream(ElementEnum.values()).collect(
            Collectors.toMap(ElementEnum::getSymbol, elementEnum -> elementEnum));

    /**
     * Returns null for an unknown symbol; the map is a HashMap, so a null symbol also yields null
     * rather than throwing.
     */
    public ElementEnum getElement(String symbol) {
        return elementMap.get(symbol);
    }

    /**
     * Resolves a single chemical element by its unique symbol. Chemical symbols are case-sensitive:
     * for example {@code C} and {@code c} have different meaning.
     *
     * @param symbol a unique chemical symbol (e.g. {@code Si}).
     * @return an {@link Optional} with a {@link ElementEnum} whose symbol matches the specified {@code symbol}
     * or an empty optional if the symbol was not found.
     */
    public Optional<ElementEnum> resolveElementBySymbol(String symbol) {
        return Optional.ofNullable(getElement(symbol));
    }

    /**
     * Returns empty both for unknown symbols and for elements whose nature is not NATURAL, so
     * callers cannot tell the two cases apart.
     */
    public Optional<ElementEnum> resolveNaturalElement(String symbol) {
        ElementEnum result = getElement(symbol);
        return result != null && result.getAtomNature() == AtomNature.NATURAL
                ? Optional.of(result)
                : Optional.empty();
    }

    /**
     * Throwing counterpart of resolveElementBySymbol; the message quotes the symbol, including a
     * null one.
     */
    public ElementEnum getElementForSymbol(String symbol) {
        return resolveElementBySymbol(symbol)
                .orElseThrow(() -> new NoSuchElementException(String.format("Element for symbol \"%s\" not found.", symbol)));
    }

    /**
     * Resolves a single chemical element by its unique atomic number. Atomic numbers starting from 1.
     *
     * @param atomicNumber a unique atomic number (e.g. {@code 1}).
     * @return an {@link Optional} with a {@link ElementEnum} whose atomic number matches the specified {@code atomicNumber}
     * or an empty optional if the atomicNumber was not found.
     */
    public Optional<ElementEnum> resolveElementByAtomicNumber(int atomicNumber) {
        // Linear scan over all constants; if several share an atomic number, the first in
        // declaration order wins. Zero or negative numbers give an empty result.
        return Arrays.stream(ElementEnum.values()).filter(e -> atomicNumber == e.getAtomicNumber()).findFirst();
    }

    public ElementEnum getElementForAtomicNumber(int atomicNumber) {
        return resolveElementByAtomicNumber(atomicNumber)
                .orElseThrow(() -> new NoSuchElementException(String.format("Element with atomic number %d not found.", atomicNumber)));
    }
}
