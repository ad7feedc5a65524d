package com.beldetia.service.token;

import com.beldetia.license.util.LicenseMessageSignUtil;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

/**
 * Checks the signature that a product's clients send with each request. The signature is the hash
 * of the product name and the server time truncated to minutes, as the license messages are
 * signed; a signature made in the current or the previous minute is accepted, so a request sent
 * just before the minute turns still passes.
 */
public class TokenValidator {

    private final Product product;

    public TokenValidator(Product product) {
        this.product = product;
    }

    /**
     * @return the current server time truncated to minutes, the time signatures are made for
     */
    public static Instant generateTimestamp() {
        return Instant.now().truncatedTo(ChronoUnit.MINUTES);
    }

    /**
     * @param signature the signature sent by the client
     * @return true if it signs this product with the current or the previous minute
     */
    public boolean validateSignature(String signature) {
        Instant now = generateTimestamp();
        return sign(now).equals(signature) || sign(now.minus(1, ChronoUnit.MINUTES)).equals(signature);
    }

    private String sign(Instant timestamp) {
        return LicenseMessageSignUtil.calculateHashFor(product.name(), timestamp.toString());
    }
}
