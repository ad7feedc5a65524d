package com.beldetia.marvin.service.util;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract implementation of an enum deserialization class.
 * Implementing classes need to specify which enum type can be deserialized with them.
 *
 * @param <T> the enum type
 */
public abstract class EnumDeserializer<T extends Enum<T>> extends JsonDeserializer<T> {

    private static final Pattern REMOVER_REGEX = Pattern.compile("[_\\-\\.\\s]");

    private final Map<String /*normalized name*/, T> normalizedMap;

    protected EnumDeserializer(T[] validValues) {
        // Collectors.toMap throws IllegalStateException if two constants normalize to the same
        // key, e.g. A_B and AB.
        normalizedMap = Collections.unmodifiableMap(
            Arrays.stream(validValues)
                .collect(
                    Collectors.toMap(
                        this::normalizeName,
                        v -> v
                    )
                )
        );
    }

    /**
     * Blank names and unknown names both end in IllegalArgumentException.
     */
    public T parse(String name) {
        T result = normalizedMap.get(convert(name));
        if (result == null) {
            throw new IllegalArgumentException("Can not get value for: " + name);
        }
        return result;
    }

    protected String normalizeName(T t) {
        return convert(t.name());
    }

    /**
     * Upper-cases with Locale.ROOT so the result does not depend on the default locale.
     */
    protected String convert(String s) {
        if (StringUtils.isBlank(s)) {
            throw new IllegalArgumentException("Null or empty string is not supported. Got string: " + s);
        }
        // normalize to allow different spelling of parameters, e.g. EULER_AZIMUTHAL, euler-azimuthal, euler.azimuthal
        return REMOVER_REGEX.matcher(s.toUpperCase(Locale.ROOT)).replaceAll("");
    }

    /**
     * Returns the appropriate enum based on the string value.
     * Underscores, hyphens, dots and whitespace are removed, and the name is upper-cased.
     *
     **/
    @Override
    public T deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        final String name = p.getValueAsString();
        try {
            return parse(name);
        } catch (IllegalArgumentException e) {
            // Wraps the IllegalArgumentException so Jackson reports a parse error that points at
            // the parser location.
            throw new JsonParseException(p, "Could not parse: " + name, e);
        }
    }
}
