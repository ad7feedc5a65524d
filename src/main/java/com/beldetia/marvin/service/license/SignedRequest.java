/*
 * Base for signed license requests: it keeps the client's signature and timestamp, checks the
 * timestamp against the server clock and leaves the signature check to each subclass.
 */
package com.beldetia.marvin.service.license;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
@Setter
@ToString
public abstract class SignedRequest {

    private static final Logger LOG = LoggerFactory.getLogger(SignedRequest.class);

    protected String signature;
    protected String timestamp;

    public boolean withinTimeWindow() {
        Instant now = Instant.now();
        Instant timestamp = Instant.parse(this.timestamp);
        LOG.trace("Server time: {}, client time: {}", now, this.timestamp);
        // The timestamp must lie strictly between one hour ago and five minutes ahead, so at 12:00
        // server time, 11:30 passes and 12:06 fails; it must be an ISO-8601 instant or parsing
        // throws.
        return timestamp.isBefore(now.plus(5, ChronoUnit.MINUTES)) && timestamp.isAfter(now.minus(1, ChronoUnit.HOURS));
    }

    abstract boolean hasValidSignature();

}
