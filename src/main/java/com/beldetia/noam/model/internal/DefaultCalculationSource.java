package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.CalculationSource;

import java.util.Optional;

/**
 * Mutable calculation source; every field starts unset and may be cleared with null.
 */
class DefaultCalculationSource implements CalculationSource {

  private String name;
  private String version;
  private String endPoint;

  @Override
  public void setName(final String name) {
    this.name = name;
  }

  @Override
  public void setVersion(final String version) {
    this.version = version;
  }

  @Override
  public void setEndPoint(final String endPoint) {
    this.endPoint = endPoint;
  }

  @Override
  public Optional<String> getName() {
    return Optional.ofNullable(name);
  }

  @Override
  public Optional<String> getVersion() {
    return Optional.ofNullable(version);
  }

  @Override
  public Optional<String> getEndPoint() {
    return Optional.ofNullable(endPoint);
  }

}
