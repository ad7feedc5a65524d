package com.beldetia.noam.tools.homology;

import com.beldetia.noam.model.homology.HomologyName;

import java.util.Arrays;
import java.util.Optional;

/**
 * Provides functionality for translating homology names between different dialects and/or canonical names.
 */
public class HomologyDialectSupport {

    /**
     * Builds a new dialect, and so its two maps, on each call. A null dialectName throws
     * NullPointerException from the switch before the default branch is reached.
     */
    private HomologyDialect forName(DialectName dialectName) {
        switch (dialectName) {
            case BELDETIA:
                return new BeldetiaHomologyDialect();
            case THOMSON:
                return new ThomsonHomologyDialect();
            default:
                throw new IllegalArgumentException("unknown dialect in homologies: " + dialectName);
        }
    }

    /**
     * Recognizes the canonical homology by the given text presentation from any supported dialect.
     *
     * @param homologyInDialect the text presentation of a homology in any supported dialect
     * @return the canonical name of the homology
     */
    public Optional<HomologyName> recognize(String homologyInDialect) {
        // Dialects are tried in DialectName declaration order and the first match wins, so
        // BELDETIA is checked before THOMSON. The stream is lazy, so later dialects are only built
        // if earlier ones fail. The two current key sets share no strings, so the order does not
        // change any result yet.
        return Arrays.stream(DialectName.values())
                .map(dialectName -> forName(dialectName).getHomology(homologyInDialect))
                .flatMap(Optional::stream)
                .findFirst();
    }

    /**
     * Recognizes the canonical homology by the given text presentation from the specified dialect.
     *
     * @param homology    the text presentation of a homology in the specified dialect
     * @param dialectName the dialect to be used
     * @return the canonical name of the homology
     */
    public Optional<HomologyName> recognize(String homology, DialectName dialectName) {
        return forName(dialectName).getHomology(homology);
    }

    /**
     * Translates the canonical name of the given homology into the text presentation used by the given dialect.
     *
     * @param homology    the canonical name of the homology
     * @param dialectName the dialect to be used
     * @return the text presentation of the homology in the given dialect
     */
    public Optional<String> translate(HomologyName homology, DialectName dialectName) {
        return forName(dialectName).getHomologyInDialect(homology);
    }
}
