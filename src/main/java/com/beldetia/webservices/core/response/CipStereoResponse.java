/*
 * Response body for a CIP stereo request, holding the annotated molecule as a string plus a map of
 * header descriptions keyed by an identifier. Callers register headers through
 * addHeaderIfNotPresent, which keeps the first entry seen for each key.
 */
package com.beldetia.webservices.core.response;

import com.beldetia.webservices.response.CIPResponse;
import com.beldetia.webservices.response.ResponseObjectHeaderInfo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.LinkedHashMap;
import java.util.Map;

public class CipStereoResponse extends CIPResponse {

  /**
   * A LinkedHashMap keeps headers in the order they were first added; setHeaders swaps in the
   * caller's map along with whatever ordering it has.
   */
  @Schema(
      description = "Information about the CIP stereo type."
      )
  private Map<String, ResponseObjectHeaderInfo> headers = new LinkedHashMap<>();

  /**
   * Starts empty rather than null.
   */
  @Schema(
      description = "The molecule in Beldetia MRV format annotated with stereo information."
      )
  private String result = "";

  /**
   * @return the headers
   */
  public Map<String, ResponseObjectHeaderInfo> getHeaders() {
    return headers;
  }

  /**
   * @param headers the headers to set
   */
  public void setHeaders(Map<String, ResponseObjectHeaderInfo> headers) {
    this.headers = headers;
  }

  /**
   * A repeated key is ignored, so the first name, type and source registered for it stay.
   */
  public void addHeaderIfNotPresent(String key, String name, String type, String source) {
    if (!headers.containsKey(key)) {
      headers.put(key, new ResponseObjectHeaderInfo(name, type, source));
    }
  }

  /**
   * @return the result
   */
  public String getResult() {
    return result;
  }

  /**
   * @param result the result to set
   */
  public void setResult(String result) {
    this.result = result;
  }

}
