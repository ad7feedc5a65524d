/*
 * Maps each service outcome to an HTTP status code and a text description; Jackson serializes a
 * constant as its description string rather than its name.
 */
package com.beldetia.marvin.service.response;

import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum ChemicalServiceResponseStatus {
  OK(200, "OK"),
  BAD_REQUEST(400, "Bad Request"),
  INTERNAL_ERROR(500, "Internal Error"),
  LICENSE_ERROR(402, "Payment Required");

  private final int httpStatusCode;

  @JsonValue
  private final String description;
}
