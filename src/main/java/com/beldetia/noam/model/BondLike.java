/*
 * Declares what every bond form shares: a type, query constraints and a planar type.
 */
package com.beldetia.noam.model;

import com.beldetia.noam.model.bondquery.BondQueries;
import org.jetbrains.annotations.NotNull;

import java.util.Optional;

public interface BondLike extends ModelElement {

    @NotNull BondType getType();

    @NotNull BondQueries getQueries();

    boolean isQuery();

    Optional<BondType> getPlanarInfo();

    /**
     * Returns a plain BondType, not an Optional, unlike getPlanarInfo.
     */
    BondType getRepresentingType();
}
