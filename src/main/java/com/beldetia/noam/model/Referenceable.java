/*
 * Gives model objects a string reference id used to find them.
 */
package com.beldetia.noam.model;

public interface Referenceable {

    String getReferenceId();
}
