package com.beldetia.marvin.service.response;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * Result of a service call: a status and the body string handed to the client unchanged.
 */
@Getter
@ToString
@AllArgsConstructor
public class ChemicalServiceResponse {

    private final ChemicalServiceResponseStatus status;

    private final String body;
}
