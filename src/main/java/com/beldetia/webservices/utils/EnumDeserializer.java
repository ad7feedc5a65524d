/*
 * Jackson deserializer base that matches enum constants loosely. Constant names and incoming
 * strings pass through the same convert step, and lookup uses a map built once from the given
 * constants. Example: "cis-trans", "Cis_Trans" and "cis trans" all become CISTRANS.
 */
package com.beldetia.webservices.utils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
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

public abstract class EnumDeserializer<T extends Enum<T>> extends JsonDeserializer<T> {

    private static final Pattern REMOVER_REGEX = Pattern.compile("[_\\-\\.\\s]");

    private final Map<String, T> normalizedMap;

    protected EnumDeserializer(T[] validValues) {
        // Collectors.toMap throws IllegalStateException here if two constants normalize to the
        // same key, such as A_B and AB.
        this.normalizedMap = Collections.unmodifiableMap(
                Arrays.stream(validValues).collect(Collectors.toMap(this::normalizeName, v -> v)));
    }

    /**
     * Throws IllegalArgumentException for blank input, via convert, and for a name matching no
     * constant.
     */
    public T parse(String name) {
        T result = normalizedMap.get(convert(name));
        if (result == null) {
            throw new IllegalArgumentException("Can not get value for: " + name);
        } else {
            return result;
        }

    }

    protected String normalizeName(T t) {
        return convert(t.name());
    }

    /**
     * Converts a string to uppercase, then removes separators like: whitespace, '_', '-', '.'.
     */
    protected String convert(String s) {
        if (StringUtils.isBlank(s)) {
            throw new IllegalArgumentException("Null or empty string is not supported. Got string: " + s);
        }
        // Locale.ROOT keeps the uppercasing the same under any default locale; separators are
        // removed after uppercasing.
        return REMOVER_REGEX.matcher(s.toUpperCase(Locale.ROOT)).replaceAll("");
    }

    @Override
    public T deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        String name = p.getValueAsString();
        try {
            return parse(name);
        } catch (IllegalArgumentException e) {
            // The lookup failure becomes a JsonParseException with the parser's location and the
            // original as cause.
            throw new JsonParseException(p, "Could not parse: " + name, e);
        }
    }
}
