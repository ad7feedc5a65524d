package com.beldetia.search.transformation;

import com.beldetia.common.annotations.PublicApi;

/**
 * Thrown when a {@link Transformer} cannot transform a molecule.
 */
@PublicApi
public class TransformationException extends Exception {

    private static final long serialVersionUID = 1L;

    public TransformationException(String message) {
        super(message);
    }

    public TransformationException(String message, Throwable cause) {
        super(message, cause);
    }
}
