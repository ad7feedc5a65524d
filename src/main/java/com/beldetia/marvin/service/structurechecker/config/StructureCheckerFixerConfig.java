/*
 * Loads, on first use, a map from checker names to their allowed fixer names out of a classpath
 * properties file. The map is then pushed into the static registry of StructureCheckerSetting, and
 * callers receive a read-only view of it.
 */
package com.beldetia.marvin.service.structurechecker.config;

import com.beldetia.marvin.service.structurechecker.dto.StructureCheckerSetting;
import com.beldetia.marvin.service.structurechecker.exception.StructureCheckerDescriptorException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

public class StructureCheckerFixerConfig {
    /**
     * Filled at most once per successful load; an empty map is the signal to load.
     */
    private final Map<String, List<String>> checkersWithFixers = new HashMap<>();
    private static final String CHECKERS_WITH_FIXERS_PROPERTIES = "checkersWithFixers.properties";
    private static final String COM_BELDETIA_STRUCTURECHECKER_CHECKERSWITHFIXERS = "com.beldetia.structurechecker.checkerswithfixers.";

    public Map<String, List<String>> getCheckersFixers() throws StructureCheckerDescriptorException {
        // If the file yields no matching entries, the map stays empty and every call reads the
        // file again.
        if (checkersWithFixers.isEmpty()) {
            lazyLoadDescriptors();
        }
        return Collections.unmodifiableMap(checkersWithFixers);
    }

    private void lazyLoadDescriptors() throws StructureCheckerDescriptorException {
        try {
            Properties properties = new Properties();
            // A missing resource gives a null stream, so properties.load throws a
            // NullPointerException, which is wrapped below.
            InputStream input = getClass().getClassLoader().getResourceAsStream(CHECKERS_WITH_FIXERS_PROPERTIES);
            properties.load(input);

            // Keeps only keys with the prefix and strips it, then splits each value on commas and
            // drops empty pieces. Example: prefix plus "bondLength=a,,b" becomes key "bondLength"
            // mapped to ["a","b"]. Spaces are not trimmed, so "a, b" keeps " b".
            var map = properties.entrySet().stream()
                    .filter(entry -> entry.getKey().toString().startsWith(COM_BELDETIA_STRUCTURECHECKER_CHECKERSWITHFIXERS))
                    .collect(Collectors.toMap(
                            entry -> entry.getKey().toString().substring(COM_BELDETIA_STRUCTURECHECKER_CHECKERSWITHFIXERS.length()),
                            entry -> Arrays.stream(entry.getValue().toString().split(",")).filter(s->!s.isEmpty()).toList()
                    ));

            checkersWithFixers.putAll(map);
            // Clearing before registering makes the static registry hold exactly this map, with no
            // leftovers.
            StructureCheckerSetting.clearFixers();
            StructureCheckerSetting.registerFixers(checkersWithFixers);

        } catch (IOException | IllegalArgumentException | NullPointerException e) {
            throw new StructureCheckerDescriptorException("Cannot load structure checker descriptors.", e);
        }
    }
}
