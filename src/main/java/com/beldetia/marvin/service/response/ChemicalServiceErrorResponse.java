package com.beldetia.marvin.service.response;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * JSON body of a failed service call: the status, a fixed message naming the kind of failure and
 * the message of the exception behind it.
 */
@Getter
@ToString
@AllArgsConstructor
public class ChemicalServiceErrorResponse {

    private final ChemicalServiceResponseStatus status;

    private final String message;

    private final String details;
}
