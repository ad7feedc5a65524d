package com.beldetia.search.vf2;

/**
 * Exception thrown when a vf2 search is terminated.
 */
public class SearchTerminatedException extends RuntimeException
{
    /**
     * Fixed serial identifier keeps serialized forms compatible.
     */
    private static final long serialVersionUID = -1792808271632503584L;

    public SearchTerminatedException(String message) {
        super(message);
    }
}
