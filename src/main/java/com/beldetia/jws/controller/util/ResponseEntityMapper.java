/*
 * Converts one ChemicalServiceResponse into a Spring ResponseEntity whose body is the response's
 * string body and whose HTTP status follows the response's status constant. Construct it with the
 * response, then call map once.
 */
package com.beldetia.jws.controller.util;

import com.beldetia.marvin.service.response.ChemicalServiceResponse;

import org.springframework.http.ResponseEntity;

public class ResponseEntityMapper {

  private final ChemicalServiceResponse chemicalServiceResponse;

  public ResponseEntityMapper(ChemicalServiceResponse chemicalServiceResponse) {
    this.chemicalServiceResponse = chemicalServiceResponse;
  }

  public ResponseEntity<String> map() {
    ResponseEntity<String> response;
    // A null status throws NullPointerException at this switch.
    switch (chemicalServiceResponse.getStatus()) {
      case OK:
        response = ResponseEntity.ok(chemicalServiceResponse.getBody());
        break;
      case BAD_REQUEST:
        response = ResponseEntity.badRequest().body(chemicalServiceResponse.getBody());
        break;
      case INTERNAL_ERROR:
        response = ResponseEntity.internalServerError().body(chemicalServiceResponse.getBody());
        break;
      // Unlike the cases above, the code here is read from the status constant through
      // getHttpStatusCode, so it follows whatever number that constant carries.
      case LICENSE_ERROR:
        response = ResponseEntity
            .status(chemicalServiceResponse.getStatus().getHttpStatusCode())
            .body(chemicalServiceResponse.getBody());
        break;
      default:
        throw new IncompatibleClassChangeError();
    }

    return response;
  }
}
