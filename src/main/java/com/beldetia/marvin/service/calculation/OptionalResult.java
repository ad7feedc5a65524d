/*
 * Carries either a calculation result or a description of the error that stopped it. of sets only
 * the result and ofError sets only the error. When serialized, the result's own properties are
 * flattened into the enclosing object and the null side is omitted.
 */
package com.beldetia.marvin.service.calculation;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import io.swagger.v3.oas.annotations.media.Schema;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class OptionalResult<T> {

    private final T result;
    private final ErrorDescriptor error;

    public static <T> OptionalResult<T> of(T result) {
        return new OptionalResult<>(result, null);
    }

    public static <T> OptionalResult<T> ofError(Throwable exception) {
        return new OptionalResult<>(null, new ErrorDescriptor(exception));
    }

    private OptionalResult(T result, ErrorDescriptor error) {
        this.result = result;
        this.error = error;
    }

    /**
     * JsonUnwrapped merges the result's properties into this object instead of nesting them under
     * a result key.
     */
    @JsonUnwrapped
    public T getResult() {
        return result;
    }

    public ErrorDescriptor getError() {
        return error;
    }

    @Override
    public String toString() {
        // Prefers the result, then the error, and falls back to an empty string when both are
        // null.
        return result != null ? result.toString() : error != null ? error.toString() : "";
    }

    @Schema(description = "Error")
    public final static class ErrorDescriptor {

        private final String type;
        private final String message;

        /**
         * Records the exception's class name as type; the message is whatever getMessage returns,
         * which may be null.
         */
        private ErrorDescriptor(Throwable exception) {
            this(exception.getClass().getName(), exception.getMessage());
        }

        private ErrorDescriptor(String type, String message) {
            this.type = type;
            this.message = message;
        }

        public String getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "Error{" + "type='" + type + '\'' + ", message='" + message + '\'' + '}';
        }
    }
}
