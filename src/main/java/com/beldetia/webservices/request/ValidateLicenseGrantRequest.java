/*
 * Adds two checks to a license grant request: whether its timestamp lies in an accepted window
 * around server time, and whether its signature matches a hash of product and timestamp. The
 * parsed timestamp is cached and cleared whenever the timestamp changes.
 */
package com.beldetia.webservices.request;

import com.beldetia.license.util.LicenseMessageSignUtil;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidateLicenseGrantRequest extends LicenseGrantRequest {

  private static final Logger LOG = LoggerFactory.getLogger(ValidateLicenseGrantRequest.class);

  protected Instant parsedTimestamp;

  public ValidateLicenseGrantRequest(LicenseGrantRequest request) {
    this.setProduct(request.getProduct());
    this.setTimestamp(request.getTimestamp());
    this.setSignature(request.getSignature());
  }

  @Override
  public void setTimestamp(String timestamp) {
    super.setTimestamp(timestamp);
    // Clears the cache so parsedTimeStamp parses the new string instead of returning the old
    // instant.
    this.parsedTimestamp = null;
  }

  Instant parsedTimeStamp() {
    if (parsedTimestamp == null) {
      // Throws DateTimeParseException for text not in instant form, for example one missing the
      // trailing Z.
      parsedTimestamp = Instant.parse(this.getTimestamp());
    }
    return parsedTimestamp;
  }

  public boolean withinTimeWindow() {
    Instant now = Instant.now();
    Instant parsedTimeStamp = parsedTimeStamp();
    LOG.trace("Server time: {}, client time: {}", now, parsedTimeStamp);
    // Both bounds are exclusive: with server time 10:00:00Z, a client time of 10:04:59Z passes,
    // while 10:05:00Z and 09:00:00Z fail.
    return parsedTimeStamp.isBefore(now.plus(5, ChronoUnit.MINUTES))
        && parsedTimeStamp.isAfter(now.minus(1, ChronoUnit.HOURS));
  }

  public boolean hasValidSignature() {
    String sha256hex = LicenseMessageSignUtil.calculateHashFor(new String[] {
        this.getProduct(),
        this.getTimestamp()});
    // The signature must equal the computed string exactly, including letter case.
    return sha256hex.equals(this.getSignature());
  }

}
