/*
 * Request body naming a product, a client timestamp and a signature over them. It can be built
 * empty for Jackson, from a JSON string, from another request or from the three values. The JSON
 * constructor parses into a temporary instance and copies its three fields, so the result is an
 * ordinary object with no link to the parser.
 */
package com.beldetia.webservices.request;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.IOException;

public class LicenseGrantRequest {

  private String product;

  /**
   * Expected in the ISO-8601 instant form shown, which ValidateLicenseGrantRequest parses with
   * Instant.parse.
   */
  @Schema(
      example = "2015-03-25T09:56:24.749Z"
      )
  private String timestamp;

  private String signature;

  /**
   * Jackson needs this, including for the parse inside the JSON constructor below.
   */
  public LicenseGrantRequest() {
  }

  public LicenseGrantRequest(String json) throws IOException {
    // A plain ObjectMapper with default settings, so malformed JSON or any property other than
    // these three throws IOException.
    ObjectMapper om = new ObjectMapper();
    LicenseGrantRequest parsed = om.readValue(json, LicenseGrantRequest.class);
    this.product = parsed.product;
    this.timestamp = parsed.timestamp;
    this.signature = parsed.signature;
  }

  /**
   * Reads through getters, so a subclass that overrides them decides what is copied.
   */
  public LicenseGrantRequest(LicenseGrantRequest toCopy) {
    this.product = toCopy.getProduct();
    this.timestamp = toCopy.getTimestamp();
    this.signature = toCopy.getSignature();
  }

  public LicenseGrantRequest(String product, String timestamp, String signature) {
    this.product = product;
    this.timestamp = timestamp;
    this.signature = signature;
  }

  /**
   * @return the product
   */
  public String getProduct() {
    return product;
  }

  /**
   * @param product the product to set
   */
  public void setProduct(String product) {
    this.product = product;
  }

  /**
   * @return the timestamp
   */
  public String getTimestamp() {
    return timestamp;
  }

  /**
   * @param timestamp the timestamp to set
   */
  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * @return the signature
   */
  public String getSignature() {
    return signature;
  }

  /**
   * @param signature the signature to set
   */
  public void setSignature(String signature) {
    this.signature = signature;
  }

  @Override
  public String toString() {
    return "[LicenseGrantRequest@"
        + "product = '" + product + "'"
        + ", timestamp = '" + timestamp + "'"
        + ", signature = '" + signature + "'"
        + "]";
  }
}
