/*
 * An empty public class that declares no fields, constructors or methods.
 */
package com.beldetia.noam.tools.model.builders;

public class AtomQueryBuilder {
}
