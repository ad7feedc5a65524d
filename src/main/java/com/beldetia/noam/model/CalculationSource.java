/*
 * Describes where a calculation came from: a name, a version and an end point. Each one is
 * optional and may be set to null.
 */
package com.beldetia.noam.model;

import org.jetbrains.annotations.Nullable;

import java.util.Optional;

public interface CalculationSource {

    void setName(@Nullable String name);

    void setVersion(@Nullable String version);

    void setEndPoint(@Nullable String endPoint);

    Optional<String> getName();

    Optional<String> getVersion();

    Optional<String> getEndPoint();
}
