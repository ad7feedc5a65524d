package com.beldetia.license.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that has utility methods for calculating a signature hash.
 * Underlying implementation is based on SHA-256.
 */
public class LicenseMessageSignUtil {

    private static final Logger LOG = LoggerFactory.getLogger(LicenseMessageSignUtil.class);

    /**
     * Throws even when called through reflection, so no instance can ever exist.
     */
    private LicenseMessageSignUtil() {
        throw new IllegalAccessError("No LicenseMessageSignUtil instance can be initialized.");
    }

    /**
     * The entry point of the class which takes strings as input.
     * @param data The list of strings which will be the input
     * @return The result hash
     */
    public static String calculateHashFor(String... data) {
        // The inputs are joined with no separator and then followed by their reverse. For example
        // ("ab","c") hashes "abccba", the same as ("a","bc"). The result is 64 hex characters.
        String s = calculateHashString(createHashInput(joinStrings(Arrays.asList(data))));
        LOG.trace("calculated hash is: {}", s);
        return s;
    }

    private static String calculateHashString(String data) {
        final byte[] hash = createMessageDigest().digest(data.getBytes(StandardCharsets.UTF_8));
        return new String(Hex.encode(hash), StandardCharsets.UTF_8);
    }


    private static MessageDigest createMessageDigest() {
        try {
            // Every Java platform must provide SHA-256, so this catch is not expected to run.
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static String createHashInput(StringBuilder processedStrings) {
        StringJoiner sj = new StringJoiner("");
        // The forward text has to be read before reverse(), because reverse() changes the builder
        // in place.
        sj.add(processedStrings.toString())
                .add(processedStrings.reverse().toString());

        return sj.toString();
    }

    private static StringBuilder joinStrings(List<String> list) {
        StringBuilder sb = new StringBuilder();
        list.forEach(sb::append);

        return sb;
    }
}
